package unnamed;

import static unnamed.MicroEmuTestSupport.*;

import org.junit.Test;

/** Training: the association game, started from the main menu. */
public class AssociationTest {

    @Test
    public void associationKeyOfTheMatchingPictureScores() throws Exception {
        startInEnglish();
        openMenuEntry(1, TrainingScreen.class);
        GameScreen3 screen = play(1, GameScreen3.class);
        RoundState round = (RoundState) screen.getRules();
        // Next skips the pairs' showing; the screen itself takes their list, so the answer is read
        // from the round
        key(FIRE);
        waitFor("the first question", () -> round.getChoiceCount() > 0);
        // The answers array is private to RoundState, so it is read by reflection. Entry 0 belongs
        // to the question now asked.
        java.lang.reflect.Field answers = RoundState.class.getDeclaredField("answers");
        answers.setAccessible(true);
        int answer = ((int[]) answers.get(round))[0];
        int choice = 0;
        while (round.getChoice(choice) != answer) {
            choice++;
        }
        Thread.sleep(500);
        // Choices are keyed from '1', so choice 0 is key 1.
        key('1' + choice);
        waitFor("the score", () -> round.getScore() == 1);
    }
}
