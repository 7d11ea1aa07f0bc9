/*
 * Holds the position, animation counters and status flags shared by animated sprites, plus overlap
 * tests on int arrays laid out as {x, y, width, height}. All instances share one static
 * GroupCache, created by the first constructor, and the width, height and anchor getters read from
 * it rather than from per-sprite fields. setState, update, advance, setPushing and render are
 * empty here for subclasses to override. startHurt arms a 10-tick hurt timer that advanceHurt
 * counts down, costing one life.
 */
package unnamed;

public class Sprite2 {
    public int capacity;
    private int boxWidth;
    private int boxHeight;
    public int offsetX;
    public int offsetY;
    public static GroupCache store = null;
    public int posX;
    public int posY;
    public int direction;
    public int state;
    public int frame;
    public int frameCount;
    public int step;
    public int spriteId;
    public int baseSprite;
    public boolean finished;
    public int lives;
    public int velocity;
    public int support;
    public int linkedObject;
    public int facing;
    public int grabDirection;
    public boolean active;
    public int scale;
    public boolean paused;
    public int pauseTicks;
    public boolean hidden;
    public static int globalTick = 0;
    public boolean hurting;
    public int hurtTicks;
    public int blinkCount;
    public int respawnPos;
    public int respawnDirection;
    public int multiplier;
    public int cellIndex = -1;
    public int variant;

    /**
     * Each call lowers lives by one.
     */
    public final void decrementLives(int amount) {
        lives--;
    }

    public final boolean isHurting() {
        return hurting;
    }

    /**
     * The counter restarts only when idle at -1, so calling this during a running hurt does not
     * lengthen it.
     */
    public final void startHurt() {
        hurting = true;
        if (hurtTicks < 0) {
            hurtTicks = 0;
        }
    }

    /**
     * After startHurt, successive calls raise hurtTicks to 1 through 10. The life is lost at 1 (1
     * % 10 == 1), and at 10 the counter falls through to -1. A hurt therefore costs exactly one
     * life and lasts 10 calls; while idle, the counter stays at -1.
     */
    public final void advanceHurt() {
        if (hurtTicks >= 0) {
            hurtTicks++;
            if (hurtTicks % 10 == 1) {
                decrementLives(1);
            }
            if (hurtTicks < 10) {
                return;
            }
        }
        hurtTicks = -1;
    }

    public void onTrigger(int id) {
    }

    public Sprite2() {
        this.finished = false;
        this.lives = 10;
        this.velocity = 0;
        this.support = 0;
        this.linkedObject = -1;
        this.grabDirection = 0;
        this.active = true;
        this.scale = 1;
        this.paused = false;
        this.pauseTicks = 0;
        this.hidden = false;
        this.hurting = false;
        this.hurtTicks = -1;
        this.blinkCount = 0;
        this.respawnPos = 0;
        this.respawnDirection = -1;
        this.multiplier = 1;
        // The first sprite constructed creates the shared store, and every later sprite reuses it.
        if (store == null) {
            store = new GroupCache("data", 40);
        }
    }

    public final void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    public final void setActive(boolean value) {
        active = value;
    }

    /**
     * Stores a fixed 24 by 45 box, which isHit, isHitBox and ActionSprite's states 16 and 17 read.
     */
    public final void setBoxSize(int width, int height) {
        boxWidth = 24;
        boxHeight = 45;
    }

    public final int getOffsetX() {
        return store.getAnchorX();
    }

    public final int getOffsetY() {
        return store.getAnchorY();
    }

    public final int getWidth() {
        return store.getWidth();
    }

    public final int getHeight() {
        return store.getHeight();
    }

    public final int getBoxWidth() {
        return boxWidth;
    }

    public final int getBoxHeight() {
        return boxHeight;
    }

    public void setState(int newState, int newDirection) {
    }

    public void update() {
    }

    public void advance() {
    }

    public void setPushing(boolean pushing) {
    }

    public void render() {
    }

    public final int getFrame() {
        return frame;
    }

    public final int getState() {
        return state;
    }

    public final int getDirection() {
        return direction;
    }

    /**
     * Acts only in states 2, 34 and 35. Directions 0 and 2 set facing directly, while 1 and 3 keep
     * the facing that matches the previous direction; the new direction is stored in every case.
     */
    public final void setDirection(int newDirection) {
        switch (state) {
            case 2:
            case 34:
            case 35:
                if (newDirection == 2) {
                    facing = 2;
                }
                if (newDirection == 0) {
                    facing = 0;
                }
                if (newDirection == 1 || newDirection == 3) {
                    if (direction == 2) {
                        facing = 2;
                    }
                    if (direction == 0) {
                        facing = 0;
                    }
                }
                direction = newDirection;
                break;
        }
    }

    /**
     * True only when both the state and the direction match.
     */
    public final boolean isInState(int stateType, int stateMode) {
        boolean result = false;
        if ((stateType == state && direction == stateMode)) {
            result = true;
        }
        return result;
    }

    public final void standOn(int support, int object) {
        this.support = support;
        linkedObject = object;
    }

    public final void attachTo(int object) {
        linkedObject = object;
    }

    public final boolean isHit(int[] rect, int rangeX, int y) {
        // posY is treated as the bottom of the box, so its vertical centre is posY - boxHeight/2.
        // For example, posX 100 against a rect at x 80 with width 20 gives a centre distance of
        // 10, which is compared with rangeX. The vertical distance must be at most 20.
        if (Math.abs(posX - rect[0] - rect[2] / 2) <= rangeX && Math.abs(posY - boxHeight / 2 - (rect[1] + rect[3] / 2)) <= 20) {
            return true;
        }
        return false;
    }

    public static boolean isHitX(int[] rect, int x) {
        // True when x lies within the rect's horizontal span, edges included; for example, x 80
        // with width 20 accepts 80 to 100.
        if (Math.abs(rect[0] + rect[2] / 2 - x) <= rect[2] / 2) {
            return true;
        }
        return false;
    }

    public final boolean isHitBox(int[] rect, int x, int y) {
        // Compares centre distances with half the summed sizes on each axis, with the sprite's box
        // centred on x and its bottom at y; boxes that only touch at an edge count as hits.
        if (Math.abs(rect[0] + rect[2] / 2 - x) <= (boxWidth + rect[2]) / 2 && Math.abs(rect[1] + rect[3] / 2 - (y - boxHeight / 2)) <= (boxHeight + rect[3]) / 2) {
            return true;
        }
        return false;
    }

    public static boolean overlaps(int[] first, int[] second) {
        // The same centre-distance test for two rects; integer halving can make odd sizes round
        // down.
        if (Math.abs(first[0] + first[2] / 2 - (second[0] + second[2] / 2)) <= (second[2] + first[2]) / 2 && Math.abs(first[1] + first[3] / 2 - (second[1] + second[3] / 2)) <= (second[3] + first[3]) / 2) {
            return true;
        }
        return false;
    }

    public final void saveRespawnPoint(int variant) {
        respawnDirection = direction;
        // x goes in the low 16 bits, y in the high bits
        if (variant == 0) {
            // When variant is 0, x is moved 10 px (+10 when direction is 2, -10 otherwise). For
            // example, posX 100, posY 50 and direction 2 store 110 + (50 << 16), which
            // ActionSprite state 21 later unpacks to 110 and 50.
            respawnPos = posX + (respawnDirection == 2 ? 10 : -10) + (posY << 16);
        } else {
            respawnPos = posX + (posY << 16);
        }
    }
}
