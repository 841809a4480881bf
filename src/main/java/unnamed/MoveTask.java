/*
 * Runnable that swaps the owner screen's shown widget for its item at the same container position,
 * so it looks up that position before reassigning shown, then scrolls to top and enters mode 3.
 */
package unnamed;

final class MoveTask implements Runnable
{
	private SendTask owner;
	
	MoveTask(SendTask owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		int j = owner.owner.getContainer().indexOf(owner.owner.shown);
		owner.owner.shown = owner.owner.item;
		ItemList list = owner.owner.getContainer();
		list.replaceItem(j, owner.owner.shown);
		list.getViewport().setWholeValue(0);
		owner.owner.getFooter().addEntry(TextTable.get(106), 1);
		owner.owner.mode = 3;
	}
}
