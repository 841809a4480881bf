package unnamed;

/**
 * Implements ByteSource with no members of its own.
 */
public final class EmptyListener implements ByteSource
{
}
