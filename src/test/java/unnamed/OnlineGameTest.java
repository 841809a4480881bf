/*
 * Plays online games against the inherited server as bob, in name order on one session: a free
 * math duel, an accepted challenge, and then the account statistics and invited contacts that
 * build on those two games. Key presses drive the client, while the server's round for bob's
 * connection and its per-account acknowledgements show when a game was played and reported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

import stubs.GameServer;

/** An online game against the stand-in: setup, join, the round, and its report. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineGameTest extends StandInSession {

    /** On the setup screen, opens the option row and takes the option in the given list row. */
    private static void choose(int setupRow, Class<? extends ItemListScreen> options, int optionRow) throws Exception {
        // Each option screen leads back to the setup, so calls can be chained one row after
        // another.
        waitForScreen(NewGameScreen.class);
        openRow(setupRow);
        waitForScreen(options);
        openRow(optionRow);
        waitForScreen(NewGameScreen.class);
    }

    @Test
    public void aAFreeDuelInMathIsPlayedSentAndReported() throws Exception {
        // Row 0 of the home menu is New game; rows 0 to 2 of the setup take the first competition,
        // game and stake.
        openRow(0);
        choose(0, CompetitionScreen.class, 0);
        choose(1, GameChoiceScreen.class, 0);
        choose(2, StakeScreen.class, 0);
        key(RIGHT_SOFT);
        // the rules, then Play
        Thread.sleep(600);
        key(RIGHT_SOFT);
        waitForScreen(JoinScreen.class);
        waitFor("the game", () -> screens().getCurrent() instanceof RewardScreen, 15000);
        RewardScreen screen = waitForScreen(RewardScreen.class);
        GameServer.Round round = server.connection("bob").round();
        // The round's rules are the math game, and typing its first answer as digits gives a score
        // of 1.
        MathPuzzleGame session = (MathPuzzleGame) screen.getRules();
        Thread.sleep(500);
        type(session.answers[0]);
        waitFor("the score", () -> session.getScore() == 1);
        // Forty seconds let the round run out on its own before the summary appears.
        waitFor("the summary", () -> screens().getCurrent() instanceof SummaryScreen, 40000);
        waitFor("the report", () -> server.account("bob").reportAcks.contains(round.rankKey()), 10000);
        // The engine keeps the rank key of the game just reported, which must match the server's
        // round.
        assertEquals(round.rankKey(), GameEngine.get().getRank());
        Thread.sleep(1000);
        key(RIGHT_SOFT);
        waitForScreen(HomeMenu.class);
        // There is one report so far, since this is the first game.
        assertEquals(1, GameEngine.get().getHandler().getUnreadFlag1Count());
    }

    @Test
    public void bAnAcceptedChallengeIsPlayedAndReported() throws Exception {
        server.command("challenge bob carol math 0 60");
        waitFor("the challenge", () -> server.account("bob").challengeAcks.size() == 1);
        openRow(1);
        waitForScreen(InboxWindow.class);
        openRow(0);
        waitForScreen(ChallengeScreen.class);
        key(RIGHT_SOFT);
        waitForScreen(JoinScreen.class);
        waitFor("the game", () -> screens().getCurrent() instanceof RewardScreen, 15000);
        GameServer.Round round = server.connection("bob").round();
        // The joined game's id equals the acknowledged challenge's id, so the round played is that
        // challenge.
        assertEquals(server.account("bob").challengeAcks.get(0).intValue(), round.def().id());
        waitFor("the summary", () -> screens().getCurrent() instanceof SummaryScreen, 40000);
        waitFor("the report", () -> server.account("bob").reportAcks.contains(round.rankKey()), 10000);
        Thread.sleep(1000);
        key(RIGHT_SOFT);
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void cMyAccountCountsThePlayedGamesAndKeepsThemOverARestart() throws Exception {
        // Row 4 opens the account statistics; the right soft key asks for fresh ones, which show
        // up as a changed refreshedAt.
        openRow(4);
        waitForScreen(StatsScreen.class);
        long shown = Client.getInstance().getPlayerStats().refreshedAt;
        key(RIGHT_SOFT);
        waitFor("the stats", () -> Client.getInstance().getPlayerStats().refreshedAt != shown);
        PlayerStats stats = Client.getInstance().getPlayerStats();
        // Wins, losses and draws together must count the two games of tests a and b, both before
        // and after restart reloads the client from its record store.
        assertEquals(2, stats.wins + stats.losses + stats.draws);
        restart();
        stats = Client.getInstance().getPlayerStats();
        assertEquals(2, stats.wins + stats.losses + stats.draws);
        // the connection stayed open, so the main menu leads straight back home
        openMenuEntry(0, HomeMenu.class);
    }

    @Test
    public void dInvitedContactsComeBackConfirmedOrNotFound() throws Exception {
        // Only carol is registered, so of the two invitations hers comes back confirmed and erin's
        // comes back altered.
        server.register("carol", "secret77", "carol@example.org");
        // the last game, the accepted challenge, was an invitation: New game opens the picker first
        openRow(0);
        waitForScreen(FriendListScreen.class);
        // Add opens at once while the list is empty, and from the footer's list after that
        key(RIGHT_SOFT);
        waitForScreen(NameEditScreen.class);
        enterText("carol");
        key(RIGHT_SOFT);
        waitForScreen(FriendListScreen.class);
        // Entry 2 of the footer's list is Add.
        footerEntry(2);
        waitForScreen(NameEditScreen.class);
        enterText("erin");
        key(RIGHT_SOFT);
        waitForScreen(FriendListScreen.class);
        // both are picked, and Done goes on to the setup
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(LEFT_SOFT);
        waitForScreen(NewGameScreen.class);
        // This presses Start, then Play after the rules, as in test a.
        key(RIGHT_SOFT);
        Thread.sleep(600);
        key(RIGHT_SOFT);
        waitForScreen(JoinScreen.class);
        waitFor("the statuses", () -> Buddy.find("erin").getKind() == Buddy.KIND_ALTERED, 15000);
        assertEquals(Buddy.KIND_CONFIRMED, Buddy.find("carol").getKind());
    }
}
