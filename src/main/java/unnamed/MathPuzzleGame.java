/*
 * A timed arithmetic quiz that keeps four generated problems in parallel arrays, with slot 0 being
 * the one to answer. Each recordStep checks the answer against slot 0, changes the time budget,
 * shifts slots 1 to 3 down and generates a new problem into slot 3. The budget is 30000 plus
 * totalPoints. A wrong answer takes 2000 off, and every third correct answer in a row can add
 * time, less for each bonus already given. Problems grow larger and more varied as roundCount
 * rises.
 */
package unnamed;

public final class MathPuzzleGame extends GameSession {
    /**
     * Counts problems generated, including the four made at start, and sets the difficulty of the
     * next one.
     */
    private int roundCount;
    private int attemptCount;
    private int totalPoints;
    private int streak;
    /**
     * Number of streak bonuses given so far; each one cuts 300 from later bonuses.
     */
    private int bonusLevel;

    private boolean bonusAwarded;
    private int lastPoints;
    private boolean lastCorrect;

    public int[] roundIndexes = new int[4];
    public int[] opKinds = new int[4];
    public int[] operandsA = new int[4];
    public int[] operandsB = new int[4];
    public int[] operandsC = new int[4]; // operandsC: third operand
    public int[] answers = new int[4];

    /**
     * Counters are reset before the first four problems are generated, since generateRound reads
     * roundCount.
     */
    public final void start(long referenceTime, long seed) {
        super.start(referenceTime, seed);
        roundCount = 0;
        attemptCount = 0;
        totalPoints = 0;
        streak = 0;
        bonusLevel = 0;
        bonusAwarded = false;
        lastPoints = 0;
        lastCorrect = false;
        int i = 0;
        while (i < 4) {
            this.generateRound(i);
            ++i;
        }
    }

    public final boolean recordStep(int time, short answer) {
        if (state != 1) {
            return false;
        }
        // Once the budget is used up, or the state is not 1, the step is refused and nothing
        // changes.
        int remaining = this.getRemainingTime(time);
        if (remaining <= 0) {
            return false;
        }
        ++attemptCount;
        bonusAwarded = false;
        lastPoints = 0;
        if (answers[0] == answer) {
            lastCorrect = true;
            ++streak;
            if (streak >= 3) {
                streak = 0;
                // The bonus is 30000 minus the time left, capped at 6000, less 300 per earlier
                // bonus. With totalPoints 0, 25000 left and two earlier bonuses, it is 5000 - 600
                // = 4400.
                lastPoints = Math.min(6000, 30000 - this.getRemainingTime(time));
                lastPoints += bonusLevel * -300;
                ++bonusLevel;
                // A bonus that would be negative becomes 0 and does not set bonusAwarded.
                if (lastPoints < 0) {
                    lastPoints = 0;
                }
                if (lastPoints > 0) {
                    bonusAwarded = true;
                }
            }
            // score counts correct answers; totalPoints is the time added or removed.
            ++score;
        }
        else {
            lastCorrect = false;
            streak = 0;
            lastPoints = -2000;
        }
        // Changes the budget that getRemainingTime measures against, so later steps see the new
        // deadline.
        totalPoints+=lastPoints;
        int i = 0;
        // Shifting before generating keeps the queue order; slot 3 is then refilled with the next
        // round.
        while (i < 3) {
            int i1 = i + 1;
            operandsA[i] = operandsA[i1];
            operandsB[i] = operandsB[i1];
            this.operandsC[i] = this.operandsC[i1];
            opKinds[i] = opKinds[i1];
            roundIndexes[i] = roundIndexes[i1];
            answers[i] = answers[i1];
            i = i1;
        }
        this.generateRound(3);
        return super.recordStep(time, answer);
    }

    private void generateRound(int index) {
        // Only kinds 0 and 1 appear for rounds 0 to 4, one more kind joins every five rounds, and
        // all eight are in play from round 30.
        int maxKinds = Math.min(2 + roundCount / 5, 8);
        int kind = Math.abs(random.nextInt()) % maxKinds;
        
        int a = 0;
        int b = 0;
        int c = 0;
        int ans = 0;
        
        switch (kind) {
        case 0: // addition: ans = a + b
            // The operand limit is 2 * roundCount + 5, capped at 99; at round 0 it is 5.
            a = this.randomRange(1, Math.min((roundCount << 1) + 5, 99));
            b = this.randomRange(1, Math.min((roundCount << 1) + 5, 99));
            ans = a + b;
            break;
        case 1: // subtraction: ans = a - b
            a = this.randomRange(1, Math.min((roundCount << 1) + 5, 99));
            b = this.randomRange(1, a);
            ans = a - b;
            break;
        case 2: // multiplication: ans = a * b
            int maxFactor = Math.min((roundCount << 1) + 5, 99);
            a = this.randomRange(1, maxFactor);
            // b is bounded by twice the limit divided by a, which keeps the product near twice the
            // limit.
            b = this.randomRange(1, (maxFactor << 1) / a);
            ans = a * b;
            break;
        case 3: // division: a = ans * b
            int maxQuotient = Math.min((roundCount << 1) + 5, 99);
            ans = this.randomRange(1, maxQuotient);
            // b is bounded by limit / ans, so the dividend a = ans * b stays within the limit.
            b = this.randomRange(1, maxQuotient / ans);
            a = ans * b;
            break;
        case 4: // ans = a * b + c
            int maxSum = Math.min((roundCount << 1) + 5, 97);
            a = this.randomRange(1, maxSum);
            b = this.randomRange(1, maxSum / a);
            // b is at most maxSum / a, and c fills the room left up to maxSum, so the answer stays
            // within maxSum.
            c = this.randomRange(1, maxSum - a * b);
            ans = a * b + c;
            break;
        case 5: // ans = a * b - c
            int maxDifference = Math.min((roundCount << 1) + 5, 99);
            a = this.randomRange(1, maxDifference);
            b = this.randomRange(1, maxDifference / a);
            // c is bounded by a * b - 2, keeping the answer at least 2.
            c = this.randomRange(1, a * b - 2);
            ans = a * b - c;
            break;
        case 6: // ans = a / b + c
            int maxQuotientSum = Math.min((roundCount << 1) + 5, 99);
            int quotient = this.randomRange(1, maxQuotientSum);
            b = this.randomRange(1, maxQuotientSum / quotient);
            a = quotient * b;
            c = this.randomRange(1, maxQuotientSum);
            ans = a / b + c;
            break;
        case 7: // ans = a / b - c
            int maxQuotientDifference = Math.min((roundCount << 1) + 5, 99);
            int baseQuotient = this.randomRange(1, maxQuotientDifference);
            b = this.randomRange(1, maxQuotientDifference / baseQuotient);
            a = baseQuotient * b;
            // c is bounded by the quotient, so the answer is not negative.
            c = this.randomRange(1, baseQuotient);
            ans = a / b - c;
            break;
        }
        
        operandsA[index] = a;
        operandsB[index] = b;
        operandsC[index] = c;
        opKinds[index] = kind;
        // Records the round number each slot was made in; roundCount then advances for the next
        // problem.
        roundIndexes[index] = roundCount;
        answers[index] = ans;
        ++roundCount;
    }

    public final int getStreak() {
        return streak;
    }

    public final int getDuration() {
        return 30000+totalPoints;
    }

    /**
     * Budget less elapsed time; recordStep refuses answers once this is 0 or less.
     */
    public final int getRemainingTime(int elapsed) {
        return 30000+totalPoints - elapsed;
    }

    public final boolean isLastCorrect() {
        return lastCorrect;
    }

    public final boolean isBonusAwarded() {
        return bonusAwarded;
    }

    public final int getLastPoints() {
        return lastPoints;
    }
}
