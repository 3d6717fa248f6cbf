package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Static general-purpose utility operations: random numbers, string/drawing formatting,
 * array helpers, and various other utilities.
 */
public abstract class Util
{
	/** The shared source of pseudo-random numbers used throughout the game. */
	private static Random random = new Random();

	/**
	 * This class cannot be instantiated.
	 */
	private Util()
	{
	}

	/**
	 * Converts a non-negative integer to an array of its decimal digits, ordered from
	 * right to left. The first digit is therefore the lower order digit. For example,
	 * an input value of 1234 will produce the following array: {4, 3, 2, 1}.
	 * @param value The non-negative integer to convert.
	 * @return An array of decimal digits representing the input value.
	 */
	public static int[] toDigits(int value)
	{
		// Check for negative input and handle appropriately.
		if(value < 0)
		{
			// Negation leaves Integer.MIN_VALUE negative, so for that input every digit comes out
			// as a negative remainder.
			value = -value;
		}

		// Allocate the array to hold the digits.
		int[] digits = new int[digitCount(value)];

		// Fetch the first digit.
		int index = 0;
		// The first digit is stored before the loop so that zero still yields the single digit
		// {0}, matching the count of one that digitCount gives for zero.
		digits[index++] = value % 10;
		value /= 10;

		// Iteratively assign subsequent digits.
		while(value > 0)
		{
			digits[index++] = value % 10;
			value /= 10;
		}

		// Return the digits of the input value.
		return digits;
	}

	/**
	 * Computes the number of digits a non-negative integer contains. The count is
	 * based on the integer's value in base-10.
	 * @param value The integer value whose digits will be counted.
	 * @return The number of digits in the input value.
	 */
	public static int digitCount(int value)
	{
		// Check for negative input and handle appropriately.
		if(value < 0)
		{
			value = -value;
		}

		// Perform the counting operation.
		int count = 1;
		// The count starts at one and the first division happens before the loop, so zero counts
		// as one digit; for example 1234 divides to 123, 12, 1, 0 and yields 4.
		value /= 10;
		while(value > 0)
		{
			++count;
			value /= 10;
		}

		// Return the result of the count.
		return count;
	}

	/**
	 * Returns a randomly generated non-negative integer.
	 * @return A random, non-negative integer.
	 */
	public static int nextRandom()
	{
		// Shifting left then logically right clears the sign bit, so the result lies in 0 to
		// Integer.MAX_VALUE; for example -1 becomes 0x7FFFFFFF.
		return random.nextInt() << 1 >>> 1;
	}

	/**
	 * Returns a random, non-negative integer in the range {@code [0 .. maxExclusive - 1]}.
	 * @param maxExclusive The upper limit (exclusive) for the resulting random value.
	 * @return A random value in the specified range.
	 */
	public static int random(int maxExclusive)
	{
		// maxExclusive must be positive; zero throws ArithmeticException, and a negative value
		// still yields a non-negative result because the dividend is never negative.
		return nextRandom() % maxExclusive;
	}

	/**
	 * Returns a non-negative integer in the range {@code [minInclusive ..maxExclusive - 1]}.
	 * @param minInclusive The minimum (inclusive) value for the resulting random number.
	 * @param maxExclusive The maximum (exclusive) value for the resulting random number.
	 * @return A non-negative integer in the specified range.
	 */
	public static int randomRange(int minInclusive, int maxExclusive)
	{
		// The span maxExclusive - minInclusive must be positive; for example (3, 7) takes a value
		// mod 4 and adds 3, giving 3 to 6.
		return (nextRandom() % (maxExclusive - minInclusive)) + minInclusive;
	}

	/**
	 * Determines whether two rectangles overlap.
	 * @param x1 The left-most x-coordinate of the first rectangle.
	 * @param y1 The top-most y-coordinate of the first rectangle.
	 * @param w1 The width of the first rectangle.
	 * @param h1 The height of the first rectangle.
	 * @param x2 The left-most x-coordinate of the second rectangle.
	 * @param y2 The top-most y-coordinate of the second rectangle.
	 * @param w2 The width of the second rectangle.
	 * @param h2 The height of the second rectangle.
	 * @return True if the rectangles overlap, or false if they do not.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// The comparisons are inclusive, so rectangles that only touch along an edge, such as one
		// ending at x 10 and one starting at x 10, count as overlapping.
		if(y2 + h2 >= y1 &&
		   y2 <= y1 + h1 &&
		   x2 + w2 >= x1 &&
		   x2 <= x1 + w1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Fills an array to capacity with the specified Boolean value.
	 * @param array The array to fill.
	 * @param value The Boolean value used to fill the array.
	 */
	public static void fillBooleans(boolean[] array, boolean value)
	{
		// Filling from the end visits every element once; the order has no effect on the result.
		for(int i = array.length - 1; i >= 0; --i)
		{
			array[i] = value;
		}
	}

	/**
	 * Fills an array to capacity with the specified value.
	 * @param array The array to fill.
	 * @param value The value used to fill the array.
	 */
	public static void fillObjects(Object[] array, Object value)
	{
		for(int i = array.length - 1; i >= 0; --i)
		{
			array[i] = value;
		}
	}

	/**
	 * Reads the first record (record ID 1) from the record store with the
	 * specified name.
	 * @param name The name of the record store to read.
	 * @return The record data, or {@code null} if the store holds no records.
	 */
	public static byte[] readRecord(String name)
	{
		// Initialize variables.
		byte[] data = null;
		RecordStore store = null;

		try
		{
			try
			{
				// Open the record store.
				store = RecordStore.openRecordStore(name, true);
				// Only record ID 1 is read, so the store is treated as holding one record; an
				// empty store leaves data null.
				if(store.getNumRecords() > 0)
				{
					// Load the selected data record.
					data = store.getRecord(1);
				}
			}
			finally
			{
				if(store != null)
				{
					// Close the record store and free up resources.
					store.closeRecordStore();
					store = null;
				}
			}
		}
		catch(Exception e)
		{
			// Every failure is swallowed here, so callers see null just as they would for an empty
			// store.
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Writes the specified data into the record store of the given name, overwriting
	 * any existing data.
	 * @param name The name of the record store to write.
	 * @param data The serialized object data to write.
	 */
	public static void writeRecord(String name, byte[] data)
	{
		try
		{
			// Open the record store.
			RecordStore store = null;
			try
			{
				store = RecordStore.openRecordStore(name, true);
				// The first write adds the record, which becomes ID 1 in a new store, and later
				// writes overwrite ID 1 in place.
				if(store.getNumRecords() > 0)
				{
					// Write the record data.
					store.setRecord(1, data, 0, data.length);
				}

				// It's the first time writing, so add a record.
				else
				{
					// Create a new record with the data.
					store.addRecord(data, 0, data.length);
				}
			}
			finally
			{
				if(store != null)
				{
					// Close the record store and free up resources.
					store.closeRecordStore();
					store = null;
				}
			}
		}
		catch(Exception e)
		{
			// Write failures, including a null data array, are only printed, and the caller is not
			// told.
			e.printStackTrace();
		}
	}

	/**
	 * Prints the details of the specified exception to the output console.
	 * @param e The exception whose details should be printed.
	 */
	public static void printError(Exception e)
	{
		e.printStackTrace();
	}

	//
	// String
	//

	/**
	 * Computes the width or height needed for a string drawn using a grid layout.
	 * @param cellSize The size of a single cell along the given axis.
	 * @param spacing The pixel distance between each cell.
	 * @param cellCount The number of cells along the given axis.
	 * @return The width or height needed to draw the string.
	 */
	public static int computeSpan(int cellSize, int spacing, int cellCount)
	{
		// Spacing appears only between cells, so one fewer gap than cells; for example 3 cells of
		// 10 with spacing 2 span 34.
		return ((cellSize + spacing) * cellCount) - spacing;
	}

	/**
	 * Converts an x-coordinate anchored with the given horizontal anchor flags into the
	 * left edge of the element.
	 * @param x The x-coordinate to align.
	 * @param width The width of the element to align.
	 * @param alignment The combination of alignment flags.
	 * @return The aligned version of the x-coordinate.
	 */
	public static int alignedX(int x, int width, int alignment)
	{
		int tx = x;

		// Left-anchored positions need no adjustment.
		if((alignment & Graphics.LEFT) == 0)
		{
			if((alignment & Graphics.HCENTER) != 0)
			{
				// The element is centered on the specified x position.
				tx -= width >> 1;
			}

			// The element lies to the left of the x position.
			else if((alignment & Graphics.RIGHT) != 0)
			{
				tx -= width;
			}
		}
		return tx;
	}

	/**
	 * Converts a y-coordinate anchored with the given vertical anchor flags into the
	 * top edge of the element, using the font for baseline anchoring.
	 * @param y The y-coordinate to align.
	 * @param height The height of the element to align.
	 * @param alignment The combination of alignment flags.
	 * @param font The font reference that's used in the alignment calculations.
	 * @return The aligned version of the coordinate.
	 */
	public static int alignedTopY(int y, int height, int alignment, Font font)
	{
		int ty = y;

		// Top-anchored positions need no adjustment.
		if((alignment & Graphics.TOP) == 0)
		{
			if((alignment & Graphics.VCENTER) != 0)
			{
				// The element is centered on the specified position.
				ty -= height >> 1;
			}

			// The element lies above the specified position.
			else if((alignment & Graphics.BOTTOM) != 0)
			{
				ty -= height;
			}

			// Align the element relative to its text baseline.
			else if((alignment & Graphics.BASELINE) != 0)
			{
				// The distance between the baseline and the bottom of the font.
				int thrift = font.getHeight() - font.getBaselinePosition();
				// For example, a font of height 12 with baseline at 10 and element height 12 subtracts 10.
				ty -= height - thrift;
			}
		}
		return ty;
	}

	/**
	 * Converts a y-coordinate anchored with the given vertical anchor flags into the
	 * bottom edge of the element, using the font for baseline anchoring.
	 * @param y The y-coordinate to align.
	 * @param height The height of the element to align.
	 * @param alignment The combination of alignment flags.
	 * @param font The font reference to use in the alignment calculations.
	 * @return The aligned version of the y-coordinate.
	 */
	public static int alignedY(int y, int height, int alignment, Font font)
	{
		int ty = y;

		// The element starts at the specified y position.
		if((alignment & Graphics.TOP) != 0)
		{
			ty += height;
		}

		// The element is centered on the specified y position.
		else if((alignment & Graphics.VCENTER) != 0)
		{
			ty += height >> 1;
		}

		// Bottom-anchored positions need no adjustment.
		else if((alignment & Graphics.BOTTOM) == 0)
		{
			// BASELINE moves the bottom edge down by the font's descent; with no vertical flag y
			// is returned unchanged.
			if((alignment & Graphics.BASELINE) != 0)
			{
				// The element ends below the specified y position by the font's descent.
				int thrift = font.getHeight() - font.getBaselinePosition();
				ty += thrift;
			}
		}
		return ty;
	}

	/**
	 * Draws a series of text lines based on a specified grid layout.
	 * @param g The drawing graphics object.
	 * @param lines The array of lines to draw.
	 * @param x The x-coordinate of the first grid cell.
	 * @param y The y-coordinate of the first grid cell.
	 * @param alignment The combination of text alignment flags.
	 * @param rowHeight The height of each row.
	 * @param rowSpacing The y-distance between each row.
	 */
	public static void drawStringLines(Graphics g, String[] lines, int x, int y, int alignment, int rowHeight, int rowSpacing)
	{
		// Set up variables.
		int tx = x;
		int ty = y;
		int count = lines.length;
		// Flags that do not map default to LEFT and TOP, so VCENTER and BASELINE are drawn as TOP.
		int ha = Graphics.LEFT;
		int va = Graphics.TOP;

		// Map the alignment values.
		if((alignment & Graphics.LEFT) != 0)
		{
			ha = Graphics.LEFT;
		}
		else if((alignment & Graphics.HCENTER) != 0)
		{
			ha = Graphics.HCENTER;
		}
		else if((alignment & Graphics.RIGHT) != 0)
		{
			ha = Graphics.RIGHT;
		}
		if((alignment & Graphics.TOP) != 0)
		{
			va = Graphics.TOP;
		}

		// Bottom-aligned text is drawn top-aligned from the top of the whole block.
		else if((alignment & Graphics.BOTTOM) != 0)
		{
			va = Graphics.TOP;
			// The block is moved up by its full span so that its last row ends at y; for example 3
			// rows of 10 with spacing 2 move it up by 34.
			ty -= computeSpan(rowHeight, rowSpacing, count);
		}

		// Assemble the alignment.
		alignment = ha | va;

		// Draw each specified element.
		int stride = rowHeight + rowSpacing;
		for(int i = 0; i < count; ++i)
		{
			// Null lines are skipped without advancing, so they take no vertical space; the BOTTOM
			// offset above still counts them.
			if(lines[i] != null)
			{
				g.drawString(lines[i], tx, ty, alignment);
				ty += stride;
			}
		}
	}

	/**
	 * Draws a series of text lines based on a specified grid layout.
	 * @param g The drawing graphics object.
	 * @param lines The array of lines to draw.
	 * @param x The x-coordinate of the first grid cell.
	 * @param y The y-coordinate of the first grid cell.
	 * @param alignment The combination of text alignment flags.
	 */
	public static void drawLines(Graphics g, String[] lines, int x, int y, int alignment)
	{
		// Call through to the more complex drawStringLines.
		drawStringLines(g, lines, x, y, alignment, g.getFont().getHeight(), 2);
	}

	/**
	 * Sorts the rows of a two-dimensional array by the given column in numeric order
	 * using the selection sort.
	 * @param table The two-dimensional array to sort by row.
	 * @param column The column to use as the sorting value.
	 * @param ascending True to sort in ascending order, false to sort in descending order.
	 * @return The success of the sort operation.
	 */
	public static boolean sortRowsByColumn(int[][] table, int column, boolean ascending)
	{
		// Check if the table is null.
		if(table == null)
		{
			return false;
		}

		// Check if the column is out of range.
		int length = table[0].length;
		if(column < 0 || column > length - 1)
		{
			return false;
		}

		// Create an array to hold the data for a single row.  This is
		// used during the element swap operations that arrange the
		// rows during the sort operation.
		int[] temp = new int[length];

		// The outer loop for the sort operation.
		for(int i = 0; i < table.length - 1; ++i)
		{
			int index = i;

			// The inner loop for the sort operation.  This loop iterates
			// through the non-sorted section of the table and moves the
			// smallest (or, when descending, largest) value found to the
			// end of the sorted section.
			for(int j = i + 1; j < table.length; ++j)
			{
				// Evaluate the table rows.
				boolean result = (ascending) ?
					(table[index][column] > table[j][column]) :
					(table[index][column] < table[j][column]);

				if(result)
				{
					// Reassign the row to consider as possessing the best
					// value so far.
					index = j;
				}
			}

			// Swap the elements of the two rows.
			for(int k = 0; k < length; ++k)
			{
				temp[k] = table[i][k];
				table[i][k] = table[index][k];
				table[index][k] = temp[k];
			}
		}
		return true;
	}

	/**
	 * Searches an array for the specified value using a binary search algorithm.
	 * The array must be sorted prior to searching.
	 * @param array The sorted array of integers to search.
	 * @param key The search key.
	 * @return The index of the key in the array, or {@code -1} if the key was not
	 * found in the array.
	 */
	public static int binarySearch(int[] array, int key)
	{
		int low = 0;
		int high = array.length - 1;
		int result = -1;

		while(low <= high)
		{
			// The shift is signed, so low + high overflows only for arrays longer than about a
			// billion elements.
			int mid = (low + high) >> 1;
			// With duplicate keys this returns whichever matching index the probe hits first, not
			// necessarily the first one.
			if(array[mid] == key)
			{
				result = mid;
				break;
			}
			else if(array[mid] < key)
			{
				low = mid + 1;
			}
			else
			{
				high = mid - 1;
			}
		}
		return result;
	}
}
