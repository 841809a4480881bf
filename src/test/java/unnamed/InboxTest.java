/*
 * Drives the logged-in client's home menu and inbox by key presses while the inherited server
 * pushes notices, challenges and game reports on command, then checks the MessageStore counts. The
 * tests run in name order and share one session, so later tests read, delete, play and resend what
 * test a pushed, and cAGame sorts before cChat. The server's per-account acknowledgement lists
 * tell when pushed messages have reached the client.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MicroEmuTestSupport.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zalvedex.client.GameEngine;
import com.zalvedex.client.MessageStore;

import stubs.GameServer;

/** The online home and the inbox of notices, challenges and game reports pushed by the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxTest extends StandInSession {

    /**
     * Shared by the tests, so counts carry over from one test to the next.
     */
    static MessageStore store;

    @BeforeClass
    public static void takeStore() {
        store = GameEngine.get().getHandler();
    }

    @Test
    public void aHomeCountsFollowTheMessagesThatArriveAndAnEmptyKindSaysSo() throws Exception {
        // Row 2 opens the reports, and none exist yet, so the home menu must still be current
        // after the pause.
        openRow(2);
        Thread.sleep(300);
        assertTrue(screens().getCurrent() instanceof HomeMenu);
        server.command("notice bob Admin|Welcome|Have a good game.");
        server.command("notice bob Admin|News|A new season starts.");
        server.command("challenge bob carol math 0 60 dave");
        server.command("challenge bob erin perception 3 30");
        server.command("report bob association 12 carol:8");
        server.command("report bob math:1 5 dave:9 erin:7");
        // Waiting for two acknowledgements of each kind makes sure all six messages are in before
        // any count is read.
        waitFor("the acknowledgements", () -> server.account("bob").noticeAcks.size() == 2
                && server.account("bob").challengeAcks.size() == 2 && server.account("bob").reportAcks.size() == 2);
        // the store's names are inverted: "total" counts the new messages, "unread" all of them
        assertEquals(2, store.getTotalFlag2Count());
        assertEquals(2, store.getUnreadFlag2Count());
        assertEquals(2, store.getTotalFlag8Count());
        // Test e reads flag 1 as the report count.
        assertEquals(2, store.getTotalFlag1Count());
    }

    @Test
    public void bANoticeOpensAsReadAndIsDeletedAfterConfirming() throws Exception {
        // Row 3 is the notices; opening the first one marks it read, so the new count drops from 2
        // to 1.
        openRow(3);
        waitForScreen(InboxWindow.class);
        openRow(0);
        waitForScreen(MessageScreen.class);
        assertEquals(1, store.getTotalFlag2Count());
        key(LEFT_SOFT);
        waitForScreen(InboxWindow.class);
        openRow(0);
        waitForScreen(MessageScreen.class);
        key(LEFT_SOFT);
        waitForScreen(InboxWindow.class);
        // The right soft key deletes the focused notice once confirmed, which drops the full count
        // from 2 to 1.
        key(RIGHT_SOFT);
        confirm();
        waitFor("the deletion", () -> store.getUnreadFlag2Count() == 1);
        key(LEFT_SOFT);
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void cAGameReportShowsItsResultsAndAddsAPlayerToTheContacts() throws Exception {
        openRow(2);
        waitForScreen(InboxWindow.class);
        openRow(0);
        ReportScreen report = waitForScreen(ReportScreen.class);
        int rows = report.getContainer().getItemCount();
        // The row count is taken first so the wait can see the detail rows arrive.
        key(RIGHT_SOFT);
        waitFor("the details", () -> report.getContainer().getItemCount() > rows);
        // the last rows are the ranked players; the newest report is the math game, where this
        // player came last, after erin
        for (int i = 0; i < 30; i++) {
            key(DOWN);
        }
        // Thirty presses end on the last row, and one step up lands on the row above it.
        key(UP);
        key(FIRE);
        confirm();
        waitFor("the new contact", () -> com.zalvedex.client.Buddy.find("erin").getKind() == 3);
        key(LEFT_SOFT);
        waitForScreen(InboxWindow.class);
        key(LEFT_SOFT);
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void cChatMessageOpensInTheMessageViewAndBackLeadsToTheChatList() throws Exception {
        // the stand-in pushes no chat; the message it would send, with the chat's type 4
        SavedMessage chat = new SavedMessage(new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                GameServer.payload(out -> {
                    // These are the message's fields as the SavedMessage constructor takes them
                    // from the stream: kind 4, the send time, a zero long, the sender, a byte of
                    // 1, the recipient, an int of 1, the title and the text.
                    out.writeByte(4);
                    out.writeLong(System.currentTimeMillis());
                    out.writeLong(0);
                    out.writeUTF("carol");
                    out.writeByte(1);
                    out.writeUTF("bob");
                    out.writeInt(1);
                    out.writeUTF("Chat");
                    out.writeUTF("See you at the game.");
                }))));
        // Storing the message, picking kind 4 and switching screens go to the engine as one posted
        // task, the same way restart posts its steps.
        GameEngine.get().postTask(() -> {
            store.receive(chat);
            screens().getInboxScreen().showType((byte) 4);
            screens().switchScreen(screens().getInboxScreen(), 2);
        });
        waitForScreen(InboxWindow.class);
        openRow(0);
        waitForScreen(MessageScreen.class);
        key(LEFT_SOFT);
        waitForScreen(InboxWindow.class);
        key(LEFT_SOFT);
        waitForScreen(HomeMenu.class);
    }

    @Test
    public void dAChallengeCountsDownAndPlayLeadsToTheJoin() throws Exception {
        openRow(1);
        waitForScreen(InboxWindow.class);
        openRow(0);
        waitForScreen(ChallengeScreen.class);
        key(RIGHT_SOFT);
        // a credit game asks first
        if (!(screens().getCurrent() instanceof JoinScreen)) {
            confirm();
        }
        // The test ends on the join screen, since test e uses no screen.
        waitForScreen(JoinScreen.class);
    }

    @Test
    public void eTheStoreKeepsMessagesOverARestartTrimsTheOldestAndReplacesAResentReport() throws Exception {
        // The count is taken before the resend, so an unchanged count afterwards shows that the
        // report replaced its match rather than being added.
        int reports = store.getUnreadFlag1Count();
        int rank = server.account("bob").reportAcks.get(0);
        server.sendReport(server.connection("bob"), GameServer.GameDef.autoMatch("math", 0, 1), 0, rank,
                System.currentTimeMillis(), java.util.Arrays.asList(new GameServer.Result("bob", 9, 30000),
                        new GameServer.Result("carol", 3, 30000)));
        waitFor("the resent report", () -> server.account("bob").reportAcks.size() == 3);
        assertEquals(reports, store.getUnreadFlag1Count());
        // Test b left one notice, so twenty more make 21, one over the limit; the 2 earlier
        // acknowledgements plus 20 make the 22 awaited.
        for (int i = 0; i < 20; i++) {
            server.command("notice bob Admin|Notice " + i + "|Text " + i);
        }
        waitFor("the notices", () -> server.account("bob").noticeAcks.size() == 22, 15000);
        // notices are kept up to 20; the oldest go, and the inbox says so once
        assertEquals(20, store.getUnreadFlag2Count());
        assertTrue(store.consumeTrimFlag((byte) 2));
        // A second store on the same engine loads what the first one saved; record stores stay in
        // this JVM's memory unless the rms property says file.
        MessageStore reloaded = new MessageStore(GameEngine.get());
        reloaded.loadAll();
        assertEquals(20, reloaded.getUnreadFlag2Count());
        assertEquals(store.getUnreadFlag1Count(), reloaded.getUnreadFlag1Count());
        assertEquals(store.getUnreadFlag8Count(), reloaded.getUnreadFlag8Count());
    }
}
