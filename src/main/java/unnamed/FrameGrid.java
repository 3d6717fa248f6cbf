package unnamed;

/**
 * FrameGrid
 * a grid is an NxM coordinate system that maps onto the screen.
 * it holds the pixel position of each cell on screen.
 * used to convert virtual grid coords (col, row) to actual screen pixels.
 */
public class FrameGrid
{
    /**
     * Filled lazily by rebuild(). Entries stay null until the first getCell call.
     */
    private IntPoint[][] cells; // pixel position of each cell
    private int rows, cols;     // number of rows (y) and columns (x)
    private int cellWidth, cellHeight; // actual width and height of each cell in pixels
    private int padX, padY;     // spacing added to the cell steps (padX to the row step, padY to the column step)
    private int offsetX, offsetY; // initial offset for top-left of grid
    private boolean dirty = true;

    public FrameGrid(int rows, int cols)
    {
        this.rows = rows;
        this.cols = cols;
        cells = new IntPoint[rows][cols];
    }

    public void setCellSize(int w, int h)
    {
        cellWidth = w;
        cellHeight = h;
        dirty = true;
    }

    public void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
        dirty = true;
    }

    public void setPadding(int padX, int padY)
    {
        this.padX = padX;
        this.padY = padY;
        dirty = true;
    }

    /**
     * The horizontal step is cellWidth + padY and the vertical step is cellHeight + padX. With
     * cellWidth 16, padY 2 and offsetX 4, column 3 sits at x = 3 * 18 + 4 = 58.
     */
    private void rebuild()
    {
        int stepX = cellWidth + padY;
        int stepY = cellHeight + padX;

        for (int row = 0; row < rows; ++row)
        {
            for (int col = 0; col < cols; ++col)
            {
                // Each rebuild creates a fresh IntPoint per cell, so points handed out before a
                // setter call keep their old coordinates.
                cells[row][col] = new IntPoint();
                cells[row][col].x = col * stepX + offsetX;
                cells[row][col].y = row * stepY + offsetY;
            }
        }
    }

    /**
     * Setters only mark the grid dirty. All cells are recomputed once, on the next access after
     * any change.
     */
    public IntPoint getCell(int row, int col)
    {
        if (dirty)
        {
            rebuild();
            dirty = false;
        }
        return cells[row][col];
    }

    public Rect getCellBounds(int row, int col)
    {
        IntPoint p = getCell(row, col);
        return new Rect(p, cellWidth, cellHeight);
    }

    public Rect getCellBoundsAt(int cellIndex)
    {
        return getCellBounds(rowOf(cellIndex), colOf(cellIndex));
    }

    /**
     * Indices run row by row: with 3 columns, index 7 is row 2, column 1. cols must be nonzero.
     */
    private int rowOf(int cellIndex)
    {
        return cellIndex / cols;
    }

    private int colOf(int cellIndex)
    {
        return cellIndex % cols;
    }

    public int getCellWidth()
    {
        return cellWidth;
    }

    public int getCellHeight()
    {
        return cellHeight;
    }

    // total length of gridSize cells with padding between them
    public static int computeOffset(int cellSpan, int gridSize, int padding)
    {
        // With span 16, 4 cells and padding 2 this gives 18 * 4 - 2 = 70. A gridSize of 0 yields
        // -padding.
        return (cellSpan + padding) * gridSize - padding;
    }
}
