package unnamed;

/**
 * Puts the selection screen's item back at its old container position, then scrolls to the top and
 * switches the screen to mode 3.
 */
final class MoveTask implements Runnable
{
	private SendTask owner;
	
	MoveTask(SendTask owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		int j = owner.owner.getContainer().indexOf(SelectionScreen.itemOf(owner.owner));
		SendTask task;		
		SendTask task2;
				
		task = owner;	
		task2 = owner;
		SelectionScreen.setSelectedIndex(task.owner, SelectionScreen.selectedIndex(task2.owner));
		{
			ItemList list;
			SendTask task4;
			list = task.owner.getContainer();
			task4 = owner;
			list.replaceItem(j, SelectionScreen.itemOf(task4.owner));
			task4 = owner;
			list.getViewport().scrollTo(0);
			task4 = owner;
			task4.owner.getFooter().addEntry(TextTable.get(106), 1);
			task4 = owner;
			SelectionScreen.setMode(task4.owner, 3);	
		}
	}
}
