/*
 * Keeps one hitbox rectangle with an offset and a transform code, and answers collision questions
 * against tile layers and against other bodies. Setters only store values and raise the dirty
 * flag. getBox rebuilds the shifted box on demand, and every edge, strip, centre and sweep query
 * reads through it. A sweep widens a strip beside the box by the requested shift and walks the
 * covered tiles from the nearest column or row outward. It hands the first blocking tile to
 * clipOffsetX or clipOffsetY, which shorten the shift so the strip stops at that tile. The clip
 * methods do the same against another body's edge instead of a tile.
 */
package unnamed;

/**
 * Der Kollisionskoerper enthaelt eine ganze Reihe von Methoden zur Bestimmung von Zusammenstoessen zwischen variablen
 * Hitboxen und Layerkacheln.
 */
public final class CollisionBody {
    private Rect bounds;
    private Rect shiftedBounds;
    /**
     * shiftedBounds is recomputed lazily from bounds, transform and offset whenever this flag is set.
     */
    private boolean dirty;
    private int offsetX;
    private int offsetY;
    /**
     * Code handed to Rect.transform each time shiftedBounds is rebuilt.
     */
    private int transform;

    /**
     * dirty starts false, so until a setter runs, getBox returns the Rect made here rather than
     * one derived from bounds.
     */
    public CollisionBody() {
        this.bounds = new Rect();
        this.shiftedBounds = new Rect();
    }

    public void setX(int x) {
        // Only a real change marks the box dirty, so repeated calls with the same value cause no
        // rebuild.
        if (offsetX != x) {
            offsetX = x;
            markDirty();
        }
    }

    public void setY(int y) {
        if (offsetY != y) {
            offsetY = y;
            markDirty();
        }
    }

    public void setOffset(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * Unlike setX and setY, this marks dirty even when the value is unchanged.
     */
    public void setTransform(int transform) {
        this.transform = transform;
        markDirty();
    }

    /**
     * bounds is the untransformed local box, and callers holding the Rect from getBounds see it
     * change in place.
     */
    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
        markDirty();
    }

    public void setBox(Rect rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    private void markDirty() {
        dirty = true;
    }

    private void updateShifted() {
        // The transform comes before the offset translation. A new Rect is built each time,
        // so a rectangle returned earlier keeps its old values.
        shiftedBounds = new Rect(bounds);
        shiftedBounds.transform(transform);
        shiftedBounds.translate(offsetX, offsetY);
    }

    /**
     * Rebuilds at most once per batch of setter calls. The returned Rect is the current
     * shiftedBounds, which the next rebuild replaces.
     */
    public Rect getBox() {
        if (dirty) {
            updateShifted();
            dirty = false;
        }
        return shiftedBounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getCenterX() {
        Rect rect = getBox();
        // Half the width comes from an arithmetic shift: x 10 and width 7 give 10 + 3 = 13.
        return rect.x + (rect.width >> 1);
    }

    public int getCenterY() {
        Rect rect = getBox();
        return rect.y + (rect.height >> 1);
    }

    /** Linke Koerperseite */
    private Rect getLeftEdge() {
        return getBox().leftEdge();
    }

    private Rect getTopEdge() {
        return getBox().topEdge();
    }

    private Rect getRightEdge() {
        return getBox().rightEdge();
    }

    /** Untere Koerperseite */
    private Rect getBottomEdge() {
        return getBox().bottomEdge();
    }

    /**
     * getStepX and getStepY supply the strips beside the box that the left and right sweeps and
     * clips start from. getLeadX and getLeadY do the same for up and down.
     */
    private Rect getStepX() {
        return getBox().outsideLeft();
    }

    private Rect getStepY() {
        return getBox().outsideRight();
    }

    private Rect getLeadX() {
        return getBox().outsideTop();
    }

    private Rect getLeadY() {
        return getBox().outsideBottom();
    }

    /** Durchsucht horizontalen Verlauf */
    public int sweepLeft(int dx, TileLayer layer, int flags) {
        return findHorizontalHit(getStepX(), dx, layer, flags, false);
    }

    /** Durchsucht horizontalen Verlauf inverse */
    public int sweepRight(int dx, TileLayer layer, int flags) {
        // rightTop true makes a hit clip against the tile's left edge. sweepLeft passes false and
        // clips against the tile's right edge.
        return findHorizontalHit(getStepY(), dx, layer, flags, true);
    }

    /** Durchsucht vertikaler Verlauf */
    public int sweepUp(int dy, TileLayer layer, int flags) {
        return findVerticalHit(getLeadX(), dy, layer, flags, false);
    }

    /** Durchsucht vertikaler Verlauf inverse */
    public int sweepDown(int dy, TileLayer layer, int flags) {
        // bottom true clips against the tile's top edge, so a downward sweep stops at the top of
        // the first blocking tile.
        return findVerticalHit(getLeadY(), dy, layer, flags, true);
    }

    public int hitLeft(TileLayer layer, int flags) {
        // Returns the flag bits of the first matching tile under the left edge, or 0. No movement
        // is involved.
        return firstTileBits(getLeftEdge(), layer, flags);
    }

    public int hitRight(TileLayer layer, int flags) {
        return firstTileBits(getRightEdge(), layer, flags);
    }
    
	public int blockedBelow(TileLayer layer, int flags) {
        // Tests the outsideBottom strip of the box rather than the box itself.
        return firstTileBitsBelow(getBox(), layer, flags);
    }

	public int blockedInside(TileLayer layer, int flags) {
        // Tests every tile the whole shifted box covers.
        return firstTileBits(getBox(), layer, flags);
    }

    public int clipLeft(CollisionBody other, int shift) {
        // When moving left, this body's left strip is clipped against the other body's right edge.
        // The other three clips pair opposite sides the same way.
        return clipOffsetX(getStepX(), shift, other.getRightEdge());
    }

    public int clipRight(CollisionBody other, int shift) {
        return clipOffsetX(getStepY(), shift, other.getLeftEdge());
    }

    public int clipUp(CollisionBody other, int shift) {
        return clipOffsetY(getLeadX(), shift, other.getBottomEdge());
    }

    public int clipDown(CollisionBody other, int shift) {
        return clipOffsetY(getLeadY(), shift, other.getTopEdge());
    }

    /** Pruefleiste fuer Zusammenstoss */
    public boolean restsOn(CollisionBody other) {
        // Only the strip below this box counts, so a body touching the other from the side or from
        // below is not reported as resting.
        return getLeadY().intersects(other.getTopEdge());
    }

    /** Prueft, ob sich die verschobenen Grenzen beider Koerper ueberschneiden */
    public boolean overlaps(CollisionBody other) {
        return getBox().intersects(other.getBox());
    }

    /** Scannt Horizontalkachel mit Bitmaske */
    public static int findHorizontalHit(Rect edge, int shift, TileLayer layer, int flags, boolean rightTop) {
        // A shift of 0, or no blocking tile in range, returns the shift unchanged.
        int result = shift;
        if (shift > 0) {
            // For a positive shift the scan reaches from the strip's left side to shift pixels
            // past its right side. Columns are walked left to right, so the nearest blocking
            // column wins.
            Rect scan = new Rect(edge.x, edge.y, edge.width + shift, edge.height);
            int startX = layer.xToTile(scan.x);
            int startY = layer.yToTile(scan.y);
            // End tiles come from x + width and y + height, and both loops run inclusive to them.
            int endX = layer.xToTile(scan.x + scan.width);
            int endY = layer.yToTile(scan.y + scan.height);
            int x = startX;
            loop0: while (x <= endX) {
                int y = startY;
                while (y <= endY) {
                    if (layer.tileBits(x, y, flags) != 0) {
                        // The labelled break ends both loops at the first tile whose bits match,
                        // so later tiles are never examined.
                        result = clipOffsetX(edge, shift, rightTop ? layer.tileLeftEdge(x, y) : layer.tileRightEdge(x, y));
                        break loop0;
                    }
                    ++y;
                }
                ++x;
            }
        } else if (shift < 0) {
            // For a negative shift the scan starts shift pixels left of the strip and is widened
            // by the same amount. Columns run down from endX, so the column nearest the strip is
            // tested first.
            Rect scan = new Rect(edge.x + shift, edge.y, edge.width - shift, edge.height);
            int startX = layer.xToTile(scan.x);
            int startY = layer.yToTile(scan.y);
            int endX = layer.xToTile(scan.x + scan.width);
            int endY = layer.yToTile(scan.y + scan.height);
            int x = endX;
            loop2: while (x >= startX) {
                int y = startY;
                while (y <= endY) {
                    if (layer.tileBits(x, y, flags) != 0) {
                        result = clipOffsetX(edge, shift, rightTop ? layer.tileLeftEdge(x, y) : layer.tileRightEdge(x, y));
                        break loop2;
                    }
                    ++y;
                }
                --x;
            }
        }
        return result;
    }

    /** Scannt Vertikalkachel mit Bitmaske */
    public static int findVerticalHit(Rect edge, int shift, TileLayer layer, int flags, boolean bottom) {
		// Same scheme as findHorizontalHit with rows as the outer loop. Rows ascend for a positive
		// shift and descend from endY for a negative one, so the nearest row is checked first.
		int result = shift;
        if (shift > 0) {
            Rect scan = new Rect(edge.x, edge.y, edge.width, edge.height + shift);
            int startX = layer.xToTile(scan.x);
            int startY = layer.yToTile(scan.y);
            int endX = layer.xToTile(scan.x + scan.width);
            int endY = layer.yToTile(scan.y + scan.height);
            int y = startY;
            loop0: while (y <= endY) {
                int x = startX;
                while (x <= endX) {
                    if (layer.tileBits(x, y, flags) != 0) {
                        result = clipOffsetY(edge, shift, bottom ? layer.tileTopEdge(x, y) : layer.tileBottomEdge(x, y));
                        break loop0;
                    }
                    ++x;
                }
                ++y;
            }
        } else if (shift < 0) {
            Rect scan = new Rect(edge.x, edge.y + shift, edge.width, edge.height - shift);
            int startX = layer.xToTile(scan.x);
            int startY = layer.yToTile(scan.y);
            int endX = layer.xToTile(scan.x + scan.width);
            int endY = layer.yToTile(scan.y + scan.height);
            int y = endY;
            loop2: while (y >= startY) {
                int x = startX;
                while (x <= endX) {
                    if (layer.tileBits(x, y, flags) != 0) {
                        result = clipOffsetY(edge, shift, bottom ? layer.tileTopEdge(x, y) : layer.tileBottomEdge(x, y));
                        break loop2;
                    }
                    ++x;
                }
                --y;
            }
        }
        return result;
    }

    /** Findet erste horizontale Kachel fuer Bitmaske */
    public static int firstTileBits(Rect edge, TileLayer layer, int flags) {
        // Columns form the outer loop, so the bits returned belong to the leftmost matching
        // column, and to the topmost match within that column.
        int startX = layer.xToTile(edge.x);
        int startY = layer.yToTile(edge.y);
        int endX = layer.xToTile(edge.x + edge.width);
        int endY = layer.yToTile(edge.y + edge.height);
        int x = startX;
        while (x <= endX) {
            int y = startY;
            while (y <= endY) {
                int bits = layer.tileBits(x, y, flags);
                if (bits != 0) {
                    return bits;
                }
                ++y;
            }
            ++x;
        }
        // 0 means no tile under the rect matched flags.
        return 0;
    }

    /** Findet erste vertikale Kachel fuer Bitmaske */
    public static int firstTileBitsBelow(Rect edge, TileLayer layer, int flags) {
        return firstTileBits(edge.outsideBottom(), layer, flags);
    }

    /** Korrigiert Verschiebung mit gefundener Probe */
    public static int clipOffsetX(Rect probe, int shift, Rect found) {
        Rect intersect = null;
        int resultX = shift;
        // Example for a positive shift: probe x 10, width 2 and shift 8 give a scan from 10 to 20.
        // If the intersection with found starts at 15, the result is 15 - 12 = 3, the gap from the
        // probe's right side.
        if (shift > 0) {
            Rect scan = new Rect(probe.x, probe.y, probe.width + shift, probe.height);
            intersect = scan.intersection(found);
            if (!intersect.hasNegativeSize()) {
                resultX = intersect.x - (scan.x + probe.width);
            }
        } else if (shift < 0 && !(intersect = new Rect(probe.x + shift, probe.y, probe.width - shift, probe.height).intersection(found)).hasNegativeSize()) {
            resultX = intersect.x + intersect.width - probe.x;
        }
        // With no overlap, or with shift 0, the requested shift comes back unchanged.
        return resultX;
    }

    /** Korrigiert vertikale Verschiebung mit gefundener Probe */
    public static int clipOffsetY(Rect probe, int shift, Rect found) {
        Rect intersect = null;
        int resultY = shift;
        // Vertical twin of clipOffsetX: y 30, height 4 and shift 6, with an intersection starting
        // at y 36, give 36 - 34 = 2.
        if (shift > 0) {
            Rect scan = new Rect(probe.x, probe.y, probe.width, probe.height + shift);
            intersect = scan.intersection(found);
            if (!intersect.hasNegativeSize()) {
                resultY = intersect.y - (scan.y + probe.height);
            }
        } else if (shift < 0 && !(intersect = new Rect(probe.x, probe.y + shift, probe.width, probe.height - shift).intersection(found)).hasNegativeSize()) {
            resultY = intersect.y + intersect.height - probe.y;
        }
        return resultY;
    }
}
