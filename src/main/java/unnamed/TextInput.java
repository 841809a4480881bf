/*
 * Single-line input widget that draws its text in a framed box and hands the actual editing to one
 * static TextInputScreen shared by every instance. onAttach copies this widget's title, limit,
 * constraints and text into the shared editor and shows it. commandAction keeps the edited string
 * only on the OK command and then returns to the earlier screen. setInputMode maps a mode number
 * to TextField constraints, to whether newlines survive, and to whether the box shows asterisks
 * instead of the text. setText and revertText report to the owner only when the text really
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;

public final class TextInput extends Widget implements CommandListener
{
	// inset of right-aligned and centred text
	private static final int TEXT_MARGIN = 4;
	private int maxSize;
	private int constraints;

	private String text;
	private String previousText;
	private String maskText;
	private String title;

	/**
	 * Created by the first constructor call and reused. The widget attached last sets its listener
	 * and contents.
	 */
	private static TextInputScreen editor;
	private Screen savedScreen;
	
	private int inputMode;
	
	private Font font;
	private int alignment;
	private int textX;
	private int textY;
	private boolean secret;
	
	public TextInput(String title, String initialText, int width)
	{
		// Default limit of 255 characters. setMaxSize only stores a new limit, which is applied at
		// the next setText or onAttach.
		this.maxSize = 255; 
		
		this.maskText = null;
		this.alignment = 1;
		this.savedScreen = null;
		
		if (editor == null)
		{
			editor = new TextInputScreen();
		}
		
		super.focusable = true;
		font = Client.getInstance().getNormalFont();
		super.label = TextTable.get(8);
		this.title = title;
		setInputMode(1);
		setText(initialText, false);
				
		setBounds(width, Widget.ITEM_HEIGHT, 2);
		setLayout(ITEM_GAP, ITEM_GAP, ITEM_GAP, ITEM_GAP, 2);		
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(ITEM_FILL_COLOR);
		g.fillRoundRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight, BORDER, BORDER);	
		// Both borders take the focus colour when focused, and the inner one is inset one pixel
		// with a corner radius two smaller.
		if (!focused)
			g.setColor(INPUT_FRAME_COLOR);
		else
			g.setColor(INPUT_FOCUS_COLOR);
		g.drawRoundRect(posX + marginLeft, posY + marginTop, innerWidth, innerHeight, BORDER, BORDER);
		if (!focused)
			g.setColor(INPUT_INNER_COLOR);
		else
			g.setColor(INPUT_FOCUS_COLOR);
		g.drawRoundRect(posX + marginLeft + 1, posY + marginTop + 1, innerWidth - 2, innerHeight - 2, BORDER - 2, BORDER - 2);
		
		// Empty text draws nothing, even in the masked modes 9 and 10.
		if (text == null || text.length() <= 0)
			return;
		String buffer = displayText();
		g.setColor(LABEL_COLOR);
		g.setFont(font);
		g.drawString(buffer, textX, textY, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void setText(String value, boolean firstPart)
	{
		previousText = text;
		int k, length;
		char ch;
		
		{
			StringBuffer buffer = new StringBuffer(value.length());
					
			// Outside secret modes each '\n' becomes '\r' and every '\r' is then dropped, so
			// "a\nb" is stored as "ab". Secret modes keep the newline.
			if (!secret)
				value = value.replace('\n', '\r');
					
			length = value.length();
			
			for (k = 0; k < length; ++k)
			{
				ch = value.charAt(k);
				if (ch != '\r')
					buffer.append(ch);
			}
			text = buffer.toString();
		}
		
		// The text is pushed into the shared editor too. Any exception from it, such as for text
		// the constraints reject, is swallowed and the widget keeps its text.
		try
		{
			editor.textBox.setMaxSize(maxSize);			
			editor.textBox.setConstraints(constraints);
			editor.textBox.setString(text);
		}
		catch (Exception e) {}
		
		if (owner != null)
		{
			if (text.compareTo(previousText) != 0)
				owner.onItemChanged(this);
		}
		layoutText();
	}
	
	public final void revertText(boolean redrawOnly)
	{
		// The change is reported when the restored text differs from the text it replaces.
		String replaced = text;
		text = previousText;
		if (owner != null)
		{
			if (text.compareTo(replaced) != 0)
				owner.onItemChanged(this);
		}
		layoutText();
	}
	
	public final String getText()
	{
		return text;
	}
	
	public final void setAlignment(int align)
	{
		// 1 is left, 4 right, anything else centred, as layoutText reads it.
		alignment = align;
		layoutText();
	}
	
	public final void clearLayout()
	{
		super.clearLayout();
		layoutText();
	}
	
	public final void onAttach()
	{
		super.onAttach();
		editor.textBox.setTitle(title);
		editor.textBox.setMaxSize(maxSize);
		editor.textBox.setConstraints(constraints);		
		// Masked modes open the editor empty rather than pre-filled.
		editor.textBox.setString(inputMode == 9 || inputMode == 10? "" : text);
		editor.textBox.setCommandListener(this);		
		ScreenManager manager = GameEngine.get().getScreens();
		// Kept so commandAction can restore the manager's previous screen after the editor closes.
		savedScreen = manager.getPrevious();
		manager.setScreen(editor);
	}
	
	public final void commandAction(Command c, Displayable s)
	{				
		// Any other command leaves the text unchanged.
		if (c == editor.okCommand)
			setText(editor.textBox.getString(), false);
		ScreenManager manager = GameEngine.get().getScreens();
		// Goes to the screen the manager reports as previous, then puts back the previous value
		// saved in onAttach.
		manager.setScreen(manager.getPrevious());
		manager.setPrevious(savedScreen);
	}
	
	public final void setMaxSize(int value)
	{
		maxSize = value;
	}
	
	public final boolean setInputMode(int mode)
	{
		int k;
		k = 1;
		
		switch (mode)
		{
		case 1:
			constraints = TextField.ANY;
			secret = false;
			break;
			
		case 2:
			constraints = TextField.SENSITIVE | TextField.NON_PREDICTIVE;
			secret = false;
			break;
			
		case 3:
			constraints = TextField.ANY;
			secret = true;
			break;
			
		case 4:
			constraints = TextField.SENSITIVE | TextField.NON_PREDICTIVE;
			secret = true;
			break;
			
		case 5:
			constraints = TextField.EMAILADDR;
			secret = false;
			break;
			
		case 6:
			constraints = TextField.PHONENUMBER;
			secret = false;
			break;
			
		case 7:
			constraints = TextField.DECIMAL;
			secret = false;
			break;
			
		case 8:
			constraints = TextField.NUMERIC;
			secret = false;
			break;
			
		// Modes 9 and 10 show five asterisks, unless a mask was already built.
		case 9:
			constraints = TextField.SENSITIVE | TextField.NON_PREDICTIVE;
			if (maskText == null)
				buildMask(5);
			secret = false;
			break;
			
		case 10:
			constraints = TextField.SENSITIVE | TextField.NON_PREDICTIVE | TextField.NUMERIC;
			if (maskText == null)
				buildMask(5);
			secret = false;
			break;
			
		// Unknown modes return false and leave the mode, constraints and secret flag as they were.
		default:
			k = 0;	
		}
		if (k != 0)
			inputMode = mode;
		return k != 0;
	}
	
	public final void buildMask(int length)
	{
		int j;		
		StringBuffer buffer = new StringBuffer(length);

		for (j = 0; j < length; ++j)
		{
			buffer.append('*');
		}

		maskText = buffer.toString();
	}
		
	private String displayText()
	{
		if (inputMode != 9 && inputMode != 10)		
			return text;
		else
			return maskText;
	}
	
	private void layoutText()
	{
		int w, h;
		// Width is capped at innerWidth. With innerWidth 100 and text 40 wide, right alignment
		// adds 56 to x and centring adds 28.
		w = font.stringWidth(displayText());
		if (w > innerWidth)
			w = innerWidth;
		h = font.getHeight();
		textX = LINE_GAP + posX + marginLeft;
		textY = posY + marginTop;

		// alignment 1: left, 4: right, anything else: centered
		if (alignment == 1)
		{			
			textY += (innerHeight - h) / 2;
		}
		
		else if (alignment == 4)
		{
			textX += innerWidth - TEXT_MARGIN - w;
			textY += (innerHeight - h) / 2;
		}		
		else
		{			
			textX += (innerWidth - TEXT_MARGIN - w) / 2;
			textY += (innerHeight - h) / 2;
		}
	}
}
