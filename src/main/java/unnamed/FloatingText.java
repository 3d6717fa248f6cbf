package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FloatingText
{
    private static TileSheet sharedImage; // shared font / digit sprite sheet
    /**
     * Counts down once per update(). Starting at 10, the text lives ten updates and rises 20
     * pixels in total.
     */
    private byte life; // remaining frames to live
    private boolean dead; // dead flag
    private int x, y; // position
    private int[] charCodes; // character codes for rendering numbers
    private byte kind; // 1 = number, 2 = string
    private String text; // for kind 2
    
    public static void setImage(Image image)
    {
        sharedImage = TileSheet.createByCount(image, 1, 11);
    }
    
    public static void clear()
    {
        sharedImage = null;
    }
    
    public FloatingText(int value, int x, int y)
    {
        // Each digit is used directly as a frame index into the shared sheet, with code 10
        // appended last.
        int[] digits = Util.toDigits(value);
        charCodes = new int[digits.length + 1];
        
        for (int i = 0; i < digits.length; ++i)
            charCodes[i] = digits[i];
        
        charCodes[digits.length] = 10; // frame 10 is appended after the digits
        this.x = x;
        this.y = y;
        this.dead = false;
        this.life = 10;
        this.kind = 1;
    }
    
    public FloatingText(String text, int x, int y)
    {
        this.x = x;
        this.y = y;
        this.dead = false;
        this.life = 10;
        this.text = text;
        this.kind = 2;
    }
    
    public boolean isDone()
    {
        return dead;
    }
    
    public void update()
    {
        if (dead) return;
        
        y -= 2; // float upward
        --life;
        if (life <= 0)
        {
            dead = true;
        }
    }
    
    public void paint(Graphics g)
    {
        if (dead) return;
        // Positions are world coordinates, converted through the shared camera on every draw.
        Camera c = GameManager.getInstance().camera;
        int x2 = c.toLocalX(x);
        int y2 = c.toLocalY(y);
        
        switch (kind)
        {
        case 1: // digits followed by frame 10
            // 33 is Graphics.HCENTER | Graphics.BOTTOM. setImage must have run, since clear
            // leaves the sheet null.
            sharedImage.drawFrameRow(g, charCodes, x2, y2, 0, 33);
            break;
        case 2: // string
            // Concatenation turns a null text into "null" instead of throwing.
            GraphicsUtil.drawStringOutline(g, "" + text, x2, y2, 0xFFFF00, 0, 33);
            break;
        }
    }
}
