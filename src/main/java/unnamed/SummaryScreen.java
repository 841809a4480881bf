package unnamed;

import com.zalvedex.client.HelpTopic;

/**
 * End-of-game summary: "Game over" (or "Sending result.." for a result that was sent), then the
 * game, the score and the game time. SendTask shows "Loading.." in place of the first row and
 * MoveTask puts the row back and offers Continue, which returns to the training picker.
 */
public final class SummaryScreen extends ListScreen implements StateListener
{
    // The first row, and the widget shown in its place.
    Widget item;
    Widget shown;
    // 3 once Continue is offered.
    int mode;
    // An online round's result was sent; Continue then leads back to the online home.
    private boolean sent;

    public SummaryScreen(HelpTopic definition, GameSession session, boolean sent)
    {
        this.sent = sent;
        SoftKeyBar bar = new SoftKeyBar();
        bar.setCallback(this);
        setFooter(bar);
        // item and shown start as the same label. showAnswer always writes into item, whatever
        // shown holds.
        shown = item = addLabel(TextTable.get(sent ? 70 : 69), true);
        addLine(definition.getTitle());
        addLabeledRow(TextTable.get(76), Integer.toString(session.getScore()), null, 0, false);
        addLabeledRow(TextTable.get(75), DisplayUtils.formatVersion(session.getElapsed()), null, 0, false);
        // Posted after all rows exist, with the full list width.
        game.postTask(new SendTask(this, getContainer().percentOfWidth(100)));
    }

    public void onStart(int command)
    {
    }

    public void onUpdate(int command)
    {
    }

    public void onStop(int command)
    {
        // Code 1 does nothing until mode reaches 3.
        if (command == 1 && mode == 3)
        {
            menu.switchScreen(sent ? menu.getHomeMenu() : menu.getTrainingScreen(), 3);
        }
    }

    /** The server took the result (event 112), or refused it with the given code (event 113). */
    void showAnswer(short code)
    {
        ((TextWidget) item).setText(code == 0 ? TextTable.get(72) : ErrorInfo.describeError(code), true);
    }
}
