/*
 * Draws the top status bar: a connection icon and traffic figure at the left, the clock at the
 * right, and up to four count icons centred between them. setBounds sizes the bar and caches its
 * gradient background. update, run with the engine clock, refreshes the texts once per second and
 * drives icon blinking. refreshCounts must run when the message store's counts change, since it
 * starts blinks and places the icons that draw paints. A count icon appears only after
 * refreshCounts has seen its count grow and update has run its blink.
 */
package unnamed;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.ImageCache;
import com.zalvedex.client.MessageStore;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatusBar implements Renderable {
	private GameEngine engine;

	/**
	 * Square frames half the image height, so the sheet holds two rows; frames 0 and 1 show
	 * connection state, 2 sits at the right edge, 4 to 7 are the count icons.
	 */
	private Sprite iconSprite;
	private int iconSize;
	private int originX;
	private int originY;
	private int width;
	private int height;	
	private int textY;
	private int iconY;
	/**
	 * Width of the centred area for count icons, normally four icons wide, starting at iconStartX.
	 */
	private int barWidth;
	private int iconStartX;
	private int iconXTime;
	private int iconXMemory;
	private int iconXRival;
	private int iconXCount;
	
	/**
	 * Last counts seen from the message store; a rise starts the matching icon's blink.
	 */
	private int countA = 0;
	private int countB = 0;
	private int countC = 0;
	private int countD = 0;
	
	/**
	 * True during an icon's 2.5 s blink; the start fields hold when it began.
	 */
	private boolean flashingA = false;
	private boolean flashingB = false;
	private boolean flashingC = false;
	private boolean flashingD = false;
	
	private long startA;
	private long startB;
	private long startC;
	private long startD;
	
	/**
	 * Start false and are set only by update during a blink, which leaves them true when it ends.
	 */
	private boolean showA;
	private boolean showB;
	private boolean showC;
	private boolean showD;
	
    private StringBuffer textBuffer;
	private Font font;	
	private long lastUpdate;
	private Date now;
	private String timeText;
    private int iconFrame;
	private String memoryText;
    
    private Image cachedImage = null;

	public StatusBar() {
        Client client = Client.getInstance();    
        engine = GameEngine.get();
        
		Image image = ImageCache.load("taskbar_icons");
        iconSize = image.getHeight() / 2;		
		iconSprite = new Sprite(image, iconSize, iconSize);
		Calendar.getInstance();
        now = new Date();
		textBuffer = new StringBuffer();
		lastUpdate = 0L;
		font = client.getSymbolFont();
		
		Canvas canvas = engine.getScreens().getCanvas();	
		
		// setBounds derives the height itself, so only the canvas width is used from here.
		setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		memoryText = "";
        timeText = "";
	}
	
	public final void setBounds(int x, int y, int newWidth, int newHeight) {
		Client client = Client.getInstance();
		originX = x;
		originY = y;
		width = newWidth;
		// On touch screens the bar is at least a twentieth of the longest screen side.
		height = Math.max(client.getSymbolFont().getHeight(), iconSize) + (Widget.BAR_PADDING << 1);

		if (client.hasPointerEvents()) {
			int sideLimit = client.getMaxSide() / 20;
			height = Math.max(height, sideLimit);
		}
		
		// Five digit widths plus an icon are reserved on each side; the icon area is four icons
		// wide, or the free space if smaller but still wider than one icon. E.g. width 176, 6 px
		// digits and 16 px icons leave 84 free, so the area stays 64 wide and starts at x 56.
		int leftSlot = font.charWidth('0') * 5 + iconSize;
		int rightSlot = font.charWidth('0') * 5 + iconSize;
		int freeWidth = width - leftSlot - rightSlot;
		barWidth = iconSize << 2;
		if (freeWidth < barWidth && freeWidth > iconSize) {
			barWidth = freeWidth;
		}
		
		iconStartX = (width - barWidth) / 2;
		iconY = originY + (height - iconSize) / 2;
		textY = originY + (height - font.getHeight()) / 2;
        
        // Rebuild the background image only when the bar size changed.
        StatusBar self = this;
        if ((self.cachedImage == null) || self.cachedImage.getWidth() != self.width || self.cachedImage.getHeight() != self.height) {
            Image image = Image.createImage(self.width, self.height);
            Graphics graphics = image.getGraphics();
            InputCanvas.fillGradientRect(graphics, 0, 0, self.width, self.height, Widget.STATUS_BAR_START, Widget.STATUS_BAR_END, true);
            graphics.setColor(Widget.EDGE_COLOR);
            graphics.drawLine(0, self.height - 1, self.width - 1, self.height - 1);
            self.cachedImage = image;
        }
	}
	
	public final void update(long time) {		
		// Texts refresh at most once per second of engine time.
		if (engine.getStartTime() > lastUpdate + 1000L) {
			lastUpdate = engine.getStartTime();
            now.setTime(engine.getAdjustedTime());
            timeText = DisplayUtils.formatDateTime(now, true);
            // State 0 shows frame 0, state 1 alternates frames 0 and 1 on each refresh so the icon
            // blinks, any other state shows frame 1.
            switch (engine.getConnectionState()) {
                case 0:
                    iconFrame = 0;
                    break;
                case 1:
                    if (iconFrame == 1) {                        
                        iconFrame = 0;
                    } else {
                        iconFrame = 1;
                    }
                    break;
                default:
                    iconFrame = 1;
                    break;
            }
            
			// The larger of bytes received and sent, in whole units by integer division: 5000
			// gives "4KB", 2000000 gives "1MB".
			int memory = Math.max(engine.getConnection().getBytesReceived(), engine.getConnection().getBytesSent());
			if (memory < 1024) {
				textBuffer.append(memory);
				textBuffer.append("B");
			} else if (memory < 1048576) {
				textBuffer.append(memory / 1024);
				textBuffer.append("KB");
			} else {
				textBuffer.append(memory / 1048576);
				textBuffer.append("MB");
			}
			memoryText = textBuffer.toString();
            textBuffer.setLength(0);
		}

        // Icons blink every 200 ms for 2.5 s after their count grew.
        StatusBar self = this;
        long current = engine.getStartTime();
        if (self.flashingA) {
            // The blink ends after 2.5 s with the icon shown; before that it shows in even 200 ms
            // steps: 450 ms in is step 2, shown, 650 ms is step 3, hidden.
            if (self.startA + 2500L < current) {
                self.showA = true;
                self.flashingA = false;
            } else {
                self.showA = (current - self.startA) / 200L % 2L == 0L;
            }
        }
        if (self.flashingB) {
            if (self.startB + 2500L < current) {
                self.showB = true;
                self.flashingB = false;
            } else {
                self.showB = (current - self.startB) / 200L % 2L == 0L;
            }
        }
        if (self.flashingC) {
            if (self.startC + 2500L < current) {
                self.showC = true;
                self.flashingC = false;
            } else {
                self.showC = (current - self.startC) / 200L % 2L == 0L;
            }
        }
        
        if (self.flashingD) {
            if (self.startD + 2500L < current) {
                self.showD = true;
                self.flashingD = false;
            } else {
                self.showD = (current - self.startD) / 200L % 2L == 0L;
            }
        }
	}
	
	public final void draw(Graphics graphics) {	
        // Without a cached background the bar falls back to a flat fill.
        if (cachedImage != null) {
            graphics.drawImage(cachedImage, originX, originY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(Widget.STATUS_BAR_START);
            graphics.fillRect(originX, originY, width, height);
        }
        
        // Count icons use frames 6, 7, 4 and 5, each drawn only while its count is positive and
        // its blink state shows it.
        if (countA > 0 && showA) {
			iconSprite.setFrame(6);
			iconSprite.setPosition(iconStartX + iconXTime, iconY);
			iconSprite.paint(graphics);
		}
		
		if (countB > 0 && showB) {
			iconSprite.setFrame(7);
			iconSprite.setPosition(iconStartX + iconXMemory, iconY);
			iconSprite.paint(graphics);
		}
		
		if (countC > 0 && showC) {
			iconSprite.setFrame(4);
			iconSprite.setPosition(iconStartX + iconXRival, iconY);
			iconSprite.paint(graphics);
		}
		
		if (countD > 0 && showD) {
			iconSprite.setFrame(5);
			iconSprite.setPosition(iconStartX + iconXCount, iconY);
			iconSprite.paint(graphics);
		}
		
		iconSprite.setFrame(iconFrame);
		iconSprite.setPosition(originX, iconY);
		iconSprite.paint(graphics);
	
		graphics.setColor(Widget.ACCENT);
		graphics.setFont(font);
		graphics.drawString(memoryText, originX + iconSize + Widget.SMALL_GAP, textY, 0);
		
		graphics.setColor(Widget.ACCENT);
		graphics.setFont(font);
		// The clock ends one icon width plus SMALL_GAP before the right edge, where frame 2 is
		// drawn.
		graphics.drawString(timeText, originX + width - iconSize - font.stringWidth(timeText) - Widget.SMALL_GAP, textY, 0);
	
		iconSprite.setFrame(2);
		iconSprite.setPosition((originX + width) - iconSize, iconY);
		iconSprite.paint(graphics);
	}
	
	/**
	 * Returns at once when all four counts match the store; otherwise starts a blink for each
	 * count that grew (a drop starts none), stores the new counts and recomputes icon positions.
	 */
	public final void refreshCounts() {
		MessageStore store = engine.getHandler();
		boolean boolA;
		
		if (store.getTotalFlag1Count() != countA 
        || store.getTotalFlag2Count() != countB 
        || store.getTotalFlag4Count() != countC 
        || store.getTotalFlag8Count() != countD) {
			boolA = true;
		} else {
			boolA = false;
		}
		
		if (!boolA) {
			return;
		}
		
		if (store.getTotalFlag1Count() > countA) {
            StatusBar self = this;
            self.startA = self.engine.getStartTime();
            self.flashingA = true;
		}
		
		if (store.getTotalFlag2Count() > countB) {
            StatusBar self = this;
            self.startB = self.engine.getStartTime();
			self.flashingB = true;
		}
		
		if (store.getTotalFlag4Count() > countC) {
            StatusBar self = this;
            self.startC = self.engine.getStartTime();
			self.flashingC = true;
		}
		
		if (store.getTotalFlag8Count() > countD) {
            StatusBar self = this;
            self.startD = self.engine.getStartTime();
			self.flashingD = true;
		}
		
		countA = store.getTotalFlag1Count();
		countB = store.getTotalFlag2Count();
		countC = store.getTotalFlag4Count();
		countD = store.getTotalFlag8Count();
		
		boolean boolE;
		boolean boolF;
		boolean boolG;
		boolean boolH;
		
		if (store.getTotalFlag1Count() > 0) {
			boolE = true;
		} else {
			boolE = false;
		}
		
		if (store.getTotalFlag2Count() > 0) {
			boolF = true;
		} else {
			boolF = false;
		}
		
		if (store.getTotalFlag4Count() > 0) {
			boolG = true;
		} else {
			boolG = false;
		}
				
		if (store.getTotalFlag8Count() > 0) {
			boolH = true;
		} else {
			boolH = false;
		}
		
		int activeCount = 0;
		if (boolE) {
			activeCount++;
		}
		
		if (boolF) {
			activeCount++;
		}
		
		if (boolG) {
			activeCount++;
		}
		
		if (boolH) {
			activeCount++;
		}
		
		// Spread the visible icons evenly, centred within the bar.
		int span = Math.min(barWidth, iconSize * activeCount);
		// Visible icons take consecutive slots in the order A, B, C, D; with a 64 px area, 16 px
		// icons and two positive counts, span is 32, the offset 16 and the icons sit at 16 and 32.
		// Each division runs only under a positive count, so activeCount is then at least 1.
		int startOffset = (barWidth - span) / 2;
        int slot = 0;
		if (countA > 0) {
			iconXTime = startOffset + 0 / activeCount;
			slot++;
		}
		
		if (countB > 0) {
			iconXMemory = startOffset + span * slot / activeCount;
			slot++;
		}
		
		if (countC > 0) {
			iconXRival = startOffset + span * slot / activeCount;
			slot++;
		}
		
		if (countD > 0) {
			iconXCount = startOffset + span * slot / activeCount;
		}
	}
	
	public final int getHeight() {
		return height;
	}
	
	/**
	 * The bar never consumes pointer events.
	 */
	public final boolean onPointerRelease(KeyEvent temp) {
		return false;
	}
	
	public final boolean onPointerPress(KeyEvent temp) {
		return false;
	}
	
	public final boolean onPointerDrag(KeyEvent temp) {
		return false;
	}

    public final void onLayout() {
    }
    
    public final void setVisible(boolean visible) {
    }
}
