package unnamed;

import java.io.IOException;

// Composite sprite frames: each entry of the bank "/"+name is one TileMap (pieces from the banks "4", "5", "6").
// Keeps the last cacheSize frames parsed; the frame chosen by setFrame is the one the other members read.
public final class GroupCache {

    /**
     * Loaded once in the constructor; a failure to read it becomes an unchecked exception.
     */
    private ImageBank bank;
    private TileMap[] cache;
    private int[] cachedIds;
    private int nextSlot = 0;
    private TileMap current;

    public GroupCache(String name, int cacheSize) {
        try {
            bank = new ImageBank(name, 0, 0);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        cache = new TileMap[cacheSize];
        cachedIds = new int[cacheSize];
        for (int i = 0; i < cacheSize; i++) {
            // -1 marks an empty slot, so it never matches a bank entry, whose ids count from 0.
            cachedIds[i] = -1;
        }
    }

    public final void setFrame(int id) {
        for (int i = 0; i < cache.length; i++) {
            if (cachedIds[i] == id) {
                current = cache[i];
                return;
            }
        }
        current = new TileMap(0);
        current.load(bank.getData(id), 0);
        cache[nextSlot] = current;
        cachedIds[nextSlot] = id;
        // Slots are reused round-robin: with cacheSize 3 new frames go to slots 0, 1, 2, 0,
        // overwriting the oldest parse.
        nextSlot = (nextSlot + 1) % cache.length;
    }

    /**
     * setFrame must come first: until then current is null.
     */
    public final int getWidth() {
        return current.width;
    }

    public final int getHeight() {
        return current.height;
    }

    public final int getAnchorX() {
        return current.anchorX;
    }

    public final int getAnchorY() {
        return current.anchorY;
    }

    public final void drawSprite(int x, int y, int facing, boolean world) {
        current.drawTiles(x, y, facing, world);
    }

    public final void drawSpriteLayer(int x, int y, int facing, boolean world, int palette) {
        current.drawTilesWithMode(x, y, facing, world, palette);
    }
}
