/*
 * Fits as many cells as the bounds' height allows, capped at maxCount, centres that span
 * vertically in the bounds, and builds a cursor over maxCount items that shows that many at once.
 */
package unnamed;

public class CellLayout {

	public CyclicCursor grid;
	public int cellSize;
	public int gap;
	public int centerX;
	public int originY;
	private int lineHeight;

	public CellLayout(Rect bounds, int maxCount, int cellSize, int gap) {
		this.cellSize = cellSize;
		this.gap = gap;
		// Adding one gap to the height counts the last cell, which has no gap after it: height
		// 100, cellSize 20 and gap 5 give 105 / 25 = 4 cells.
		int visibleCount = (bounds.height + gap) / (cellSize + gap);
		int visibleCapped = Math.min(visibleCount, maxCount);
		lineHeight = Util.computeSpan(cellSize, gap, visibleCapped);
		centerX = bounds.x + bounds.width / 2;
		originY = bounds.y + ((bounds.height - lineHeight) / 2);
		grid = new CyclicCursor(maxCount, visibleCapped);
	}

	public int getOriginY() {
		return originY;
	}

	public CyclicCursor getGrid() {
		return grid;
	}
}
