/*
 * Describes one help entry. The title and the message and body text ids are set first; lock then
 * checks that the handler class, title, name and both ids are present, and after that those
 * setters throw Error. Only the enabled flag is persisted, through write and read, and the message
 * and body texts are looked up in TextTable by id.
 */
package com.zalvedex.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.TextTable;

public final class HelpTopic {
    private boolean locked = false;
    private Class handlerClass = null;
    private String title       = null;
    private String name        = null;

    private int messageId      = -1;

    private int bodyId         = -1;

    private boolean enabled    = true;

    public HelpTopic(String name, Class cls) {
        this.name = name;
        handlerClass = cls;
    }

    public final void setTitle(String value) {
        if (locked) throw new Error();
        title = value;
    }

    public final void setMessageId(int value) {
        if (locked) throw new Error();
        messageId = value;
    }

    public final void setBodyId(int value) {
        if (locked) throw new Error();
        bodyId = value;
    }

    final void lock() {
        if (handlerClass == null) throw new Error();
        if (title == null) throw new Error();
        if (name == null) throw new Error();
        if (messageId < 0) throw new Error();
        if (bodyId < 0) throw new Error();
        locked = true;
    }

    public final void write(DataOutputStream out) throws IOException {
        // Writes only the enabled flag as one boolean, and read must consume exactly the same.
        out.writeBoolean(enabled);
    }

    public final void read(DataInputStream in) throws IOException {
        enabled = in.readBoolean();
    }

    public final void disable() {
        enabled = false;
    }

    public final void enable() {
        enabled = true;
    }

    public final Class getHandlerClass() {
        return handlerClass;
    }

    public final String getTitle() {
        return title;
    }

    public final String getName() {
        return name;
    }

    public final String getMessage() {
        return TextTable.get(messageId);
    }

    /**
     * Puts the title between <b> tags, then a blank line, then the body text looked up by bodyId.
     */
    public final String describe() {
        StringBuffer sb = new StringBuffer(512);

        // compose help message
        sb.append("<b>").append(title).append("<b>\n\n");
        sb.append(TextTable.get(bodyId));

        return sb.toString();
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
