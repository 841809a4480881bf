package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

/** 
 * A panel showing a text message on a gradient background, with an
 * optional icon
 */
public final class MessagePanel extends Widget {
    
    /**
     * Cached image, the gradient is painted upon this
     */
    private Image cache = null;
    
    /** 
     * The icon
     */
    private Sprite sprite;
    
    /** 
     * The message textwidget
     */
    private TextWidget text;
    
    /**
     * Text draw x 
     */
    private int contentX;
    
    /** 
     * Creates a new message item 
     *
     * @param msg Text to display
     * @param sprite valid sprite, or null
     * @param frame unused
     */
    public MessagePanel(final String msg, final Sprite sprite, final int frame) {
        text = new TextWidget(msg);
        this.sprite = sprite;
        // Passing true here resizes the label to the text in the small font before its height is
        // read below.
        text.setFont(Client.getInstance().getSmallFont(), true);
        text.setLayer(1);
        text.setTextColor(HIGHLIGHT);
        
        int width = ((Canvas) GameEngine.get().getScreens()
                .getCanvas()).getWidth();

        if (this.sprite != null) {
            this.sprite.getHeight();
        }

        int height;
        int minHeight = Client.getInstance().getMaxSide() / 10;
        int textHeight = text.getHeight2();
        if (textHeight < minHeight) {
            height = minHeight;
        } else {
            // The minimum height applies without padding, while taller text gets SMALL_GAP above
            // and below. For example, text 30 with a minimum of 24 and SMALL_GAP 2 gives 34.
            height = textHeight + (SMALL_GAP << 1);
        }
        
        setSize(width, height, Graphics.LEFT);
        // The bottom margin is 40% of the height, for example 12 for a height of 30.
        setLayout(0, 0, 0, height * 4 / 10, Graphics.LEFT);
        
        text.setBounds(-100, height, 1);
        text.setLayout(INSET,     //left
                       -100,      //top
                       -101,      //right
                       -101,      //bottom
                       Graphics.LEFT);
        text.setOrigin(0, 0);
        
        // Reserves room for the icon plus gaps before the text.
        contentX = (this.sprite != null) ? 
                      this.sprite.getWidth() + SMALL_GAP + INSET : 0;
    }
    
    /** 
     * Runs this item's internal update entries
     *
     * @param elapsed time since last update in milliseconds
     */
    public void update(final long elapsed) {
        super.update(elapsed);
        text.update(elapsed);
    }
    
    /** 
     * Updates the layout and rebuilds the cached background when its size
     * no longer matches
     */
    public void clearLayout() {
        super.clearLayout();
        
        Widget thiz = this;
        // Each panel keeps its own gradient image; it is rebuilt only when the inner size changes.
        if ((cache == null) || (cache.getWidth() != thiz.innerWidth)
                            || (cache.getHeight() != thiz.innerHeight)) {
            Image newImage = Image.createImage(thiz.innerWidth,
                                               thiz.innerHeight);
            Graphics g = newImage.getGraphics();
            InputCanvas.fillGradientRect(g, 0, 0, thiz.innerWidth, thiz.innerHeight,
                                  MESSAGE_START, MESSAGE_END, true);
        
            cache = newImage;
        }
    }
    
    /** 
     * Drawing entry
     */
    public void paint(final Graphics g) {
        // The draw at marginLeft/marginTop below is relative to this translation, so the margins
        // are applied twice.
        g.translate(posX + marginLeft, posY + marginTop);
        g.drawImage(cache, marginLeft, marginTop, Graphics.TOP|Graphics.LEFT);
    
        text.paint(g);
        
        // Undoes the translation exactly so later widgets draw in the caller's coordinates.
        g.translate(-posX - marginLeft, -posY - marginTop);
    }
    
}
