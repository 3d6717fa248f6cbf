package unnamed;

import javax.microedition.lcdui.Graphics;

//abstract class joint tiled coordinate system
abstract public class GridBase
{
    //tile number
    protected int columnCount;
    protected int rowCount;

    //single tile size(pixel)
    protected int tileWidth;
    protected int tileHeight;

    //whole map size(pixel)
    protected int pixelWidth;
    protected int pixelHeight;

    //limit of out of target
    protected int minX;
    protected int maxX;
    protected int minY;
    protected int maxY;

    //the camera the map follows
    protected Camera target;
    
    //draw tiles
    //it's just call vitrtual func
    protected void paintClipped(Graphics g,int x,int y,
                             int width,int height,
                             int x2,int y2)
    {
        // The far edge uses width - 1 so a view ending exactly on a tile boundary does not pull in
        // the next tile.
        int tX1 = xToTile(x);
        int tY1 = yToTile(y);
        int tX2 = xToTile(x + width - 1);
        int tY2 = yToTile(y + height - 1);

        //draw out of table is forbidden
        if(tX1 < 0) tX1 = 0;
        if(tY1 < 0) tY1 = 0;
        if(tX2 > columnCount - 1) tX2 = columnCount -1;
        if(tY2 > rowCount -1) tY2 = rowCount - 1;

        // Shifts world pixels to screen pixels: with view x 100, anchor 0 and a tile starting at
        // pixel 96, the tile is drawn at -4.
        int yy = -y + y2;
        int xx = -x + x2;

        for(int ty = tY1;ty <= tY2 ; ++ty)
        {
            int drawY = tileToY(ty) + yy;
            for(int tx = tX1; tx <= tX2 ; ++tx)
            {
                int drawX = tileToX(tx) + xx;
                drawTile(g,tx,ty,drawX,drawY);
            }
        }
    }
    
    abstract protected void drawTile(Graphics g,int tx,int ty,int x2,int y2);
    
    public void paint(Graphics g)
    {
        // The camera position comes from getX() and getY(), and its anchor becomes the screen
        // origin of the view.
        paintClipped(g,target.getX(),target.getY(),target.getWidth(),target.getHeight(),target.getAnchorX(),target.getAnchorY());
    }
    
    /*
     * setter/getter
     */
    
    public void setSize(int countX,int countY){columnCount = countX;rowCount = countY;}
    protected void setTileSize(int w,int h){tileWidth = w;tileHeight = h;}
    public int getTileWidth(){return tileWidth;}
    public int getTileHeight(){return tileHeight;}
    public void setPixelSize(int w,int h){pixelWidth = w;pixelHeight = h;}
    public int getMapHeight(){return pixelHeight;}
    
    public void setBounds(int minx,int miny,int maxx,int maxy)
    {
        minX = minx;
        maxX = maxx;
        minY = miny;
        maxY = maxy;
    }
    
    /*
     * set the bounds to (0, 0, tileWidth, tileHeight)
     */
    public void setBoundsToTileSize()
    {
        setBounds(0,0,tileWidth,tileHeight);
    }
    
    public int getMinX(){return minX;}
    public int getMaxX(){return maxX;}
    public int getMinY(){return minY;}
    
    /*
     * set the target that the table is focuses
     */
    public void setCamera(Camera target)
    {
        this.target = target;
    }
    
    public Camera getCamera(){return target;}
    /*
     * return true if the target's width fits the map bounds.
     */
    public boolean isScrollable()
    {
        // Only the width is checked, and clampY does not call this.
        if(target.getWidth() > (maxX - minX))
        {
            return false;
        }
        
        return true;
    }
    
    
    /*
     * Clamp the target not to come out of the bounds
     */
    public void update()
    {
        clampX();
        clampY();
    }
    
    public void clampX()
    {
        // When the view is wider than maxX - minX, x is left unchanged.
        if(!isScrollable())
            return;
        
        int targetX = target.getX();
        int targetWidth = target.getWidth();

        
        // The left bound wins; the right bound applies only when x is already at or past minX.
        // With minX 0, maxX 320, width 240 and x 100, x becomes 80.
        if(targetX < minX)
            targetX = minX;
        else if (targetWidth <= maxX && (targetX + targetWidth) > maxX)
            targetX = maxX - targetWidth;
        
        target.setX(targetX);
    }
    
    public void clampY()
    {
        int targetY = target.getY();
        int targetHeight = target.getHeight();
        
        if(targetY < minY)
            targetY = minY;
        else if (targetHeight <= maxY && (targetY + targetHeight) > maxY)
            targetY = maxY - targetHeight;
        
        target.setY(targetY);
    }
    
    public void wrapX()
    {
        // Java's % keeps the sign of the dividend, so a negative result is shifted up: -5 with
        // pixelWidth 320 becomes 315. pixelWidth must be nonzero.
        int x = (target.getX() % pixelWidth);
        if(x < 0) {x += pixelWidth;}
        target.setX(x);
    }
    
    /*
     * change cordinator tile <--> pixel
     */
    
    public abstract int tileToX(int x);
    public abstract int tileToY(int y);
    public abstract int xToTile(int pixc);
    public abstract int yToTile(int pixr);
}
