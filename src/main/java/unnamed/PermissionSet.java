/*
 * Holds four boolean permissions, all false at first, indexed by type 0 to 3. They are written as
 * an int count followed by one boolean each. The stream constructor reads that same layout and
 * throws IOException when the count is not 4.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PermissionSet
{
  private boolean[] permissions = null;
  
  public PermissionSet()
  {
    this.permissions = new boolean[4];
    
    for (int i = 0; i < this.permissions.length; i++)
      this.permissions[i] = false;
  }
  
  public final boolean isAllowed(int type)
  {
    // Types outside 0 to 3 count as allowed; for example, isAllowed(7) returns true.
    if (type >= 0 && type < 4)
      return this.permissions[type];
    else
      return true;
  }
  
  public PermissionSet(DataInputStream inData) throws IOException
  {
    // Runs the plain constructor first so the array exists for the length check and the reads.
    this();
    
    int readLength;
    
    if ((readLength = inData.readInt()) != this.permissions.length)
      throw new IOException("permissions lengths don't match! Local permissions.length=" + this.permissions.length + " external=" + readLength);
    
    for (int i = 0; i < this.permissions.length; i++)
      this.permissions[i] = inData.readBoolean();
  }
  
  public final void write(DataOutputStream out) throws IOException
  {
    out.writeInt(this.permissions.length);
    
    for (int i = 0; i < this.permissions.length; i++)
      out.writeBoolean(this.permissions[i]);
  }
}
