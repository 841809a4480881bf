package unnamed;

/**
 * State a game screen's model exposes for progress, scoring and level.
 */
public interface GameModel extends Renderable {
    boolean isComplete();
    boolean isBusy();
    int getScore();
    int getLevel();
}
