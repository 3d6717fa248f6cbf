/*
 * Paints a Box in its colour at its position minus the inherited offset, as one of five primitives
 * chosen by the type byte: a single pixel, a filled rectangle, an outline, a cross-hair or an
 * ellipse.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ShapeDrawer extends Shape
{

    private byte shapeType;

    public ShapeDrawer()
    {
        this((byte)0);
    }

    public ShapeDrawer(byte type)
    {
        setShapeType(type);
    }

    public void setShapeType(byte type)
    {
        this.shapeType = type;
    }

    public void draw(Graphics g, Box b)
    {

        // the box position is shifted by this shape's offset
        int x = b.getX() - offsetX;
        int y = b.getY() - offsetY;

        g.setColor(b.color);

        switch (shapeType)
        {

            case 0:
                // A zero-length line plots exactly one pixel.
                g.drawLine(x, y, x, y);
            break;

            case 1:
                g.fillRect(x, y, b.width, b.height);
            break;

            case 2:
                // In lcdui this outline spans width + 1 by height + 1 pixels, one more than the
                // fill in case 1.
                g.drawRect(x, y, b.width, b.height);
            break;


            case 3:
                // draw a cross-hair
                int midX = x + (b.width >> 1);
                int midY = y + (b.height >> 1);
 
                g.drawLine(x, midY, x + b.width, midY);
                g.drawLine(midX, y, midX, y + b.height);
                
                break;

            case 4:
                // A full 360-degree arc outlines the ellipse inscribed in the box bounds; any
                // other type value draws nothing.
                g.drawArc(x, y, b.width, b.height, 0, 360); 
                          
        }




    }




}
