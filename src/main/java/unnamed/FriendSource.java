/*
 * Interface for something that yields a Buddy on request and can be refreshed.
 */
package unnamed;

import com.zalvedex.client.Buddy;

public interface FriendSource
{
	public abstract Buddy getFriend();
	
	public abstract void refresh();
}
