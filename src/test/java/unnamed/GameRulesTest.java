/*
 * Plays the math, association and perception games directly through MathPuzzleGame, RoundState and
 * PuzzleBoard, with fixed start times and seeds. The tests check the 30-second clock, the points
 * for right and wrong answers, the three-in-a-row time bonus, the single check of a typed code,
 * and the saved step log. The helpers answerOf and targetCount work out the right answer from the
 * round's own state. The tests therefore hold whatever puzzles a seed produces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Scoring and timing rules of the three mini-games, played through their sessions with seeded rounds. */
public class GameRulesTest {

    @Test
    public void mathRightAnswerScoresAndWrongAnswerCostsTwoSeconds() {
        MathPuzzleGame game = new MathPuzzleGame();
        // Step and clock times count from the game's start, not from the 5000 given here: after
        // 1000 ms, 29000 ms remain.
        game.start(5000L, 42L);
        assertEquals(30000, game.getRemainingTime(0));
        // answers is the queue of expected results; the second one is kept to show that a step
        // moves the queue up.
        int next = game.answers[1];
        assertTrue(game.recordStep(1000, (short) game.answers[0]));
        assertTrue(game.isLastCorrect());
        assertEquals(1, game.getScore());
        assertEquals(0, game.getLastPoints());
        assertEquals(29000, game.getRemainingTime(1000));
        // The queue moves up: the next equation is now the one answered.
        assertEquals(next, game.answers[0]);
        // One more than the expected answer is wrong and costs 2000 ms: 30000 − 2000 played − 2000
        // lost leaves 26000.
        assertTrue(game.recordStep(2000, (short) (game.answers[0] + 1)));
        assertFalse(game.isLastCorrect());
        assertEquals(1, game.getScore());
        assertEquals(-2000, game.getLastPoints());
        assertEquals(26000, game.getRemainingTime(2000));
    }

    @Test
    public void mathThreeRightInARowGiveTheUsedTimeBackUpToSixSecondsLess300PerEarlierBonus() {
        MathPuzzleGame game = new MathPuzzleGame();
        game.start(0L, 7L);
        game.recordStep(1000, (short) game.answers[0]);
        game.recordStep(2000, (short) game.answers[0]);
        assertFalse(game.isBonusAwarded());
        assertEquals(2, game.getStreak());
        game.recordStep(3000, (short) game.answers[0]);
        assertTrue(game.isBonusAwarded());
        // On the third right answer in a row, the 3000 ms used are given back and the streak
        // restarts, which sets the clock to 30000.
        assertEquals(3000, game.getLastPoints());
        assertEquals(0, game.getStreak());
        assertEquals(30000, game.getRemainingTime(3000));
        game.recordStep(4000, (short) game.answers[0]);
        game.recordStep(5000, (short) game.answers[0]);
        game.recordStep(20000, (short) game.answers[0]);
        // 17000 ms used (20000 played less 3000 won), capped at 6000, less 300 for the earlier bonus.
        assertEquals(5700, game.getLastPoints());
        // 30000 + 3000 + 5700 − 20000 leaves 18700 ms.
        assertEquals(30000 + 3000 + 5700 - 20000, game.getRemainingTime(20000));
        // Six right answers score 6; the bonuses change the clock but not the score.
        assertEquals(6, game.getScore());
    }

    @Test
    public void mathEntryTakesAtMostThreeDigitsAndIsCheckedOnce() {
        // These arguments give a three-digit entry; the ones below, ending in 9, give one digit.
        CodeBuilder entry = new CodeBuilder(2, 12, 11, 0, 132);
        assertEquals(3, entry.digitCount);
        assertTrue(entry.addDigit((byte) 1));
        assertTrue(entry.addDigit((byte) 3));
        assertTrue(entry.addDigit((byte) 2));
        // A fourth digit is refused once digitCount digits have been entered.
        assertFalse(entry.addDigit((byte) 4));
        assertTrue(entry.verify());
        assertEquals(132, entry.enteredValue);
        CodeBuilder wrong = new CodeBuilder(0, 4, 5, 0, 9);
        assertEquals(1, wrong.digitCount);
        wrong.addDigit((byte) 8);
        assertFalse(wrong.verify());
        // An empty entry counts as 0.
        CodeBuilder empty = new CodeBuilder(1, 5, 5, 0, 0);
        assertTrue(empty.verify());
        // A second verify on the same entry must throw an Error; reaching assertTrue(false) means
        // that it did not.
        try {
            empty.verify();
            assertTrue(false);
        } catch (Error expected) {
        }
    }

    @Test
    public void associationRightPictureScoresWrongCostsTwoSecondsThreeRightGiveBonus() {
        RoundState round = new RoundState();
        round.start(0L, 3L);
        // shown holds the picture of each of the 9 cells as answerOf reveals it, carried over from
        // step to step.
        int[] shown = new int[9];
        assertEquals(30000, round.getRemainingTime(0));
        assertTrue(round.recordStep(1000, (short) answerOf(round, shown)));
        assertTrue(round.isMatched());
        assertEquals(1, round.getScore());
        assertEquals(1, round.getTurn());
        // Adding 1 modulo 9 gives a different picture that is still in 0..8, so the answer is
        // surely wrong.
        assertTrue(round.recordStep(2000, (short) ((answerOf(round, shown) + 1) % 9)));
        assertFalse(round.isMatched());
        assertEquals(-2000, round.getRoundPoints());
        assertEquals(26000, round.getRemainingTime(2000));
        round.recordStep(3000, (short) answerOf(round, shown));
        round.recordStep(4000, (short) answerOf(round, shown));
        assertFalse(round.isBonusAwarded());
        round.recordStep(5000, (short) answerOf(round, shown));
        // 7000 ms used so far (5000 played and 2000 lost), capped at 10000.
        assertTrue(round.isBonusAwarded());
        // Giving back 7000 ms lifts the clock from 23000 to 30000 at 5000 ms; four of the five
        // answers were right.
        assertEquals(7000, round.getRoundPoints());
        assertEquals(30000, round.getRemainingTime(5000));
        assertEquals(4, round.getScore());
    }

    @Test
    public void associationOffersEachChoiceOnce() {
        RoundState round = new RoundState();
        round.start(0L, 13L);
        int[] shown = new int[9];
        // Twenty right steps in a row: at each step no picture may be offered twice, and answerOf
        // also checks that the answer is on offer.
        for (int step = 1; step <= 20; step++) {
            boolean[] offered = new boolean[9];
            for (int i = 0; i < round.getChoiceCount(); i++) {
                assertFalse(offered[round.getChoice(i)]);
                offered[round.getChoice(i)] = true;
            }
            assertTrue(round.recordStep(100 * step, (short) answerOf(round, shown)));
        }
    }

    @Test
    public void perceptionRightCountScoresWrongCostsTwoSecondsThreeRightGiveBonus() {
        PuzzleBoard board = new PuzzleBoard();
        board.start(0L, 5L);
        assertTrue(board.recordStep(1000, (short) targetCount(board)));
        assertTrue(board.isMatched());
        assertEquals(1, board.getScore());
        assertTrue(board.recordStep(2000, (short) (targetCount(board) + 1)));
        assertFalse(board.isMatched());
        assertEquals(-2000, board.getLastDelta());
        assertEquals(26000, board.getTimeLeft(2000));
        for (int t = 3000; t <= 5000; t += 1000) {
            board.recordStep(t, (short) targetCount(board));
        }
        assertTrue(board.isBonus());
        assertEquals(7000, board.getLastDelta());
        assertEquals(30000, board.getTimeLeft(5000));
        // Steps at 6000, 15000 and 24000 make the second run of three, and its last step earns the
        // bonus checked below.
        for (int t = 6000; t <= 24000; t += 9000) {
            board.recordStep(t, (short) targetCount(board));
        }
        // 19000 ms used (24000 played less 5000 won), capped at 10000, less 300 for the earlier bonus.
        assertEquals(9700, board.getLastDelta());
        // Seven of the eight answers were right.
        assertEquals(7, board.getScore());
    }

    @Test
    public void roundRefusesStepsOnceTimeIsUpAndLogsEachAcceptedStep() throws Exception {
        PuzzleBoard board = new PuzzleBoard();
        board.start(1000L, 11L);
        short right = (short) targetCount(board);
        assertTrue(board.recordStep(1500, right));
        short wrong = (short) (targetCount(board) + 1);
        assertTrue(board.recordStep(2500, wrong));
        // The wrong answer moved the end from 30000 to 28000 ms.
        assertFalse(board.recordStep(28000, (short) targetCount(board)));
        // updateElapsed takes an absolute time: 1000 + 28050 is 50 ms past the end, which gives
        // state 3 and an elapsed time clamped to 28000.
        board.updateElapsed(1000L + 28050);
        assertEquals(3, board.getState());
        assertEquals(28000, board.getElapsed());
        // Once the round is over, even a time before the end is refused.
        assertFalse(board.recordStep(2600, (short) targetCount(board)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Saved form: elapsed int, step count int, then each accepted step as an int time and a
        // short answer, with nothing after; the refused steps are absent.
        board.save(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(28000, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(1500, in.readInt());
        assertEquals(right, in.readShort());
        assertEquals(2500, in.readInt());
        assertEquals(wrong, in.readShort());
        assertEquals(0, in.available());
    }

    // The picture for the cell asked now, from the pairs shown so far; each new batch of pairs is
    // shown when its first question comes up.
    private static int answerOf(RoundState round, int[] shown) {
        // This step's new cells go into shown before the lookup, so the cell asked may be among
        // them.
        for (int i = 0; i < round.getNewCellCount(); i++) {
            shown[round.getNewCell(i)] = round.getNewCellValue(i);
        }
        // getShownCell(0) is taken as the cell asked now.
        int answer = shown[round.getShownCell(0)];
        boolean offered = false;
        for (int i = 0; i < round.getChoiceCount(); i++) {
            offered |= round.getChoice(i) == answer;
        }
        // Fails the test unless the answer is one of the offered choices.
        assertTrue(offered);
        return answer;
    }

    // How many pieces on the board match the current piece.
    static int targetCount(PuzzleBoard board) {
        IntTriple piece = board.getCurrentPiece();
        int count = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                IntTriple p = board.pieceAt(row, col);
                // A piece counts when it shares a bit with the current piece in both masks, looked
                // up by its first and second values, and has the same third value; null cells are
                // skipped.
                if (p != null && (PuzzleBoard.bitMaskA[p.first] & PuzzleBoard.bitMaskA[piece.first]) != 0
                        && (PuzzleBoard.bitMaskB[p.second] & PuzzleBoard.bitMaskB[piece.second]) != 0
                        && p.third == piece.third) {
                    count++;
                }
            }
        }
        return count;
    }
}
