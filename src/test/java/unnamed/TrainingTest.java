package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Training from the main menu: rules, countdown, the math game, and the summary after a round. */
public class TrainingTest {

    @BeforeClass
    public static void toPicker() throws Exception {
        startInEnglish();
        openMenuEntry(1, TrainingScreen.class);
    }

    @Test
    public void mathRightAnswerScoresAndTheSummaryLeadsBackToThePicker() throws Exception {
        RewardScreen screen = play(0, RewardScreen.class);
        MathPuzzleGame game = (MathPuzzleGame) screen.getRules();
        Thread.sleep(500);
        type(game.answers[0]);
        waitFor("the score", () -> game.getScore() == 1);
        // One more than the right answer is wrong: the score stays 1 and the last points show the
        // 2000 cost.
        type(game.answers[0] + 1);
        waitFor("the time cost", () -> game.getLastPoints() == -2000);
        assertEquals(1, game.getScore());
        // The round must run out before the summary comes, so this wait is far longer than the
        // default.
        waitFor("the summary", () -> screens().getCurrent() instanceof SummaryScreen, 40000);
        // Continue comes once the summary is filled in
        Thread.sleep(1000);
        key(RIGHT_SOFT);
        waitForScreen(TrainingScreen.class);
    }
}
