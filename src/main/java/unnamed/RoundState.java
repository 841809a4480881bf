/*
 * Runs one session of a memory game on a board of nine cells, each empty (-1) or holding a drawn
 * value. start fills the first cells and builds a queue of three questions, each a filled cell and
 * the value it held when asked. recordStep checks the player's choice against the front question,
 * updates streak, bonus and time budget, shifts the queue and prepares a new question at the back.
 * Every fourth prepared question first writes new values into the board, and board size and the
 * number of choices grow with the count of prepared questions.
 */
package unnamed;

import lombok.SneakyThrows;

public final class RoundState
extends GameSession {
    /**
     * Questions prepared so far, three ahead of turns between steps; moves / 10 sets the board's
     * target size and the number of choices.
     */
    private int moves;
    private int turns;
    /**
     * Sum of all roundPoints; bonuses add to the 30000 base budget and each mistake takes 2000 off
     * it.
     */
    private int totalPoints;
    private int streak;
    /**
     * Bonuses granted so far, counted even when one came to 0; each lowers later bonuses by 300.
     */
    private int bonusCount;
    private boolean bonusAwarded;
    private int roundPoints;
    private boolean lastMatched;
    /**
     * usedCells must equal the number of non-negative cells, because the pick methods draw ranks
     * from it.
     */
    private int[] cells = new int[9];
    private int usedCells;
    /**
     * prepareRound calls since the last refresh; at 3 the next call refreshes.
     */
    private int idleTurns;
    private int[] newCells = new int[4];
    private int newCellCount;
    /**
     * Value of moves at the latest refresh; getNewCellCount compares turns with it.
     */
    private int roundStart;
    /**
     * Slot 0 is the current question and slot 2 the newest.
     */
    private int[] shownCells = new int[3];
    private int[] answers = new int[3];
    private int[] choices = new int[6];
    private int choiceCount;

    /**
     * newCellCount is reset before preparing because prepareRound throws if it is above 0. The
     * first call finds an empty board and fills two cells (target 2 at moves 0); the next two only
     * count idle calls, so all three questions ask about those two cells.
     */
    public final void start(long referenceTime, long seed) {
        super.start(referenceTime, seed);
        this.moves = 0;
        this.turns = 0;
        this.totalPoints = 0;
        this.streak = 0;
        this.bonusCount = 0;
        this.bonusAwarded = false;
        this.usedCells = 0;
        for (int i = 0; i < 9; ++i) {
            this.cells[i] = -1;
        }
        this.newCellCount = 0;
        this.roundStart = 0;
        this.idleTurns = 0;
        this.choiceCount = 0;
        this.roundPoints = 0;
        this.lastMatched = false;
        for (int i = 0; i < 3; ++i) {
            this.prepareRound(i);
        }
        this.pickChoices();
    }

    public final boolean recordStep(int elapsed, short choice) {
        if (this.state != 1) {
            return false;
        }
        // Equals 30000 + totalPoints - elapsed.
        int remaining = this.getRemainingTime(elapsed);
        if (remaining <= 0) {
            return false;
        }
        // Runs before turns is raised, dropping the last refresh's list once turns has reached
        // roundStart, so prepareRound below can refresh without tripping its check.
        this.clearNewCells();
        ++this.turns;
        this.bonusAwarded = false;
        this.roundPoints = 0;
        // Compared with the value stored when the question was prepared, not the cell's current
        // value.
        if (this.answers[0] == choice) {
            this.lastMatched = true;
            ++this.streak;
            if (this.streak >= 3) {
                this.streak = 0;
                // The bonus is capped at 10000 and shrinks by 300 for each earlier bonus, down to
                // 0. For example, with elapsed 8000 and totalPoints 0, the third bonus is 8000 -
                // 600 = 7400. bonusCount grows even when the result is 0.
                this.roundPoints = Math.min(10000, 30000 - this.getRemainingTime(elapsed));
                this.roundPoints += this.bonusCount * -300;
                ++this.bonusCount;
                if (this.roundPoints < 0) {
                    this.roundPoints = 0;
                }
                if (this.roundPoints > 0) {
                    this.bonusAwarded = true;
                }
            }
            ++this.score;
        } else {
            this.lastMatched = false;
            this.streak = 0;
            this.roundPoints = -2000;
        }
        this.totalPoints += this.roundPoints;
        // Moves slots 1 and 2 forward, then fills slot 2 and draws choices for the new front
        // question.
        int i = 0;
        while (i < 2) {
            this.shownCells[i] = this.shownCells[i + 1];
            this.answers[i] = this.answers[i + 1];
            ++i;
        }
        this.prepareRound(2);
        this.pickChoices();
        return super.recordStep(elapsed, choice);
    }

    @SneakyThrows
    private int pickEmptyCell() {
        int skip = MathUtil.nextIndex(this.random, 9 - this.usedCells);
        int seen = 0;
        int i = 0;
        while (i < this.cells.length) {
            if (this.cells[i] < 0) {
                if (skip == seen) {
                    return i;
                }
                ++seen;
            }
            ++i;
        }
        throw new Exception();
    }

    @SneakyThrows
    private int pickFilledCell() {
        int skip = MathUtil.nextIndex(this.random, this.usedCells);
        int seen = 0;
        int i = 0;
        while (i < this.cells.length) {
            if (this.cells[i] >= 0) {
                if (skip == seen) {
                    return i;
                }
                ++seen;
            }
            ++i;
        }
        throw new Exception();
    }

    /**
     * Ranks only filled cells not yet written by the current refresh, so one refresh never writes
     * the same cell twice.
     */
    @SneakyThrows
    private int pickOldCell() {
        int skip = MathUtil.nextIndex(this.random, this.usedCells - this.newCellCount);
        int seen = 0;
        int i = 0;
        while (i < this.cells.length) {
            boolean isFilled = false;
            if (this.cells[i] >= 0) {
                isFilled = true;
            }
            boolean isNew = false;
            int j = 0;
            while (j < this.newCellCount) {
                if (i == this.newCells[j]) {
                    isNew = true;
                    break;
                }
                ++j;
            }
            if (isFilled && !isNew) {
                if (skip == seen) {
                    return i;
                }
                ++seen;
            }
            ++i;
        }
        throw new Exception();
    }

    @SneakyThrows
    private void prepareRound(int slot) {
        int targetUsed = MathUtil.clampInt(2 + this.moves / 10, 2, 9);
        if (this.idleTurns >= 3 || this.usedCells == 0) {
            if (this.newCellCount > 0) {
                throw new Exception("AssociationLogic: newAssociationsNum > 0");
            }
            int roomLeft = targetUsed - this.usedCells;
            int baseCount = 1 + this.moves / 10;
            // Adds the larger of the missing cells and 1 + moves / 10, kept between 1 and 4. At
            // moves 25 with 2 cells used: target 4, room 2, base 3, so two empty cells are filled
            // and one older cell is overwritten.
            int toAdd = MathUtil.clampInt(roomLeft > baseCount ? roomLeft : baseCount, 1, 4);
            int i = 0;
            while (i < toAdd) {
                int cell;
                if (this.usedCells < targetUsed) {
                    cell = this.pickEmptyCell();
                } else {
                    cell = this.pickOldCell();
                }
                if (cell < 0) {
                    throw new Exception("AssociationLogic: questionTile == -1");
                }
                if (this.newCellCount >= 4) {
                    throw new Exception("AssociationLogic: newAssociationsNum >= maxBoardSize");
                }
                int value = MathUtil.nextIndex(this.random, 9);
                if (this.cells[cell] < 0) {
                    ++this.usedCells;
                }
                this.cells[cell] = value;
                this.newCells[this.newCellCount] = cell;
                ++this.newCellCount;
                ++i;
            }
            // Set before moves is raised below, so it equals turns + 2 and marks the turn when the
            // question prepared here reaches the front.
            this.roundStart = this.moves;
            this.idleTurns = 0;
        } else {
            ++this.idleTurns;
        }
        // Any filled cell may be asked about; copying its value now keeps the answer fixed if a
        // later refresh rewrites the cell.
        this.shownCells[slot] = this.pickFilledCell();
        this.answers[slot] = this.cells[this.shownCells[slot]];
        ++this.moves;
    }

    private void pickChoices() {
        int count = MathUtil.clampInt(2 + this.moves / 10, 2, 6);
        this.choiceCount = 0;
        int i = 0;
        while (i < count) {
            // Each draw moves up one for every earlier value at or below it, taking the earlier
            // values from the lowest up, so it never lands on one of them. Since the draw is
            // below 9 - choiceCount, results stay in the range 0 to 8.
            this.choices[i] = MathUtil.nextIndex(this.random, 9 - this.choiceCount);
            // Example: earlier choices 2 and 5, draw 4. Passing value 2 lifts it to 5, passing 5
            // lifts it to 6, and the loop stops: 6 is the fifth value not yet taken.
            int value = 0;
            while (value <= this.choices[i]) {
                int j = 0;
                while (j < this.choiceCount) {
                    if (this.choices[j] == value) {
                        ++this.choices[i];
                    }
                    ++j;
                }
                ++value;
            }
            ++this.choiceCount;
            ++i;
        }
        boolean correctPresent = false;
        int j = 0;
        while (j < count) {
            if (this.answers[0] == this.choices[j]) {
                correctPresent = true;
                break;
            }
            ++j;
        }
        // The answer was absent, so replacing a random entry keeps the choices distinct.
        if (!correctPresent) {
            this.choices[MathUtil.nextIndex(this.random, count)] = this.answers[0];
        }
    }

    public final int getStreak() {
        return this.streak;
    }

    public final int getDuration() {
        return 30000 + this.totalPoints;
    }

    /**
     * With totalPoints -2000 and elapsed 10000 this is 18000; recordStep refuses steps once it is
     * 0 or less.
     */
    public final int getRemainingTime(int elapsed) {
        return 30000 + this.totalPoints - elapsed;
    }

    /**
     * A refresh during recordStep sets roundStart to turns + 2, so the count shows two steps
     * later, when the question prepared right after the refresh is at the front.
     */
    public final int getNewCellCount() {
        if (this.turns == this.roundStart) {
            return this.newCellCount;
        }
        return 0;
    }

    public final int getNewCell(int i) {
        return this.newCells[i];
    }

    public final int getNewCellValue(int i) {
        return this.cells[this.newCells[i]];
    }

    /**
     * Keeps the list while turns is below roundStart, so new cells due for a coming turn are not
     * lost.
     */
    public final void clearNewCells() {
        if (this.turns >= this.roundStart) {
            this.newCellCount = 0;
        }
    }

    public final int getChoice(int i) {
        return this.choices[i];
    }

    /**
     * Entries of choices beyond this count are left over from earlier draws.
     */
    public final int getChoiceCount() {
        return this.choiceCount;
    }

    public final int getShownCell(int i) {
        return this.shownCells[i];
    }

    public final int getTurn() {
        return this.turns;
    }

    public final boolean isMatched() {
        return this.lastMatched;
    }

    public final boolean isBonusAwarded() {
        return this.bonusAwarded;
    }

    public final int getRoundPoints() {
        return this.roundPoints;
    }
}
