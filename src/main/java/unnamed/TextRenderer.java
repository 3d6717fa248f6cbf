package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * TextRenderer
 * draws animated text using a character-by-character Animator
 * each character is drawn with its own offset from the Animator
 */
public class TextRenderer
{
    private Animator animator;
    private String text;

    public TextRenderer(Animator animator)
    {
        this.animator = animator;
    }

    /**
     * setText
     * prepares the animation with the given text and font
     */
    public void setText(String text, Font font)
    {
        // The text is kept for draw(), so setText must be called before the first draw.
        this.text = text;
        int width = font.stringWidth(text);
        int height = font.getHeight();

        // set animation bounds for the entire text block
        animator.setBlockSize(width, height);

        int count = text.length();
        int[] charWidths = new int[count];
        for (int i = 0; i < count; ++i)
            charWidths[i] = font.charWidth(text.charAt(i));

        // configure per-character widths
        animator.configure(charWidths, height, 0);
    }

    /**
     * draw
     * renders the animated text at given position using the given anchor
     */
    public void paint(Graphics g, int x, int y, int anchor)
    {
        // The animator supplies the block size and per-character offsets. Its count must not
        // exceed the text length, or charAt throws.
        int width = animator.getBlockWidth();
        int height = animator.getBlockHeight();
        int count = animator.getCount();

        // top-left corner of text block based on anchor
        int adjX = Util.alignedX(x, width, anchor);
        int adjY = Util.alignedTopY(y, height, anchor, g.getFont());

        GraphicsUtil.pushClip(g);
        // The clip is widened by 2 pixels on every side: a 40 x 12 block at (10, 20) clips to 44 x
        // 16 at (8, 18).
        g.setClip(adjX - 2, adjY - 2, width + 4, height + 4);

        for (int i = 0; i < count; ++i)
        {
            int charX = adjX + animator.getCharX(i);
            int charY = adjY + animator.getCharY(i);
            GraphicsUtil.drawChar(g, text.charAt(i), charX, charY, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Restores the clip saved by pushClip, so the caller's clip is unchanged.
        GraphicsUtil.popClip(g);
    }
}
