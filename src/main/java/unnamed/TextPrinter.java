package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Handles token-by-token text reveal animation.  Each visible token
 * (character, icon, box, label) is revealed one at a time as the
 * cursor advances.  Escape tokens change the color or the color
 * mode of the text after them.
 *
 * Color modes:
 * <ul>
 *   <li>0 - Plain text</li>
 *   <li>1 - Outline</li>
 *   <li>2 - Shadow</li>
 * </ul>
 */
public class TextPrinter {

    /**
     * Current text color.
     */
    private int color;

    /**
     * Highlight / secondary color for outline and shadow effects.
     */
    private int highlightColor;

    /**
     * Color used for the character currently under the reveal cursor.
     */
    private int cursorColor;

    /**
     * Active color mode (0=plain, 1=outline, 2=shadow).
     */
    private int colorMode = 0;

    /**
     * Current reveal position.  Advanced by one on each draw until
     * the animation finishes; controls how many tokens are drawn.
     */
    private int revealPos;

    /**
     * Total number of visible tokens in the text.
     */
    private int textLength;

    /**
     * Whether the reveal animation has completed.
     */
    private boolean finished;

    /**
     * Vertical offsets applied to the tokens just behind the
     * reveal cursor.
     */
    private byte[] pendingOffsets;

    /**
     * Number of entries in {@link #pendingOffsets}.
     */
    private byte pendingCount;

    /**
     * The text layout being animated.
     */
    private TextLayout text;

    public TextPrinter() {

        // The two default pending offsets raise the two tokens just behind the cursor by 1 and 2
        // pixels.
        this.setPending(new byte[]{-1, -2});

    }

    public void setColor(int c) {

        this.color = c;

    }

    public void setHighlightColor(int c) {

        this.highlightColor = c;

    }

    public void setCursorColor(int c) {

        this.cursorColor = c;

    }

    public void setColorMode(int mode) {

        this.colorMode = mode;

    }

    public void setPending(byte[] offsets) {

        this.pendingOffsets = offsets;

        if (offsets != null) {
            this.pendingCount = (byte) offsets.length;
        } else {
            this.pendingCount = 0;
        }

    }

    public void setText(TextLayout text) {

        this.text = text;
        // Starts at -1 because draw increments before drawing, so the first frame shows token 0.
        this.revealPos = -1;
        this.textLength = this.text.getTotalTokens();

        this.finished = false;

    }

    public TextLayout getText() {

        return this.text;

    }

    public void finish() {

        // Moves past the last token and all pending slots, so every token draws with no offset.
        this.revealPos = this.textLength + this.pendingCount + 1;
        this.finished = true;

    }

    public boolean isFinished() {

        return this.finished;

    }

    public void draw(Graphics g, int x, int y, int alignment) {

        if (!this.finished) {
            ++this.revealPos;
            // Finishes once the cursor has also passed the pending tail, so the trailing tokens
            // settle back to the baseline.
            if (this.revealPos > (this.textLength - 1 + this.pendingCount)) {
                this.finish();
            }
        }

        this.drawLines(g, this.text, x, y, alignment);

    }

    /**
     * Returns early at the first token beyond revealPos, which also skips the following lines.
     */
    private void drawLines(Graphics g, TextLayout text,
            int x, int y, int alignment) {

        // copy fields that are modified by escape sequences
        int currentColor = this.color;
        int highlightColor = this.highlightColor;
        int colorMode = this.colorMode;

        g.setColor(currentColor);

        TextStyle fmt = text.getContext();
        TokenRegistry registry = fmt.getParser();

        Font font = fmt.getFont();
        int charGap = fmt.getSpacing();
        int lineGap = fmt.getLineGap();
        int numLines = text.getLineCount();

        int baseY = Util.alignedTopY(y, text.getTotalHeight(), alignment, font);

        // number of tokens that count towards the reveal position
        int glyphCount = -1;

        // range of tokens that get a vertical offset
        int pendingBegin = this.revealPos - this.pendingCount;
        int pendingEnd = this.revealPos - 1;

        for (int line = 0; line < numLines; ++line) {

            String currentLine = text.getLine(line);
            int lineWidth = text.getLineWidth(line);
            int lineH = text.getLineHeight(line);
            int lineX = Util.alignedX(x, lineWidth, alignment);

            // tokens are drawn with their bottom on this line
            int lineBottom = baseY + lineH;
            int drawX = lineX;

            for (int pos = 0; pos < currentLine.length(); ++pos) {

                char ch = currentLine.charAt(pos);

                Token tok = null;

                if (registry != null && ch == '\\') {
                    tok = registry.findMatch(currentLine, pos + 1);
                }

                int advance = 0;
                int skipLen = 0;
                boolean printableGlyph = true;

                // color and color mode tokens do not count
                if (tok != null) {
                    byte tokType = tok.getType();
                    if (tokType == 1
                            || tokType == 2) {
                        printableGlyph = false;
                    }
                }

                if (printableGlyph) {
                    ++glyphCount;
                }

                // Colour tokens after the cursor are still applied, because they do not raise
                // glyphCount.
                if (glyphCount > this.revealPos) {
                    return;
                }

                int drawY = lineBottom;

                // apply vertical offset for pending tokens
                if (glyphCount >= pendingBegin && glyphCount <= pendingEnd) {
                    // A token i places behind the cursor takes pendingOffsets[pendingCount - i].
                    // With two offsets, the token at revealPos - 2 gets entry 0 and the one at
                    // revealPos - 1 gets entry 1.
                    for (int i = this.pendingCount; i >= 1; --i) {
                        if (glyphCount == this.revealPos - i) {
                            drawY = lineBottom + this.pendingOffsets[this.pendingCount - i];
                            break;
                        }
                    }
                }

                if (tok != null) {
                    switch (tok.getType()) {
                        case 1: {
                            EscapeToken cmd = (EscapeToken) tok;
                            int newColor = cmd.getColor();

                            switch (cmd.getKind()) {
                                case 0:
                                    currentColor = newColor;
                                    g.setColor(currentColor);
                                    break;

                                case 1:
                                    highlightColor = newColor;
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }

                        case 2:
                            colorMode = ((ColorModeToken) tok).getMode();
                            break;

                        case 3: {
                            // inline icon
                            IconToken iconRef = (IconToken) tok;
                            advance = iconRef.getWidth();
                            int sheetIndex = iconRef.getSheetIndex();
                            int frameIndex = iconRef.getFrameIndex();
                            registry.iconSheets[sheetIndex].drawFrame(g,
                                    frameIndex, 0,
                                    drawX + (advance >> 1),
                                    drawY,
                                    Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }

                        case 4: {
                            // animated box / icon from strip
                            BoxTag boxRef = (BoxTag) tok;
                            Rect bbox = boxRef.getBounds();
                            advance = bbox.width;
                            int iconX = drawX - bbox.x;
                            int iconY = (drawY - bbox.height) - bbox.y;
                            int iconIdx = boxRef.getIndex();
                            TileView ci = registry.frames[iconIdx];
                            ci.paintCurrent(g, iconX, iconY);
                            ci.advanceRow();
                            break;
                        }

                        case 5: {
                            // label drawn at the start of the line
                            GridCell cell = (GridCell) tok;
                            // Labels are always drawn at the start of the line, and the token's
                            // width is the width to skip.
                            advance = cell.getWidth();
                            int labelIndex = cell.getLabelIndex();
                            g.drawString(registry.labels[labelIndex],
                                    lineX, lineBottom,
                                    Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        }

                        default:
                            break;
                    }

                    skipLen = tok.getLength();

                } else {
                    // single character token
                    advance = font.charWidth(ch);
                    int anchor = Graphics.BOTTOM | Graphics.LEFT;

                    // The token under the cursor is drawn plain in cursorColor, ignoring the
                    // colour mode.
                    if (glyphCount == this.revealPos) {
                        // currently being revealed
                        int oldColor = g.getColor();
                        g.setColor(this.cursorColor);
                        g.drawChar(ch, drawX, drawY, anchor);
                        g.setColor(oldColor);

                    } else {
                        // apply color mode
                        switch (colorMode) {
                            case 0:
                                g.drawChar(ch, drawX, drawY, anchor);
                                break;

                            case 1:
                                GraphicsUtil.drawCharOutline(g, ch,
                                        drawX, drawY,
                                        currentColor,
                                        highlightColor,
                                        anchor);
                                break;

                            case 2:
                                GraphicsUtil.drawCharShadow(g, ch,
                                        drawX, drawY,
                                        currentColor,
                                        highlightColor,
                                        anchor);
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Skips the rest of the escape sequence. The loop increment then moves past its
                // last character.
                pos += skipLen;
                drawX += advance + charGap;
            }

            baseY = lineBottom + lineGap;
        }
    }

}
