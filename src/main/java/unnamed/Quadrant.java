/*
 * Fills a grid of cells in a staircase as the pattern's progress grows. update() turns progress
 * into a fill amount up to rows + cols. Each row is given a run of filled cells, one shorter for
 * each row further along. fillMode picks whether rows are visited from the top or the bottom and
 * whether runs grow from the left or the right. Filled cells are painted at full size in the
 * current Graphics colour. The first empty cell after a partial run gets an inset marker in
 * GraphicsUtil's transition colour. setCellSize must run before any fill or paint, because it
 * creates the grids.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Quadrant extends FillPattern {

	private int fillAmount;
	private int capacity;
	private FrameGrid mainLayout;
	private FrameGrid shadowLayout;
	private boolean[][] filled;
	private boolean[][] edges;

	public Quadrant(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public void setCellSize(int newCellWidth, int newCellHeight) {
		super.setCellSize(newCellWidth, newCellHeight);
		// Example: 3 rows and 4 columns give capacity 7. The last row visited gets amount - 2
		// cells, so every row is full from amount 6 on.
		capacity = (rows + cols);
		fillAmount = 0;
		mainLayout = new FrameGrid(rows, cols);
		mainLayout.setCellSize(cellWidth, cellHeight);
		mainLayout.setOffset(x, y);
		shadowLayout = new FrameGrid(rows, cols);
		// Marker cells are 4 px smaller and shifted 2 px in, so each one sits centred inside its
		// main cell.
		shadowLayout.setCellSize(cellWidth - 4, cellHeight - 4);
		shadowLayout.setOffset(x + 2, y + 2);
		shadowLayout.setPadding(4, 4);
		filled = new boolean[rows][cols];
		edges = new boolean[rows][cols];
	}

	public int getCapacity() {
		return capacity;
	}

	private void clearGrid(boolean[][] grid) {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				grid[row][col] = false;
			}
		}
	}

	/**
	 * Row r from the top gets min(amount - r, cols) cells from the left. Amount 3 with 4 columns
	 * fills 3, 2 and 1 cells and marks columns 3, 2 and 1.
	 */
	private void fillStraight(int amount) {
		clearGrid(filled);
		clearGrid(edges);
		for (int row = 0; row < rows; row++) {
			int min = Math.min(amount, cols);
			for (int col = 0; col < min; col++) {
				filled[row][col] = true;
			}
			// Marks the first empty cell after a partial run; an empty or full row gets no marker.
			if (min > 0 && min < cols) {
				edges[row][min] = true;
			}
			// The amount is cut by one per row and kept at 0 or above, so later rows stay empty.
			if (--amount < 0) {
				amount = 0;
			}
		}
	}

	/**
	 * Same as fillStraight, but the longest run is in the bottom row.
	 */
	private void fillReverse(int amount) {
		clearGrid(filled);
		clearGrid(edges);
		for (int row = rows - 1; row >= 0; row--) {
			int min = Math.min(amount, cols);
			for (int col = 0; col < min; col++) {
				filled[row][col] = true;
			}
			if (min > 0 && min < cols) {
				edges[row][min] = true;
			}
			if (--amount < 0) {
				amount = 0;
			}
		}
	}

	/**
	 * Runs grow from the right edge, so column col maps to cols - 1 - col. The marker sits just
	 * left of the run: a run of 1 in 4 columns marks column 2.
	 */
	private void fillMirrored(int amount) {
		clearGrid(filled);
		clearGrid(edges);
		for (int row = 0; row < rows; row++) {
			int min = Math.min(amount, cols);
			for (int col = 0; col < min; col++) {
				filled[row][(cols - 1) - col] = true;
			}
			if (min > 0 && min < cols) {
				edges[row][(cols - 1) - min] = true;
			}
			if (--amount < 0) {
				amount = 0;
			}
		}
	}

	private void fillMirroredReverse(int amount) {
		clearGrid(filled);
		clearGrid(edges);
		for (int row = rows - 1; row >= 0; row--) {
			int min = Math.min(amount, cols);
			for (int col = 0; col < min; col++) {
				filled[row][(cols - 1) - col] = true;
			}
			if (min > 0 && min < cols) {
				edges[row][(cols - 1) - min] = true;
			}
			if (--amount < 0) {
				amount = 0;
			}
		}
	}

	/**
	 * Uses whatever colour the Graphics object has at the time.
	 */
	private void drawFilled(Graphics graphics) {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (filled[row][col]) {
					Rect cell = mainLayout.getCellBounds(row, col);
					graphics.fillRect(cell.x, cell.y, cell.width, cell.height);
				}
			}
		}
	}

	private void drawEdges(Graphics graphics) {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (edges[row][col]) {
					Rect cell = shadowLayout.getCellBounds(row, col);
					GraphicsUtil.fillRect(graphics, cell.x, cell.y,
							cell.width, cell.height);
				}
			}
		}
	}

	public void update() {
		// Once the pattern is finished, the fill stays at its last amount.
		if (isFinished()) {
			return;
		}
		super.update();
		// Multiplying before dividing keeps precision. Example: progress 50, duration 100, capacity 10 gives
		// 5.
		setFillAmount((getProgress() * capacity) / getDuration());
	}

	/**
	 * The clip keeps drawing inside the pattern's own bounds, and the caller's clip is put back
	 * afterwards.
	 */
	public void paint(Graphics g) {
		GraphicsUtil.pushClip(g);
		g.setClip(x, y, width, height);
		drawFilled(g);
		drawEdges(g);
		GraphicsUtil.popClip(g);
	}

	public void setFillAmount(int amount) {
		fillAmount = amount;
		applyMode();
	}

	public void setMode(byte mode) {
		super.setMode(mode);
		applyMode();
	}

	/**
	 * A fillMode other than 0 to 3 leaves the grids as they were.
	 */
	private void applyMode() {
		switch (fillMode) {
			case 0:
				fillStraight(fillAmount);
				break;
			case 1:
				fillMirrored(fillAmount);
				break;
			case 2:
				fillReverse(fillAmount);
				break;
			case 3:
				fillMirroredReverse(fillAmount);
				break;
		}
	}
}
