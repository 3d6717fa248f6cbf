/*
 * Keeps tokens in registration order and finds the one whose text begins at a given position in a
 * string; two static factories build the token kinds.
 */
package unnamed;

import java.util.Vector;

public class TokenRegistry {
    private Vector tokens;

    public String[] labels;

    public TileSheet[] iconSheets;

    public TileView[] frames;

    public TokenRegistry() {
        this.tokens = new Vector();
    }

    public void registerAll(final Token[] tokens) {
        for (int i = 0; i < tokens.length; ++i) {
            this.tokens.addElement(tokens[i]);
        }
    }

    /**
     * The first registered match wins, not the longest, so an earlier token whose text is a prefix
     * of a later one hides it; null when none matches.
     */
    Token findMatch(final String s, final int pos) {
        for (int i = 0, size = this.tokens.size(); i < size; ++i) {
            final Token token = (Token)this.tokens.elementAt(i);
            if (s.startsWith(token.getText(), pos)) {
                return token;
            }
        }
        return null;
    }

    public static Token createColorToken(final String literal, final int color, final byte kind) {
        return new EscapeToken(literal, color, kind);
    }

    public static Token createIconToken(final String literal, final int sheetIndex, final int frameIndex, final int width, final int height) {
        return new IconToken(literal, sheetIndex, frameIndex, width, height);
    }
}
