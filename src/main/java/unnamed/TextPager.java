/*
 * Holds a block of text lines read through Codec and divides it into sections at lines equal to
 * "split". selectSection picks a section, and loadSection wraps one line into pieces with
 * Codec.wrapText. handleKey steps through the pieces and then the lines until isFinished. drawText
 * runs a phase counter: a reveal and colour fade after each load (phases 100 to 108), then a
 * 20-pixel upward scroll (phases 1 to 10) after each key press.
 */
package unnamed;

import java.io.DataInputStream;

public final class TextPager
{
    private Codec textTable;
    private static String splitMarker;
    private int sectionCount;
    private int[] sectionStarts;
    private byte[] lineLengths;
    private int lineIndex;
    private int currentSection;
    private int selectedSection;
    private int sectionStart;
    private int sectionEnd;
    private int scrollOffset;
    private int baseY;
    private int phase;
    private int[] colorTable;
    private int textColor;
    private int cycleLength;
    
    /**
     * After this call textTable is null, so no other method may be used.
     */
    public final void dispose() {
        this.sectionStarts = null;
        this.lineLengths = null;
        this.textTable.release();
        this.textTable = null;
    }
    
    public TextPager(final DataInputStream dataInputStream) {
        this.sectionCount = 0;
        this.lineIndex = 0;
        this.currentSection = 0;
        this.selectedSection = 0;
        this.sectionStart = 0;
        this.sectionEnd = 0;
        this.scrollOffset = 0;
        this.baseY = 270;
        this.phase = 0;
        this.colorTable = new int[] { 1588757, 4154677, 6785877, 9351796, 11982996, 14548916 };
        this.textColor = 0;
        this.cycleLength = 10;
        try {
            this.textTable = new Codec(dataInputStream);
            dataInputStream.close();
            int splitCount = 0;
            for (int i = 0; i < this.textTable.lineCount; ++i) {
                if (this.textTable.getLine(i).equals(TextPager.splitMarker)) {
                    ++splitCount;
                }
            }
            this.sectionCount = splitCount + 1;
            this.sectionStarts = new int[this.sectionCount + 1];
            this.sectionStarts[0] = 0;
            this.sectionStarts[this.sectionCount] = this.textTable.lineCount;
            int section = 0;
            for (int line = 0; line < this.textTable.lineCount; ++line) {
                if (this.textTable.getLine(line).equals(TextPager.splitMarker)) {
                    this.sectionStarts[section + 1] = line;
                    ++section;
                }
            }
        }
        catch (Exception ex) {
            ex.getClass().getName();
        }
    }
    
    public final void drawText() {
        if (this.isFinished()) {
            return;
        }
        // Ten draws of 2 pixels each move the text by 20, which matches the line spacing, before
        // phase returns to 0.
        if (this.phase > 0 && this.phase < 100) {
            this.baseY -= 2;
            ++this.phase;
            if (this.phase > this.cycleLength) {
                this.phase = 0;
            }
        }
        if (this.phase >= 100) {
            ++this.phase;
            if (this.phase >= 103) {
                // Phases 103 to 108 read colorTable from index 5 down to 0, so the text steps
                // through the table from its last colour to its first.
                this.textColor = this.colorTable[108 - this.phase];
                if (this.phase > 107) {
                    this.phase = 0;
                }
            }
        }
        if (this.phase == 101) {
            MainCanvas.graphics.setClip(105, 305, 60, 15);
        }
        if (this.phase == 102) {
            MainCanvas.graphics.setClip(60, 290, 120, 30);
        }
        GameView.smallSprites.getImage(13, (byte)(-1));
        MainCanvas.graphics.drawImage(GameView.smallSprites.image, 120, 320, 33);
        MainCanvas.graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        // During phases 101 and 102 only the image inside a growing clip is drawn, with no text.
        if (this.phase == 101 || this.phase == 102) {
            return;
        }
        int start = 0;
        int end = 0;
        final int length = this.textTable.getLine(this.currentSection).length();
        // lineLengths[0] is the piece count and lineLengths[1..] are piece lengths; the last piece
        // runs to the end of the line. For example, {3, 10, 12, 8} on a 30-character line gives
        // [0,10), [10,22) and [22,30).
        for (int i = 0; i < this.lineLengths[0]; ++i) {
            if (i == 0) {
                start = 0;
            }
            else {
                start += this.lineLengths[i];
            }
            if (i + 1 >= this.lineLengths[0]) {
                end = length;
            }
            else {
                end = start + this.lineLengths[i + 1];
            }
            MainCanvas.graphics.setColor(this.textColor);
            // The 40-pixel band from y 270 shows two lines at 20-pixel spacing; scrolling brings
            // the next one into view.
            MainCanvas.graphics.setClip(0, 270, 240, 40);
            MainCanvas.graphics.drawString(this.textTable.getLine(this.currentSection).substring(start, end), 15, this.baseY + i * 20, 20);
            MainCanvas.graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        }
    }
    
    public final void handleKey(final int key) {
        switch (key) {
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 53: {
                if (this.isFinished()) {
                    return;
                }
                // Key presses are ignored while any reveal or scroll phase is running.
                if (this.phase != 0) {
                    return;
                }
                ++this.lineIndex;
                // On the last piece, the pager moves to the next line; otherwise it starts the
                // scroll.
                if (this.lineIndex + 1 >= this.lineLengths[0]) {
                    ++this.currentSection;
                    if (this.isFinished()) {
                        return;
                    }
                    this.loadSection(this.currentSection);
                }
                else {
                    this.phase = 1;
                }
            }
            default: {}
        }
    }
    
    public final boolean isFinished() {
        return this.currentSection >= this.sectionEnd;
    }
    
    public final void selectSection(final int section) {
        this.selectedSection = section;
        this.sectionStart = this.sectionStarts[this.selectedSection];
        this.sectionEnd = this.sectionStarts[this.selectedSection + 1];
        // Every section but the first begins with its marker line, which is skipped. sectionEnd is
        // the next marker, so that marker is never shown.
        if (this.sectionStart != 0) {
            ++this.sectionStart;
        }
        this.loadSection(this.sectionStart);
        GameCanvas.talkFrames = 0;
    }
    
    private void loadSection(final int currentSection) {
        this.currentSection = currentSection;
        this.lineIndex = 0;
        this.lineLengths = Codec.wrapText(this.textTable.getLine(this.currentSection), 210, 8);
        this.scrollOffset = 0;
        this.baseY = 270;
        // Starting at 100 runs the reveal and fade in drawText before any key is accepted.
        this.phase = 100;
    }
    
    static {
        TextPager.splitMarker = "split";
    }
}
