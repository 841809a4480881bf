/*
 * Draws one two-row list entry for a buddy: index and name across the top, value columns with
 * small icons below and beside them, and a rank icon at the right edge. The constructor builds the
 * child text and icon widgets and fixes their heights. clearLayout then places the columns from
 * the final inner width. update and paint pass through to the children, skipping the score column
 * when showIcon is false. Focus changes recolour the text labels, and refresh resyncs the rank
 * icon and status label from the buddy.
 */
package unnamed;

import com.zalvedex.client.Buddy;
import com.zalvedex.client.ImageCache;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class ListItemPanel extends Widget implements FriendSource {
    private TextWidget indexLabel;
	private TextWidget nameLabel;
	private TextWidget scoreLabel;
	private TextWidget iconA;
	private TextWidget timeLabel;
	private TextWidget iconB;
	private TextWidget valueLabel;
	private TextWidget iconC;
	private TextWidget rankLabel;
	
	/**
	 * Shared by every panel and loaded on the first construction; the sheet is cut into square
	 * frames a quarter of the image width wide, which the frame numbers below index.
	 */
	private static Sprite smallIconSprite = null;	

	/**
	 * When false, the score label and its icon are neither updated nor painted, though they are
	 * still built and sized.
	 */
	private boolean showIcon;
	private Buddy item;
	
	public ListItemPanel(int index, Buddy item, boolean showIcon, double score, int time, int value, int width) {
		this.item = item;
        focusable = true;
		
		if (smallIconSprite == null) {
			Image image = ImageCache.load("special_small_icons");
			int iconSize = image.getWidth() / 4;
			smallIconSprite = new Sprite(image, iconSize, iconSize);
		}
		
		this.showIcon = showIcon;
		String name = item.getName();
		if (item.getKind() == 5) {
			name = new StringBuffer("<b>").append(name).append("<b>").toString();
		}
		// Positive indices become e.g. "3."; zero or negative indices leave the index column
		// empty.
		String prefix = index > 0 ? new StringBuffer(String.valueOf(Integer.toString(index))).append(".").toString() : "";
		
		indexLabel = new TextWidget(prefix);
		nameLabel = new TextWidget(name);
		scoreLabel = new TextWidget(DisplayUtils.formatSigned(score, true));
		timeLabel = new TextWidget(Integer.toString(time));
		valueLabel = new TextWidget(DisplayUtils.formatVersion(value));
        // Fixed frames 11, 12 and 14 sit beside the score, time and value columns; the rank icon
        // takes its frame from the buddy and is resynced in refresh.
        iconA = new TextWidget(smallIconSprite, 11);
		iconB = new TextWidget(smallIconSprite, 12);
		iconC = new TextWidget(smallIconSprite, 14);
		rankLabel = new TextWidget(smallIconSprite, item.getIconCode());

        int nameHeight = nameLabel.getFont().getHeight();
		int iconHeight = ((Layer) smallIconSprite).getHeight();
        // A row is the taller of the text and an icon plus SMALL_GAP above and below; with a 14 px
        // font, 12 px icons and SMALL_GAP 2, a row is 18 and the panel 36.
        int rowHeight = Math.max(nameHeight, iconHeight) + (SMALL_GAP << 1);
        int totalHeight = rowHeight << 1;
		setSize(width, totalHeight, 4);

		int offset = ITEM_GAP + SMALL_GAP;
        setLayout(offset, offset, -100, -100, 2);

        // Width is fixed to the text "00." so indices of up to two digits line up across panels.
        indexLabel.setBounds(indexLabel.getFont().stringWidth("00."), rowHeight, 1);
		indexLabel.setLayout(-101, ITEM_GAP, -101, -101, 4);
		indexLabel.setOrigin(0, 0);

		nameLabel.setBounds(-100, rowHeight, 1);
		nameLabel.setLayout(-100, -100, -101, -101, 2);
		// The name starts just right of the index column; clearLayout later narrows it to the
		// space left over.
		nameLabel.setOrigin(indexLabel.getWidth2(), 0);
		
		scoreLabel.setBounds(-100, rowHeight, 1);
		scoreLabel.setLayout(-100, -100, -101, -101, 2);
		scoreLabel.setAlign(4);
		
		timeLabel.setBounds(-100, rowHeight, 1);
		timeLabel.setLayout(-100, -100, -101, -101, 2);
		timeLabel.setAlign(4);
		
		valueLabel.setBounds(-100, rowHeight, 1);
		valueLabel.setLayout(-100, -100, -101, -101, 2);
		valueLabel.setAlign(4);
		
		iconA.setBounds(-100, rowHeight, 1);
		iconA.setLayout(0, 0, 0, 0, 2);
		scoreLabel.setAlign(4);

		iconB.setBounds(-100, rowHeight, 1);
		iconB.setLayout(0, 0, 0, 0, 2);
		
		iconC.setBounds(-100, rowHeight, 1);
		iconC.setLayout(0, 0, 0, 0, 2);

		rankLabel.setBounds(-100, rowHeight, 1);
		rankLabel.setLayout(0, 0, 0, 0, 2);

        refresh();
	}
	
	/**
	 * Re-reads the buddy: the rank frame follows its icon code, and kind 1 shows text 38 followed
	 * by ".." as the panel label while every other kind clears it.
	 */
	public final void refresh() {
		rankLabel.setFrame(item.getIconCode());
		if (item.getKind() == 1) {
			setLabel(new StringBuffer(String.valueOf(TextTable.get(38))).append("..").toString());
		} else {
			setLabel(null);
		}
	}
	
	public final void update(long time) {
		super.update(time);
		indexLabel.update(time);
		nameLabel.update(time);
		if (showIcon) {
			scoreLabel.update(time);
			iconA.update(time);
		}
		timeLabel.update(time);
		iconB.update(time);
		valueLabel.update(time);
		iconC.update(time);
		rankLabel.update(time);
    }
    
    public final void clearLayout() {
        super.clearLayout();
        // The name gets what remains of the inner width after the index, score and time columns.
        int version = innerWidth - indexLabel.getWidth2() - scoreLabel.getWidth2() - timeLabel.getWidth2();
        nameLabel.setBounds(version, -100, 1);
        nameLabel.setLayout(ITEM_GAP, -101, -101, -101, 4);
        
        version = innerWidth - rankLabel.getWidth2();
        rankLabel.setOrigin(version, 0);
        
        int rateWidth = iconB.getWidth2();
        int half = innerHeight / 2;
        // Each value column is innerWidth/2.5 wide including its icon; e.g. innerWidth 200 and a
        // 12 px icon give 80, a 68 px text limit, time and value text at x 108 and their icons at
        // 176.
        version = (int)(innerWidth / 2.5F);
        int timeLabelMax = version - rateWidth;
        timeLabel.setBounds(timeLabelMax, -100, 2);
        valueLabel.setBounds(timeLabelMax, -100, 2);
        // Score and its icon go on the lower row; with the numbers above the score sits at x 28
        // and its icon at 96.
        if (showIcon) {
			scoreLabel.setBounds(timeLabelMax, -100, 2);
            scoreLabel.setOrigin(innerWidth - (version << 1) - rateWidth, half);
            iconA.setOrigin(innerWidth - version - (rateWidth << 1), half);
        }
		timeLabel.setBounds(timeLabelMax, -100, 2);
		timeLabel.setOrigin(innerWidth - version - rateWidth, 0);
		iconB.setOrigin(innerWidth - (rateWidth << 1), 0);
		
		valueLabel.setBounds(timeLabelMax, -100, 2);
		valueLabel.setOrigin(innerWidth - version - rateWidth, half);
		iconC.setOrigin(innerWidth - (rateWidth << 1), half);
    }

    public final void paint(Graphics graphics) {
		// Children paint relative to the content area, so the origin is shifted there first and
		// shifted back at the end, leaving the caller's translation unchanged.
		graphics.translate(posX + marginLeft, posY + marginTop);

		if (focused) {
			// Focused panels get a gradient whose two ends share one colour; unfocused ones get a
			// plain fill with a one-pixel frame.
			InputCanvas.fillGradientRect(graphics, 0, 0, innerWidth, innerHeight, ITEM_FOCUS_COLOR, ITEM_FOCUS_COLOR, true);
        } else {
			graphics.setColor(ITEM_FILL_COLOR);
            graphics.fillRect(0, 0, innerWidth, innerHeight);
            graphics.setColor(ITEM_FRAME_COLOR);
            graphics.drawRect(0, 0, innerWidth - 1, innerHeight);
		}

		indexLabel.paint(graphics);		
		nameLabel.paint(graphics);
		if (showIcon) {
			iconA.paint(graphics);
			scoreLabel.paint(graphics);
		}
		iconB.paint(graphics);
        timeLabel.paint(graphics);
        iconC.paint(graphics);
        valueLabel.paint(graphics);
		rankLabel.paint(graphics);

		graphics.translate(-posX - marginLeft, -posY - marginTop);
	}
    
    public final void onFocusGained() {
        super.onFocusGained();
        // Only the five text labels change colour; the icon widgets are left as they are.
        indexLabel.setTextColor(ITEM_FOCUS_TEXT_COLOR);
        nameLabel.setTextColor(ITEM_FOCUS_TEXT_COLOR);
        scoreLabel.setTextColor(ITEM_FOCUS_TEXT_COLOR);
        timeLabel.setTextColor(ITEM_FOCUS_TEXT_COLOR);
        valueLabel.setTextColor(ITEM_FOCUS_TEXT_COLOR);
    }
    
    public final void onFocusLost() {
        super.onFocusLost();
        indexLabel.setTextColor(ITEM_TEXT_COLOR);
        nameLabel.setTextColor(ITEM_TEXT_COLOR);
        scoreLabel.setTextColor(ITEM_TEXT_COLOR);
        timeLabel.setTextColor(ITEM_TEXT_COLOR);
        valueLabel.setTextColor(ITEM_TEXT_COLOR);
    }
    
    public final Buddy getFriend() {
        return item;
    }
}
