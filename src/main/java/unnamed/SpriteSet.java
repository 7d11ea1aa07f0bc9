package unnamed;

public final class SpriteSet {
    protected SpriteLayer[] frames;
    protected boolean[]     active;
    protected int[]         timers;
    protected int[]         speeds;
    private int             slot;
    public  int             cell = 0;
    private int             activeFrame = 0;

    public static int       volume = 0;
    public static int       lastState = 0;
    public static int       fx = 0, fy = 0;

    protected String        visitedCells = "";

    protected static int walkerDirection = 1;
    protected static int slowWalkerDirection = 1;
    protected static int fastWalkerDirection = 1;

    public SpriteSet(int slot, int frameCount) {
        this.slot = slot;
        frames = new SpriteLayer[frameCount];
    }

    public final int getWidth() {
        return frames[slot].getWidth();
    }

    public final int getHeight() {
        Object guard = null;
        if (GameCanvas.verifyChecksum4())
            return 0;
        return frames[slot].getHeight();
    }

    public final int getTileSize(int index) {
        return frames[activeFrame].getValue(index);
    }

    public final int getTileOffset(int index) {
        return frames[activeFrame].getExtraValue(index);
    }

    public final int getTileFlag(int index) {
        return frames[activeFrame].getTileId(index);
    }

    public final int getTileIndex(int index) {
        return frames[activeFrame].getAltValue(index);
    }

    public final int[] getDataArray() {
        return frames[activeFrame].activeIndices;
    }

    public final void fillPixels(int[] info, int index) {
        Object guard = null;

        if (GameCanvas.verifyChecksum19()) {
            return;
        }

        frames[activeFrame].fillSpriteInfo(info, index);
    }

    public final int getAreaWidth() {
        Object guard = null;

        if (GameCanvas.verifyChecksum4()) return 0;
        return frames[activeFrame].getWidth();
    }

    public final int getAreaHeight() {
        return frames[activeFrame].getHeight();
    }

    public final int getCellX() {
        return frames[slot].xOffsets[cell];
    }

    public final int getTopY() {
        Object guard = null;

        if (GameCanvas.verifyChecksum4()) return 0;
        return frames[slot].yOffsets[cell];
    }

    public final void setOffsetX(int value) {
        frames[activeFrame].selectedIndex = value;
    }

    public final void setOffsetY(int value) {
        frames[activeFrame].selectedStage = value;
    }

    public final void setLayer(int value) {
        frames[activeFrame].tick = value;
    }

    public final void resetOffsets() {
        frames[activeFrame].selectedIndex = -1;
        frames[activeFrame].selectedStage = 0;
    }

    public final void applyClip() {
        int x = (int) frames[slot].xOffsets[cell];
        int y = (int) frames[slot].yOffsets[cell];
        int w = (int) frames[activeFrame].getWidth();
        int h = (int) frames[activeFrame].getHeight();
        MainCanvas.graphics.setClip(LevelScene.toScreenX(x), LevelScene.toScreenY(y), w, h);
    }

    public static void resetClip() {
        MainCanvas.graphics.setClip(0, 0, 240, 320);
    }

    public final void release() {
        for (int i = 0; i < frames.length; ++i) {
            if (frames[i] != null) {
                frames[i].reset();
                frames[i] = null;
            }
        }
        active = null;
        timers = null;
        speeds = null;
        frames = null;
    }

    public final void setTile(int x, int y) {
        frames[slot].drawSelectionFrame(x, y);
    }

    public final void initLayer() {
        if (frames[slot] == null)
            frames[slot] = new SpriteLayer(slot, this);
        frames[slot].load(slot);
        frames[slot].interactive = true;
        active = new boolean[frames[slot].spriteCount];
        timers = new int[frames[slot].spriteCount];
        speeds = new int[frames[slot].spriteCount];
    }

    public final void clearScreen() {
        MainCanvas.graphics.setColor(0xFFFFFF);
        MainCanvas.graphics.fillRect(0, 0, 240, 320);
        frames[slot].drawAll(0, 0, 0, 0,
                240, 320,
                true, 0, false, false);
    }

    public final void resetTimer(int index, int value) {
        timers[index] = 3;
        active[index] = true;
        speeds[index] = 5;
    }

    public final int getVisibleAt(int index) {
        return frames[activeFrame].xOffsets[index];
    }

    public final int getTimerAt(int index) {
        return frames[activeFrame].yOffsets[index];
    }

    public final void setLabel(String label) {
        visitedCells = label;
    }

    public final String getLabel() {
        return visitedCells;
    }

    public final void selectCell(int index) {
        cell = index;
        activeFrame = frames[slot].getSpriteId(cell);
        if (("," + visitedCells).indexOf("," + index + ",") < 0)
            visitedCells = visitedCells + index + ",";
    }

    public final int getColumnCount() {
        if (activeFrame < 0) return -1;
        return frames[activeFrame].gridRows;
    }

    public final int findCellAt(int x, int y) {
        int scratchX = 0;
        int scratchY = 0;
        int scratchW = 0;
        int scratchH = 0;
        int scratchIndex = 0;

        for (int i = 0; i < frames[slot].spriteCount; ++i) {
            int cellX  = frames[slot].xOffsets[i];
            int cellY  = frames[slot].yOffsets[i];
            int spriteId = frames[slot].getSpriteId(i);
            int w = frames[spriteId].getWidth();
            int h = frames[spriteId].getHeight();
            if (x >= cellX && x < cellX + w && y >= cellY && y < cellY + h) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isOutsideMargin(int x, int y, int w, int h, boolean useHeight) {
        if (x - (w / 2 + 1) <= frames[slot].xOffsets[cell]) {
            return true;
        }
        if (x + (w / 2 + 1) >= frames[slot].xOffsets[cell] + frames[activeFrame].getWidth()) {
            return true;
        }
        if (y - (useHeight ? h : 0) <= frames[slot].yOffsets[cell]) {
            return true;
        }
        if (y >= frames[slot].yOffsets[cell] + frames[activeFrame].getHeight()) {
            return true;
        }
        return false;
    }

    public final boolean isOutsideRect(int x, int y, int w, int h, boolean useHeight) {
        if (x - w / 2 < frames[slot].xOffsets[cell]) {
            return true;
        }
        if (x + w / 2 > frames[slot].xOffsets[cell] + frames[activeFrame].getWidth()) {
            return true;
        }
        if (y < frames[slot].yOffsets[cell]) {
            return true;
        }
        if (y > frames[slot].yOffsets[cell] + frames[activeFrame].getHeight()) {
            return true;
        }
        return false;
    }

    public final boolean isNearEdge(int x, int y, int w) {
        if (x - w / 2 < 7) return true;
        if (x + w / 2 > getWidth() - 7) return true;
        if (y <= 7) return true;
        if (y > getHeight() - 7) return true;
        return false;
    }

    public final boolean isOutsideFrame(int x, int y, int w) {
        if (x - w / 2 <= 0) return true;
        if (x + w / 2 >= frames[activeFrame].getWidth()) return true;
        if (y <= 0) return true;
        if (y >= frames[activeFrame].getHeight()) return true;
        return false;
    }

    public final int cellIndexAt(int x, int y) {
        Object guard = null;

        if (GameCanvas.verifyChecksum19()) return 0;

        x -= frames[slot].xOffsets[cell];
        y -= frames[slot].yOffsets[cell];

        // cells are 32x32 pixels
        int col = x / 32;
        int row;
        if ((row = y / 32) < 0 || col < 0) return -1;
        if (row >= frames[activeFrame].gridColumns || col >= frames[activeFrame].gridRows) return -1;
        return row * frames[activeFrame].gridRows + col;
    }

    public final void setTileAt(int index, int value) {
        frames[activeFrame].setValue(index, value);
    }

    public final int toLocalX(int x) {
        return x - frames[slot].xOffsets[cell];
    }

    public final int toLocalY(int y) {
        return y - frames[slot].yOffsets[cell];
    }

    public final int toGlobalX(int x) {
        return x + frames[slot].xOffsets[cell];
    }

    public final int toGlobalY(int y) {
        return y + frames[slot].yOffsets[cell];
    }

    public final int getFrameAt(int index) {
        return frames[activeFrame].getSpriteIndex(index);
    }

    public final void drawFrame(int index, int x, int y) {
        frames[activeFrame].setPosition(index, x, y);
    }

    public final void drawSprite(int index, int x, int y) {
        frames[activeFrame].moveBy(index, x, y);
    }

    public final void drawFrameScaled(int index, int x, int y) {
        frames[activeFrame].setTileId(index, x, y);
    }

    public final void drawFrameRotated(int index, int x, int y) {
        frames[activeFrame].setAltValue(index, x, y);
    }

    public final void drawChild(int layer, int index, int x, int y) {
        frames[layer].setTileId(index, x, y);
    }

    public final void setFrame(int index, int x, int y, int flags) {
        frames[activeFrame].setSprite(index, x, y, 0);
    }

    public final void paintChild(int layer, int index, int state) {
        frames[layer].setState(index, state);
    }

    public final void setTileState(int index, int state) {
        frames[activeFrame].setState(index, state);
    }

    public final void updateSprite(int layer, int mode) {
        frames[layer].drawCursor(mode, cell == layer,
                frames[slot].xOffsets[layer], frames[slot].yOffsets[layer]);
    }

    public final int getFrameCount(int index) {
        return frames[activeFrame].getState(index);
    }

    public final boolean isCellEmpty(int index) {
        if (frames[activeFrame].getStatus(index) == 0) return true;
        return false;
    }

    public final void setSpriteVisible(int layer, int index, boolean visible) {
        frames[layer].setVisible(index, visible);
    }

    public final void setVisible(int index, boolean visible) {
        Object guard = null;

        if (GameCanvas.verifyChecksum19()) return;

        frames[activeFrame].setVisible(index, visible);
    }

    public final void resetFrame(int index) {
        frames[activeFrame].setDisabled(index);
    }
}
