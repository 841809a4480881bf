/*
 * Timed puzzle round on a 4×4 grid. Each level deals a current piece and scatters placements that
 * either match it or not, and the player answers with how many matching pieces were placed.
 * recordStep scores the answer, changes the round's time through totalPoints and at once generates
 * the next level. The round lasts 30000 plus totalPoints in the units of elapsed, so streaks can
 * add time and misses take 2000 away.
 */
package unnamed;

import java.util.Random;

public final class PuzzleBoard extends GameSession {

    /**
     * A single bit matches itself and the complements of the other bits but not its own
     * complement, and complements all match each other: 1 & 0xFE is 0 while 2 & 0xFE is 2.
     */
    public static final int[] bitMaskA = {1, 2, 4, 8, 0xFE, 0xFD, 0xFB, 0xF7};
    public static final int[] bitMaskB = {1, 2, 4, 0xFE, 0xFD, 0xFB};

    /**
     * Built once on first use and shared by every board: 12 row/column placements with no symbol,
     * then 108 carrying symbols 0 to 8.
     */
    private static IntTriple[] allPlacements = null;

    // game state

    private IntTriple currentPiece;
    private IntTriple[][] grid;
    private int filledCount;
    /**
     * Number of target pieces actually placed, which can fall short of the goal when no matching
     * placement is left; recordStep compares the player's answer with it.
     */
    private short targetCount;
    private boolean hasTarget;
    private int level;
    private boolean matched;
    private boolean bonusAvailable;
    private int lastDelta;
    private int streak;
    private int totalPoints;
    private int bonusCount;
    private int moves;

    public PuzzleBoard() {

        currentPiece = new IntTriple();
        grid = new IntTriple[4][4];
    }

    @Override
    public final void start(long referenceTime, long seed) {
        super.start(referenceTime, seed);

        level = 0;
        moves = 0;

        totalPoints = 0;
        streak = 0;
        bonusCount = 0;

        bonusAvailable = false;
        lastDelta = 0;
        matched = false;

        generateLevel();
    }

    @Override
    public final boolean recordStep(int elapsed, short selectedIndex) {

        // validate state
        if (state != 1) { return false; }
        // Remaining time includes bonuses and penalties earned so far through totalPoints.
        int remaining = getTimeLeft(elapsed);
        if (remaining <= 0) { return false; }

        moves++;
        bonusAvailable = false;
        lastDelta = 0;

        if (targetCount == selectedIndex) {

            // correct

            matched = true;

            streak++;
            if (streak >= 3) {

                streak = 0;
                // The bonus works out to elapsed minus totalPoints, capped at 10000 and cut by 300
                // per earlier bonus: elapsed 12000, totalPoints 0 and two earlier bonuses give
                // 10000 - 600 = 9400.
                lastDelta = 30000 - getTimeLeft(elapsed);

                // decrease by 300 for each earlier bonus

                lastDelta = Math.min(10000, lastDelta); // cap max delta
                lastDelta += (-300 * bonusCount);

                bonusCount++;

                if (lastDelta < 0) { lastDelta = 0; }
                if (lastDelta > 0) { bonusAvailable = true; }
            }

            score++;
        } else {

            // incorrect

            matched = false;

            streak = 0;
            lastDelta = -2000;
        }

        // totalPoints extends or shortens the round, since the time limit is 30000 plus totalPoints.
        totalPoints += lastDelta;

        generateLevel();

        return super.recordStep(elapsed, selectedIndex);
    }

    private void generateLevel() {

        // clear grid
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                grid[row][col] = null;
            }
        }

        filledCount = 0;

        // The target chance grows by 0.1 per level, e.g. 0.4 at level 5, and is compared with a
        // random fraction in steps of 1/10000.
        float targetChance = -0.1f + (level * 0.1f);
        hasTarget = ((Math.abs(random.nextInt()) % 10000) / 10000f) < targetChance;

        // Level scoring parameters

        boolean advancedPieces = (level > 15);
        int maxTargetCount = Math.min(9, 2 + (level / 4));
        int minTargetCount = (level > 2) ? 0 : 1;
        short goalTargetCount = (short) (minTargetCount + MathUtil.nextIndex(random, maxTargetCount + 1 - minTargetCount));
        // At level 8, maxTargetCount is 4 and minTargetCount 0, and entropyCount caps the total
        // fill at goal + 4, never above 16 cells.
        int entropyCount = Math.min(16, goalTargetCount + 2 + (level / 4));

        // generate the current piece

        int first = MathUtil.nextIndexExcept(random, advancedPieces ? 8 : 4, currentPiece.first);
        int second = MathUtil.nextIndexExcept(random, advancedPieces ? 6 : 3, currentPiece.second);
        int third = -1;
        if (hasTarget) { third = MathUtil.nextIndex(random, 9); }

        currentPiece = new IntTriple(first, second, third);

        // place target pieces which match filter

        short placedTargetCount = 0;
        IntTriple piece = null;
        // Targets go in first, while filledCount still equals the number of targets because the
        // grid was just cleared; the second loop adds non-matching fillers up to entropyCount.
        while (filledCount < goalTargetCount && (piece = findPlacement(true)) != null) {

            placePiece(piece);
            placedTargetCount++;
        }

        // place non-target pieces

        while (filledCount < entropyCount && (piece = findPlacement(false)) != null) {

            placePiece(piece);
        }

        targetCount = placedTargetCount;

        level++;
    }

    private IntTriple findPlacement(boolean matchesFilter) {

        // generate placements

        if (allPlacements == null) {

            allPlacements = new IntTriple[4 * 3 + 4 * 3 * 9];

            int index = 0;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col++) {

                    allPlacements[index] = new IntTriple(row, col, -1);
                    index++;
                }
            }

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col++) {
                    for (int symbolInt = 0; symbolInt < 9; symbolInt++) {

                        allPlacements[index] = new IntTriple(row, col, symbolInt);
                        index++;
                    }
                }
            }
        }

        // Scanning from a random start and wrapping around visits each placement once, returning
        // the first that fits or null if none does.
        int startIndex = MathUtil.nextIndex(random, allPlacements.length);

        for (int i = 0; i < allPlacements.length; i++) {

            IntTriple placement = allPlacements[startIndex];
            // The row and column are tested through the masks against the current piece's first
            // and second values, and the symbol must equal its third value.
            boolean matched = ((bitMaskA[placement.first] & bitMaskA[currentPiece.first]) != 0) && ((bitMaskB[placement.second] & bitMaskB[currentPiece.second]) != 0) && (placement.third == currentPiece.third);
            // Placements carry a symbol exactly when this level has a target, so the other part of
            // the table is never returned.
            boolean matchedOfType = (hasTarget) ? (placement.third != -1) : (placement.third == -1);

            if ((matched == matchesFilter) && matchedOfType) {

                return placement;
            }

            startIndex = (startIndex + 1) % allPlacements.length;
        }

        return null;
    }

    private void placePiece(IntTriple piece) {

        if (filledCount >= 16) { return; }

        // find an open slot

        int remaining = 16 - filledCount;
        // Picks the n-th empty cell in row-major order: with 14 cells filled and target 1, the
        // second empty cell is used.
        int target = MathUtil.nextIndex(random, remaining);

        int walker = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {

                if (grid[row][col] == null) {

                    if (walker == target) {

                        grid[row][col] = piece;
                        filledCount++;
                        return;
                    }

                    walker++;
                }
            }
        }

        // Reached only if filledCount disagrees with the number of null cells.
        throw new Error();
    }

    public final IntTriple pieceAt(int row, int col) {
        return grid[row][col];
    }

    public final IntTriple getCurrentPiece() {
        return currentPiece;
    }

    public final int getStreak() {
        return streak;
    }

    public final int getDuration() {
        return 30000 + totalPoints;
    }

    public final int getTimeLeft(int elapsed) {
        return 30000 + totalPoints - elapsed;
    }

    public final boolean isMatched() {
        return matched;
    }

    public final boolean isBonus() {
        return bonusAvailable;
    }

    public final int getLastDelta() {
        return lastDelta;
    }

}
