/*
 * Starts the client in English and opens the third training game, which is a PuzzleBoard. It types
 * the count from GameRulesTest.targetCount and expects one point.
 */
package unnamed;

import static unnamed.MicroEmuTestSupport.*;

import org.junit.Test;

/** Training: the perception game, started from the main menu. */
public class PerceptionTest {

    @Test
    public void perceptionTypedCountOfMatchingPiecesScores() throws Exception {
        startInEnglish();
        openMenuEntry(1, TrainingScreen.class);
        GameScreen2 screen = play(2, GameScreen2.class);
        PuzzleBoard board = (PuzzleBoard) screen.getRules();
        Thread.sleep(500);
        // The pause before typing lets the round begin, so the answer counts.
        type(GameRulesTest.targetCount(board));
        waitFor("the score", () -> board.getScore() == 1);
    }
}
