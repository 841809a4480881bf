package unnamed;

/**
 * Input control of a game screen, in a strip along the bottom or a column along the right of the
 * play area, whose size it reserves.
 */
public interface GameModel extends Renderable {
    boolean isComplete();
    boolean isAlongBottom();
    int getReservedHeight();
    int getReservedWidth();
}
