package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen game canvas that redraws at a fixed frame time and updates key and pointer state
 * before each render.
 */
public abstract class GameCanvas extends FullCanvas implements Runnable
{
	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;

	public static byte charWidth;
	public static byte fontHeight;
	public static Font smallFont;
	public static Font mediumFont;
	public static Font largeFont;

	private static Font font;

	/**
	 * The keypad state tracker.
	 */
	public static KeyState keys;
	
	public static PointerState touch;
	
	public static boolean running = false;
	/**
	 * The minimum number of milliseconds one frame of the loop in
	 * {@link #run()} takes.
	 */
	public static int frameTime = 100;//RateByMilliseconds
	/**
	 * Number of frames per second plus one; with frameTime 100 this is 11. It is fixed when the
	 * class loads, so later changes to frameTime do not affect it.
	 */
	public static final byte frameRate = (byte)(1000/frameTime + 1);

	/**
	 * The main game thread object for our game loop. The source code in the
	 * {@link #run()} method will be occurring within this thread once
	 * {@link #startLoop()} has been called.
	 */
	protected volatile Thread loop;

	/**
	 * Tracks the amount of time in milliseconds it took to execute one
	 * iteration of the game loop.
	 */
	protected long m_elapsedTime;

	/**
	 * Screen size is set to 240x320 here rather than read from the device, and the static fields
	 * are shared by every instance.
	 */
	public GameCanvas()
	{
		super();
		screenWidth = 240;
		screenHeight = 320;
		halfWidth = screenWidth >> 1;
		halfHeight = screenHeight >> 1;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		initKeyInput();
		initPStateInput();
	}

	private void initKeyInput()
	{
		keys = new KeyState(this, new Viewport(-6, -7, 0));
	}
	
	private void initPStateInput()
	{
		touch = new PointerState();
	}
	
	/**
	 * Must be called before charWidth or fontHeight are read; both are cast to byte, so sizes over
	 * 127 wrap.
	 */
	public static void setFont(Font f)
	{
		font = f;
		charWidth = (byte)font.charWidth('路');
		fontHeight = (byte)font.getHeight();
	}
	
	public static Font getFont()
	{
		return font;
	}
	
	public void startLoop()
	{
		loop = null;
		loop = new Thread(this);
		loop.start();
	}
	
	public void run()
	{
			// The loop has no exit condition; running is never checked here.
			while (true) {

				/* Store the current time value and check the elapsed time. */
				long deltaTime = System.currentTimeMillis();

				/* Render the scene. */
				repaint();

				/*
				 * Also call the repaint immediately on the off-chane that the
				 * implementation does not call this for us in a timely manner.
				 */
				serviceRepaints();

				/*
				 * Wait until the time-slice of this frame has passed.
				 */
				while (true) {
					// Busy-waits while yielding instead of sleeping, so the thread keeps the CPU
					// until the frame time has passed.
					Thread.yield();

					m_elapsedTime = System.currentTimeMillis() - deltaTime;

					if (m_elapsedTime >= frameTime) {
						break;
					}
				}// while
			}// while
	}


	protected void paint(Graphics g)
	{
		// Input is latched at the start of each paint so render sees the state of one frame.
		keys.endFrame();
		if (hasPointerEvents())
		{
			touch.commit();
		}
		render(g); 
	}

	/**
	 * If the keyboard state is being monitored, this is called by the active
	 * <tt>Display</tt> when a key is pressed.
	 * 
	 * @param keyCode
	 *            the key code value which represents the key that was pressed
	 */
	protected void keyPressed(int keyCode)
	{
		if (keys != null)
			keys.keyPressed(keyCode);
	}

	/**
	 * If the keyboard state is being monitored, this is called by the active
	 * <tt>Display</tt> when a key is released.
	 * 
	 * @param keyCode
	 *            the key code value which represents the key that was released
	 */
	protected void keyReleased(int keyCode)
	{
		if (keys != null)
			keys.keyReleased(keyCode);
	}
	
	protected void pointerPressed(int x, int y)
	{
		if (touch != null)
		{
			touch.pressed(x, y);
		}
	}
	
	protected void pointerReleased(int x, int y)
	{
		if (touch != null)
		{
			touch.released(x, y);
		}
	}

	public abstract void update();

	public abstract void tick();
	
	/**
	 * Draws the current frame; called from {@link #paint(Graphics)}.
	 */
	protected abstract void render(Graphics offScreen);
}
