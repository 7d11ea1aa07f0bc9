/*
 * Loads a whole resource bank into one byte array and slices it into entries through a table of
 * start offsets. getData copies one entry; close drops the array and every reader calls reopen,
 * which reads the file again on the next access. getImage decodes an entry as a PNG, optionally
 * greyed or recoloured, and keeps up to cacheSize decoded images per id, clearing them all when
 * the limit is passed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// A resource bank "/"+name: u16 entry count, an s32 size per entry, then the entries (PNG images, texts, data).
public final class ImageBank {

    /**
     * The image last returned by getImage.
     */
    public Image image;
    private String name;
    private byte[] file;
    private int[] offsets;
    private Image[] images;
    /**
     * Which variant the cached image of each id was made with.
     */
    private byte[] variants;
    private int cacheSize;
    /**
     * How many ids currently hold a cached image.
     */
    private int cached = 0;
    /**
     * Cursor for nextImage, which walks the entries in order.
     */
    private int next = 0;

    /**
     * count sizes only the image cache, not the bank: ids at or past count are never cached, and
     * cache 0 turns caching off.
     */
    public ImageBank(String name, int count, int cache) throws IOException {
        this.name = name;
        images = new Image[count];
        variants = new byte[count];
        cacheSize = cache;
        read();
    }

    private void read() throws IOException {
        DataInputStream in = new DataInputStream(GameCanvas.getResource(getClass(), "/" + name));
        int count = in.readUnsignedShort();
        // Running sums of the sizes: sizes 10 and 20 give offsets 0, 10, 30, so entry i spans
        // offsets[i] to offsets[i+1].
        offsets = new int[count + 1];
        for (int i = 0; i < count; i++) {
            offsets[i + 1] = offsets[i] + in.readInt();
        }
        file = new byte[offsets[count]];
        in.readFully(file);
        in.close();
    }

    private void reopen() {
        if (file == null) {
            try {
                read();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
    }

    public final byte[] getData(int id) {
        reopen();
        // The caller gets its own copy of the entry's bytes.
        byte[] data = new byte[offsets[id + 1] - offsets[id]];
        System.arraycopy(file, offsets[id], data, 0, data.length);
        return data;
    }

    public final DataInputStream open(int id) {
        return new DataInputStream(new ByteArrayInputStream(getData(id)));
    }

    // releases the bank's file until the next read
    public final void close() {
        file = null;
    }

    public final void unload() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        cached = 0;
    }

    // variant -1 is the plain image, 100 its grey version, 0..10 a recolouring by GameView.palettes
    public final Image getImage(int id, byte variant) {
        // A cached image counts only for the same variant; asking for another one decodes again
        // and replaces it.
        if (id < images.length && images[id] != null && variants[id] == variant) {
            return image = images[id];
        }
        byte[] png = getData(id);
        if (variant == 100) {
            image = ImageLoader.getGrayImage(png);
        } else if (variant >= 0) {
            image = ImageLoader.getPalettedImage(png, GameView.palettes[variant].from, GameView.palettes[variant].to);
        } else {
            image = Image.createImage(png, 0, png.length);
        }
        if (id < images.length && cacheSize > 0) {
            // Only filling an empty slot counts; with cacheSize 2 a third distinct id clears the
            // cache and the new image starts the count at 1.
            if (images[id] == null && ++cached > cacheSize) {
                unload();
                cached = 1;
            }
            images[id] = image;
            variants[id] = variant;
        }
        return image;
    }

    public final Image nextImage() {
        return getImage(next++, (byte) -1);
    }

    // the size stands in the PNG's IHDR chunk
    public final int getFrameWidth(int id) {
        // After the 8-byte PNG signature come the IHDR chunk's 4-byte length and 4-byte type, so
        // width is at byte 16 and height at 20.
        return readInt(offsets[id] + 16);
    }

    public final int getFrameHeight(int id) {
        return readInt(offsets[id] + 20);
    }

    private int readInt(int p) {
        reopen();
        // Big-endian, and each byte is masked so its sign does not spread into the higher bits.
        return ((file[p] & 0xFF) << 24) | ((file[p + 1] & 0xFF) << 16) | ((file[p + 2] & 0xFF) << 8) | (file[p + 3] & 0xFF);
    }
}
