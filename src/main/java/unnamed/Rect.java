/*
 * Stores a mutable rectangle as its top-left corner plus a width and a height in public int
 * fields, and every constructor and copyFrom go through setBounds. Overlap testing is handed to
 * Util.rectsOverlap. intersection, transform and the edge helpers work out new coordinates
 * themselves. The edge helpers return zero-thickness rectangles that lie on a side or one pixel
 * past it, and fillAt draws at the stored position plus an offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An axis-aligned rectangle with integer coordinates.
 * Provides overlap testing, transformation, and rendering.
 */
public class Rect {

    /**
     * X-coordinate of the top-left corner.
     */
    public int x;

    /**
     * Y-coordinate of the top-left corner.
     */
    public int y;

    /**
     * Width of the rectangle.
     */
    public int width;

    /**
     * Height of the rectangle.
     */
    public int height;

    public Rect() {

        this(0, 0, 0, 0);

    }

    public Rect(int x, int y, int width, int height) {

        this.setBounds(x, y, width, height);

    }

    public Rect(IntPoint ip, int width, int height) {

        this(ip.x, ip.y, width, height);

    }

    public Rect(Rect r) {

        this(r.x, r.y, r.width, r.height);

    }

    public void setPosition(int x, int y) {

        this.x = x;
        this.y = y;

    }

    public void setBounds(int x, int y, int w, int h) {

        this.x      = x;
        this.y      = y;
        this.width  = w;
        this.height = h;

    }

    public void copyFrom(Rect r) {

        this.setBounds(r.x, r.y, r.width, r.height);

    }

    public int getX() {

        return x;

    }

    public int getY() {

        return y;

    }

    public int getHeight() {

        return height;

    }

    public void translate(int dx, int dy) {

        this.x += dx;
        this.y += dy;

    }

    public boolean intersects(Rect r) {

        return Util.rectsOverlap(
                x, y, width, height,
                r.x, r.y, r.width, r.height);

    }

    public Rect intersection(Rect r) {

        int left   = Math.max(this.x, r.x);
        int top    = Math.max(this.y, r.y);
        int right  = Math.min(this.x + this.width, r.x + r.width);
        int bottom = Math.min(this.y + this.height, r.y + r.height);

        // The result is not clamped, so rectangles that do not overlap give a zero or negative
        // size, which hasNegativeSize() detects. Example: (0,0,10,10) and (20,0,5,5) give left 20
        // and right 10, so the width is -10.
        return new Rect(left, top, right - left, bottom - top);

    }

    /**
     * Applies a mirror and/or axis swap transformation.
     *
     * @param transform 0 to 3 mirror only, 4 to 7 swap the axes first
     */
    public void transform(int transform) {

        int newX, newY, newW, newH;

        // Mirroring flips about the origin axis, not about the rectangle's own centre, so the
        // result moves to the opposite side of zero.
        switch (transform) {

            case 0: // unchanged
                newX = this.x;
                newY = this.y;
                newW = this.width;
                newH = this.height;
                break;

            case 1: // mirror vertically
                newX = this.x;
                newY = -(this.height + this.y);
                newW = this.width;
                newH = this.height;
                break;

            case 2: // mirror horizontally
                // Example: x 2 with width 3 covers 2 to 5, and becomes x -5, covering -5 to -2.
                newX = -(this.width + this.x);
                newY = this.y;
                newW = this.width;
                newH = this.height;
                break;

            case 3: // mirror both ways
                newX = -(this.width + this.x);
                newY = -(this.height + this.y);
                newW = this.width;
                newH = this.height;
                break;

            case 4: // swap axes
                // (1,2,3,4) becomes (2,1,4,3).
                newX = this.y;
                newY = this.x;
                newW = this.height;
                newH = this.width;
                break;

            case 5: // swap axes, then mirror horizontally
                newX = -(this.height + this.y);
                newY = this.x;
                newW = this.height;
                newH = this.width;
                break;

            case 6: // swap axes, then mirror vertically
                newX = this.y;
                newY = -(this.width + this.x);
                newW = this.height;
                newH = this.width;
                break;

            case 7: // swap axes, then mirror both ways
                newX = -(this.height + this.y);
                newY = -(this.width + this.x);
                newW = this.height;
                newH = this.width;
                break;

            default:
                // Any value outside 0 to 7 leaves the rectangle unchanged.
                return; // no-op for unknown transforms

        }

        this.setBounds(newX, newY, newW, newH);

    }

    public boolean hasNegativeSize() {

        return width < 0 || height < 0;

    }

    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // Classes are compared exactly, so an instance of a subclass never equals a plain Rect,
        // even when its fields match.
        if (this.getClass() != o.getClass()) {
            return false;
        }

        Rect other = (Rect) o;

        return this.x == other.x
                && this.y == other.y
                && this.width == other.width
                && this.height == other.height;

    }

    public void fill(Graphics g) {

        g.fillRect(x, y, width, height);

    }

    /**
     * The rectangle itself does not move, which lets callers place a frame rectangle at a screen
     * offset.
     */
    public void fillAt(Graphics g, int offsetX, int offsetY) {

        g.fillRect(x + offsetX, y + offsetY, width, height);

    }

    public int getCenterX() {

        // The right shift rounds toward negative infinity: width 5 at x 0 gives 2, and width -5
        // gives -3.
        return x + (width >> 1);

    }

    public int getCenterY() {

        return y + (height >> 1);

    }

    /**
     * The bottom and right edges start at y+height and x+width, just past the last covered pixel.
     */
    public Rect topEdge() {

        return new Rect(x, y, width, 0);

    }

    public Rect bottomEdge() {

        return new Rect(x, y + height, width, 0);

    }

    public Rect leftEdge() {

        return new Rect(x, y, 0, height);

    }

    public Rect rightEdge() {

        return new Rect(x + width, y, 0, height);

    }

    /**
     * Each outside strip is shifted one pixel beyond the position its matching edge helper
     * returns.
     */
    public Rect outsideTop() {

        return new Rect(x, y - 1, width, 0);

    }

    public Rect outsideBottom() {

        return new Rect(x, y + height + 1, width, 0);

    }

    public Rect outsideLeft() {

        return new Rect(x - 1, y, 0, height);

    }

    public Rect outsideRight() {

        return new Rect(x + width + 1, y, 0, height);

    }

}
