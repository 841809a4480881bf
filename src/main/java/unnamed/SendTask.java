/*
 * Swaps the owner's shown item for a layout of text entry 107 formatted with count, then posts a
 * MoveTask.
 */
package unnamed;

final class SendTask
    implements Runnable
{

    final SummaryScreen owner;
    private final int count;

    SendTask(SummaryScreen owner, int count) {

        this.owner = owner;

        this.count = count;
    }

    public final void run() {

        String text = TextTable.get(107);

        TextLayout messageLayout = new TextLayout(text, count);
        messageLayout.setAlignment(1);
        messageLayout.relayout(0);

        ItemList list = owner.getContainer();
        // indexOf runs before the assignment, so the old item's position is found before
        // owner.shown is replaced.
        list.replaceItem(list.indexOf(owner.shown), owner.shown = messageLayout);

        // queue the follow-up task
        owner.game.postTask(new MoveTask(this));
    }
}
