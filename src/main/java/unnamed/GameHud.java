package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements a skeletal framework for the game HUD.  The HUD's position is taken
 * from a {@code Walker} and clamped by the camera.
 */
public class GameHud
{
	/** The base x-position of the GAME HUD. */
	private int originX;

	/** The base y-position of the GAME HUD. */
	private int originY;

	/** The tile view holding the HUD panel graphics. */
	public static TileView topBar;

	/** The tile view drawn above the HUD panel, advancing a row each time it is drawn. */
	public static TileView bottomBar;

	/** The single, shared instance of this class. */
	private static GameHud instance;

	/** The walker that provides the relative position of the HUD. */
	private Walker menu;

	/**
	 * Creates a new instance of this class.
	 */
	private GameHud()
	{
		menu = new Walker();
		int centerX = GameCanvas.halfWidth;
		// The walker starts horizontally centered, 16 pixels above the bottom of the screen.
		int baseY = GameCanvas.screenHeight - 16;
		menu.setBase(centerX, baseY);
	}

	/**
	 * Obtains the single instance of this {@code GameHud} object.
	 * @return The single {@code GameHud} instance of this game.
	 */
	public static GameHud getInstance()
	{
		// Construct the instance if it hasn't been created.
		if(instance == null)
		{
			instance = new GameHud();
		}
		return instance;
	}

	/**
	 * Slides the menu walker in from the left.
	 */
	public void slideInFromLeft()
	{
		menu.slideInFromLeft();
	}

	/**
	 * Slides the menu walker in from the right.
	 */
	public void slideInFromRight()
	{
		menu.slideInFromRight();
	}

	/**
	 * Slides the menu walker in from the top.
	 */
	public void slideInFromTop()
	{
		menu.slideInFromTop();
	}

	/**
	 * Slides the menu walker out to the right.
	 */
	public void slideOutRight()
	{
		menu.slideOutRight();
	}

	/**
	 * Slides the menu walker out to the left.
	 */
	public void slideOutLeft()
	{
		menu.slideOutLeft();
	}

	/**
	 * Slides the menu walker out downward.
	 */
	public void slideOutDown()
	{
		menu.slideOutDown();
	}

	/**
	 * Advances the menu walker's slide in by one step.
	 * @param horizontal True to move the walker's target x, false its y.
	 */
	public void stepIn(boolean horizontal)
	{
		menu.stepIn(horizontal);
	}

	/**
	 * Advances the menu walker's slide out by one step.
	 * @param horizontal True to move the walker's target x, false its y.
	 */
	public void stepOut(boolean horizontal)
	{
		menu.stepOut(horizontal);
	}

	/**
	 * Retrieves the state of the menu walker.
	 * @return The state of the menu walker.
	 */
	public byte getMenuState()
	{
		return menu.getState();
	}

	/**
	 * Renders the HUD panel using the first column of the top bar, followed by the
	 * bottom bar.
	 * @param g The drawing tool.
	 */
	public void paintLeft(Graphics g)
	{
		paintPanel(g, 0);
		paintBottomBar(g);
	}

	/**
	 * Renders the HUD panel using the second column of the top bar, followed by the
	 * bottom bar.
	 * @param g The drawing tool.
	 */
	public void paintRight(Graphics g)
	{
		paintPanel(g, 1);
		paintBottomBar(g);
	}

	/**
	 * Renders the HUD panel. A filled rectangle with the bounds of the first cell of the
	 * top bar is drawn first, then the requested cell of the top bar is drawn over it.
	 * @param g The drawing tool.
	 * @param col The column of the cell to render.
	 */
	private void paintPanel(Graphics g, int col)
	{
		// The backing fill always uses the bounds of cell (0, 0), so every column is expected to
		// be that size.
		Rect r = topBar.grid.getFrameRect(0, 0);
		g.setColor(0x00EB9B1E);
		// The fill comes before the cell image so that transparent areas of the cell show the
		// solid color.
		r.fillAt(g, originX, originY);
		topBar.paintCell(g, col, 0, originX, originY);
	}

	/**
	 * Renders the current cell of the bottom bar above the HUD origin and advances it
	 * to its next row.
	 * @param g The drawing tool.
	 */
	private void paintBottomBar(Graphics g)
	{
		bottomBar.paintCurrent(g, originX, originY - 263);
		// Each paint advances the bottom bar, so it animates at the rate of paint calls.
		bottomBar.advanceRow();
	}

	/**
	 * Draws an image horizontally centered on the HUD, with its top edge at a fixed
	 * offset above the HUD origin.
	 * @param g The drawing tool.
	 * @param img The image to draw.
	 */
	public void drawLeftImage(Graphics g, Image img)
	{
		// These fixed offsets are measured above originY, so updateOrigin must run before drawing
		// for the positions to be current.
		g.drawImage(img, originX, originY - 229, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws an image horizontally centered on the HUD, with its bottom edge at a fixed
	 * offset above the HUD origin.
	 * @param g The drawing tool.
	 * @param img The image to draw.
	 */
	public void drawRightImage(Graphics g, Image img)
	{
		g.drawImage(img, originX, originY - 206, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Draws the menu text lines near the bottom of the HUD.
	 * @param g The drawing tool.
	 * @param buttonFull The first menu text identifier.
	 * @param buttonLeft The second menu text identifier.
	 * @param buttonRight The third menu text identifier.
	 */
	public void drawMenuText(Graphics g, int buttonFull, int buttonLeft, int buttonRight)
	{
		Hud.getInstance().drawUpDownArrows(g, originX, originY - 19, originY - 18, buttonFull, buttonLeft, buttonRight);
	}

	/**
	 * Draws the left and right arrows on either side of the HUD, as requested.
	 * @param g The drawing tool.
	 * @param left True if the left arrow gets drawn, or else false.
	 * @param right True if the right arrow gets drawn, or else false.
	 */
	public void drawArrows(Graphics g, boolean left, boolean right)
	{
		// Compute the arrow positions.
		int offsetX = 102;
		int leftX = originX - offsetX;
		int rightX = originX + offsetX;
		int y = originY - 143;

		// Display the left arrow icon.
		if(left)
		{
			Hud.getInstance().drawLeftArrow(g, leftX, y);
		}

		// Display the right arrow icon.
		if(right)
		{
			Hud.getInstance().drawRightArrow(g, rightX, y);
		}
	}

	/**
	 * Updates the HUD origin and gets the bounds of the menu region of the HUD.
	 * @param cam The camera used to clamp the HUD position.
	 * @return The rect that represents the bounds of the menu.
	 */
	public Rect getMenuRect(Camera cam)
	{
		// Update positions.
		updateOrigin(cam);

		// Return the bounding rect of the menu.
		return new Rect(originX - 75, originY - 205, 150, 156);
	}

	/**
	 * Updates the x- and y-coordinates of this HUD from the menu walker's position,
	 * clamped by the given camera.
	 * @param cam The camera used to clamp the position.
	 */
	public void updateOrigin(Camera cam)
	{
		// Retrieve the internal relative position of the menu from its
		// walker.
		int relX = menu.getTargetX();
		int relY = menu.getTargetY();

		// Update the offset position for this menu.
		originX = cam.toLocalX(relX);
		originY = cam.toLocalY(relY);
	}

	/**
	 * Retrieves the base x-value for the position of this {@code GameHud}.
	 * @return The base x-value.
	 */
	public int getOriginX()
	{
		return originX;
	}

	/**
	 * Retrieves the base y-value for the position of this {@code GameHud}.
	 * @return The base y-value.
	 */
	public int getOriginY()
	{
		return originY;
	}
}
