package unnamed;

import java.util.Vector;

/** Breaks raw text into word-wrapped, page-divided text layouts. */
public class TextPaginator {
    /**
     * Each element is one String[] passed to addLines; the entry index used by paginate,
     * getLineCount and getLine selects it.
     */
    private Vector lines = new Vector();
    private TextStyle style;
    private int width;
    private int height;
    private TextLayout[][] pages;
    private int pageIndex;
    private int lineIndex;

    /** Collects lines from a source text. */
    public void addLines(String[] textLines) {
        lines.addElement(textLines);
    }


    public void configure(TextStyle style, int width, int height) {
        this.style = style;
        this.width = width;
        this.height = height;
    }


    /** Lays out and paginates the lines of one collected entry. */
    public void paginate(int string) {
        int count = getLineCount(string);
        // One page per source line: pages[i] holds the blocks that wrapText made from line i.
        pages = new TextLayout[count][];
        for (int i = 0; i < count; i++) {
            String line = getLine(string, i);
            // Slashes become newlines before layout, so wrapText sees newlines where the source
            // had '/'.
            line = replaceSlashes(line);
            TextLayout[] page = wrapText(line);
            pages[i] = page;
        }
        // The cursor restarts on the first block of the first page.
        pageIndex = 0;
        lineIndex = 0;
    }


    public String getFirstLine(int string) {
        return getLine(string, 0);
    }


    /** Returns the number of lines in one collected entry. */
	protected int getLineCount(int string) {
        String[] textLine = (String[])lines.elementAt(string);
        return textLine.length; 
    }


	protected String getLine(int string, int line) {
        String[] textLine = (String[])lines.elementAt(string);
        return textLine[line];
    }


    /** Replaces '/' in a string with line breaks. */
    protected String replaceSlashes(String s) {
        return s.replace('/', '\n');
    }


    /** Breaks text into lines of the specified width. */
    protected TextLayout[] wrapText(String text) {
        TextLayout layout = style.layout(text, width);
        return style.splitToHeight(layout, height);
    }

    /** Returns true if there are more paginated blocks. */
    public boolean hasNextPage() {
        // Needs paginate to have run. After clear pages is null, and an entry with no lines leaves
        // it empty, so indexing pageCount - 1 throws.
        int pageCount = pages.length;
        int maxLine = pages[pageCount - 1].length;
        if ( (pageIndex == (pageCount - 1)) && (lineIndex == (maxLine - 1)) ) {
            return false;
        } else {
            return true;
        }
    }


    /** Moves to the next paginated block. */
    public void advancePage() {
        // Past the last block of a page, the cursor moves to block 0 of the next page. hasNextPage
        // is what stops it before it runs past the final page.
        int pageLength = pages[pageIndex].length;
        lineIndex++;
        if (lineIndex >= pageLength) {
            lineIndex = 0;
            pageIndex++;
        }
    }


    /** Clears all paginated data. */
    public void clear() {
        // After this, paginate must run again before hasNextPage or getCurrentBlock.
        pages = null;
    }


    public TextLayout getCurrentBlock() {
        return pages[pageIndex][lineIndex];
    }
}
