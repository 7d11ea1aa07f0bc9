/*
 * Builds MIDP images from PNG bytes after editing the PLTE palette in place. It can turn every
 * entry gray or replace chosen RGB entries with new colors. Each public method finds the palette
 * with locatePalette, edits the entries, and recomputes the chunk CRC with fixChunkCrc so the
 * decoder accepts the changed bytes; only then does it decode. The caller's array is modified. A
 * decode failure is printed and the method returns null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static Image getGrayImage(byte[] srcPng) {
        Image img = null;
        // off holds the palette data offset, the CRC offset and the entry count. All three stay 0
        // when no PLTE chunk is found, so the loop below does nothing and the CRC fix returns
        // early.
        int[] off = new int[3];
        locatePalette(srcPng, off);

        // palette is RGB, 3 bytes per entry at off[0]
        for (int i = 0, p = off[0]; i < off[2]; ++i, p += 3) {
            // A plain average of R, G and B; for example, (200, 100, 0) becomes 100.
            int gray = ((srcPng[p] & 0xFF) + (srcPng[p+1] & 0xFF) + (srcPng[p+2] & 0xFF)) / 3;
            byte g = (byte) gray;
            srcPng[p]   = g;
            srcPng[p+1] = g;
            srcPng[p+2] = g;
        }
        fixChunkCrc(srcPng, off);
        try { img = Image.createImage(srcPng, 0, srcPng.length); }
        catch (Exception e) { System.out.println("getGrayImage  &&  " + e.toString()); }
        return img;
    }

    public static Image getPalettedImage(byte[] srcPng, int[] colorsToReplace, int[] newColor) {
        Image img = null;
        int[] off = new int[3];
        locatePalette(srcPng, off);

        // The two arrays are paired by index, so newColor needs at least as many entries as
        // colorsToReplace.
        for (int i = 0; i < colorsToReplace.length; ++i)
            replacePaletteColor(srcPng, off, colorsToReplace[i], newColor[i]);

        fixChunkCrc(srcPng, off);
        try { img = Image.createImage(srcPng, 0, srcPng.length); }
        catch (Exception e) { System.out.println("getPalettedImage  &&  " + e.toString()); }
        return img;
    }

    
    public static Image getPalettedImage(byte[] srcPng, int colorToReplace, int newColor) {
        Image img = null;
        int[] off = new int[3];
        locatePalette(srcPng, off);

        replacePaletteColor(srcPng, off, colorToReplace, newColor);

        fixChunkCrc(srcPng, off);
        try { img = Image.createImage(srcPng, 0, srcPng.length); }
        catch (Exception e) { System.out.println("getPalettedImage  &&  " + e.toString()); }
        return img;
    }

    private static void locatePalette(byte[] png, int[] data) {
        // Walks the chunks, reading each one's big-endian length. It stops at PLTE, or when fewer
        // than 8 bytes remain for the next header.
        int p = 8; // skip PNG header
        while (p + 8 <= png.length) {
            if (png[p+4] == (byte)'P' && png[p+5] == (byte)'L' && png[p+6] == (byte)'T' && png[p+7] == (byte)'E') {
                data[1] = readInt(png, p);   // chunk data length
                // Example: a 48-byte PLTE chunk holds 16 entries.
                data[2] = data[1] / 3;       // palette entries
                data[0] = p + 8;             // palette data offset
                data[1] += p + 8;            // CRC offset
                break;
            }
            // skip [length:4][type:4][data:length][crc:4]
            p += readInt(png, p) + 8 + 4;
        }
    }

    private static int readInt(byte[] buf, int p) {
        return ((buf[p] & 0xFF) << 24) | ((buf[p+1] & 0xFF) << 16)
             | ((buf[p+2] & 0xFF) << 8) | (buf[p+3] & 0xFF);
    }

    private static void replacePaletteColor(byte[] png, int[] off, int color, int newColor) {
        // Colors are 0xRRGGBB ints. Only the first matching entry changes, so a duplicate later in
        // the palette keeps its color.
        byte r = (byte)(color >> 16), g = (byte)(color >> 8), b = (byte) color;
        for (int i = 0, p = off[0]; i < off[2]; ++i, p += 3) {
            if (r == png[p] && g == png[p+1] && b == png[p+2]) {
                png[p]   = (byte)(newColor >> 16);
                png[p+1] = (byte)(newColor >> 8);
                png[p+2] = (byte) newColor;
                return;
            }
        }
    }

    private static void fixChunkCrc(byte[] png, int[] off) {
        if (off[0] == 0) return; // no palette chunk, nothing was changed
        // The CRC covers the 4-byte type and the data, but not the length field.
        int start = off[0] - 4;        // "PLTE" tag
        int length = off[2] * 3 + 4;   // "PLTE" + data

        // The standard PNG CRC-32: reflected polynomial 0xEDB88320, an all-ones start value and a
        // final inversion. The table is rebuilt on every call.
        int crc = 0xFFFFFFFF;

        // build CRC table
        int[] crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int k = 0; k < 8; k++)
                c = (c & 1) == 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            crcTable[i] = c;
        }

        for (int p = start; p < start + length; p++) {
            crc = crcTable[(crc ^ png[p]) & 0xFF] ^ (crc >>> 8);
        }

        crc ^= 0xFFFFFFFF;
        // Stored big-endian at the CRC offset that locatePalette found.
        png[off[1]]     = (byte)(crc >>> 24);
        png[off[1] + 1] = (byte)(crc >> 16);
        png[off[1] + 2] = (byte)(crc >> 8);
        png[off[1] + 3] = (byte) crc;
    }
}
