/*
 * Reads a saved game record from a DataInputStream and writes it back in the same field order:
 * header, RivalRecord, validUntil long, challengeId int, prize in ServerConfig's fixed-point form,
 * a one-byte name count and that many UTF strings. The title lives only in memory and is not part
 * of the stream.
 */
package unnamed;

import com.zalvedex.client.ServerConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSaveData extends NetMessage {
    private long validUntil = 0L;
    private RivalRecord gameDef = null;
    private int challengeId = 0;
    private double prize = 0.0D;
    private int count = 0;
    /**
     * Fixed room for 20 names, so the count read from the stream must not exceed 20.
     */
    private String[] names = new String[20];
    private String title = "";

    public final RivalRecord getGameDef() {
        return this.gameDef;
    }

    public final long getValidUntil() {
        return this.validUntil;
    }

    public final int getChallengeId() {
        return this.challengeId;
    }

    public final double getPrize() {
        return this.prize;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getName(int index) {
        return this.names[index];
    }

    public GameSaveData(DataInputStream stream) throws IOException {
        this.readHeader(stream);
        this.gameDef = new RivalRecord(stream);
        this.validUntil = stream.readLong();
        this.challengeId = stream.readInt();
        // The prize travels in ServerConfig's fixed-point form, not as a raw double.
        this.prize = ServerConfig.readFixed(stream);
        // readByte is signed, so a count byte of 128 or more reads as negative and the loop reads
        // no names.
        this.count = stream.readByte();

        for(int i = 0; i < this.count; ++i) {
            this.names[i] = stream.readUTF();
        }

    }

    /**
     * Must mirror the constructor's read order field for field, or records written here will not
     * read back.
     */
    public final void write(DataOutputStream stream) throws IOException {
        if (this.gameDef == null) {
            throw new IOException("setGameDef not called");
        } else {
            this.writeHeader(stream);
            this.gameDef.write(stream);
            stream.writeLong(this.validUntil);
            stream.writeInt(this.challengeId);
            ServerConfig.writeFixed(stream, this.prize);
            stream.writeByte(this.count);

            for(int i = 0; i < this.count; ++i) {
                stream.writeUTF(this.names[i]);
            }

        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }
}
