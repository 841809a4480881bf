/*
 * Models one contact entry as a kind code, a name and an online flag, plus a list index that stays
 * -1 until setIndex is called. find resolves a name to the user's own entry, a stored entry from
 * the engine's contacts, or a default entry that is not stored. rename, setConnected and setKind
 * move the kind between the constants. write and fromBytes carry kind, name and online in that
 * order, so both sides must change together. The kind alone decides isActive and, together with
 * the online flag, getIconCode.
 */
package com.zalvedex.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Buddy {
    public static final int KIND_USUAL        = 1;
    public static final int KIND_PENDING      = 2;
    public static final int KIND_CONFIRMED    = 3;
    public static final int KIND_ALTERED      = 4;
    public static final int KIND_SELF         = 5;

    private int index = -1;
    private String name;
    private int kind;
    private boolean online = false;

    public Buddy(int kind, String name) {
        this.name = name;
        this.kind = kind;
    }

    /**
     * Returns a fresh KIND_SELF entry for the user's own name, the stored entry when the contacts
     * record manager knows the name, or else a new KIND_USUAL entry that is not stored.
     */
    public final static Buddy find(String name) {
        // The connection's user name wins and the client's is the fallback; with neither, the self
        // check is skipped and the contacts lookup runs directly.
        String our_name = GameEngine.get().getConnection().getUserName();
        if (our_name == null) our_name = Client.getInstance().getUserName();

        if (our_name != null) {
            if (name.equals(our_name)) {
                return new Buddy(KIND_SELF, name);
            }
        }

        Buddy buddy = GameEngine.get().getContacts().find(name);
        if (buddy != null) {
            return buddy;
        }
        else {
            return new Buddy(KIND_USUAL, name);
        }
    }

    /**
     * Reads the fields in exactly the order write emits them (int kind, UTF name, boolean online);
     * the index is not part of the stream.
     */
    private Buddy(DataInputStream in) throws IOException {
        kind = in.readInt();
        name = in.readUTF();
        online = in.readBoolean();
    }

    //--- prohibit default constructor
    @SuppressWarnings("unused")
    private Buddy() {
    }

    public final int compareName(Object other) {
        // Throws ClassCastException for a non-Buddy argument; the result follows String.compareTo,
        // so "amy" against "bob" is negative.
        Buddy obj = (Buddy)other;
        return name.compareTo(obj.name);
    }

    public final void setConnected(boolean friend) {
        kind = friend
            ? KIND_CONFIRMED
            : KIND_ALTERED;
    }

    public final boolean rename(String newname) {
        // Only confirmed or altered entries drop back to pending, and only when the name really
        // changes: renaming a confirmed "amy" to "amy" keeps it confirmed. The method always
        // returns true.
        if ((kind == KIND_CONFIRMED) || (kind == KIND_ALTERED)) {
            if (newname.compareTo(name) != 0) {
                kind = KIND_PENDING;
            }
        }
        name = newname;
        return true;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getIconCode() {
        switch (kind) {
        case KIND_USUAL:
            return 16;

        case KIND_PENDING:
            return 0;

        case KIND_CONFIRMED:
            // Only confirmed entries give a different code when online; every other kind ignores
            // the flag.
            if (online) {
                return 3;
            }
            else {
                return 1;
            }

        case KIND_ALTERED:
            return 2;

        case KIND_SELF:
            return 17;
        }
        // Any kind outside the five constants yields -1.
        return -1;
    }

    public final boolean isActive() {
        // Every kind other than usual and self counts as active, including values outside the
        // constants.
        if ((kind == KIND_USUAL) || (kind == KIND_SELF)) return false;
        else return true;
    }

    public final boolean isOnline() {
        return online;
    }

    public final void setOnline(boolean value) {
        online = value;
    }

    public final int getKind() {
        return kind;
    }

    public final String getName() {
        return name;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int val) {
        index = val;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(kind);
        out.writeUTF(name);
        out.writeBoolean(online);
    }

    public static Buddy fromBytes(byte[] data) {
        Buddy ret = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new ByteArrayInputStream(data));
            // Call the special constructor
            ret = new Buddy(in);
        }
        catch (Exception ioe) {
            // Any failure while reading, such as truncated data raising EOFException, becomes a
            // null result instead of an exception.
            ret = null;
        }
        finally {
            try {
                in.close();
            } catch (IOException ioe) {}
        }
        return ret;
    }
}
