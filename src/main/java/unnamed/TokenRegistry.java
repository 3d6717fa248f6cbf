package unnamed;

import java.util.Vector;

/**
 * Keeps tokens in registration order. findMatch returns the first one whose text starts at the
 * given position, so when prefixes overlap the longer token should be registered first.
 */
public class TokenRegistry {
    private Vector handlers;

    public String[] labels;

    public TileSheet[] chunks;

    public TileView[] frames;

    public TokenRegistry() {
        this.handlers = new Vector();
    }

    public void registerAll(final Token[] tokens) {
        for (int i = 0; i < tokens.length; ++i) {
            this.handlers.addElement(tokens[i]);
        }
    }

    Token findMatch(final String s, final int pos) {
        for (int i = 0, size = this.handlers.size(); i < size; ++i) {
            final Token value = (Token)this.handlers.elementAt(i);
            if (s.startsWith(value.getText(), pos)) {
                return value;
            }
        }
        // Null means no token matches at pos.
        return null;
    }

    public static Token createByteMatcher(final String literal, final int matchIndex, final byte instructionType) {
        return new EscapeToken(literal, matchIndex, instructionType);
    }

    public static Token createRangeMatcher(final String literal, final int matchIndex, final int cooldown, final int regionX, final int regionY) {
        return new IconToken(literal, matchIndex, cooldown, regionX, regionY);
    }
}
