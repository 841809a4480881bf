/*
 * Record of a name and binary data with a validity window and a use counter. It is read from and
 * written to data streams in one fixed order: id, name, length-prefixed data, start and end times,
 * limit, count, then a boolean flag and, if set, two extra ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord
{

    private int id;
    private String name;
    private byte[] data;
    private long startTime;
    private long endTime;
    private short limit;
    private short count;
    private int extraA;
    private int extraB;
    private boolean hasExtra = false;

    public SaveRecord(String name, byte[] data, long from, long to, short limit)
    {

        // This constructor starts with empty data, bounds of 0 to Long.MAX_VALUE and a limit of 1,
        // so a single increment makes it inactive.
        id = 0;
        this.data = null;
        this.name = name;
        if (this.data == null) { this.data = new byte[0]; }
        startTime = 0;
        endTime = Long.MAX_VALUE;
        this.limit = 1;
        count = 0;
    }

    public SaveRecord(DataInputStream stream)
        throws IOException
    {

        id = stream.readInt();
        name = stream.readUTF();

        data = new byte[stream.readInt()];
        stream.readFully(data);

        startTime = stream.readLong();
        endTime = stream.readLong();
        limit = stream.readShort();
        count = stream.readShort();

        hasExtra = stream.readBoolean();
        if (hasExtra) {

            extraA = stream.readInt();
            extraB = stream.readInt();
        }
        else
        {
            extraA = 0;
            extraB = 0;
        }
    }

    public final boolean isActive(long now)
    {

        // Both time bounds are exclusive: with limit 1, count 0 and startTime 0, the record is
        // active for any now from 1 up to Long.MAX_VALUE - 1.
        if (count < limit && now > startTime && now < endTime)
        {
            return true;
        }

        return false;
    }

    public final void write(DataOutputStream stream)
        throws IOException
    {

        stream.writeInt(id);
        stream.writeUTF(name);
        stream.writeInt(data.length);
        if (data.length > 0)
        {
            stream.write(data);
        }

        stream.writeLong(startTime);
        stream.writeLong(endTime);
        stream.writeShort(limit);
        stream.writeShort(count);

        stream.writeBoolean(hasExtra);
        // The extras are written only when flagged, matching the stream constructor, which sets
        // them to zero otherwise.
        if (hasExtra)
        {
            stream.writeInt(extraA);
            stream.writeInt(extraB);
        }
    }

    public final void increment() {

        count++;
    }

    public final boolean hasData() {

        if (data.length > 0) { return true; }

        return false;
    }

    public final boolean hasName() {

        if (name != null) { return true; }

        return false;
    }

    public final int getId() { return id; }

    public final byte[] getData() { return data; }

    public final String getName() { return name; }

    public final short getCount() { return count; }

}
