package unnamed;

import javax.microedition.lcdui.Font;

/**
 * One laid-out text: the lines that a {@link TextStyle} wrapped, measured the
 * same way {@link TextPrinter} draws them.  This class never wraps.
 */
public class TextLayout
{
	/** The layout that gives the font, spacing, line gap and tokens. */
	private TextStyle context;

	/** The lines, tokens included. */
	private String[] lines;

	/** The pixel width of each line. */
	private int[] lineWidths;

	/** The pixel height of each line. */
	private int[] lineHeights;

	/** The height of all lines together, line gaps included. */
	private int totalHeight;

	/** The number of drawn glyphs (characters and icons; colour tokens do not count). */
	private int totalTokens;

	/** The width of the widest line. */
	private int maxWidth;

	/**
	 * Creates an empty text layout (no lines) in the given context.
	 * @param context The layout that gives the font, spacing and tokens.
	 */
	public TextLayout(TextStyle context)
	{
		this.context = context;
		layout(new String[0]);
	}

	/**
	 * Stores the given lines (not copied) and measures them.
	 * @param lines The lines to hold.
	 */
	public void layout(String[] lines)
	{
		this.lines = lines;
		int count = lines.length;
		lineWidths = new int[count];
		lineHeights = new int[count];
		totalHeight = 0;
		totalTokens = 0;
		maxWidth = 0;

		Font font = context.getFont();
		TokenRegistry reg = context.getParser();
		int gap = context.getSpacing();

		for(int i = 0; i < count; ++i)
		{
			String line = lines[i];
			int width = 0;
			int height = font.getHeight();

			for(int pos = 0; pos < line.length(); ++pos)
			{
				char ch = line.charAt(pos);
				Token tok = null;
				if(reg != null && ch == '\\')
				{
					tok = reg.findMatch(line, pos + 1);
				}

				int advance = 0;
				int h = 0;
				if(tok != null)
				{
					byte type = tok.getType();
					if(type != 1 && type != 2)
					{
						++totalTokens;
					}
					switch(type)
					{
						case 3:
							advance = ((IconToken)tok).getWidth();
							h = ((IconToken)tok).getHeight();
							break;

						case 4:
							advance = ((BoxTag)tok).getBounds().width;
							h = ((BoxTag)tok).getBounds().height;
							break;

						case 5:
							advance = ((GridCell)tok).getWidth();
							break;
					}
					pos += tok.getLength();
				}
				else
				{
					advance = font.charWidth(ch);
					++totalTokens;
				}

				// As in TextPrinter, every token, colour tokens too, is followed by the spacing.
				width += advance + gap;
				if(h > height)
				{
					height = h;
				}
			}

			// The spacing after the last token is not part of the line.
			if(line.length() > 0)
			{
				width -= gap;
			}
			lineWidths[i] = width;
			lineHeights[i] = height;
			if(width > maxWidth)
			{
				maxWidth = width;
			}
			totalHeight += height;
			if(i > 0)
			{
				totalHeight += context.getLineGap();
			}
		}
	}

	public TextStyle getContext()
	{
		return context;
	}

	public int getLineCount()
	{
		return lines.length;
	}

	public String getLine(int i)
	{
		return lines[i];
	}

	public String[] getLines()
	{
		return lines;
	}

	public int getLineWidth(int i)
	{
		return lineWidths[i];
	}

	public int getLineHeight(int i)
	{
		return lineHeights[i];
	}

	public int getTotalHeight()
	{
		return totalHeight;
	}

	public int getTotalTokens()
	{
		return totalTokens;
	}

	/**
	 * @return The width of the widest line and the total height.
	 */
	public Point getSize()
	{
		return new Point(maxWidth, totalHeight);
	}
}
