/*
 * Empty final subclass of DataException that adds no members.
 */
package unnamed;

public final class PlaceholderScreen extends DataException
{
}
