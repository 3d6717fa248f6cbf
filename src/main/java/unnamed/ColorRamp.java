package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a ramp, or range of color values interpolated between two color values.
 */
public class ColorRamp
{
	/** The array that holds the color data. */
	private int[] colors;

	/** Indicates whether this ramp will draw solid colors without regard to alpha. */
	private boolean solidColors;

	/**
	 * Creates a new instance of {@code ColorRamp}.
	 * @param size The size of this ramp.
	 * @param solidColors Indicates whether this ramp is drawn with solid colors,
	 * ignoring the alpha channel.
	 */
	public ColorRamp(int size, boolean solidColors)
	{
		// A new ramp is all zeros, which means transparent black until it is filled.
		colors = new int[size];
		this.solidColors = solidColors;
	}

	/**
	 * Computes the capacity of this ramp.
	 * @return The capacity of this ramp.
	 */
	public int size()
	{
		return colors.length;
	}

	/**
	 * Fills this {@code ColorRamp} with a gradient of the specified color values.
	 * Setting {@code fromColor} and {@code toColor} to the same color stores that
	 * color, alpha included, along the entire length.
	 * @param fromColor The beginning color gradient color.
	 * @param toColor The ending color gradient color.
	 */
	public void fillGradient(int fromColor, int toColor)
	{
		fillGradientRange(0, size() - 1, fromColor, toColor);
	}

	/**
	 * Fills this {@code ColorRamp} with a gradient of the specified color values.  The
	 * existing alpha values of the range are kept unless both colors are equal.
	 * @param start The starting index of the gradient fill.
	 * @param end The ending index of the gradient fill (inclusive).
	 * @param fromColor The beginning gradient color.
	 * @param toColor The ending gradient color.
	 */
	public void fillGradientRange(int start, int end, int fromColor, int toColor)
	{
		// Only when the colors are equal is the ARGB value, including alpha, copied; otherwise
		// each entry keeps its current alpha.
		if(fromColor != toColor)
		{
			// Separate each color into its RGB components.
			int fromRed = ColorUtil.getRed(fromColor);
			int fromGreen = ColorUtil.getGreen(fromColor);
			int fromBlue = ColorUtil.getBlue(fromColor);
			int toRed = ColorUtil.getRed(toColor);
			int toGreen = ColorUtil.getGreen(toColor);
			int toBlue = ColorUtil.getBlue(toColor);

			// Compute the difference between each beginning and end color component.
			int count = end - start + 1;
			int deltaRed = toRed - fromRed;
			int deltaGreen = toGreen - fromGreen;
			int deltaBlue = toBlue - fromBlue;

			if(count == 1)
			{
				// Compute the new color to place in the specified range index.
				int red = fromRed;
				int green = fromGreen;
				int blue = fromBlue;
				// A one-entry range takes fromColor's RGB; toColor is ignored.
				int alpha = ColorUtil.getAlpha(colors[start]);

				// Assign the new color value.
				colors[start] = ColorUtil.toArgb(red, green, blue, alpha);
			}

			// Fill the specified range index with an interpolated color value.
			else
			{
				// Integer division rounds each step toward zero, and the last entry (j = count -
				// 1) lands exactly on toColor; for example red 0 to 255 over 4 entries gives 0,
				// 85, 170, 255.
				for(int i = start, j = 0; j < count; ++i, ++j)
				{
					// Compute the new color to place in the specified range index.
					int red = fromRed + (deltaRed * j) / (count - 1);
					int green = fromGreen + (deltaGreen * j) / (count - 1);
					int blue = fromBlue + (deltaBlue * j) / (count - 1);
					int alpha = ColorUtil.getAlpha(colors[i]);

					// Assign the new color value.
					colors[i] = ColorUtil.toArgb(red, green, blue, alpha);
				}
			}
		}

		// Make the entire range a single solid color.
		else
		{
			// The end index is inclusive, and a range with end less than start writes nothing.
			for(int i = start; i <= end; ++i)
			{
				colors[i] = fromColor;
			}
		}
	}

	/**
	 * Interpolates the alpha values of this {@code ColorRamp} between the specified
	 * values.  The effect of this operation is to fade the entire ramp using a linear
	 * transition.  Color values (i.e. RGB components) are preserved during this
	 * operation.
	 * @param fromAlpha The beginning alpha fade value.
	 * @param toAlpha The ending alpha fade value.
	 */
	public void fadeAlphaWhole(int fromAlpha, int toAlpha)
	{
		fadeAlphaRange(0, size() - 1, fromAlpha, toAlpha);
	}

	/**
	 * Interpolates the alpha of a specified range of this {@code ColorRamp} between
	 * the specified values.  Color values (i.e. RGB components) are preserved during
	 * this operation.
	 * @param start The starting index of the alpha fade range.
	 * @param end The ending index of the alpha fade range (inclusive).
	 * @param fromAlpha The beginning alpha fade value.
	 * @param toAlpha The ending alpha fade value.
	 */
	public void fadeAlphaRange(int start, int end, int fromAlpha, int toAlpha)
	{
		// Compute the difference between each beginning and end color component.
		int count = end - start + 1;
		int deltaAlpha = toAlpha - fromAlpha;

		// Special case: a single color component is interpolated.
		if(count == 1)
		{
			// Compute the new alpha component to place in the specified range index.
			int red = ColorUtil.getRed(colors[start]);
			int green = ColorUtil.getGreen(colors[start]);
			int blue = ColorUtil.getBlue(colors[start]);

			// Write the updated alpha component value.
			colors[start] = ColorUtil.toArgb(red, green, blue, fromAlpha);
		}

		// Fill the specified range with interpolated alpha values.
		else
		{
			for(int i = start, j = 0; j < count; ++i, ++j)
			{
				// Compute the new alpha component to place in the specified range index.
				int red = ColorUtil.getRed(colors[i]);
				int green = ColorUtil.getGreen(colors[i]);
				int blue = ColorUtil.getBlue(colors[i]);
				// Alpha steps linearly and reaches toAlpha exactly on the last entry; for example
				// 255 to 0 over 3 entries gives 255, 128, 0.
				int alpha = fromAlpha + (deltaAlpha * j) / (count - 1);

				// Write the updated alpha component value.
				colors[i] = ColorUtil.toArgb(red, green, blue, alpha);
			}
		}
	}

	/**
	 * Renders this {@code ColorRamp} as a stack of horizontal lines, one ramp color
	 * per line, at the specified screen location and dimensions.
	 * @param g The graphics instance used for drawing.
	 * @param x The x-coordinate of the topmost left bar corner.
	 * @param y The y-coordinate of the topmost left bar corner.
	 * @param length The length of the bar in pixels.
	 * @param height The height of the bar in pixels.
	 * @param startIndex The first index of the color ramp to display.
	 * @param reverse Indicates whether the color ramp will be drawn in
	 * the reverse direction.
	 */
	public void drawHorizontalGradient(Graphics g, int x, int y, int length, int height, int startIndex, boolean reverse)
	{
		// Abort if there is nothing to draw.
		if(length <= 0 || height <= 0)
		{
			return;
		}

		// Initialize the rendering positions and index;
		int lx = x;
		// rx is inclusive, so a length of 5 starting at x 10 covers 10 to 14.
		int rx = x + length - 1;
		int ty = y;
		int i = startIndex;
		int stride = 1;

		// Adjust the index and stride for a reversed ramp.
		if(reverse)
		{
			// In reverse the ramp is read from startIndex + height - 1 down to startIndex, so the
			// same colors are used in the opposite order.
			i = startIndex + height - 1;
			stride = -stride;
		}

		// Draw the full height of the gradient.
		for(int j = 0; j < height; ++j)
		{
			// Solid mode uses setColor, which ignores alpha; otherwise the alpha-aware helper
			// draws the line.
			if(solidColors)
			{
				g.setColor(colors[i]);
				g.drawLine(lx, ty, rx, ty);
			}
			else
			{
				GraphicsUtil.drawHLine(g, lx, rx, ty, colors[i]);
			}
			++ty;
			i += stride;
		}
	}

	/**
	 * Renders a horizontal bar displaying this whole {@code ColorRamp} at the specified
	 * screen location and width.
	 * @param g The graphics instance used for drawing.
	 * @param x The x-coordinate of the top-most left bar corner.
	 * @param y The y-coordinate of the top-most left bar corner.
	 * @param length The length of the bar in pixels.
	 * @param reverse Indicates whether this color ramp will draw in
	 * the reverse direction.
	 */
	public void drawHorizontalBar(Graphics g, int x, int y, int length, boolean reverse)
	{
		// The bar is as tall as the ramp, one line per color.
		drawHorizontalGradient(g, x, y, length, size(), 0, reverse);
	}

	/**
	 * Renders this {@code ColorRamp} as a row of vertical lines, one ramp color
	 * per line, at the specified screen location and dimensions.
	 * @param g The graphics instance used for drawing.
	 * @param x The x-coordinate of the top-most left bar corner.
	 * @param y The y-coordinate of the top-most left bar corner.
	 * @param length The width of the bar in pixels.
	 * @param height The height of the bar in pixels.
	 * @param startIndex The first index of the color ramp to display.
	 * @param reverse Indicates whether the color ramp will be drawn in
	 * the reverse direction.
	 */
	public void drawVerticalGradient(Graphics g, int x, int y, int length, int height, int startIndex, boolean reverse)
	{
		// Abort if there is nothing to draw.
		if(length <= 0 || height <= 0)
		{
			return;
		}

		// Initialize the rendering positions and index.
		int ty = y;
		int by = y + height - 1;
		int lx = x;
		int i = startIndex;
		int stride = 1;

		// Adjust the index for a reversed ramp.
		if(reverse)
		{
			// A vertical gradient reads one ramp entry per column, so length is the number of
			// entries used.
			i = startIndex + length - 1;
			stride = -stride;
		}

		// Draw the full length of the bar.
		for(int j = 0; j < length; ++j)
		{
			if(solidColors)
			{
				g.setColor(colors[i]);
				g.drawLine(lx, ty, lx, by);
			}
			else
			{
				GraphicsUtil.drawVLine(g, lx, ty, by, colors[i]);
			}
			++lx;
			i += stride;
		}
	}

	/**
	 * Renders a vertical bar displaying this whole {@code ColorRamp} at the specified
	 * screen location and height.
	 * @param g The graphics instance used for drawing.
	 * @param x The x-coordinate of the top-most left bar corner.
	 * @param y The y-coordinate of the top-most left bar corner.
	 * @param length The height of the bar in pixels.
	 * @param reverse Indicates whether this color ramp will draw in
	 * the reverse direction.
	 */
	public void drawVertical(Graphics g, int x, int y, int length, boolean reverse)
	{
		// The bar is as wide as the ramp, and length sets its height.
		drawVerticalGradient(g, x, y, size(), length, 0, reverse);
	}

	/**
	 * Retrieves the color in this {@code ramp} residing at the index {@code i}.
	 * @param i The zero-based color index to query.
	 * @return The color in this {@code ramp} at the index {@code i}.
	 */
	public int colorAt(int i)
	{
		return colors[i];
	}
}
