/*
 * Runs a GameObject's frame-by-frame animation as a small state machine keyed by action codes 101
 * to 112. setAnimation chooses a base tile, frame count and facing for a new action and resets the
 * counters. advanceFrame, called once per tick, moves spriteFrame forward and either ends or loops
 * the current action. Actions 101, 106 and 107 chain back to the stand action 108, and 102 ends
 * the object. Both methods return at once when the object is inactive or finished.
 */
package unnamed;

public final class EffectSprite extends GameObject {

    /**
     * Fixed stats: kind 2, hp 5, and a 60 by 50 size. The hit action 106 calls takeDamage(5) each
     * time it completes and then checks hp.
     */
    public EffectSprite() {
        kind        = 2;
        walkStep = 5;
        moveRange   = 10;
        hp          = 5;
        width       = 60;
        height      = 50;
    }

    public final void setAnimation(int action, int dir) {
        // A finished or inactive object ignores new actions, so a dead one cannot be revived
        // through this call.
        if (!active || finished) return;
        state       = action;
        frame       = 0;         // current frame
        spriteFrame = 0;         // tile index in spritesheet
        direction   = dir;

        // Direction 2 sets facing to 0 and direction 0 sets facing to 2; any other direction
        // leaves facing unchanged. Cases that do not set frame keep the 0 assigned above.
        switch (state) {
            case 101:
                frame = 0; frameCount = 10;
                baseFrame = 57;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
            case 102: // death
                frame = 0; frameCount = 10;
                baseFrame = 57;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;

            case 103:
                baseFrame   = 64;
                frameCount  = 4;
                direction   = dir;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
            // 105 does not set frameCount, so the previous action's value stays; 105's advance
            // step never reads it.
            case 105:
                baseFrame   = 63;
                direction   = dir;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
            case 106: // hit
                baseFrame   = 58;
                frameCount  = 6;
                direction   = dir;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
            case 107:
                baseFrame   = 62;
                frameCount  = 8;
                direction   = dir;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;

            // frameCount 0 marks the idle pose that the other actions return to.
            case 108: // stand
                frame = 0; frameCount = 0;
                baseFrame = 57;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
            case 111:
                baseFrame  = 57;
                frame      = 0;
                frameCount = 9;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
            case 112:
                baseFrame  = 59;
                frame      = 0;
                frameCount = 9;
                if (direction == 2)      { facing = 0; }
                else if (direction == 0) { facing = 2; }
                spriteFrame = baseFrame;
                break;
        }
    }

    public final void advanceFrame() {
        if (!active || finished) return;
        switch (state) {
            case 101: // blinks, then stands
                // Visible only on even frames, so with frameCount 10 the sprite is shown on ticks
                // 0, 2, 4, 6 and 8. It then switches to stand and is forced visible.
                visible = (frame % 2 == 0);
                frame++;
                if (frame >= frameCount) { setAnimation(108, direction); visible = true; }
                break;

            case 102: // death
                visible = (frame % 2 == 0);
                frame++;
                // Setting finished and clearing active stops both methods from running again for
                // this object.
                if (frame >= frameCount) { finished = true; active = false; visible = true; }
                break;

            case 103:
                // With frameCount 4 the tiles are 64, 64, 65, 65, and then the cycle wraps.
                spriteFrame = baseFrame + frame / 2;  // advances every 2 logic ticks
                if (++frame >= frameCount) { frame = 0; }
                break;

            case 105:
                ++frame;
                break;

            case 106: // hit
                // With frameCount 6 the tiles are 58, 58, 59, 59, 60, 60. Damage is applied after
                // the last one, and the action then goes to death if hp is 0 or less, or to stand
                // otherwise.
                spriteFrame = baseFrame + frame / 2;
                if (++frame >= frameCount) {
                    takeDamage(5);
                    if (hp <= 0) setAnimation(102, direction);
                    else          setAnimation(108, direction);
                    frame = 0;
                }
                break;

            case 107:
                // Frames 0 to 2 show tile 62 and frames 3 to 7 show tile 61; the action returns to
                // stand at frame 8.
                if (frame <= 2) spriteFrame = baseFrame;
                else             spriteFrame = baseFrame - 1;
                if (++frame >= frameCount) { setAnimation(108, direction); frame = 0; }
                break;

            case 108: // stand
                break;

            case 111:
                // 111 and 112 loop counters of 4 and 6 ticks but keep the same base tile
                // throughout.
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
