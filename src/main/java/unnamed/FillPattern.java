/*
 * Paints a rectangle that fills up in one of seven patterns, driven by the progress and duration
 * of the SegmentSequencer base class. setCellSize divides the area into a grid of cells. paintFill
 * scales the filled part of each cell by value/max and draws it with fillRect in the current
 * color. Drawing is clipped to the area, and the caller's clip is restored afterwards. Until
 * setCellSize has run, the grid counts and cell sizes stay zero and nothing visible is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FillPattern extends SegmentSequencer {

    protected int x;
    protected int y;
    protected int width;
    protected int height;

    protected int rows;
    protected int cols;
    protected int cellWidth;
    protected int cellHeight;
    protected byte fillMode;

    public FillPattern(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setCellSize(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // The counts round up so a partial cell at the edge still gets filled and is cut by the
        // clip. For example, width 100 with cellWidth 30 gives 3, then 4 columns. A zero cell size
        // throws ArithmeticException here.
        cols = width / this.cellWidth;
        rows = height / this.cellHeight;

        if (width % this.cellWidth != 0) {
            cols++;
        }

        if (height % this.cellHeight != 0) {
            rows++;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The row count keeps the value from the last setCellSize call until that method runs again.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setMode(byte fillMode) {
        this.fillMode = fillMode;
    }

    public void paint(Graphics g) {
        paintFill(g, getProgress(), getDuration());
    }

    public void paintFill(Graphics g, int value, int max) {
        // This returns before the clip is pushed, so no pop is needed here.
        if (value <= 0) {
            return;
        }

        // Modes 0, 1, 4 and 5 change local copies of rows and cols, so the counts from
        // setCellSize stay for later calls in other modes.
        int rows = this.rows;
        int cols = this.cols;
        switch(fillMode) {
            case 0: // Left to Right
                rows = 1;
                break;

            case 1: // Top to Bottom
                cols = 1;
                break;

            case 4: // Sides inward
                rows = 1;
                cols = 2;
                break;

            case 5: // Top and bottom inward
                rows = 2;
                cols = 1;
                break;

        }

        // The fill per cell is the same fraction of a cell as value is of max. For example, value
        // 5, max 10 and cellWidth 30 give incX 15. A max of zero with a positive value divides by
        // zero.
        int incX = (value * cellWidth) / max;
        int incY = (value * cellHeight) / max;
        int tmpX;
        int tmpY;

        // The clip is pushed before setClip so that popClip can restore the caller's clip.
        GraphicsUtil.pushClip(g);
        g.setClip(x, y, width, height);

        // A mode outside 0 to 6 draws nothing, but the clip is still pushed and popped.
        switch (fillMode) {
            case 0: // Left to right
                tmpX = x;
                tmpY = y;
                for (int c = 0; c < cols; c++) {
                    g.fillRect(tmpX, tmpY, incX, height);
                    tmpX += cellWidth;
                }
                break;

            case 1: // Top to bottom
                tmpX = x;
                tmpY = y;
                for (int r = 0; r < rows; r++) {
                    g.fillRect(tmpX, tmpY, width, incY);
                    tmpY += cellHeight;
                }
                break;

            case 2: // Top-left to bottom-right
                tmpY = y;
                for (int r = 0; r < rows; r++) {

                    tmpX = x;
                    for (int c = 0; c < cols; c++) {
                        g.fillRect(tmpX, tmpY, incX, incY);
                        tmpX += cellWidth;
                    }

                    tmpY += cellHeight;
                }
                break;

            case 3: // Middle outwards
                // Each rectangle is centred on its cell and grows outward. The halves round down,
                // so an odd inc leaves the rectangle one pixel right of and below the centre.
                int cellHalfWidth = (cellWidth >> 1);
                int cellHalfHeight = (cellHeight >> 1);
                int halfIncX = (incX >> 1);
                int halfIncY = (incY >> 1);
                int centerX;
                int centerY;

                tmpY = y + cellHalfHeight;
                for (int r = 0; r < rows; r++) {

                    centerX = x + cellHalfWidth;
                    for (int c = 0; c < cols; c++) {
                        g.fillRect(centerX - halfIncX, tmpY - halfIncY, incX, incY);
                        centerX += cellWidth;
                    }

                    tmpY += cellHeight;
                }
                break;

            case 4: // Sides inward
                // At full progress each bar is only cellWidth wide, so the middle stays open
                // unless cellWidth is at least half the width.
                g.fillRect(x, y, incX, height);
                g.fillRect(x + width - incX, y, incX, height);
                break;

            case 5: // Top and bottom inward
                g.fillRect(x, y, width, incY);
                g.fillRect(x, y + height - incY, width, incY);
                break;

            case 6: // Bottom-right to top-left
                // Each rectangle is anchored at its cell's bottom-right corner, so the fill grows
                // up and to the left.
                tmpY = y + cellHeight;
                for (int r = 0; r < rows; r++) {

                    centerX = x + cellWidth;
                    for (int c = 0; c < cols; c++) {
                        g.fillRect(centerX - incX, tmpY - incY, incX, incY);
                        centerX += cellWidth;
                    }

                    tmpY += cellHeight;
                }
                break;
        }

        GraphicsUtil.popClip(g);
    }

}
