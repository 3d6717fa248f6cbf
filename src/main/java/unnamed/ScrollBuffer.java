package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ScrollBuffer is a rectangular offscreen buffer of tiles that is drawn and
 * scrolled in world coordinates. When the view moves, only the newly exposed
 * rows and columns are redrawn; the buffer wraps around in both directions.
 */
public class ScrollBuffer
{

    private Image image;
    private Graphics imageGraphics;

    private int fillColor;
    private int viewX;
    private int viewY;
    private int offsetX;
    private int offsetY;
    private int tileWidth;
    private int tileHeight;
    private int wrapY;
    private int wrapX;
    private int rowCount;
    private int columnCount;
    private int bufferWidth;
    private int bufferHeight;
    private boolean dirty;
    private static boolean debug;

    /**
     * Creates a ScrollBuffer for a view of {@code viewWidth} by {@code viewHeight}
     * pixels.
     * <p>
     * The buffer holds enough whole tiles to cover the view plus one extra
     * tile in each direction.
     *
     * @param viewWidth  width, in pixels, of a view into the buffer
     * @param viewHeight height, in pixels, of a view into the buffer
     * @param tileWidth  of a single, <em>sized</em> tile
     * @param tileHeight of a single, <em>sized</em> tile
     */
    public ScrollBuffer(int viewWidth, int viewHeight, int tileWidth, int tileHeight)
    {
        this.allocate(viewWidth, viewHeight,tileWidth, tileHeight);
        invalidate();
    }


    /**
     * Computes the buffer dimensions from the view and tile sizes and creates
     * the offscreen image.
     *
     * @param viewWidth  width, in pixels, of the view
     * @param viewHeight height, in pixels, of the view
     * @param tileWidth  width of a tile
     * @param tileHeight height of a tile
     */
    private void allocate(int viewWidth, int viewHeight, int tileWidth, int tileHeight)
    {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        
        // Example: view 100 and tile 16 give (99/16)+2 = 8 rows, 128 pixels. The extra row covers
        // a view that straddles tile boundaries.
        rowCount = ((viewHeight - 1) / this.tileHeight) + 2;
        columnCount = ((viewWidth - 1) / this.tileWidth) + 2;

        bufferWidth = (columnCount) * this.tileWidth;
        bufferHeight = (rowCount) * this.tileHeight;

        image = Image.createImage(bufferWidth, bufferHeight);
        imageGraphics = image.getGraphics();
    }

    /**
     * Computes the new scroll position by offsetting a wrapped axis.
     * Invalidates the buffer if the offset extends beyond a full buffer.
     *
     * @param oldAxis      current scroll position
     * @param tileOffset     tile-aligned offset to apply
     * @param bufferSize   size of full buffer axis (bufferWidth or bufferHeight)
     * @return updated scroll axis
     */
    private int wrapIndex(int oldAxis, int tileOffset, int bufferSize)
    {
        int newAxis = oldAxis + tileOffset;

        // A wrap is only applied when the old position was exactly at an edge. Otherwise the whole
        // buffer is marked dirty; the caller checks dirty and redraws everything.
        if (newAxis > bufferSize)
        {
            if (newAxis - tileOffset == bufferSize)
            {
                newAxis -= bufferSize;
            }
            else
            {
                invalidate();
            }
        }
        else if (newAxis < 0)
        {
            if (newAxis - tileOffset == 0)
            {
                newAxis += bufferSize;
            }
            else
            {
                invalidate();
            }
        }

        return newAxis;
    }

    /**
     * Sets the current scroll position of the buffer.
     * Redraws all tiles if the buffer is invalid or the view moved
     * too far, otherwise redraws only the newly exposed tiles.
     *
     * @param scrollX the new horizontal scroll position
     * @param scrollY the new vertical scroll position
     */
    private void setView(GridBase source, int scrollX, int scrollY)
    {
        int oldColumn;
        int oldRow;

        if (dirty)
        {
            // we have to do everything.
            viewX = scrollX;
            viewY = scrollY;

            // floorMod keeps the offset within 0 to tile size minus 1 for negative scroll
            // positions too.
            offsetX = MathUtil.floorMod(viewX, tileWidth);
            offsetY = MathUtil.floorMod(viewY, tileHeight);

            redrawAll(source);
        }
        else
        {
            // Movement within the same tile only changes offsets. Buffer pixels are redrawn only
            // when the tile column or row changes.
            if (viewX != scrollX || viewY != scrollY)
            {
                oldColumn = MathUtil.floorDiv(viewX, tileWidth);
                oldRow = MathUtil.floorDiv(viewY, tileHeight);

                // update the view
                viewX = scrollX;
                viewY = scrollY;

                offsetX = MathUtil.floorMod(viewX, tileWidth);
                offsetY = MathUtil.floorMod(viewY, tileHeight);

                int currColumn = MathUtil.floorDiv(viewX, tileWidth);
                int currRow = MathUtil.floorDiv(viewY, tileHeight);
                int columnDelta = (currColumn - oldColumn);
                int rowDelta = (currRow - oldRow);

                if (columnDelta != 0 || rowDelta != 0)
                {
                    int lenX = Math.abs(columnDelta);
                    int lenY = Math.abs(rowDelta);

                    // Example: 8 rows means a jump of 8 or more rows is redrawn fully.
                    if (lenX >= columnCount || lenY >= rowCount)
                    {
                        // moved by a whole buffer or more: nothing can be reused
                        redrawAll(source);
                    }
                    else
                    {
                        int deltaX = (columnDelta) * tileWidth;
                        int deltaY = (rowDelta) * tileHeight;

                        wrapX = wrapIndex(wrapX, deltaX, bufferWidth);
                        wrapY = wrapIndex(wrapY, deltaY, bufferHeight);

                        // Check if the wrap invalidated.
                        if (dirty)
                        {
                            redrawAll(source);
                        }
                        else
                        {
                            IntPoint destination;

                            // Paint the columns that have just been exposed
                            if (deltaX > 0)
                            {
                                destination = toLocal(new IntPoint(bufferWidth - deltaX, 0));

                                // Exposed columns are drawn in two vertical pieces because the
                                // buffer's rows wrap at wrapY.
                                drawRegion(source, destination.x, destination.y, deltaX, (bufferHeight - wrapY), (wrapX - deltaX), wrapY);

                                drawRegion(source, destination.x, destination.y + (bufferHeight - wrapY), deltaX, bufferHeight - (bufferHeight - wrapY), (wrapX - deltaX), 0);

                            }
                            else if (deltaX < 0)
                            { // scroll left
                                destination = toLocal(new IntPoint(0, 0));

                                drawRegion(source, destination.x, destination.y, -deltaX, (bufferHeight - wrapY), wrapX, wrapY);

                                drawRegion(source, destination.x, destination.y + (bufferHeight - wrapY), -deltaX, bufferHeight - (bufferHeight - wrapY), wrapX, 0);
                            }

                            // Paint the rows that have just been exposed
                            if (deltaY > 0)
                            {   // scroll down
                                destination = toLocal(new IntPoint(0, bufferHeight - deltaY));

                                // Exposed rows are drawn in two horizontal pieces because the
                                // columns wrap at wrapX.
                                drawRegion(source, destination.x, destination.y, bufferWidth - wrapX, deltaY, wrapX, wrapY - deltaY);

                                drawRegion(source, destination.x + bufferWidth - wrapX, destination.y, bufferWidth - (bufferWidth - wrapX), deltaY, 0, wrapY - deltaY);
                            }
                            else if (deltaY < 0)
                            { // scroll up
                                destination = toLocal(new IntPoint(0, 0));

                                drawRegion(source, destination.x, destination.y, bufferWidth - wrapX, -deltaY, wrapX, wrapY);

                                drawRegion(source, destination.x + bufferWidth - wrapX, destination.y, bufferWidth - (bufferWidth - wrapX), -deltaY, 0, wrapY);
                            }
                        }
                    }
                }
                // else ... just keep using the cached buffer image
            }
            // else view is unchanged, and so the buffer image includes it
        }
    }




    /**
     * Updates the buffer for the source's camera and draws it to the screen.
     */
    public void render(Graphics g, GridBase source)
    {
        Camera camera = source.getCamera();
        
        // The buffer must be brought up to date before its image is copied to the screen.
        setView(source, camera.getX(), camera.getY());

        if (!isDebug())
        {
            drawTiles(g, camera);
            
        }
        else
        {

            drawDebug(g, camera);


        }
    }

    /**
     * Draws the full buffer unwrapped, then resets the wrap anchors and clears dirty.
     */
    private void redrawAll(GridBase source)
    {
        IntPoint destination = toLocal(new IntPoint(0, 0));
        drawRegion(source, destination.x, destination.y, bufferWidth, bufferHeight, 0, 0);
        wrapX = 0;
        wrapY = 0;
        dirty = false;
    }

    /**
     * Draws a rectangular slice of the source tile layer onto the intermediate image graphics.
     *
     * @param sourceX       view-space-relative X in pixels
     * @param sourceY       view-space-relative Y in pixels
     * @param width       width of the image slice in pixels
     * @param height      height of the image slice in pixels
     * @param destinationX destination image offset X
     * @param destinationY destination image offset Y
     */
    private void drawRegion(GridBase source, int sourceX, int sourceY, int width, int height, int destinationX, int destinationY)
    {

        // Empty or negative regions are skipped, which happens when a wrap anchor sits at 0.
        if (width > 0 && height > 0)
        {

            // Prepare to paint on the buffer.
            GraphicsUtil.pushClip(imageGraphics);

            // The clip keeps the source from painting outside this slice of the buffer. The fill
            // clears stale tiles first.
            imageGraphics.setClip(destinationX, destinationY, width, height);

            imageGraphics.setColor(fillColor);
            imageGraphics.fillRect(destinationX, destinationY, width, height);

            // Request that the source paint itself based on the
            // supplied rendering transformations.
            source.paintClipped(imageGraphics, sourceX, sourceY, width, height, destinationX, destinationY);

            GraphicsUtil.popClip(imageGraphics);
        }
    }

    /**
     * Draws tiles for the current scroll offset using multiple 2D slices.
     * Handles wrapped scrolling regions.
     */
    private void drawTiles(Graphics g, Camera camera)
    {

        // The wrap anchor marks where the buffer's logical origin lies. The image is blitted as up
        // to four quadrants so it appears unwrapped on screen.
        int anchorX = wrapX;
        int anchorY = wrapY;

        int tailX = bufferWidth - anchorX;
        int tailY = bufferHeight - anchorY;

        // Lower part of the buffer image
        if (tailY > 0)
        {

            // Bottom right bounds (non-zero length)
            if (tailX > 0)
            {
                drawPart(g, anchorX, anchorY, tailX, tailY, 0, 0, camera);
            }

            // Bottom left bounds (non-zero length)
            if (anchorX > 0)
            {
                drawPart(g, 0, anchorY, anchorX, tailY, tailX, 0, camera);
            }
        }

        // Upper part of the buffer image
        if (anchorY > 0) // Top has non-zero wrapped height
        {

            // Top right bounds (non-zero length)
            if (tailX > 0)
            {
                drawPart(g, anchorX, 0, tailX, anchorY, 0, tailY, camera);
            }

            // Top left bounds (non-zero width)
            if (anchorX > 0)
            {
                drawPart(g, 0, 0, anchorX, anchorY, tailX, tailY, camera);
            }

        }
    }

    /**
     * Draws a rectangular region of the buffer image to the screen.
     *
     * @param srcX      horizontal offset of the region in the image
     * @param srcY      vertical offset of the region in the image
     * @param width     region width in pixels
     * @param height    region height in pixels
     * @param destinationX destination X position on screen
     * @param destinationY destination Y position on screen
     */
    private void drawPart(Graphics g, int srcX, int srcY, int width, int height, int destinationX, int destinationY, Camera camera)
    {
        IntPoint mapped = toScreen(new IntPoint(destinationX, destinationY), camera);
        GraphicsUtil.drawImageRegion(g, image, srcX, srcY, width, height, 0, mapped.x, mapped.y, Graphics.LEFT | Graphics.TOP);

    }

    /**
     * Marks the whole buffer for redrawing on the next render.
     */
    public void invalidate()
    {
        dirty = true;
    }

    /**
     * Adds the view position to the supplied coordinate.
     * @param source coordinate to shift
     * @return shifted coordinate
     */
    private IntPoint addViewOrigin(IntPoint source)
    {
        int localX = source.x + viewX;
        int localY = source.y + viewY;

        return new IntPoint(localX, localY);
    }

    /**
     * Subtracts the view's offset within its tile from the supplied coordinate.
     *
     * @param source region-relative coordinate
     * @return adjusted buffer-local coordinate
     */
    private IntPoint removeOffset(IntPoint source)
    {
        int localX = source.x - offsetX;
        int localY = source.y - offsetY;
        return new IntPoint(localX, localY);
    }

    private IntPoint toLocal(IntPoint source)
    {
        return addViewOrigin(removeOffset(source));
    }


    /**
     * Converts buffer-absolute coordinates into the active view-port's coordinate
     * space.
     *
     * @param source buffer-absolute coordinate
     * @return see method description
     */
    private IntPoint toScreen(IntPoint source, Camera camera)
    {
        IntPoint local = toLocal(source);
        int localX = camera.toLocalX(local.x);
        int localY = camera.toLocalY(local.y);
        return new IntPoint(localX, localY);
    }



    public static boolean isDebug()
    {
        return debug;
    }





    /**
     * Draws the raw image without unwrapping and marks the wrap lines in red.
     */
    private void drawDebug(Graphics g, Camera camera)
    {

        // paint the whole image unwrapped
        drawPart(g,0,0,bufferWidth,bufferHeight,0,0,camera);

        g.setColor(0xff0000);

        IntPoint dnw = toScreen(new IntPoint(0, wrapY), camera);
        IntPoint dne = toScreen(new IntPoint(bufferWidth, wrapY), camera);
        IntPoint dsw = toScreen(new IntPoint(wrapX, 0), camera);
        IntPoint dse = toScreen(new IntPoint(wrapX, bufferHeight), camera);

        g.drawLine(dnw.x, dnw.y, dne.x, dne.y);
        g.drawLine(dsw.x, dsw.y, dse.x, dse.y);

   }



}
