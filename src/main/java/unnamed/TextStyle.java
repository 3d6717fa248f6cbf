package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * This class is a factory for {@link TextLayout} instances. A {@code TextStyle}
 * consists of a font, a spacing value (used to evenly space text horizontally), line
 * spacing, and a token registry to extend its text processing functionality with
 * custom tokens.
 */
public class TextStyle
{
	/** The token registry that extends this layout with non-text data representations. */
	private TokenRegistry parser;

	/** The font used to segment string data according to a specific width. */
	private Font font;

	/** The horizontal space between characters. */
	private int spacing;

	/** The vertical space between text lines. */
	private int lineGap;

	/**
	 * Creates a new instance of {@code TextStyle} with the specified token registry,
	 * font, horizontal character spacing, and vertical line spacing.
	 * @param parser The token registry to use during the processing of the text
	 * contained in {@code TextLayout} instances created with this layout. This can
	 * be left {@code null}, although this will disallow token digestion.
	 * @param font The font to use when determining text spacings when this layout is
	 * in use.
	 * @param spacing The number of pixels used to space text horizontally.
	 * @param lineGap The number of pixels separating text lines.
	 */
	public TextStyle(TokenRegistry parser, Font font, int spacing, int lineGap)
	{
		this.parser = parser;
		this.font = font;
		this.spacing = spacing;
		this.lineGap = lineGap;
	}

	/**
	 * Retrieves the parser used internally when constructing {@code TextLayout}s with
	 * this instance.
	 * @return The text tokenizer of this instance.
	 */
	public TokenRegistry getParser()
	{
		return parser;
	}

	/**
	 * Retrieves the font used internally when constructing {@code TextLayout}s with
	 * this instance.
	 * @return The font of this instance.
	 */
	public Font getFont()
	{
		return font;
	}

	/**
	 * Retrieves the spacing used when constructing {@code TextLayout}s with
	 * this instance.
	 * @return The horizontal spacing of this instance, in pixels.
	 */
	public int getSpacing()
	{
		return spacing;
	}

	/**
	 * Retrieves the line gap used when constructing {@code TextLayout}s with
	 * this instance.
	 * @return The vertical line spacing of this instance, in pixels.
	 */
	public int getLineGap()
	{
		return lineGap;
	}

	/**
	 * Creates a new instance of {@code TextLayout} in the space specified by this
	 * {@code TextStyle}.
	 * @param text The text to wrap within this layout.
	 * @param maxWidth The desired width of the text layout.
	 * @return A new text layout instance for this layout.
	 */
	public TextLayout layout(String text, int maxWidth)
	{
		// Create the text layout.
		TextLayout tl = new TextLayout(this);

		// Initialize the text array.
		String[] wrappedText = null;

		// Plain text processing.
		if(parser == null)
		{
			// With no registry, backslashes are measured as ordinary characters.
			wrappedText = wrapPlainText(text, maxWidth, font, spacing);
		}

		// Token text processing.
		else
		{
			wrappedText = wrapText(text, maxWidth, font, spacing, parser);
		}

		// Initialize the text wrap with the wrapped text.
		tl.layout(wrappedText);

		return tl;
	}

	/**
	 * Splits the lines of a text layout into an array of text layouts, each holding
	 * as many consecutive lines as fit within the given size.  The new layouts use the
	 * context of the source layout, and the source's lines are reused as they are.
	 * @param source The text layout to split.
	 * @param maxHeight The maximum combined size of the lines of one layout, including
	 * the line gaps.
	 * @return The text layouts holding the lines of the source.
	 */
	public TextLayout[] splitToHeight(TextLayout source, int maxHeight)
	{
		// Initialize parameters.
		Vector lines = new Vector();

		// The size used up by the current group of lines.
		int usedHeight = 0;

		// The index of the current line.
		int index = 0;
		// The new layouts take the source's context rather than this instance's, so its line gap
		// is the one used.
		TextStyle context = source.getContext();
		int lineGap = context.getLineGap();
		int lineCount = source.getLineCount();
		while(index < lineCount)
		{
			// Initialize the vector that holds the lines of a
			// single group.
			Vector line = new Vector();

			// Add lines until full.
			for(; index < lineCount; ++index)
			{
				// Save the height of a line.
				int h = source.getLineHeight(index);

				// Add the line as long as its height can
				// fit within the current group; a group takes
				// at least one line, however tall.
				if(usedHeight + h <= maxHeight || line.size() == 0)
				{
					line.addElement(source.getLine(index));
					usedHeight += h + lineGap;
				}

				// Break out and land on the overflowing line's
				// index.
				else break;
			}

			// The cycle has gathered enough lines for this group.
			// Assign it to the lines array.
			lines.addElement(line);
			usedHeight = 0;
		}

		// Convert the lines array to a TextLayout array.
		int numLines = lines.size();
		TextLayout[] layouts = new TextLayout[numLines];
		for(int j = 0; j < numLines; ++j)
		{
			// Get a group vector.
			Vector line = (Vector)lines.elementAt(j);

			// Get the line count and initialize a line array.
			int valueCount = line.size();
			String[] values = new String[valueCount];

			// Convert the group vector to a value array.
			for(int k = 0; k < valueCount; ++k)
			{
				values[k] = (String)line.elementAt(k);
			}

			// Make a new text layout with this line array.
			layouts[j] = new TextLayout(context);
			layouts[j].layout(values);
		}
		return layouts;
	}

	//
	// TextLayout
	//

	/**
	 * Segments a string such that each element contains the longest
	 * run of characters fitting a specified width when drawn
	 * using a specified font.
	 * @param text The text to segment into lines. This string does not
	 * accept tokens.
	 * @param maxWidth The maximum width used to create spaced-out layouts.
	 * @param font The font used to determine the width of the text to be drawn.
	 * @param spacing The space between each character, in pixels.
	 * @return The string, segmented into lines.
	 */
	public static String[] wrapPlainText(String text, int maxWidth, Font font, int spacing)
	{
		// Parameters used to break the text string into lines.
		int lineWidth = 0;
		int i = 0;
		int start = 0;
		int length = text.length();

		// Vector used to hold the lines before converting to a String
		// array.
		Vector data = new Vector(font.stringWidth(text) / maxWidth, 4);

		// Indicates whether the line was broken by wrapping rather
		// than by a new line character.
		boolean newLine = false;

		// Break the text into individual lines.
		while(i < length)
		{
			// Iterate through the text and build a line string.
			for(; i < length; ++i)
			{
				char ch = text.charAt(i);

				// Check for a line break.
				if(ch == '\n')
				{
					break;
				}

				// Check for maximum length.
				int charWidth = font.charWidth(ch);
				// Spacing is added after each character but not checked for the candidate
				// character, so a line may end up to one spacing wider than maxWidth. A line
				// takes at least one character, however wide.
				if(lineWidth + charWidth > maxWidth && i > start)
				{
					break;
				}
				else lineWidth += charWidth + spacing;
			}

			// Set the flag to false.
			newLine = false;

			// Check what ended the line.
			if(i < length)
			{
				switch(text.charAt(i))
				{
					case ' ':
						newLine = true;
						break;

					case '\n':
						newLine = false;
						break;

					default:
						newLine = true;
						break;
				}
			}
			// Both ends are exclusive: the character that stopped the line is not included, and an
			// empty line is stored as "".
			data.addElement(i > start ? (Object)text.substring(start, i) : "");
			++i;
			lineWidth = 0;

			// A wrapped line continues at the character that did not fit;
			// otherwise the new line character is skipped.
			if(newLine)
			{
				// After ++i, i - 1 is the character that did not fit, so the next line starts with
				// it; a space that caused a wrap therefore begins the next line.
				i = start = i - 1;
			}
			else
			{
				// For a new line character, start moves past it so the character is dropped.
				start = i;
			}
		}

		// Copy the data contained in the vector to an array
		// and return appropriately.
		return toArray(data);
	}

	/**
	 * Segments a string such that each element contains the longest
	 * run of characters fitting into a specified width when
	 * drawn using a specified font, taking tokens into consideration
	 * when calculating character offsets.
	 * @param text The text to segment into lines. This string may contain
	 * tokens.
	 * @param maxWidth The maximum width used to create spaced-out layouts.
	 * @param font The font used to determine the width of the text to be drawn.
	 * @param spacing The space between each character, in pixels.
	 * @param parser The token parser to use to deserialize tokens.
	 * @return The string, segmented into lines.
	 */
	public static String[] wrapText(String text, int maxWidth, Font font, int spacing, TokenRegistry parser)
	{
		// Parameters used to break the text string into lines.
		int lineWidth = 0;
		int i = 0;
		int start = 0;
		int length = text.length();

		// Vector used to hold the lines before converting to a String
		// array.
		Vector data = new Vector(font.stringWidth(text) / maxWidth, 4);

		// Indicates whether the line was broken by wrapping rather
		// than by a new line character.
		boolean newLine = false;

		// Break the text into individual lines.
		while(i < length)
		{
			lineWidth = 0;

			// Iterate through the text and build a line string.
			for(; i < length; ++i)
			{
				char ch = text.charAt(i);

				// Check for a line break.
				if(ch == '\n')
				{
					break;
				}

				// Check for token.
				int charWidth = 0;
				int tokenSize = 0;
				Token token = null;
				if(ch == '\\')
				{
					// A backslash with no matching token is measured as a plain character.
					token = parser.findMatch(text, i + 1);
				}

				// Token processing.
				if(token != null)
				{
					// Tokens of different classes have different width
					// accounting methods.
					switch(token.getType())
					{
						case 3:
							charWidth = ((IconToken)token).getWidth();
							break;

						case 4:
							charWidth = ((BoxTag)token).getBounds().width;
							break;

						case 5:
							charWidth = ((GridCell)token).getWidth();
							break;
					}

					// Get the token length.
					tokenSize = token.getLength();
				}

				// Plain text processing.
				else
				{
					// Obtain the width of the character.
					charWidth = font.charWidth(ch);
				}

				// Check for maximum length; a line takes at least
				// one character or token, however wide.
				if(lineWidth + charWidth > maxWidth && i > start)
				{
					break;
				}
				else
				{
					lineWidth += charWidth + spacing;
				}

				// Skip the token data that follows the escape character.
				i += tokenSize;
			}

			// Set the flag to false.
			newLine = false;

			// Check what ended the line.
			if(i < length)
			{
				switch(text.charAt(i))
				{
					case ' ':
						newLine = true;
						break;

					case '\n':
						newLine = false;
						break;

					default:
						newLine = true;
						break;
				}
			}
			data.addElement(i > start ? (Object)text.substring(start, i) : "");
			++i;
			lineWidth = 0;

			// A wrapped line continues at the character that did not fit;
			// otherwise the new line character is skipped.
			if(newLine)
			{
				i = start = i - 1;
			}
			else
			{
				start = i;
			}
		}

		// Copy the data contained in the vector to an array
		// and return appropriately.
		return toArray(data);
	}

	//
	// Util
	//

	/**
	 * Converts a vector storing string data to a {@code String[]}. This method
	 * assumes every element in the vector is a string.
	 * @param data The vector to convert.
	 * @return The newly created {@code String[]}.
	 */
	private static String[] toArray(Vector data)
	{
		// Construct a new array.
		String[] array = new String[data.size()];

		// Copy each element into the array.
		for(int i = 0, n = array.length; i < n; ++i)
		{
			// The cast throws ClassCastException if any element is not a String.
			array[i] = (String)data.elementAt(i);
		}
		return array;
	}
}
