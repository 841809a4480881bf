/*
 * Explains why the device is not supported, choosing the message texts from the client's support
 * level. When the logo does not fit, it also adds the screen size and a note. Levels 100 and 50
 * throw Error in the constructor, and only level 0 fills in texts, so any other level leaves them
 * null. The soft key ends the app.
 */
package unnamed;

public final class UnsupportedDeviceScreen extends ListScreen
                                    implements StateListener {

    public UnsupportedDeviceScreen() {
        removeHeader(false);

        // soft key bar
        SoftKeyBar softbar = new SoftKeyBar();
        softbar.setTitle(TextTable.get(9), 1);
        softbar.setCallback(this);
        setFooter(softbar);

        // messages
        ItemList container = getContainer();
        TextLayout wn;
        com.zalvedex.client.Client client = com.zalvedex.client.Client.getInstance();
        int profile = client.getSupportLevel();
    	if(profile == 100){
    		throw new Error();
    	}
    	String title = null;
    	String body = null;
    	String extra = null;
    	if(profile == 50){
    		throw new Error();
    	} else if(profile == 0){
    		title = TextTable.get(135);
    		body = TextTable.get(136);
    		extra = TextTable.get(137);
    	}
    	addText(title);
    	wn = new TextLayout(body, container.percentOfWidth(100));
    	wn.setAlignment(1);
    	container.addItem(wn);
    	addLine(extra);
    	if(!client.isLogoFitting()){
    		// The value is the screen size written as width "x" height, for example "128x160".
    		addLabeledRow(TextTable.get(138),
    			new StringBuffer(String.valueOf(client.getWidth())).append("x").append(client.getHeight()).toString(),
    			null, 0, false);
    		String s1 = TextTable.get(139);
    		wn = new TextLayout(s1, container.percentOfWidth(100));
    		wn.setAlignment(1);
    		container.addItem(wn);
		}
   }

    public final void onStart(int item) {
        // Item 1 is the code given to the soft key bar's title in the constructor.
        if (item == 1) {
            game.shutdown();
        }
    }

    public final void onUpdate(int item) {
    }

    public final void onStop(int item) {
    }
}
