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
		int j = owner.owner.getContainer().indexOf(owner.owner.shown);
		SendTask task;		
		SendTask task2;
				
		task = owner;	
		task2 = owner;
		task.owner.shown = task2.owner.item;
		{
			ItemList list;
			SendTask task4;
			list = task.owner.getContainer();
			task4 = owner;
			list.replaceItem(j, task4.owner.shown);
			task4 = owner;
			list.getViewport().setWholeValue(0);
			task4 = owner;
			task4.owner.getFooter().addEntry(TextTable.get(106), 1);
			task4 = owner;
			task4.owner.mode = 3;	
		}
	}
}
