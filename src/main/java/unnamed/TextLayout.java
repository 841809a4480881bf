/*
 * Lays out and draws styled text inside a widget, using inline tags for bold, italic, underline,
 * palette color and line breaks. The text is one char array. relayout scans it from the earliest
 * changed index into a linked list of TextState runs, cut at each tag, space group and newline;
 * each run holds its style bits, color index and count of preceding spaces. wrapLines then gives
 * every run an x and a bottom baseline, splits runs wider than the line, shifts lines for
 * alignment and sets the widget height. Edits only mark the layout dirty, update does the pending
 * work once per frame, and paint draws the runs inside the parent's scroll window.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.zalvedex.client.Client;

public final class TextLayout extends Widget {
    /**
     * Besides these codes, wrapLines treats 4 as right alignment, shifting each line by its whole
     * leftover width.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_CENTER = 2;
    private static final int ALIGN_JUSTIFY = 8;

    /**
     * Style bits OR together into a run's styleCode, which indexes the eight fonts from
     * deriveFonts; bold plus underline is 5.
     */
    private static final int FONT_BOLD = 1;
    private static final int FONT_ITALIC = 2;
    // height before the text is wrapped
    private static final int DEFAULT_HEIGHT = 0;
    private static final int FONT_UNDERLINE = 4;

    /**
     * dirtyFrom is the lowest text index waiting for relayout; needsLayout2 asks only for a new
     * wrap and alignment pass.
     */
    private boolean dirty = false;
    private int dirtyFrom = 0;
    private boolean needsLayout2 = false;

    private int alignment;
    private char[] text;
    private TextState firstRun;
    private TextState lastRun;
    private int runCount;

    /**
     * Runs store an index into this ten-entry palette, set by a tag such as <c3>, so palette
     * changes need no relayout.
     */
    private int[] colors = new int[10];
    private Font[] fonts = null;
    private int spaceWidth;

    /**
     * Starts from empty text and a single empty run, so appendText finds zero characters laid out;
     * the layout itself waits for the first update.
     */
    public TextLayout(String text, int width) {
        this.focusable = false;
        this.alignment = ALIGN_LEFT;
        for (int i = 0; i < 10; i++)
            colors[i] = TEXT_COLORS[i];
        this.text = new char[0];
        firstRun = new TextState(this);
        lastRun = firstRun;
        runCount = 1;
        setFont(Client.getInstance().getTitleFont());
        setBounds(width, DEFAULT_HEIGHT, 2);
        setLayout(ITEM_GAP, ITEM_GAP, ITEM_GAP, ITEM_GAP, 2);
        appendText(text);
    }

    /**
     * A font change changes every run's width, so the whole text is marked dirty from index 0.
     */
    public final boolean setFont(Font font) {
        this.fonts = deriveFonts(font);
        spaceWidth = fonts[0].charWidth(' ');
        markDirty(0);
        return true;
    }

    /**
     * relayout ends in wrapLines, which clears needsLayout2, so the second step runs only for an
     * alignment change with no text change pending.
     */
    public final void update(long dt) {
        super.update(dt);
        if (dirty)
            relayout(dirtyFrom);
        if (needsLayout2)
            wrapLines(0);
    }

    public final void paint(Graphics g) {
        g.translate(posX + marginLeft, posY + marginTop);
        final int lineHeight = getLineHeight();
        // min and max are the parent's visible scroll range moved into this widget's coordinates;
        // max gets one extra line because a baseline marks the bottom of its line.
        final int offset = -posY - marginTop;
        final int min;
        final int max;
        if (parent == null) {
            min = 0;
            max = innerHeight + lineHeight;
        } else {
            min = parent.getScrollPos() + offset;
            max = parent.getScrollEnd() + offset + lineHeight;
        }
        TextState ts = firstRun;
        TextState lastTs = null;
        // Baselines do not decrease along the list, so the first run below max ends the loop.
        while (ts != null) {
            boolean inside = true;
            if (ts.baseline < min) { // line before visible area
                inside = false;
            } else if (ts.baseline > max) { // line after visible area
                break; // found non-visible text, give up
            } else if (ts.length <= 0) {
                inside = false;
            }
            if (inside) {
                // Color and font are set only when they differ from the run drawn last.
                if (lastTs == null) { // initial state
                    g.setColor(colors[ts.color]);
                    g.setFont(fonts[ts.styleCode]);
                } else { // set only changed state
                    if (lastTs.color != ts.color)
                        g.setColor(colors[ts.color]);
                    if (lastTs.styleCode != ts.styleCode)
                        g.setFont(fonts[ts.styleCode]);
                }
                // The run's start index and length select the characters, its x and baseline
                // give the position, and anchor 36 is LEFT | BOTTOM.
                g.drawChars(text, ts.start, ts.length, ts.x, ts.baseline, 36);
                lastTs = ts;
            }
            ts = ts.next;
        }
        g.translate(-posX - marginLeft, -posY - marginTop);
    }

    public final void setText(String text) {
        // Resetting the runs first makes appendText start at index 0 and so replace all text.
        resetRuns();
        if (this.text.length > 0) {
            this.text = null;
            this.text = new char[0];
        }
        appendText(text);
    }

    private void appendText(String text) {
        int n = text.length();
        // End of the last run, start + length, gives the number of characters already laid out.
        int oldLength = lastRun.start + lastRun.length;
        // Characters up to oldLength are copied over and the new string goes after them; layout is
        // marked dirty only from oldLength, so earlier runs are kept.
        char[] temp = new char[oldLength + n];
        System.arraycopy(this.text, 0, temp, 0, this.text.length);
        text.getChars(0, n, temp, oldLength);
        this.text = null;
        this.text = temp;
        markDirty(oldLength);
    }

    /**
     * Keeps the smallest pending index: markDirty(12) then markDirty(5) leaves 5, and a later
     * markDirty(9) changes nothing.
     */
    private void markDirty(int from) {
        if (!dirty)
            dirtyFrom = from;
        else if (from < dirtyFrom)
            dirtyFrom = from;
        dirty = true;
    }

    public final void relayout(int from) {
        dirty = false;
        dirtyFrom = 0;
        // A pass from 0 starts a fresh run list; any other start extends the current last run and
        // takes its style and color as the state to go on from.
        if (from == 0)
            resetRuns();
        // Index of the run that was last before this pass; it may grow, so wrapping and merging
        // restart there.
        int prevRunCount = runCount - 1;
        boolean forceBreak = false;
        boolean afterTag = false;
        int spaceOrSkipCount = 0;
        // Holds the tag letter, one argument and a zero terminator, as parseTag fills it.
        char[] tag = new char[3]; // tag arguments
        boolean bold = (lastRun.styleCode & FONT_BOLD) != 0;
        boolean italic = (lastRun.styleCode & FONT_ITALIC) != 0;
        boolean underline = (lastRun.styleCode & FONT_UNDERLINE) != 0;
        byte color = lastRun.color;
        for (int i = from, next; i < text.length; i = next) {
            next = i + 1;
            char c = text[i];
            boolean isTag = false;
            if (c == '<') {
                next = parseTag(text, i, tag);
                // Any non-empty tag marks the next run, even one with an unknown letter; an
                // unknown tag is not a run break, so its characters stay inside the current run
                // and are drawn.
                if (tag[0] != 0)
                    afterTag = true;
                switch (tag[0]) {
                case 'b':
                    bold = !bold;
                    isTag = true;
                    break;
                case 'c':
                    // A digit argument picks the palette entry: <c3> selects 3, while a non-digit
                    // leaves the tag as plain text.
                    byte newColor = (byte) (tag[1] - '0');
                    if (newColor >= 0 && newColor < 10) {
                        color = newColor;
                        isTag = true;
                    }
                    break;
                case 'i':
                    italic = !italic;
                    isTag = true;
                    break;
                case 'n':
                    isTag = true;
                    forceBreak = true;
                    break;
                case 'u':
                    underline = !underline;
                    isTag = true;
                    break;
                default:
                    break;
                }
            } else if (c == ' ') {
                isTag = true;
                // eatSpaces counts the whole group, so "a   b" at the first space returns 3 and
                // the next run starts at the b.
                spaceOrSkipCount = eatSpaces(i, text);
                next = i + spaceOrSkipCount;
            } else if (c == '\n') {
                // The newline itself falls between runs and is never drawn.
                isTag = true;
                forceBreak = true;
            }

            if (isTag) {
                // A tag, a space group or a newline ends the current run, which gets its length
                // and pixel width.
                lastRun.length = (short) (i - lastRun.start);
                lastRun.width = (short) fonts[lastRun.styleCode]
                        .charsWidth(text, lastRun.start, lastRun.length);
                // A new run is linked only when the current one holds characters, starts a line or
                // is the first; otherwise the empty run is reused, so tags in a row add no empty
                // runs.
                if (lastRun.length > 0 || lastRun.lineStart || lastRun == firstRun) {
                    lastRun.next = new TextState(this);
                    lastRun = lastRun.next;
                    runCount++;
                }
                // The next run starts after the tag or spaces and takes the toggled style bits and
                // the current color.
                lastRun.start = (short) next;
                lastRun.styleCode = (byte) (bold ? (lastRun.styleCode | FONT_BOLD)
                        : (lastRun.styleCode & ~FONT_BOLD));
                lastRun.styleCode = (byte) (italic ? (lastRun.styleCode | FONT_ITALIC)
                        : (lastRun.styleCode & ~FONT_ITALIC));
                lastRun.styleCode = (byte) (underline ? (lastRun.styleCode | FONT_UNDERLINE)
                        : (lastRun.styleCode & ~FONT_UNDERLINE));
                lastRun.color = color;
                lastRun.width = (short) fonts[lastRun.styleCode]
                        .charsWidth(text, lastRun.start, lastRun.length);
                if (forceBreak) {
                    lastRun.lineStart = forceBreak;
                    forceBreak = false;
                }
                if (spaceOrSkipCount > 0) {
                    // spaces counts the spaces that came before this run; wrapLines multiplies
                    // it by spaceWidth.
                    lastRun.spaces += spaceOrSkipCount;
                    spaceOrSkipCount = 0;
                }
                if (afterTag) {
                    lastRun.afterTag = true;
                    afterTag = false;
                }
            }
        }
        // The last run ends at the end of the text.
        lastRun.length = (short) (text.length - lastRun.start);
        lastRun.width = (short) fonts[lastRun.styleCode].charsWidth(text, lastRun.start,
                lastRun.length);
        wrapLines(prevRunCount);
        // Outside justify mode, neighbouring runs on one line with equal style and color and no
        // tag between them are merged, so paint makes fewer drawChars calls; justify keeps them
        // apart because each run gets its own shift.
        if (alignment != ALIGN_JUSTIFY) {
            TextState startRun = runAt(prevRunCount);
            TextState lastInSeq = runAt(prevRunCount - 1);
            TextState firstInSeq = lastInSeq;
            int collapsed = 0;
            // lastInSeq is the head of the sequence being built and firstInSeq its latest member;
            // starting one run before startRun lets new runs join the last old one.
            for (TextState t2 = startRun; t2 != null; t2 = t2.next) {
                if (lastInSeq != null)
                    if (true
                        && t2.styleCode == lastInSeq.styleCode
                        && t2.color == lastInSeq.color
                        && !t2.lineStart
                        && !t2.afterTag
                    ) { // extend current run
                        firstInSeq = t2;
                        collapsed++;
                    }
                // A run that does not join, or the end of the list, closes the sequence.
                if (firstInSeq != t2 || t2.next == null) {
                    if (lastInSeq != null && lastInSeq != firstInSeq) { // merge runs
                        TextState skip = firstInSeq.next;
                        TextState head = lastInSeq;
                        while (head != firstInSeq) {
                            TextState following = head.next;
                            head.next = null;
                            head = following;
                        }
                        // The head spans up to the tail's end, including the spaces between:
                        // "Hello" at x 2, width 30, and "world" at x 36, width 32, become one run
                        // of width 66.
                        lastInSeq.length = (short) (firstInSeq.start + firstInSeq.length
                                - lastInSeq.start);
                        lastInSeq.width = (short) (firstInSeq.x + firstInSeq.width
                                - lastInSeq.x);
                        lastInSeq.next = skip;
                        if (firstInSeq == lastRun)
                            lastRun = lastInSeq;
                        // collapsed counts the runs joined to the head.
                        runCount -= collapsed;
                    }
                    lastInSeq = t2;
                    firstInSeq = t2;
                    collapsed = 0;
                }
            }
        }
    }

    /**
     * Every line uses the plain font's height, whatever styles it holds.
     */
    private int getLineHeight() {
        return fonts[0].getHeight();
    }

    private int eatSpaces(int i, char[] text) {
        int spaces = 0;
        for (int j = i + 1; j < text.length; j++) {
            if (text[j] != ' ')
                break;
            spaces++;
        }
        return 1 + spaces;
    }

    /**
     * Walks the list from the start; -1 or any index past the end yields null.
     */
    private TextState runAt(int index) {
        if (index < 0 || index >= runCount)
            return null;
        int i = 0;
        TextState ts = firstRun;
        while (ts != null && i < index) {
            ts = ts.next;
            i++;
        }
        return ts;
    }

    private void wrapLines(int from) {
        needsLayout2 = false;
        // Runs are placed left to right within innerWidth less LINE_GAP, and the first line starts
        // SMALL_GAP from the top and the left.
        int width = innerWidth - LINE_GAP;
        final int lineHeight = getLineHeight();
        final int shiftX = SMALL_GAP;
        final int shiftY = SMALL_GAP;
        int columnWidth = 0;
        int columnHeight = shiftY;
        int totalHeight = lineHeight;
        int lineElements = 0; // run count in the current line
        TextState ts = runAt(from);
        while (ts != null) {
            // A run of two or more characters wider than the line is split at the last character
            // that still fits, and the loop looks at the same run again.
            if (ts.width > width && ts.length > 1) {// mega-chunk: break up run, look at it again
                // Measuring starts with one character and grows one character at a time until the
                // width is passed.
                int charCount = 1;
                // With 12-pixel characters and a width of 100, counting stops at 9 characters and
                // 108 pixels and steps back to 8 and 96 pixels; it cannot read past the run
                // because the whole run is wider than the line.
                int lineWidth = fonts[ts.styleCode].charsWidth(text, ts.start, charCount);
                while (lineWidth <= width) {
                    lineWidth += fonts[ts.styleCode].charWidth(text[ts.start + charCount]);
                    charCount++;
                }
                // Steps back to the last count that was still within the width; a first character
                // wider than the line is kept alone.
                if (charCount > 1)
                    charCount--; // overshot
                if (ts.length > charCount) {
                    // The remainder becomes a new run linked right after ts and is placed on a
                    // later turn of the loop.
                    TextState newRun = new TextState(this, ts);
                    TextState curNext = ts.next;
                    ts.next = newRun;
                    newRun.next = curNext;
                    // Splitting the tail run moves lastRun, so lastRun stays the tail.
                    if (curNext == null)
                        lastRun = newRun;
                    int overShot = ts.length;
                    ts.length = (short) charCount;
                    ts.width = (short) fonts[ts.styleCode].charsWidth(text, ts.start, ts.length);
                    newRun.start = (short) (ts.start + ts.length);
                    newRun.length = (short) (overShot - ts.length);
                    newRun.width = (short) fonts[newRun.styleCode].charsWidth(text, newRun.start,
                            newRun.length);
                }
                continue;
            } else {
                // The first run on a line is never wrapped, so a single character wider than the
                // line still gets placed.
                if (lineElements > 0) {
                    boolean break2Line;
                    // A forced break, or a run that does not fit in the space left, starts a new
                    // line.
                    if (ts.lineStart)
                        break2Line = true;
                    else if (ts.width > width - columnWidth)
                        break2Line = true;
                    else
                        break2Line = false;
                    if (break2Line) { // no room for contents, force break line
                        lineElements = 0;
                        columnWidth = 0;
                        columnHeight += lineHeight;
                        totalHeight += lineHeight;
                        // Marking the wrapped run as a line start stops later merging and the
                        // alignment pass from joining it to the line above.
                        ts.lineStart = true;
                    }
                }
                // Leading spaces count only inside a line: two spaces at a spaceWidth of 4 leave
                // an 8-pixel gap.
                if (!ts.lineStart) // position after leading white space
                    columnWidth += spaceWidth * ts.spaces;
                ts.x = (short) (columnWidth + shiftX);
                // The run's baseline is the bottom of its line; paint draws bottom-anchored
                // and culls by it.
                ts.baseline = (short) (columnHeight + lineHeight);
                columnWidth += ts.width;
                lineElements++;
            }
            ts = ts.next;
        } // line layout

        // The alignment pass walks every line from the first run; lines are the stretches between
        // lineStart runs, gathered into a fixed array of 1024 slots.
        if (alignment != ALIGN_LEFT) {
            int justifyWidth = innerWidth - LINE_GAP;
            TextState[] lineTs = new TextState[1024];
            TextState t2 = firstRun;
            while (t2 != null) {
                int countLine = 0;
                int spaceCount = 0;
                while (t2 != null) { // collect the runs of one line
                    lineTs[countLine++] = t2;
                    if (t2.spaces > 0 && !t2.lineStart)
                        spaceCount++;
                    t2 = t2.next;
                    if (t2 != null && t2.lineStart)
                        break;
                }
                // Leftover width is the usable width less the line's span: with 200 usable and
                // runs spanning 140, an excess of 60 gives a centering shift of 30.
                final int excessWidth = justifyWidth
                        - (lineTs[countLine - 1].x + lineTs[countLine - 1].width
                                - lineTs[0].x);
                if (alignment == ALIGN_CENTER) {
                    int leftPad = excessWidth / 2;
                    for (int i = 0; i < countLine; i++)
                        lineTs[i].x += leftPad;
                } else if (alignment == 4) {
                    int leftPad = excessWidth;
                    for (int i = 0; i < countLine; i++)
                        lineTs[i].x += leftPad;
                } else if (alignment == ALIGN_JUSTIFY && countLine > 1) {
                    // Only lines whose leftover is under a fifth of the width are justified, so a
                    // short last line stays left aligned.
                    if (excessWidth * 5 < justifyWidth && spaceCount > 0) {
                        int countSpace = 0;
                        for (int i = 0; i < countLine; i++) {
                            if (lineTs[i].spaces > 0 && !lineTs[i].lineStart)
                                countSpace++;
                            // Each run shifts by its share of the gaps so far: an excess of 12
                            // over 3 gaps moves runs after the first gap by 4, after the second by
                            // 8 and after the third by 12.
                            lineTs[i].x += (excessWidth * countSpace) / spaceCount;
                        }
                    }
                }
            }
            for (int i = 0; i < lineTs.length; i++)
                lineTs[i] = null;
        }

        if (this.lastRun != null) {
            // A trailing empty run that starts a line, left by text ending in a newline or <n>,
            // adds no height; it must be the tail of the list.
            if (lastRun.length <= 0 && lastRun.lineStart) {
                if (lastRun.next != null)
                    throw new Error();
                totalHeight -= lineHeight;
            }
        }
        // The height is lines times line height plus LINE_GAP: three lines of 16 pixels give 48
        // plus LINE_GAP.
        this.setSize(-100, totalHeight + LINE_GAP, 4);
    }

    /**
     * Collects the characters between '<' and the next '>', skipping '/', so "<b>" and "</b>" both
     * give 'b' and toggle the same flag, and "<c3>" gives 'c' and '3'.
     */
    static int parseTag(char[] text, int fromIndex, char[] result) {
        int tags = 0;
        int i;
        for (i = fromIndex + 1, result[0] = 0; i < text.length && text[i] != '>'; i++) {
            if (text[i] != '/') {
                result[tags] = text[i];
                tags++;
            }
            // A third collected character fills the buffer and leaves no room for the terminator,
            // so the tag is rejected with an empty result.
            if (tags >= result.length) {
                tags = 0;
                i = fromIndex + 1; // < ignored, go back to i + 1
                break;
            }
        }
        result[tags] = 0;
        // Returns the index after '>', or the end of the text when there is no '>'.
        return i < text.length ? i + 1 : i; // skip '>'
    }

    private void resetRuns() {
        TextState first = this.firstRun;
        // Unlinks every run after the first; the first run object is reused.
        while (firstRun.next != null) {
            TextState right = firstRun.next;
            firstRun.next = null;
            firstRun = null;
            firstRun = right;
        }
        firstRun = null;
        firstRun = first;
        // Only start, length and width are cleared; the first run keeps its style bits, color and
        // flags, and a fresh relayout reads its starting style from them.
        firstRun.start = 0;
        firstRun.length = 0;
        firstRun.width = 0;
        lastRun = firstRun;
        runCount = 1;
    }

    public final void scrollToEnd() {
        // Pending layout is done first, so lastRun's baseline is current before the bounds are set
        // to the bottom of the last line.
        if (dirty)
            relayout(dirtyFrom);
        if (lastRun == null)
            return;
        this.setBounds(-100, lastRun.baseline + getLineHeight(), 2);
    }

    public final void clearLayout() {
        super.clearLayout();
        resetRuns();
        markDirty(0);
    }

    public final void setDefaultColor(int i, int j) {
        // Runs hold palette indexes, so the new color shows at the next paint with no layout.
        colors[0] = j;
    }

    public final void setAlignment(int val) {
        if (val == alignment)
            return;
        // Switching into or out of justify changes whether runs are merged, so the text is laid
        // out again; other switches need only a new wrap.
        if (val == ALIGN_JUSTIFY || this.alignment == ALIGN_JUSTIFY) {
            markDirty(0);
        } else {
            needsLayout2 = true;
        }
        this.alignment = val;
    }

    /**
     * Each base font maps to a weakly held array of its eight style variants, so an array may be
     * reclaimed when no layout uses it; deriveFonts then rebuilds it.
     */
    private static Hashtable fontCache = new Hashtable(10);

    public static Font[] deriveFonts(Font font) {
        Font[] fonts = null;
        Reference fref;
        // A cleared reference reads as null and falls through to rebuilding.
        if ((fref = (WeakReference) fontCache.get(font)) != null)
            fonts = (Font[]) fref.get();
        if (fonts == null) {
            fonts = new Font[8];
            fonts[0] = Font.getFont(font.getFace(), Font.STYLE_PLAIN, font.getSize());
            fonts[FONT_BOLD] = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
            fonts[FONT_ITALIC] = Font.getFont(font.getFace(), Font.STYLE_ITALIC, font.getSize());
            fonts[FONT_UNDERLINE] = Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, font
                    .getSize());
            fonts[FONT_BOLD | FONT_ITALIC] = Font.getFont(font.getFace(), Font.STYLE_BOLD
                    | Font.STYLE_ITALIC, font.getSize());
            fonts[FONT_BOLD | FONT_UNDERLINE] = Font.getFont(font.getFace(),
                    Font.STYLE_BOLD | Font.STYLE_UNDERLINED, font.getSize());
            fonts[FONT_ITALIC | FONT_UNDERLINE] = Font.getFont(font.getFace(),
                    Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, font.getSize());
            fonts[FONT_BOLD | FONT_ITALIC | FONT_UNDERLINE] = Font.getFont(font.getFace(),
                    Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, font.getSize());
            fontCache.put(font, new WeakReference(fonts));
        }
        return fonts;
    }

    public static Font boldFont(int size, Font base) {
        Font[] fonts = deriveFonts(base);
        return fonts[FONT_BOLD];
    }

    public static Font defaultFont() {
        return Client.getInstance().getTitleFont();
    }

}
