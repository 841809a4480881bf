/*
 * Base of messages serialized as a header followed by a subclass body written through write. The
 * header holds a flag-and-type byte, the id, the received time, the sender and a counted recipient
 * list. readHeader and writeHeader mirror each other, so any field change must go into both in the
 * same order. receivedTime may be set only once, and typeOf reads the type from a serialized
 * message without parsing the rest.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class NetMessage
{
	private boolean unread;
	private byte type;
	private int status;
	private long id;
	private long receivedTime;
	private String sender;
	protected String[] recipients;
	
	protected NetMessage()
	{
		unread = false;
		status = -1;
		receivedTime = 0;
		recipients = null;
	}
	
	public NetMessage(byte type, long id, String sender)
	{
		status = -1;
		this.type = type;
		this.id = id;
		this.sender = sender;
	}
	
	public abstract void write(DataOutputStream out) throws IOException;
	
	protected final void readHeader(DataInputStream in) throws IOException
	{
		byte b;
		
		// Bit 0x80 is the unread flag and the low seven bits are the type, so 0x84 reads as unread
		// with type 4. Only types 1, 2, 4 and 8 are accepted.
		b = in.readByte();
		unread = (b & (byte)0x80) != 0;
		type = (byte)(b & ~(byte)0x80);
		if (type != 4 && type != 2 && type != 1 && type != 8) 
			throw new IOException("not supported message type = " + type);		
		id = in.readLong();
		receivedTime = in.readLong();
		sender = in.readUTF();

		b = in.readByte();		
		recipients = new String[b];		
		for (int j = 0; j < b; ++j)		
			recipients[j] = in.readUTF();		
	}
	
	protected final void writeHeader(DataOutputStream out) throws IOException
	{
		byte b;		
		out.writeByte((byte)((unread ? 0x80 : (byte)0) | type));								
		out.writeLong(id);
		out.writeLong(receivedTime);
		out.writeUTF(sender);		
		// Null or empty recipients write a zero count, which reads back as an empty array rather
		// than null.
		b = recipients != null && recipients.length > 0? (byte)recipients.length : (byte)0;
		out.writeByte(b);		
		for (int j = 0; j < b; ++j)		
			out.writeUTF(recipients[j]);
	}
		
	public final void setRecipient(String recipient)
	{
		// An existing one-element array is reused, and any other is replaced, which drops extra
		// recipients.
		if (recipients == null || recipients.length != 1)
			recipients = new String[1];
		recipients[0] = recipient;
	}
	
	public final String getRecipient()
	{
		if (recipients != null && recipients.length > 0)
			return recipients[0];
		else 
			return null;
	}
	
	public final String getSender()
	{
		return sender;
	}
	
	public final byte getType()
	{
		return type;
	}
	
	public abstract String getTitle();
	
	public final int getStatus()
	{
		return status;
	}
	
	public final void setStatus(int status)
	{
		this.status = status;
	}
	
	public final boolean isUnread()
	{
		return unread;
	}
	
	public final void markUnread()
	{
		unread = true;
	}
	
	public final long getId()
	{
		return this.id;
	}
	
	public final long getReceivedTime()
	{
		return receivedTime;
	}
	
	public final void setReceivedTime(long receivedTime)
	{		
		// Zero means unset, so a second assignment throws.
		if (this.receivedTime != 0)		
			throw new Error("receivedTime - zatrzymana pr\u00f3ba ponownego ustawienia ju\u017c ustawionej warto\u015bci");
		
		this.receivedTime = receivedTime;
	}
	
	public static byte typeOf(byte[] bytes)
	{
		// Input of one byte or less gives type 0, which readHeader never accepts.
		if (bytes == null || bytes.length <= 1)		
			return (byte)0x00; 
		
		else
			return (byte)(bytes[0] & ~(byte)0x80);
	}
}
