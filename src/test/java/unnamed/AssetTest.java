/*
 * Checks the decoding and recolouring of bank images and the text helpers in Codec: wrapping a
 * paragraph to a pixel width and splitting a text table into lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AssetTest {

    private static int colour(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // Top-left pixel with its alpha dropped.
        return rgb[0] & 0xFFFFFF;
    }

    // test resource "painted": one 4x4 image of palette 0's source colour 0x20DEAC
    @Test
    public void variantsRecolourAFreshCopyAndTheGreyOneAveragesTheColour() throws Exception {
        Game.start();
        ImageBank bank = new ImageBank("painted", 1, 4);
        assertEquals(0xFF0000, colour(bank.getImage(0, (byte) 0)));
        assertEquals(0x20DEAC, colour(bank.getImage(0, (byte) -1)));
        // Grey averages the channels: (0x20 + 0xDE + 0xAC) / 3 = 426 / 3 = 142 = 0x8E.
        assertEquals(0x8E8E8E, colour(bank.getImage(0, (byte) 100)));
        // Palette 2 does not touch this colour, so the result equals the plain image.
        assertEquals(0x20DEAC, colour(bank.getImage(0, (byte) 2)));
        assertEquals(4, bank.getFrameWidth(0));
    }

    @Test
    public void wrapTextBreaksAtSpacesWithinTheWidthAndSplitsALongWord() throws Exception {
        Game.start();
        String text = "Mimi and Lala wake up in the garden behind the house, Supercalifragilistic";
        // lines[0] holds the line count and lines[i] the character length of line i.
        byte[] lines = Codec.wrapText(text, 60, 20);
        int start = 0;
        for (int i = 1; i <= lines[0]; i++) {
            String line = text.substring(start, start + lines[i]);
            assertTrue(line, MainCanvas.PixelText.stringWidth(line.trim()) <= 60);
            // Every line but the last ends at a space, unless it is a piece of a word too long to
            // fit.
            assertTrue(line, i == lines[0] || line.endsWith(" ") || line.indexOf(' ') < 0);
            start += lines[i];
        }
        assertEquals(text.length(), start);
        assertTrue(lines[0] > 4);
    }

    @Test
    public void aTextTableHasOneLineForEachNewline() throws Exception {
        // Three newlines make three lines; the one between the two newlines is empty.
        Codec table = new Codec("title|one\n\nlast\n".getBytes("UTF-8"));
        assertEquals(3, table.lineCount);
        assertEquals("", table.getLine(1));
        assertEquals("last", table.getLine(2));
    }
}
