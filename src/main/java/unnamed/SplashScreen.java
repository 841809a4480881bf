package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvedex.client.Client;
import com.zalvedex.client.ImageCache;

/**
 * Shows the logo for about a second, then opens registration or the game screen.
 */
public final class SplashScreen extends GameScreen
{
	private Image logo;
	private long startTime;
	private int fade;
	
	public SplashScreen()
	{
		super(false);
		startTime = 0;
		logo = null;
		fade = 0;
		
		setBackground(((Background)null));
		removeHeader(false);
		onInit();
	}
	
	public final void activate()
	{
	}
	
	public final void update(long time)
	{		
		// The timer starts on the first update, not in the constructor.
		if (startTime == 0)
			startTime = com.zalvedex.client.GameEngine.currentTime();
		if (logo == null)
			logo = ImageCache.load("welcome");
		
		// After 1000 ms a new screen is set on every update until the switch takes effect.
		if (com.zalvedex.client.GameEngine.currentTime() - startTime > 1000)
		{
			if (!Client.getInstance().isRegistered())
			{
				this.menu.setScreen(new MenuScreen(1));
			}
			else
			{
				this.menu.setScreen(this.menu.getGameplayScreen());
			}
		}
		super.update(time);
	}
	
	protected final void paintContent(Graphics g)
	{		
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, ((Canvas)canvas).getWidth(), ((Canvas)canvas).getHeight());	
		if (startTime > 0)
		{
			// Fade is fixed at 255, so the inner rectangle is white.
			fade =	0xFF;						
			g.setColor(fade, fade, fade);
			g.fillRect(10, 10, ((Canvas)canvas).getWidth() - 20, ((Canvas)canvas).getHeight() - 20);
			if (logo != null)			
				g.drawImage(logo, ((Canvas)canvas).getWidth() / 2, ((Canvas)canvas).getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);			
		}
	}
}
