/*
 * Widget that shows a SaveRecord's optional image above its optional name, with the pair centred
 * vertically inside the margins. setContent rebuilds both children and calls clearLayout, which
 * works out their origins. update and paint pass on to whichever child exists, and painting
 * happens inside a clip of the inner area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel showing an optional image above an optional text, centred vertically.
 */
public final class RecordPanel extends Widget {

    private static final int colorA = FADE_COLOR;
    private static final int colorB = ITEM_FRAME_COLOR;

    private TextLayout text = null;
    private TextWidget image = null;

    public RecordPanel(int width, int height) {
        setBounds(width, height, 2);
        setLayout(ITEM_GAP+SMALL_GAP, ITEM_GAP+SMALL_GAP,
                  ITEM_GAP+SMALL_GAP, ITEM_GAP+SMALL_GAP,
                  2);
    }

    /**
     * record must be non-null. The old content is dropped first, so a record with neither data nor
     * name leaves the panel empty.
     */
    public final void setContent(SaveRecord record) {
        text = null;
        image = null;

        if (record.hasData()) {
            Image photo = null;
            try {
                byte[] data = record.getData();
                int offset = 0;
                int length = record.getData().length;
                // If the bytes fail to decode, the exception is swallowed and photo stays null, so
                // only the text is shown.
                photo = Image.createImage(data, offset, length);
            } catch (Exception ef) {
            }
            if (photo!=null) {
                image = new TextWidget(photo);
                // The image is stretched to the panel's full width.
                image.setBounds(width, -100, 1);
                image.setLayout(-101, -101, -100, -100, 2);
            }
        }

        if (record.hasName()) {
            text = new TextLayout(record.getName(), innerWidth);
            text.scrollToEnd();

            text.setAlignment(2);
        }

        clearLayout();
    }

    public final void update(long time) {
        super.update(time);
        if (text!=null) {
            text.update(time);
        }
        if (image!=null) {
            image.update(time);
        }
    }

    /**
     * Centres the content in the inner height. With innerHeight 100, an image of 40 and text of
     * 30, the spare 30 gives y = 15, so the image sits at 15 and the text at 55. Content taller
     * than the panel makes y negative, and its top is clipped.
     */
    public final void clearLayout() {
        super.clearLayout();

        // space left over by the content
        int y = innerHeight;
        if (text!=null) {
            y -= text.getHeight2();
        }
        if (image!=null) {
            y -= image.getHeight2();
        }

        // top end on which to start drawing
        y = y/2;

        // set origins
        if (image!=null) {
            image.setOrigin(0, y);
            y += image.getHeight2();
        }
        if (text!=null) {
            text.setOrigin(0, y);
        }
    }

    public final void paint(Graphics g) {
        // Translates so the children draw relative to the inner area. The old clip is saved and
        // later restored, and the translation is undone, so the caller's Graphics ends as it
        // began.
        g.translate(posX+marginLeft, posY+marginTop);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(0, 0, innerWidth+1, innerHeight+1);

        if (text!=null) {
            text.paint(g);
        }
        if (image!=null) {
            image.paint(g);
        }

        g.setClip(clipX, clipY, clipW, clipH);
        g.translate(-posX-marginLeft, -posY-marginTop);
    }
}
