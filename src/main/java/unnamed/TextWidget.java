package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;

/** 
 * Displays text or a sprite frame, with optional alignment
 */
public final class TextWidget extends Widget {
 
    /** 
     * Label text
     */
    private ScrollingLabel text;
    
    /** 
     * Sprite used to display an image
     */
    private Sprite sprite;
    
    /** 
     * Sprite frame to display
     */
    private int frame;
    
    /** 
     * Horizontal alignment: 1 = left, 4 = right, any other value centers
     */
    private int align;
    
    /** 
     * X position of the text/sprite
     */
    private int drawX;
    
    /** 
     * Y position of the text/sprite
     */
    private int drawY;
    
    /** 
     * Unused flag
     */
    private boolean wrapped;
    
    /** 
     * Unused flag
     */
    private boolean underlined;
    
    /** 
     * Unused, defaults to UNDEF
     */
    private int anchorX;
    
    /** 
     * Unused, defaults to UNDEF
     */
    private int anchorY;
    
    /**
     * Cached derived fonts
     */
    private static Font[] fonts = null;
    private static final int UNDEF = -1;
    
    /**
     * initial text style. 1 = bold, 2 = italic, 4 = underline
     */
    private byte flags;
    
    /**
     * Creates a new empty text label with no bounds 
     */
    public TextWidget() {
        text = null;
        sprite = null;
        frame = 0;
        align = 1;
        wrapped = false;
        underlined = false;
        anchorX = anchorY = UNDEF;
        flags = 0;
        
        focusable = false;
        label = null;
    }
    
    /** 
     * Creates a new text label, this widget's size is set to that of the text
     * and can then be adjusted from there. Its layout is set too.
     *
     * @param str text
     */
    public TextWidget(final String str) {
        this();
        setText(str, true);
        //width & height follow the text
        if (text != null) {
            // Only the text path sizes the widget; if setText left no label the widget keeps the
            // size it had.
            setSize(text.getTextWidth(), text.getFontHeight(), Graphics.LEFT);
        }
        
        setLayout(ITEM_GAP + SMALL_GAP, //left
                  ITEM_GAP + SMALL_GAP, //top
                  ITEM_GAP + SMALL_GAP, //right
                  ITEM_GAP + SMALL_GAP, //bottom
                  Graphics.LEFT);
        // Layer 0 here, while MessagePanel moves its inner label to layer 1 after construction.
        setLayer(0);
    }
    
    /** 
     * Creates a new text label and sets a size
     *
     * @param str text
     * @param width width in pixels
     */
    public TextWidget(final String str, final int width) {
        this();
        setText(str, false);
        // Fixed width from the caller; unlike the one-argument constructor, the size does not
        // follow the text.
        setBounds(width, ITEM_HEIGHT, 2);
        
        setLayout(ITEM_GAP + SMALL_GAP, //left
                  ITEM_GAP + SMALL_GAP, //top
                  ITEM_GAP + SMALL_GAP, //right
                  ITEM_GAP + SMALL_GAP, //bottom
                  2);
    }
    
    /** 
     * Creates a new image
     *     
     * @param image image to display
     */
    public TextWidget(final Image image) {
        // Uses the whole image as a single frame, frame 0.
        this(new Sprite(image), 0);
    }
    
    /** 
     * Creates a new sprite display
     *     
     * @param sprite sprite to use
     * @param frame frame to draw
     */
    public TextWidget(final Sprite sprite, final int frame) {
        this();
        text = null;
        this.sprite = sprite;
        this.frame = frame;
        // Runs before setSize, so the draw position here still uses the old inner area;
        // clearLayout repositions once the size is final.
        layout();
        setAlign(2);
        //width & height are assumed equal for all frames
        setSize(sprite.getWidth(), sprite.getHeight(), Graphics.LEFT);
        
        setLayout(ITEM_GAP + SMALL_GAP, //left
                  ITEM_GAP + SMALL_GAP, //top
                  ITEM_GAP + SMALL_GAP, //right
                  ITEM_GAP + SMALL_GAP, //bottom
                  Graphics.LEFT);
        setLayer(0);
    }
    
    /** 
     * Updates this layer
     *
     * @param elapsed time since last update in milliseconds
     */
    public void update(final long elapsed) {
        super.update(elapsed);
        if (text != null) {
            text.tick(elapsed);
        }
    }
    
    /** 
     * Draws a text label if set, otherwise an image if set
     */
    public void paint(final Graphics g) {
        if (text != null) {
            text.paint(g, drawX, drawY);
        } else 
        //set position now as frame width & height may have changed
        if ((sprite != null) && (frame >= 0)) {
            sprite.setPosition(drawX, drawY);
            sprite.setFrame(frame);
            sprite.paint(g);
        }
    }
    
    /** 
     * Sets this label's text. Style tags (b, i, u and c followed by a color
     * digit) are stripped from the text and applied to the whole label.<br/>
     * Layout is updated.
     *
     * @param str text to show
     * @param size updates this label's size to that of the text
     */
    public void setText(final String str, final boolean size) {
        // Text and sprite are exclusive: giving this widget text drops any sprite, and paint
        // prefers text.
        sprite = null;
        frame = 0;
        if (text == null) {
            text = new ScrollingLabel();
        }
        // The raw string, tags included, is stored first so getText() below can be scanned for
        // tags.
        text.setText(str, false);
        
        //parse the tags once, copying the untagged characters into newChars
        boolean bold = false;
        boolean italic = false;
        int underlineIndex = 0;
        
        if (text != null) {
            boolean textChanged = false;
            boolean colorSet = false;
            byte color = 0;
            int parsedColor = 0;
            char[] curChar = new char[16];
            char colorChar;
            char[] chars;
            char[] newChars;
            int newCharSize = 0;
            String newStr;
                
            // The style from setFlags is the starting point, and tags can only add to it. For
            // example, flags 1 plus a "u" tag gives style 1 | 4 = 5.
            bold = (flags & 1) != 0;
            italic = (flags & 2) != 0;
            underlineIndex = (flags & 4) != 0 ? 4 : 0;

            chars = new char[text.getText().length()];
            text.getText().getChars(0, text.getText().length(), chars, 0);
            newChars = new char[text.getText().length()];
            // i is advanced inside the loop, and parseTag jumps it past the whole tag, so tag
            // characters never reach newChars.
            for (int i = 0; i < chars.length; ) {
                char c = chars[i++];
                if (c == '<') {
                    textChanged = true;
                    i = TextLayout.parseTag(chars, i - 1, curChar);
                        
                    switch (curChar[0]) {
                        case 'i': 
                            italic = true; 
                            break;
                        case 'b': 
                            bold = true; 
                            break;
                        case 'u': 
                            underlineIndex = 4; 
                            break;
                        case 'c':
                            //only the 1st valid color is taken
                            if (!colorSet) {
                                colorChar = curChar[1];
                                // Gives the digit value of the character after 'c'; anything
                                // outside '0'..'9' falls out of the 0..9 range and is ignored.
                                parsedColor = (byte) (colorChar - '0');
                                if ((parsedColor >= 0) && (parsedColor < 10)) {
                                    color = (byte) parsedColor;
                                    colorSet = true;
                                }
                            }
                            break;
                    }
                } else {
                    newChars[newCharSize++] = c;
                }
            }
            // Untagged text with no flags keeps the label's current font and color. Otherwise the
            // font, color 0 (or the tag color) and the stripped string replace them.
            if (textChanged | (flags != 0)) {
                newStr = new String(newChars, 0, newCharSize);
                int stylecode = 0;
                if (bold) { stylecode |= 1; }
                if (italic) { stylecode |= 2; }
                stylecode |= underlineIndex;
                         
                // The style code indexes the derived font table, so it ranges 0..7: bold 1, italic
                // 2, underline 4.
                text.setFont(loadFont(stylecode), false);
                text.setColor(TEXT_COLORS[color]);
                text.setText(newStr, false);
            }
          
            text.updateScroll();
        }
        if (size) {
            setLayer(0);
            // Uses the stripped text, so the tags do not count toward the width.
            setSize(text.getTextWidth(), text.getFontHeight(), Graphics.LEFT);
        }
        // Runs after any resize, so the draw position uses the final text width.
        layout();
        text.updateScroll();
    }
    
    /** 
     * Sets the sprite frame to render. Does not affect text display.
     *
     * @param frame sprite frame
     */
    public void setFrame(final int frame) {
        this.frame = frame;
    }
    
    /** 
     * Sets the new text font, if {size == true}, sets the text size to that
     * of the text in the new font.<br/>
     * Scrolling is reset.
     *
     * @param font font to draw the text with
     * @param size updates this label's size to that of the text
     * @return true if successfull, false if no text is assigned yet
     */
    public boolean setFont(final Font font, final boolean size) {
        if (text == null) {
            return false;
        }
        
        text.setFont(font, false);
        
        if (size) {
            setSize(text.getTextWidth(), text.getFontHeight(), Graphics.LEFT);
        }
        text.updateScroll();
        return true;
    }
    
    public boolean setFontIndex(final int index, final boolean size) {
        // The index picks the style from the derived font table: bold 1, italic 2, underline 4.
        return setFont(loadFont(index), size);
    }
    
    /**
     * Sets the style flags: 1 = bold, 2 = italic, 4 = underline
     */
    public void setFlags(final byte set) {
        flags = set;
    }
    
    private static Font loadFont(final int index) {
        // Fonts are derived once from the client's normal font and shared by every instance. A
        // later change to the normal font is not picked up.
        if (fonts == null) {
            Font normal = Client.getInstance().getNormalFont();
            fonts = TextLayout.deriveFonts(normal);
        }
        return fonts[index];
    }
    
    public Font getFont() {
        if (text == null) {
            return null;
        }
        return text.getFont();
    }
    
    /** 
     * Sets the label's alignment
     *
     * @param align 1 = left, 4 = right, any other value centers
     */
    public void setAlign(final int align) {
        this.align = align;
        layout();
    }
    
    /** 
     * Sets the label's text color
     *
     * @param color color value
     * @return true on success, false on failure
     */
    public boolean setTextColor(final int color) {
        if (text == null) {
            return false;
        }
        text.setColor(color);
        return true;
    }
    
    /** 
     * Computes the draw position of the text or sprite
     */
    private void layout() {
        int width = 0;
        int height = 0;
        
        if (text != null) {
            width = text.getTextWidth();
            // Text wider than the inner area is clamped, so alignment never pushes it left of the
            // margin; the label scrolls instead.
            if (width > innerWidth) {
                width = innerWidth;
            }
            height = text.getFontHeight();
        } else
        if (sprite != null) {
            width = sprite.getWidth();
            height = sprite.getHeight();
        } else {
            return;
        }
        
        drawX = posX + marginLeft;
        drawY = posY + marginTop;
        
        if (align == 1) {
            drawX += 0;
            // Vertical placement is always centered, whatever the alignment. For example, inner
            // height 20 and font height 12 give an offset of 4.
            drawY += (innerHeight - height) / 2;
            return;
        }
        if (align == 4) {
            drawX += innerWidth - width;
            drawY += (innerHeight - height) / 2;
            return;
        }
        
        //centered
        drawX += (innerWidth - width) / 2;
        drawY += (innerHeight - height) / 2;
    }
    
    /** 
     * Entry for a layout update. Updates the internal layout and the view
     * size of the internal label.
     */
    public void clearLayout() {
        super.clearLayout();
        layout();
        
        if (text != null) {
            // Keeps the scroll view matched to the area just laid out, so scrolling follows
            // resizes.
            text.setViewSize(innerWidth, innerHeight, true);
        }
    }
    
}
