/*
 * Drives one enemy's animation as a small state machine: setAnimation picks a state, resets the
 * frame counters and chooses the first frame and tick count, and advanceFrame, called once per
 * tick, steps that state and moves on when it runs out. The chains are appear (101) to stand
 * (108), hit (106) to death (102) or stand depending on hp after takeDamage, attack (107) to walk
 * (103), and death to finished. Both methods do nothing once the object is inactive or finished.
 */
package unnamed;

// Enemy of kind 3: a flyer that crosses the screen (LevelScene spawns them in sub-stage 102).
// RunMotion and EnemyGroup are built the same way with their own sizes and frames.
public class HeroSprite extends GameObject {

    // first frames of standing, of states 105/111/112, of a hit and of an attack
    private int stand, still, hit, attack;

    public HeroSprite() {
        // Default flyer: kind 3, step 6, hp 5, a 40x30 box, frames counted from 0.
        this(3, 6, 5, 40, 30, 0);
    }

    protected HeroSprite(int kind, int step, int hp, int width, int height, int firstFrame) {
        this.kind   = kind;
        walkStep = step;
        moveRange   = 10;
        this.hp     = hp;
        this.width  = width;
        this.height = height;
        stand  = firstFrame;
        // Frames sit in a row after firstFrame: walk uses +0 and +1, states 105/111/112 use +2, a
        // hit shows +3 then +4, an attack +4 then +5.
        still  = firstFrame + 2;
        hit    = firstFrame + 3;
        attack = firstFrame + 4;
    }

    public final void setAnimation(int action, int dir) {
        // Once the death run has finished, no later request can revive the object.
        if (!active || finished) return;
        state       = action;
        frame       = 0;
        spriteFrame = 0;
        direction   = dir;

        switch (state) {
            case 101: // appears
            case 102: // death
                frameCount = 10;
                baseFrame  = stand;
                break;
            case 103: // walk
                baseFrame  = stand;
                frameCount = 4;
                break;
            case 105:
                baseFrame  = still;
                break;
            case 106: // hit
                baseFrame  = hit;
                frameCount = 6;
                break;
            case 107: // attack
                baseFrame  = attack;
                frameCount = 8;
                break;
            case 108: // stand
                frameCount = 0;
                baseFrame  = stand;
                break;
            case 111:
            case 112:
                baseFrame  = still;
                frameCount = 9;
                break;
            // An unknown action still leaves state, frame, spriteFrame and direction reset, but
            // keeps the old baseFrame and facing.
            default:
                return;
        }
        // Only directions 0 and 2 change facing, and they swap: direction 2 gives facing 0; any
        // other direction keeps the previous facing.
        if (direction == 2)      { facing = 0; }
        else if (direction == 0) { facing = 2; }
        spriteFrame = baseFrame;
    }

    public final void advanceFrame() {
        if (!active || finished) return;
        switch (state) {
            case 101: // blinks, then stands
                // Shown on even ticks only, so it blinks for 10 ticks; visible is forced back on
                // so it never stays hidden.
                visible = (frame % 2 == 0);
                if (++frame >= frameCount) { setAnimation(108, direction); visible = true; }
                break;

            case 102: // death
                visible = (frame % 2 == 0);
                if (++frame >= frameCount) { finished = true; active = false; visible = true; }
                break;

            case 103:
                // Four ticks give frames base, base, base+1, base+1, then the cycle wraps.
                spriteFrame = baseFrame + frame / 2;
                if (++frame >= frameCount) { frame = 0; }
                break;

            case 105:
                ++frame;
                break;

            case 106: // hit
                // Six ticks give base three times and base+1 three times before the damage is
                // applied.
                spriteFrame = baseFrame + frame / 3;
                if (++frame >= frameCount) {
                    takeDamage(5);
                    if (hp <= 0) setAnimation(102, direction);
                    else          setAnimation(108, direction);
                    frame = 0;
                }
                break;

            case 107:
                // Ticks 0 to 2 show base, ticks 3 to 7 base+1, then it goes back to walking.
                spriteFrame = baseFrame + (frame <= 2 ? 0 : 1);
                if (++frame >= frameCount) { setAnimation(103, direction); frame = 0; }
                break;

            case 108: // stand
                break;

            case 111:
                spriteFrame = baseFrame;
                // These loop frame over 4 or 6 ticks with a fixed picture; the frameCount of 9 set
                // for them is not read here.
                if (++frame >= 4) frame = 0;
                break;

            case 112:
                spriteFrame = baseFrame;
                if (++frame >= 6) frame = 0;
                break;
        }
    }
}
