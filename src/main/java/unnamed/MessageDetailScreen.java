package unnamed;

/**
 * Base of the inbox detail screens: InboxWindow hands the opened message to setMessage before it
 * switches to the screen.
 */
public abstract class MessageDetailScreen extends ListScreen
{
    /**
     * Called with the opened message before the screen is shown. Implementations fill their
     * content from it.
     */
    public abstract void setMessage(NetMessage message);
}
