/*
 * Holds the layers of one map. The root layer's sprites stand for rooms and give each room an x
 * and y offset; each room's own layer carries its cells, objects and their state. selectRoom sets
 * room and the matching roomLayer, and most getters and setters then forward to that layer.
 * Coordinate helpers convert between global positions and positions local to the current room,
 * using the root layer's offsets. initLayer must run before root lookups and before any transition
 * method.
 */
package unnamed;

public final class SpriteSet {
    /**
     * Indexed by layer id; rootLayer and roomLayer pick out entries.
     */
    protected SpriteLayer[] layers;
    /**
     * One slot per root-layer sprite; the array is sized in initLayer.
     */
    protected boolean[]     transitionOn;
    protected int[]         transitionKind;
    protected int[]         transitionStep;
    private int             rootLayer;
    public  int             room = 0;
    /**
     * room indexes root-layer sprites, while roomLayer is the layer id that the root layer maps
     * that room to.
     */
    private int             roomLayer = 0;

    public static int       tint = 0;
    public static int       layerBase = 0;
    public static int       gridBase = 0, terrainBase = 0;

    /**
     * A comma-terminated list of the rooms selected so far, such as "0,3,".
     */
    protected String        visitedRooms = "";

    protected static int walkerDirection = 1;
    protected static int slowWalkerDirection = 1;
    protected static int fastWalkerDirection = 1;

    public SpriteSet(int rootLayer, int layerCount) {
        this.rootLayer = rootLayer;
        layers = new SpriteLayer[layerCount];
    }

    public final int getWidth() {
        return layers[rootLayer].getWidth();
    }

    public final int getHeight() {
        Object guard = null;
        // Returns 0 instead of the height when GameCanvas.verifyChecksum4() is true.
        if (GameCanvas.verifyChecksum4())
            return 0;
        return layers[rootLayer].getHeight();
    }

    public final int getKind(int index) {
        return layers[roomLayer].getKind(index);
    }

    public final int getParam(int index) {
        return layers[roomLayer].getParam(index);
    }

    public final int getCellBlock(int index) {
        return layers[roomLayer].getCellBlock(index);
    }

    public final int getTerrain(int index) {
        return layers[roomLayer].getTerrain(index);
    }

    public final int[] getObjects() {
        return layers[roomLayer].objects;
    }

    public final void getBounds(int[] bounds, int index) {
        Object guard = null;

        // Leaves bounds untouched when GameCanvas.verifyChecksum19() is true.
        if (GameCanvas.verifyChecksum19()) {
            return;
        }

        layers[roomLayer].getBounds(bounds, index);
    }

    public final int getRoomWidth() {
        Object guard = null;

        if (GameCanvas.verifyChecksum4()) return 0;
        return layers[roomLayer].getWidth();
    }

    public final int getRoomHeight() {
        return layers[roomLayer].getHeight();
    }

    public final int getRoomX() {
        // Room origins come from the root layer's offsets, indexed by room.
        return layers[rootLayer].xOffsets[room];
    }

    public final int getRoomY() {
        Object guard = null;

        if (GameCanvas.verifyChecksum4()) return 0;
        return layers[rootLayer].yOffsets[room];
    }

    public final void setOpeningChest(int value) {
        layers[roomLayer].openingChest = value;
    }

    public final void setChestStage(int value) {
        layers[roomLayer].chestStage = value;
    }

    public final void setTick(int value) {
        layers[roomLayer].tick = value;
    }

    public final void resetChest() {
        layers[roomLayer].openingChest = -1;
        layers[roomLayer].chestStage = 0;
    }

    public final void applyClip() {
        // Clips drawing to the current room's rectangle on screen, converting its global origin
        // through LevelScene. resetClip restores the full screen.
        int x = layers[rootLayer].xOffsets[room];
        int y = layers[rootLayer].yOffsets[room];
        int w = layers[roomLayer].getWidth();
        int h = layers[roomLayer].getHeight();
        MainCanvas.graphics.setClip(LevelScene.toScreenX(x), LevelScene.toScreenY(y), w, h);
    }

    public static void resetClip() {
        MainCanvas.graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    public final void release() {
        // Each layer is reset before it is dropped. Afterwards, any method that indexes layers
        // throws NullPointerException.
        for (int i = 0; i < layers.length; ++i) {
            if (layers[i] != null) {
                layers[i].reset();
                layers[i] = null;
            }
        }
        transitionOn = null;
        transitionKind = null;
        transitionStep = null;
        layers = null;
    }

    public final void drawPanelFrames(int x, int y) {
        layers[rootLayer].drawPanelFrames(x, y);
    }

    public final void initLayer() {
        // The root layer is created only once but reloaded on every call, then marked interactive.
        if (layers[rootLayer] == null)
            layers[rootLayer] = new SpriteLayer(rootLayer, this);
        layers[rootLayer].load(rootLayer);
        layers[rootLayer].interactive = true;
        transitionOn = new boolean[layers[rootLayer].spriteCount];
        transitionKind = new int[layers[rootLayer].spriteCount];
        transitionStep = new int[layers[rootLayer].spriteCount];
    }

    public final void draw() {
        // Clears the screen to white before the root layer draws across it.
        MainCanvas.graphics.setColor(0xFFFFFF);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        layers[rootLayer].drawAll(0, 0, 0, 0,
                MainCanvas.WIDTH, MainCanvas.HEIGHT,
                true, 0, false, false);
    }

    public final void startTransition(int index, int kind) {
        transitionKind[index] = 3;
        transitionOn[index] = true;
        transitionStep[index] = 5;
    }

    public final int getX(int index) {
        return layers[roomLayer].xOffsets[index];
    }

    public final int getY(int index) {
        return layers[roomLayer].yOffsets[index];
    }

    public final void setVisitedRooms(String rooms) {
        visitedRooms = rooms;
    }

    public final String getVisitedRooms() {
        return visitedRooms;
    }

    public final void selectRoom(int index) {
        room = index;
        // The root layer's sprite id for this room names the layer that holds the room's contents.
        roomLayer = layers[rootLayer].getSpriteId(room);
        // The leading comma makes each search match whole entries only. For index 1, ",11,"
        // contains no ",1,", so 1 is appended; ",11,1," does contain it, so nothing is added.
        if (("," + visitedRooms).indexOf("," + index + ",") < 0)
            visitedRooms = visitedRooms + index + ",";
    }

    public final int getColumnCount() {
        // Returns -1 while roomLayer is negative.
        if (roomLayer < 0) return -1;
        return layers[roomLayer].columnCount;
    }

    public final int findRoomAt(int x, int y) {
        // Checks rooms in order and returns the first whose half-open rectangle, from roomX to
        // roomX + w and roomY to roomY + h, contains the point; returns -1 if none does.
        for (int i = 0; i < layers[rootLayer].spriteCount; ++i) {
            int roomX  = layers[rootLayer].xOffsets[i];
            int roomY  = layers[rootLayer].yOffsets[i];
            int layer = layers[rootLayer].getSpriteId(i);
            int w = layers[layer].getWidth();
            int h = layers[layer].getHeight();
            if (x >= roomX && x < roomX + w && y >= roomY && y < roomY + h) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isOutsideMargin(int x, int y, int w, int h, boolean useHeight) {
        // Stricter than isOutsideRect: touching an edge counts as outside, and the half-width is
        // one pixel wider. Example: w 10 with the room at x 0 reports true for any x up to 6. With
        // useHeight, the top check uses y - h.
        if (x - (w / 2 + 1) <= layers[rootLayer].xOffsets[room]) {
            return true;
        }
        if (x + (w / 2 + 1) >= layers[rootLayer].xOffsets[room] + layers[roomLayer].getWidth()) {
            return true;
        }
        if (y - (useHeight ? h : 0) <= layers[rootLayer].yOffsets[room]) {
            return true;
        }
        if (y >= layers[rootLayer].yOffsets[room] + layers[roomLayer].getHeight()) {
            return true;
        }
        return false;
    }

    public final boolean isOutsideRect(int x, int y, int w, int h, boolean useHeight) {
        // x is checked as the centre of a box w wide. Lying exactly on a room edge still counts as
        // inside.
        if (x - w / 2 < layers[rootLayer].xOffsets[room]) {
            return true;
        }
        if (x + w / 2 > layers[rootLayer].xOffsets[room] + layers[roomLayer].getWidth()) {
            return true;
        }
        if (y < layers[rootLayer].yOffsets[room]) {
            return true;
        }
        if (y > layers[rootLayer].yOffsets[room] + layers[roomLayer].getHeight()) {
            return true;
        }
        return false;
    }

    public final boolean isNearEdge(int x, int y, int w) {
        // Tests against the root layer's full size with a 7-pixel margin, using coordinates
        // without any room offset.
        if (x - w / 2 < 7) return true;
        if (x + w / 2 > getWidth() - 7) return true;
        if (y <= 7) return true;
        if (y > getHeight() - 7) return true;
        return false;
    }

    public final boolean isOutsideFrame(int x, int y, int w) {
        // Compares against the room layer's size with no offset, so x and y must already be
        // room-local, as from toLocalX and toLocalY.
        if (x - w / 2 <= 0) return true;
        if (x + w / 2 >= layers[roomLayer].getWidth()) return true;
        if (y <= 0) return true;
        if (y >= layers[roomLayer].getHeight()) return true;
        return false;
    }

    public final int cellIndexAt(int x, int y) {
        Object guard = null;

        if (GameCanvas.verifyChecksum19()) return 0;

        // Converts to room-local pixels before dividing into cells.
        x -= layers[rootLayer].xOffsets[room];
        y -= layers[rootLayer].yOffsets[room];

        // cells are 32x32 pixels
        int col = x / 32;
        int row;
        if ((row = y / 32) < 0 || col < 0) return -1;
        if (row >= layers[roomLayer].rowCount || col >= layers[roomLayer].columnCount) return -1;
        // Row-major index. Example: local x 70 and y 40 with 10 columns gives row 1, column 2,
        // index 12.
        return row * layers[roomLayer].columnCount + col;
    }

    public final void setKind(int index, int kind) {
        layers[roomLayer].setKind(index, kind);
    }

    public final int toLocalX(int x) {
        return x - layers[rootLayer].xOffsets[room];
    }

    public final int toLocalY(int y) {
        return y - layers[rootLayer].yOffsets[room];
    }

    public final int toGlobalX(int x) {
        return x + layers[rootLayer].xOffsets[room];
    }

    public final int toGlobalY(int y) {
        return y + layers[rootLayer].yOffsets[room];
    }

    public final int getSpriteId(int index) {
        return layers[roomLayer].getSpriteIndex(index);
    }

    public final void moveObjectTo(int object, int x, int y) {
        layers[roomLayer].setPosition(object, x, y);
    }

    public final void moveBy(int index, int dx, int dy) {
        layers[roomLayer].moveBy(index, dx, dy);
    }

    public final void setCellBlock(int row, int column, int block) {
        layers[roomLayer].setCellBlock(row, column, block);
    }

    public final void setTerrain(int row, int column, int value) {
        layers[roomLayer].setTerrain(row, column, value);
    }

    public final void setCellBlockIn(int layer, int row, int column, int block) {
        layers[layer].setCellBlock(row, column, block);
    }

    public final void setSprite(int index, int sheet, int sprite, int flags) {
        layers[roomLayer].setSprite(index, sheet, sprite, 0);
    }

    public final void setStateIn(int layer, int index, int state) {
        layers[layer].setState(index, state);
    }

    public final void setState(int index, int state) {
        layers[roomLayer].setState(index, state);
    }

    public final void drawSprite(int layer, int index) {
        // The layer id also serves as the root sprite index for the offsets, and the layer is
        // drawn as current when it equals room.
        layers[layer].drawSprite(index, room == layer,
                layers[rootLayer].xOffsets[layer], layers[rootLayer].yOffsets[layer]);
    }

    public final int getState(int index) {
        return layers[roomLayer].getState(index);
    }

    public final boolean isShown(int index) {
        // Status 0 means shown; any other status counts as hidden.
        if (layers[roomLayer].getStatus(index) == 0) return true;
        return false;
    }

    public final void setVisibleIn(int layer, int index, boolean visible) {
        layers[layer].setVisible(index, visible);
    }

    public final void setVisible(int index, boolean visible) {
        Object guard = null;

        if (GameCanvas.verifyChecksum19()) return;

        layers[roomLayer].setVisible(index, visible);
    }

    public final void disable(int index) {
        layers[roomLayer].disable(index);
    }
}
