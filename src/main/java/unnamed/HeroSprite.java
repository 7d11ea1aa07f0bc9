package unnamed;

// Enemy of kind 3: a flyer that crosses the screen (LevelScene spawns them in sub-stage 102).
public final class HeroSprite extends GameObject {

    public HeroSprite() {
        kind        = 3;
        attackRange = 6;
        moveRange   = 10;
        hp          = 5;
        width       = 40;
        height      = 30;
    }

    public final void setAnimation(int action, int dir) {
        if (!active || finished) return;
        state       = action;
        frame       = 0;
        spriteFrame = 0;
        direction   = dir;

        switch (state) {
            case 101: // appears
            case 102: // death
                frameCount = 10;
                baseFrame  = 0;
                break;
            case 103: // walk
                baseFrame  = 0;
                frameCount = 4;
                break;
            case 105:
                baseFrame  = 2;
                break;
            case 106: // hit
                baseFrame  = 3;
                frameCount = 6;
                break;
            case 107: // attack
                baseFrame  = 4;
                frameCount = 8;
                break;
            case 108: // stand
                frameCount = 0;
                baseFrame  = 0;
                break;
            case 111:
            case 112:
                baseFrame  = 2;
                frameCount = 9;
                break;
            default:
                return;
        }
        if (direction == 2)      { facing = 0; }
        else if (direction == 0) { facing = 2; }
        spriteFrame = baseFrame;
    }

    public final void advanceFrame() {
        if (!active || finished) return;
        switch (state) {
            case 101: // blinks, then stands
                visible = (frame % 2 == 0);
                if (++frame >= frameCount) { setAnimation(108, direction); visible = true; }
                break;

            case 102: // death
                visible = (frame % 2 == 0);
                if (++frame >= frameCount) { finished = true; active = false; visible = true; }
                break;

            case 103:
                spriteFrame = baseFrame + frame / 2;
                if (++frame >= frameCount) { frame = 0; }
                break;

            case 105:
                ++frame;
                break;

            case 106: // hit
                spriteFrame = baseFrame + frame / 3;
                if (++frame >= frameCount) {
                    takeDamage(5);
                    if (hp <= 0) setAnimation(102, direction);
                    else          setAnimation(108, direction);
                    frame = 0;
                }
                break;

            case 107:
                spriteFrame = baseFrame + (frame <= 2 ? 0 : 1);
                if (++frame >= frameCount) { setAnimation(103, direction); frame = 0; }
                break;

            case 108: // stand
                break;

            case 111:
                spriteFrame = baseFrame;
                if (++frame >= 4) frame = 0;
                break;

            case 112:
                spriteFrame = baseFrame;
                if (++frame >= 6) frame = 0;
                break;
        }
    }
}
