/*
 * Splits a block of UTF-8 bytes, or everything read from a stream, into an array of text lines
 * that stays held until release. It also offers a static helper that wraps a string to a pixel
 * width. The stream constructor reads the whole stream into bytes and hands them to the byte
 * constructor, which cuts the text at each newline; getLine then indexes the stored array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// A table of text lines: UTF-8 text, one entry per line.
public final class Codec {

    public int lineCount;
    private String[] lines;

    /**
     * Cuts only at '\n', so a '\r' stays at the end of its line. "a\n\nb" gives "a", "", "b",
     * while "a\nb\n" gives just "a" and "b", because the loop stops when start reaches the length.
     * Empty data gives zero lines.
     */
    public Codec(byte[] data) {
        Vector found = new Vector();
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, so a missing UTF-8 decoder falls
            // back to the platform's default encoding.
            text = new String(data);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            found.addElement(text.substring(start, end));
            start = end + 1;
        }
        lineCount = found.size();
        lines = new String[lineCount];
        found.copyInto(lines);
    }

    public Codec(DataInputStream in) throws IOException {
        this(readAll(in));
    }

    /**
     * Copies one byte at a time until read returns -1; the stream is left open for the caller.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /**
     * Valid only for 0 <= i < lineCount and only before release, which drops the array.
     */
    public final String getLine(int i) {
        return lines[i];
    }

    public final void release() {
        lines = null;
        lineCount = 0;
    }

    // breaks text into lines of at most width pixels of MainCanvas.PixelText, at spaces where it can;
    // returns {number of lines, chars of line 1, chars of line 2, ...} in at most n bytes
    public static byte[] wrapText(String text, int width, int n) {
        byte[] result = new byte[n];
        int start = 0;
        // result[0] counts the lines and slots 1..n-1 hold their lengths, so the loop stops once
        // n-1 lines are recorded, even if text remains.
        while (start < text.length() && result[0] < n - 1) {
            int end = start + 1;
            int lastSpace = -1;
            // end starts at start + 1, so a line always takes at least one character, even when
            // that character alone is wider than width.
            while (end < text.length() && MainCanvas.PixelText.substringWidth(text, start, end + 1 - start) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // Breaks just after the last space so the space ends the line. It breaks at the width
            // limit when the line has no space past its first character, and at the end when the
            // text runs out.
            if (end < text.length() && lastSpace > start) {
                end = lastSpace + 1;
            }
            result[0]++;
            result[result[0]] = (byte) (end - start);
            start = end;
        }
        return result;
    }
}
