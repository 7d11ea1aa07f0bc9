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
    public int mode;
    public int type;
    public int frame;
    public int frameCount;
    public int step;
    public int spriteId;
    public int baseSprite;
    public boolean finished;
    public int lives;
    public int duration;
    public int delayTicks;
    public int selectedIndex;
    public int facing;
    public int savedMode;
    public boolean active;
    public int scale;
    public boolean paused;
    public int pauseTicks;
    public boolean hidden;
    public static int globalTick = 0;
    public boolean pending;
    public int pendingTicks;
    public int blinkCount;
    public int packedPos;
    public int prevMode;
    public int multiplier;
    public int cellIndex = -1;
    public int variant;

    public final void decrementLives(int amount) {
        Sprite2 sprite = this;
        sprite.lives--;
    }

    public final boolean isPending() {
        Sprite2 sprite = this;
        return sprite.pending;
    }

    public final void startPending() {
        Sprite2 sprite = this;
        sprite.pending = true;
        if (sprite.pendingTicks < 0) {
            sprite.pendingTicks = 0;
        }
    }

    public final void advanceTicks() {
        Sprite2 sprite = this;
        if (sprite.pendingTicks >= 0) {
            sprite.pendingTicks++;
            if (sprite.pendingTicks % 10 == 1) {
                sprite.decrementLives(1);
            }
            if (sprite.pendingTicks < 10) {
                return;
            }
        }
        sprite.pendingTicks = -1;
    }

    public void onTrigger(int id) {
    }

    public Sprite2() {
        this.finished = false;
        this.lives = 10;
        this.duration = 0;
        this.delayTicks = 0;
        this.selectedIndex = -1;
        this.savedMode = 0;
        this.active = true;
        this.scale = 1;
        this.paused = false;
        this.pauseTicks = 0;
        this.hidden = false;
        this.pending = false;
        this.pendingTicks = -1;
        this.blinkCount = 0;
        this.packedPos = 0;
        this.prevMode = -1;
        this.multiplier = 1;
        if (store == null) {
            store = new GroupCache("data", 40);
        }
    }

    public final void setVelocity(int velocity) {
        duration = velocity;
    }

    public final void setActive(boolean value) {
        Sprite2 sprite = this;
        sprite.active = value;
    }

    public final void setBoxSize(int width, int height) {
        Sprite2 sprite = this;
        sprite.boxWidth = 24;
        sprite.boxHeight = 45;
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
        Sprite2 sprite = this;
        return sprite.boxWidth;
    }

    public final int getBoxHeight() {
        Sprite2 sprite = this;
        return sprite.boxHeight;
    }

    public void setState(int type, int mode) {
    }

    public void update() {
    }

    public void advance() {
    }

    public void setHighlight(boolean visible) {
    }

    public void render() {
    }

    public final int getFrame() {
        Sprite2 frag = this;
        return frag.frame;
    }

    public final int getType() {
        Sprite2 sprite = this;
        return sprite.type;
    }

    public final int getMode() {
        Sprite2 sprite = this;
        return sprite.mode;
    }

    public final void setFacing(int mode) {
        Sprite2 sprite = this;
        switch (sprite.type) {
            case 2:
            case 34:
            case 35:
                if (mode == 2) {
                    sprite.facing = 2;
                }
                if (mode == 0) {
                    sprite.facing = 0;
                }
                if (mode == 1 || mode == 3) {
                    if (sprite.mode == 2) {
                        sprite.facing = 2;
                    }
                    if (sprite.mode == 0) {
                        sprite.facing = 0;
                    }
                }
                sprite.mode = mode;
                break;
        }
    }

    public final boolean isInState(int stateType, int stateMode) {
        boolean result = false;
        Sprite2 state = this;
        if ((stateType == state.type && state.mode == stateMode)) {
            result = true;
        }
        return result;
    }

    public final void setTarget(int delay, int selectedIndex) {
        Sprite2 sprite = this;
        sprite.delayTicks = delay;
        sprite.selectedIndex = selectedIndex;
    }

    public final void attachTo(int index) {
        Sprite2 sprite = this;
        sprite.selectedIndex = index;
    }

    public final boolean isHit(int[] rect, int rangeX, int y) {
        Sprite2 frag = this;
        if (Math.abs(frag.posX - rect[0] - rect[2] / 2) <= rangeX && Math.abs(frag.posY - frag.boxHeight / 2 - (rect[1] + rect[3] / 2)) <= 20) {
            return true;
        }
        return false;
    }

    public static boolean isHitX(int[] rect, int x) {
        if (Math.abs(rect[0] + rect[2] / 2 - x) <= rect[2] / 2) {
            return true;
        }
        return false;
    }

    public final boolean isHitBox(int[] rect, int x, int y) {
        Sprite2 sprite = this;
        if (Math.abs(rect[0] + rect[2] / 2 - x) <= (sprite.boxWidth + rect[2]) / 2 && Math.abs(rect[1] + rect[3] / 2 - (y - sprite.boxHeight / 2)) <= (sprite.boxHeight + rect[3]) / 2) {
            return true;
        }
        return false;
    }

    public static boolean overlaps(int[] first, int[] second) {
        if (Math.abs(first[0] + first[2] / 2 - (second[0] + second[2] / 2)) <= (second[2] + first[2]) / 2 && Math.abs(first[1] + first[3] / 2 - (second[1] + second[3] / 2)) <= (second[3] + first[3]) / 2) {
            return true;
        }
        return false;
    }

    public final void packPosition(int variant) {
        Sprite2 sprite;
        Sprite2 frag = sprite = this;
        sprite.prevMode = frag.mode;
        // x goes in the low 16 bits, y in the high bits
        if (variant == 0) {
            frag.packedPos = sprite.posX + (sprite.prevMode == 2 ? 10 : -10) + (sprite.posY << 16);
        } else {
            frag.packedPos = sprite.posX + (sprite.posY << 16);
        }
    }
}
