/*
 * Message whose body follows the common header as an int message id, a title and a content string,
 * read in the constructor and written back in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SavedMessage extends NetMessage
{
	private String title;
	private String content;	
	private int messageId;
	
	public SavedMessage(DataInputStream in) throws IOException
	{		
		title = null;
		content = null;		
		messageId = 0;
		readHeader(in);
		messageId = in.readInt();
		title = in.readUTF();		
		content = in.readUTF();
	}
	
	public final void write(DataOutputStream out) throws IOException
	{		
		// Checked before anything is written, so a null title or content leaves the stream
		// untouched.
		if (title == null || content == null)		
			throw new IOException("title or content == null");		
		
		writeHeader(out);		
		out.writeInt(messageId);
		out.writeUTF(title);
		out.writeUTF(content);
	}
	
	public final int getMessageId()
	{
		return this.messageId;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public final String getContent()
	{
		return content;
	}
}
