package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/** My account, unlocking options with credits, and a join the stand-in refuses for credits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest extends StandInSession {

    /** From the home: New game, then the stake list, and opens the given stake row. */
    private static StakeScreen offerStake(int row) throws Exception {
        // Home row 0 opens New game, and row 2 of that screen opens the stake list.
        openRow(0);
        waitForScreen(NewGameScreen.class);
        openRow(2);
        StakeScreen stakes = waitForScreen(StakeScreen.class);
        openListRow(stakes, row);
        return stakes;
    }

    /** Moves the focus down to the option list's row, then presses fire. */
    private static void openListRow(ItemListScreen list, int row) throws Exception {
        // Option rows start at container item 1, so list row n is item n + 1.
        Widget target = list.getContainer().getItem(row + 1);
        // Eight presses up put the focus at the top wherever it was. The down loop then stops on
        // the target, at most eight rows down.
        for (int i = 0; i < 8; i++) {
            key(UP);
        }
        for (int i = 0; i < 8 && list.getContainer().getFocusedItem() != target; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /**
     * The methods run in name order, a to e. Each one starts on the screens and with the account
     * the previous one left.
     */
    @Test
    public void aMyAccountShowsTheStatsAndRefreshFetchesThem() throws Exception {
        openRow(4);
        waitForScreen(StatsScreen.class);
        key(RIGHT_SOFT);
        // refreshedAt stays 0 until a fetch arrives, so a positive value means Refresh reached the
        // server.
        waitFor("the stats", () -> Client.getInstance().getPlayerStats().refreshedAt > 0);
        assertEquals(100, Client.getInstance().getPlayerStats().credits);
        key(LEFT_SOFT);
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void bALockedStakeIsUnlockedForCredits() throws Exception {
        offerStake(3);
        // the offer, then its summary
        confirm();
        // The pause lets the summary replace the offer before the second confirm.
        Thread.sleep(300);
        confirm();
        waitFor("the unlock", () -> server.account("bob").permissions[0] && Client.getInstance().getConfig() != null);
        // The unlock costs one credit: 100 becomes 99.
        assertEquals(99, server.account("bob").credits, 0.001);
        waitFor("the stats", () -> Client.getInstance().getPlayerStats().credits == 99);
    }

    @Test
    public void cAnUnlockWithoutEnoughCreditsIsRefused() throws Exception {
        // With no credits left, the coming unlock of mode 1 must be refused.
        server.account("bob").credits = 0;
        // the request's notice is closed first
        key(FIRE);
        key(LEFT_SOFT);
        waitForScreen(NewGameScreen.class);
        openRow(0);
        openListRow(waitForScreen(CompetitionScreen.class), 1);
        confirm();
        Thread.sleep(300);
        confirm();
        // the reason comes as a notice
        waitFor("the notice", () -> GameEngine.get().getHandler().getUnreadFlag2Count() == 1);
        assertFalse(server.account("bob").permissions[1]);
        assertFalse(Client.getInstance().getConfig().isAllowed(1));
        key(FIRE);
        key(LEFT_SOFT);
        waitForScreen(NewGameScreen.class);
    }

    @Test
    public void dAJoinWithoutEnoughCreditsShowsTheReasonAndReturns() throws Exception {
        openRow(2);
        openListRow(waitForScreen(StakeScreen.class), 3);
        waitForScreen(NewGameScreen.class);
        openRow(1);
        waitForScreen(GameChoiceScreen.class);
        openRow(0);
        waitForScreen(NewGameScreen.class);
        key(RIGHT_SOFT);
        // the credits question, then the rules with Play
        confirm();
        Thread.sleep(600);
        key(RIGHT_SOFT);
        waitForScreen(JoinScreen.class);
        // The server gets three seconds to answer the join, and it must have started no round.
        Thread.sleep(3000);
        assertTrue(server.connection("bob").round() == null);
        confirm();
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void eAnUnlockedModeIsTheOnePlayed() throws Exception {
        server.account("bob").credits = 100;
        openRow(0);
        waitForScreen(NewGameScreen.class);
        openRow(0);
        CompetitionScreen modes = waitForScreen(CompetitionScreen.class);
        openListRow(modes, 1);
        confirm();
        Thread.sleep(300);
        confirm();
        waitFor("the unlock", () -> Client.getInstance().getConfig().isAllowed(1));
        // Credits were set back to 100 above, so this unlock costs two.
        assertEquals(98, server.account("bob").credits, 0.001);
        // the request's notice is closed, and the open mode sets up the game: a group of ten, for the
        // stake left from the refused join
        key(FIRE);
        openListRow(modes, 1);
        waitForScreen(NewGameScreen.class);
        key(RIGHT_SOFT);
        confirm();
        Thread.sleep(600);
        key(RIGHT_SOFT);
        // A round can take longer to set up than the default wait, so this waits up to 15 seconds.
        waitFor("the round", () -> server.connection("bob").round() != null, 15000);
        assertEquals(2, server.connection("bob").round().def().item());
    }
}
