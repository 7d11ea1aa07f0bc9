/*
 * Runs a state machine of numbered animation states for one sprite. setState picks a state, a base
 * sprite index and a direction, and resets the frame counters. update and advance are called each
 * tick and step the frame for their own sets of states. They choose spriteId from baseSprite plus
 * a frame-derived offset, and some states switch to another state when their sequence ends. render
 * then draws spriteId through the shared sprite store, using the layout that belongs to the
 * current state. While blinkCount is odd, or while a hurt flash is active, render draws nothing,
 * so the sprite flickers.
 */
package unnamed;

public final class AnimatedSprite extends Sprite2
{
    /**
     * Enters newState and sets up the fields that update, advance and render read for it; does
     * nothing while the sprite is inactive. newDirection is stored as given, forced to 0 or 2, or
     * ignored, depending on the state. facing follows direction only when direction is exactly 0
     * or 2, and otherwise keeps its previous value.
     */
    public final void setState(final int newState, final int newDirection) {
        if (!super.active) {
            return;
        }
        // Each state change clears blink, offsets, frame and spriteId first, so a state that sets
        // none of them starts from zero; an unknown state falls into default and keeps the old
        // baseSprite and direction, with spriteId left at 0.
        super.blinkCount = 0;
        super.offsetX = 0;
        super.offsetY = 0;
        super.state = newState;
        super.frame = 0;
        super.spriteId = 0;
        switch (super.state) {
            default: {
                break;
            }
            case 1: {
                super.baseSprite = 124;
                super.frameCount = 8;
                super.step = 1;
                super.direction = newDirection;
                // Any direction other than 0 or 2 becomes 0, so states 1, 5, 42, 46, 47, 48 and 26
                // always end with facing 0 or 2.
                if (super.direction != 2 && super.direction != 0) {
                    super.direction = 0;
                }
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 5: {
                super.baseSprite = 117;
                super.frameCount = 12;
                super.step = 1;
                super.direction = ((newDirection == 2 || newDirection == 0) ? newDirection : 0);
                // Read only after direction has been assigned, so getDirection sees the new value.
                super.grabDirection = this.getDirection();
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 42: {
                super.baseSprite = 137;
                super.frameCount = 12;
                super.step = 1;
                super.direction = ((newDirection == 2 || newDirection == 0) ? newDirection : 0);
                super.grabDirection = this.getDirection();
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 37: {
                super.baseSprite = 103;
                super.frameCount = 4;
                super.step = 1;
                super.frame = 0;
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 40: {
                // Unlike the looping states, this one sets no frameCount or step; its update case
                // counts frames on its own.
                super.baseSprite = 101;
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.frame = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 27: {
                super.baseSprite = 144;
                super.frameCount = 8;
                super.step = 1;
                super.frame = 0;
                super.direction = newDirection;
                super.facing = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 24: {
                super.baseSprite = 87;
                super.direction = newDirection;
                super.direction = 2;
                // Sets only the x position; posY is kept from before.
                super.posX = 215;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.frame = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 9:
            case 10:
            case 25: {
                // Each of the three states shares one update and render path but has its own base
                // image: 9 uses 99, 10 uses 97 and 25 uses 120.
                super.baseSprite = ((newState == 9) ? 99 : ((newState == 10) ? 97 : 120));
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.frame = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 28: {
                super.baseSprite = 148;
                super.frameCount = 10;
                super.step = 1;
                super.frame = 0;
                super.direction = newDirection;
                super.facing = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 29: {
                // Direction and facing are left untouched here, so the sprite keeps whatever
                // orientation it had.
                super.baseSprite = 93;
                super.frameCount = 4;
                super.step = 1;
                super.frame = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            // States 43, 44 and 45 ignore newDirection and place the sprite at a fixed world
            // position.
            case 43: {
                super.baseSprite = 105;
                super.frame = 0;
                super.direction = 2;
                super.posX = 442;
                super.posY = 299;
                super.spriteId = super.baseSprite;
                super.facing = 0;
                break;
            }
            case 45: {
                super.baseSprite = 95;
                super.frame = 0;
                super.direction = 0;
                super.posX = 427;
                super.posY = 660;
                super.spriteId = super.baseSprite;
                super.facing = 0;
                break;
            }
            case 44: {
                super.baseSprite = 88;
                super.frame = 0;
                super.direction = 0;
                super.posX = 148;
                super.posY = 429;
                super.spriteId = super.baseSprite;
                super.facing = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 46: {
                // Raises the GameCanvas.aliveA flag on entry; frameCount is not set, so it keeps
                // the value from the previous state.
                GameCanvas.aliveA = true;
                super.baseSprite = 153;
                super.step = 1;
                super.direction = ((newDirection == 2 || newDirection == 0) ? newDirection : 0);
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 47: {
                super.baseSprite = 133;
                super.frameCount = 12;
                super.step = 1;
                super.frame = 0;
                super.direction = newDirection;
                if (super.direction != 2 && super.direction != 0) {
                    super.direction = 0;
                }
                super.facing = ((super.direction == 0) ? 0 : 2);
                super.spriteId = super.baseSprite;
                break;
            }
            case 48: {
                super.baseSprite = 84;
                super.frameCount = 16;
                super.step = 1;
                super.frame = 0;
                super.direction = newDirection;
                if (super.direction != 2 && super.direction != 0) {
                    super.direction = 0;
                }
                super.facing = ((super.direction == 0) ? 0 : 2);
                super.spriteId = super.baseSprite;
                break;
            }
            case 26: {
                super.baseSprite = 90;
                super.frameCount = 16;
                super.step = 1;
                super.frame = 0;
                super.direction = newDirection;
                if (super.direction != 2 && super.direction != 0) {
                    super.direction = 0;
                }
                super.facing = ((super.direction == 0) ? 0 : 2);
                super.spriteId = super.baseSprite;
                break;
            }
            case 41: {
                // frameCount and step are both 0.
                super.baseSprite = 128;
                super.frameCount = 0;
                super.step = 0;
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 33: {
                // Takes no direction from the caller; facing is derived from the direction the
                // sprite already had.
                super.baseSprite = 140;
                super.frameCount = 8;
                super.step = 1;
                super.frame = 0;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 50: {
                // Lasts a fixed number of update ticks and then hands over to state 4.
                super.baseSprite = 83;
                super.direction = 0;
                super.frameCount = 10;
                super.spriteId = super.baseSprite;
                break;
            }
            case 2:
            case 8: {
                // States 2 and 8 hold a single still image: update keeps spriteId at baseSprite
                // and advance leaves them alone.
                super.baseSprite = 124;
                super.frameCount = 0;
                super.step = 0;
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 3: {
                // Facing is fixed here, but advance flips it between 0 and 2 during the cycle.
                super.facing = 0;
                super.baseSprite = 131;
                super.direction = newDirection;
                super.step = 1;
                super.frameCount = 8;
                super.frame = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 35: {
                // The image set depends on variant, which is 81 when variant is 0 and 122
                // otherwise.
                super.baseSprite = ((super.variant == 0) ? 81 : 122);
                super.frame = 0;
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.spriteId = super.baseSprite;
                break;
            }
            case 23: {
                // Uses a fixed spot and facing 6; update then moves it upward by 2 each tick.
                super.frame = 0;
                super.baseSprite = 124;
                super.direction = this.getDirection();
                super.frameCount = 0;
                super.posX = 403;
                super.posY = 213;
                super.facing = 6;
                super.spriteId = super.baseSprite;
                break;
            }
            case 21: {
                // State 21 counts blinkCount in update; it takes a life and then restores the
                // saved respawn position.
                super.frame = 0;
                super.blinkCount = 0;
                super.baseSprite = 129;
                super.direction = this.getDirection();
                super.spriteId = super.baseSprite;
                break;
            }
            case 22: {
                super.frame = 0;
                super.blinkCount = 0;
                super.baseSprite = 124;
                super.direction = this.getDirection();
                super.spriteId = super.baseSprite;
                break;
            }
            case 4: {
                super.baseSprite = 124;
                super.direction = newDirection;
                // Unlike the other states, any direction other than 2 gives facing 0.
                super.velocity = 7;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else {
                    super.facing = 0;
                }
                // Starts at -1 because update increments before reading, so the first update sees
                // frame 0.
                super.frame = -1;
                super.spriteId = super.baseSprite;
                super.finished = false;
                break;
            }
            case 7: {
                super.baseSprite = 129;
                super.direction = newDirection;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                super.frame = 0;
                super.spriteId = super.baseSprite;
                break;
            }
            case 34: {
                // States 34 and 36 never set spriteId here, so it stays 0 from the reset until
                // their first update assigns baseSprite.
                super.baseSprite = 129;
                super.frame = 0;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                break;
            }
            case 36: {
                super.baseSprite = 129;
                super.frame = 0;
                if (super.direction == 2) {
                    super.facing = 2;
                }
                else if (super.direction == 0) {
                    super.facing = 0;
                }
                break;
            }
        }
    }
    
    /**
     * Per-tick step for every state except 1, 3, 5 and 42, which advance handles. Most cases
     * return directly. Cases 44, 45 and 46 instead break out of the switch to reach the shared
     * frame increment at the end.
     */
    public final void update() {
        if (!super.active) {
            return;
        }
        switch (super.state) {
            case 4: {
                // Clearing the offsets matters because render adds offsetX and offsetY for this
                // state.
                super.offsetY = (super.offsetX = 0);
                ++super.frame;
                // Both branches pick image 129; the default case only writes it while finished is
                // false.
                switch (super.frame) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        super.spriteId = 129;
                        return;
                    }
                    default: {
                        if (!super.finished) {
                            super.spriteId = 129;
                        }
                        return;
                    }
                }
            }
            case 9:
            case 10:
            case 25: {
                // Once frame reaches 8, spriteId is no longer written and stays at baseSprite + 1
                // while frame keeps growing.
                if (super.frame < 4) {
                    super.spriteId = super.baseSprite;
                }
                else if (super.frame < 8) {
                    super.spriteId = super.baseSprite + 1;
                }
                ++super.frame;
                return;
            }
            case 2:
            case 8: {
                super.spriteId = super.baseSprite;
                return;
            }
            case 34: {
                super.spriteId = super.baseSprite;
                // Moves down by scale * 10 each tick, and sets scale back to 1 while posY is at or
                // above 668 + getBoxHeight().
                super.posY += super.scale * 10;
                if (super.posY <= 668 + this.getBoxHeight()) {
                    super.scale = 1;
                }
                return;
            }
            case 24: {
                super.frame += super.multiplier;
                super.spriteId = super.baseSprite;
                // frame moves by multiplier, which can be negative. Once it drops to 2 or below
                // while falling, the state returns to idle state 2 and GameCanvas.cameraLocked is
                // set.
                if (super.frame <= 2 && super.multiplier < 0) {
                    this.setState(2, super.direction);
                    GameCanvas.cameraLocked = true;
                }
                return;
            }
            case 43: {
                // Shows 9 images (offsets 0 to 8) at 4 ticks each, then holds offset 7. For
                // example, frame 20 gives 20 / 4 = 5, so spriteId = 105 + 5 = 110.
                if (super.frame / 4 < 9) {
                    super.spriteId = super.baseSprite + super.frame / 4;
                }
                else {
                    super.spriteId = super.baseSprite + 7;
                }
                ++super.frame;
                return;
            }
            case 23: {
                super.posY -= 2;
                return;
            }
            case 7: {
                super.offsetY = (super.offsetX = 0);
                return;
            }
            case 29: {
                // A 5-tick loop: frames 0 and 1 show baseSprite, and frames 2 to 4 show baseSprite
                // + 1; frame wraps to 0 once it passes 4.
                if (super.frame < 2) {
                    super.spriteId = super.baseSprite;
                }
                else {
                    super.spriteId = super.baseSprite + 1;
                }
                ++super.frame;
                if (super.frame > 4) {
                    super.frame = 0;
                }
                return;
            }
            case 35: {
                // frame runs 0 to 3, so frame / 2 shows each of two images for 2 ticks.
                super.spriteId = super.baseSprite + super.frame / 2;
                ++super.frame;
                if (super.frame >= 4) {
                    super.frame = 0;
                }
                return;
            }
            case 40: {
                if (super.frame < 4) {
                    super.spriteId = super.baseSprite;
                }
                else if (super.frame < 8) {
                    super.spriteId = super.baseSprite + 1;
                }
                ++super.frame;
                return;
            }
            case 37: {
                // Alternates baseSprite and baseSprite + 1 each tick, but the check after the
                // increment resets spriteId to baseSprite from frame 3 on. So the visible sequence
                // is base, +1, base, then base for good.
                super.spriteId = super.baseSprite + super.frame % 2;
                ++super.frame;
                if (super.frame >= 4) {
                    super.spriteId = super.baseSprite;
                }
                return;
            }
            case 26: {
                // The image switches after 4 ticks, and after 16 ticks the sprite falls back to
                // idle state 2.
                if (super.frame < 4) {
                    super.spriteId = super.baseSprite;
                }
                else {
                    super.spriteId = super.baseSprite + 1;
                }
                ++super.frame;
                if (super.frame >= 16) {
                    this.setState(2, super.direction);
                }
                return;
            }
            case 47: {
                // Frames 0 to 7 give offsets 0 to 3, and later frames show baseSprite. When frame
                // reaches frameCount (12, set by setState), the state moves on to 35.
                super.spriteId = super.baseSprite + super.frame / 2;
                if (super.frame > 7) {
                    super.spriteId = super.baseSprite;
                }
                ++super.frame;
                if (super.frame >= super.frameCount) {
                    this.setState(35, super.direction);
                }
                return;
            }
            case 27: {
                // With frameCount 8 from setState, this loops offsets 0 to 3, two ticks each.
                super.spriteId = super.baseSprite + super.frame / 2;
                ++super.frame;
                if (super.frame >= super.frameCount) {
                    super.frame = 0;
                }
                return;
            }
            case 28: {
                super.spriteId = super.baseSprite + super.frame / 2;
                ++super.frame;
                if (super.frame > super.frameCount) {
                    super.frame = 0;
                }
                // Reaching frameCount (10) hands over to looping state 27 with direction 0, which
                // resets facing as well; frame is cleared again after setState.
                if (super.frame >= super.frameCount) {
                    this.setState(27, 0);
                    super.frame = 0;
                }
                return;
            }
            case 33: {
                // Plays offsets 0 to 3 over frameCount 8 ticks, then returns to idle state 2.
                super.spriteId = super.baseSprite + super.frame / 2;
                ++super.frame;
                if (super.frame >= super.frameCount) {
                    this.setState(2, super.direction);
                    super.frame = 0;
                }
                return;
            }
            case 45: {
                // Alternates two images every 2 ticks; break, not return, so the shared increment
                // after the switch advances frame.
                super.spriteId = super.baseSprite + super.frame / 2 % 2;
                break;
            }
            case 44: {
                super.spriteId = super.baseSprite + super.frame / 2 % 2;
                break;
            }
            case 46: {
                // Groups of 2 ticks map to images: groups 0 to 2 give base, 3 and 5 give +1, 4 and
                // 6 give +2, 7 to 11 step through +3 to +7. From group 12 on, the image alternates
                // +6 and +7.
                switch (super.frame / 2) {
                    case 0:
                    case 1:
                    case 2: {
                        super.spriteId = super.baseSprite;
                        break;
                    }
                    case 3:
                    case 5: {
                        super.spriteId = super.baseSprite + 1;
                        break;
                    }
                    case 4:
                    case 6: {
                        super.spriteId = super.baseSprite + 2;
                        break;
                    }
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11: {
                        // For example, frame 18 gives group 9, so spriteId = 153 + 9 - 7 + 3 =
                        // 158.
                        super.spriteId = super.baseSprite + super.frame / 2 - 7 + 3;
                        break;
                    }
                    default: {
                        super.spriteId = super.baseSprite + 6 + super.frame / 2 % 2;
                        break;
                    }
                }
                break;
            }
            case 50: {
                super.spriteId = super.baseSprite;
                // After 11 ticks the sprite enters state 4, which itself resets frame to -1.
                ++super.frame;
                if (super.frame > 10) {
                    super.frame = 0;
                    this.setState(4, 0);
                }
                return;
            }
            case 22: {
                // blinkCount is odd on every other tick, and render skips odd ticks, so the sprite
                // flickers for 10 ticks before becoming idle.
                ++super.blinkCount;
                if (super.blinkCount >= 10) {
                    super.blinkCount = 0;
                    this.setState(2, this.getDirection());
                }
                super.spriteId = super.baseSprite;
                return;
            }
            case 36: {
                super.spriteId = super.baseSprite;
                super.posY -= 10;
                // Rises 10 per tick until posY reaches 395 or less, then enters state 4. The
                // increment after setState lifts state 4's starting frame from -1 to 0.
                if (super.posY <= 395) {
                    this.setState(4, 2);
                }
                ++super.frame;
                return;
            }
            case 21: {
                ++super.blinkCount;
                // The life is taken only on the first tick of this state, not on every tick.
                if (super.blinkCount == 1) {
                    this.decrementLives(1);
                }
                if (super.blinkCount >= 10) {
                    super.blinkCount = 0;
                    // the saved position is packed as x in the low 16 bits, y above
                    super.posX = (super.respawnPos & 0xFFFF);
                    // For example, respawnPos 0x012C0078 gives x = 0x78 = 120 and y = 0x12C = 300.
                    super.posY = super.respawnPos >> 16;
                    super.direction = super.respawnDirection;
                    this.setState(22, this.getDirection());
                }
                super.spriteId = super.baseSprite;
                return;
            }
            case 48: {
                super.spriteId = super.baseSprite;
                // Frames 0 to 2 show base, 3 to 8 show +1 and 9 onward show +2, until frameCount
                // (16) returns the sprite to state 2.
                if (super.frame >= 3 && super.frame < 9) {
                    super.spriteId = super.baseSprite + 1;
                }
                if (super.frame >= 9) {
                    super.spriteId = super.baseSprite + 2;
                }
                ++super.frame;
                if (super.frame >= super.frameCount) {
                    this.setState(2, super.direction);
                }
                return;
            }
            default: {
                return;
            }
        }
        // Reached only by the cases that break (44, 45, 46).
        ++super.frame;
    }
    
    /**
     * Second per-tick step, covering the looping movement states 1, 42, 5 and 3. It runs only when
     * GameCanvas.verifyChecksum4() returns false and the sprite is active.
     */
    public final void advance() {
        Object o = null;
        if (GameCanvas.verifyChecksum4()) {
            return;
        }
        if (!super.active) {
            return;
        }
        switch (super.state) {
            default: {
                break;
            }
            case 1: {
                super.offsetY = (super.offsetX = 0);
                // This generic offset is overwritten by the inner switch: with frameCount 8 and
                // step 1, frame / 2 stays between 0 and 3.
                super.spriteId = super.baseSprite + super.frame / 2;
                switch (super.frame / 2) {
                    case 0: {
                        super.spriteId = super.baseSprite + 1;
                        break;
                    }
                    case 1: {
                        super.spriteId = super.baseSprite;
                        break;
                    }
                    case 2: {
                        super.spriteId = super.baseSprite + 2;
                        break;
                    }
                    case 3: {
                        super.spriteId = super.baseSprite;
                        break;
                    }
                }
                // frame wraps to 0 on reaching frameCount, giving an 8-tick cycle of +1, base, +2,
                // base.
                super.frame += super.step;
                if (super.frame >= super.frameCount) {
                    super.frame = 0;
                    break;
                }
                break;
            }
            case 42: {
                super.offsetX = 0;
                super.offsetY = 0;
                super.spriteId = super.baseSprite + super.frame / 3;
                // Uses 3 ticks per image over frameCount 12: base, +1, base, +2.
                switch (super.frame / 3) {
                    case 0: {
                        super.spriteId = super.baseSprite;
                        break;
                    }
                    case 1: {
                        super.spriteId = super.baseSprite + 1;
                        break;
                    }
                    case 2: {
                        super.spriteId = super.baseSprite;
                        break;
                    }
                    case 3: {
                        super.spriteId = super.baseSprite + 2;
                        break;
                    }
                }
                super.frame += super.step;
                if (super.frame >= super.frameCount) {
                    super.frame = 0;
                    break;
                }
                break;
            }
            case 5: {
                super.offsetX = 0;
                super.offsetY = 0;
                super.spriteId = super.baseSprite + super.frame / 3;
                // baseSprite is 114 only after setPushing(false), which gives the cycle base, +1,
                // +2, +1. Otherwise (117 from setState or setPushing(true)) the cycle is base, +1,
                // base, +2.
                if (super.baseSprite == 114) {
                    switch (super.frame / 3) {
                        case 0: {
                            super.spriteId = super.baseSprite;
                            break;
                        }
                        case 1: {
                            super.spriteId = super.baseSprite + 1;
                            break;
                        }
                        case 2: {
                            super.spriteId = super.baseSprite + 2;
                            break;
                        }
                        case 3: {
                            super.spriteId = super.baseSprite + 1;
                            break;
                        }
                    }
                }
                else {
                    switch (super.frame / 3) {
                        case 0: {
                            super.spriteId = super.baseSprite;
                            break;
                        }
                        case 1: {
                            super.spriteId = super.baseSprite + 1;
                            break;
                        }
                        case 2: {
                            super.spriteId = super.baseSprite;
                            break;
                        }
                        case 3: {
                            super.spriteId = super.baseSprite + 2;
                            break;
                        }
                    }
                }
                super.frame += super.step;
                if (super.frame >= super.frameCount) {
                    super.frame = 0;
                    break;
                }
                break;
            }
            case 3: {
                // Frames 0 to 3 draw offsets 0 and 1 with facing 0, and frames 4 to 7 draw the
                // same two images with facing 2.
                if (super.frame / 2 < 2) {
                    super.facing = 0;
                    super.spriteId = super.baseSprite + super.frame / 2;
                }
                else {
                    super.facing = 2;
                    super.spriteId = super.baseSprite + super.frame / 2 - 2;
                }
                super.frame += super.step;
                if (super.frame >= super.frameCount) {
                    super.frame = 0;
                    break;
                }
                break;
            }
            case 2:
            case 8: {
                break;
            }
        }
    }
    
    /**
     * Picks which cycle state 5 uses in advance. spriteId is not reset, so the change shows on the
     * next advance.
     */
    public final void setPushing(final boolean pushing) {
        super.baseSprite = (pushing ? 117 : 114);
    }
    
    /**
     * Sets a one-off image for id 0 or 1 and ignores other ids; in states that update spriteId
     * every tick, it is overwritten on the next tick.
     */
    public final void onTrigger(final int id) {
        switch (id) {
            case 0: {
                super.spriteId = 127;
                break;
            }
            case 1: {
                super.spriteId = 130;
                break;
            }
        }
    }
    
    /**
     * Draws the current spriteId for the states listed below, after skipping hidden ticks.
     * advanceHurt runs first. A hurt flash on an odd hurtTicks skips this draw and clears hurting;
     * otherwise hurting is cleared after drawing.
     */
    @Override
    public final void render() {
        if (!super.active) {
            return;
        }
        super.advanceHurt();
        if (super.hurting && super.hurtTicks % 2 == 1) {
            super.hurting = false;
            return;
        }
        // Pairs with the blinkCount counting in update states 21 and 22 to make the sprite
        // flicker.
        if (super.blinkCount % 2 == 1) {
            return;
        }
        if (super.hidden) {
            return;
        }
        switch (super.state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 21:
            case 22:
            case 34: {
                super.store.setFrame(super.spriteId);
                // Centres the frame on posX and puts its bottom at posY, using getWidth and
                // getHeight plus the offsets.
                super.store.drawSprite(super.posX - this.getWidth() / 2 + super.offsetX, super.posY - this.getHeight() + super.offsetY, super.facing, true);
                break;
            }
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 50:
            case 9:
            case 10:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 33: {
                super.store.setFrame(super.spriteId);
                // Positions the frame by the store's anchor. When mirrored (facing 2), the anchor
                // is measured from the right edge. For example, width 40, anchorX 10 and posX 200
                // draw at x 190 for facing 0 and at x 170 for facing 2. Any other facing draws
                // nothing.
                if (super.facing == 0) {
                    super.store.drawSprite(super.posX - super.store.getAnchorX(), super.posY - super.store.getAnchorY(), super.facing, true);
                }
                if (super.facing == 2) {
                    super.store.drawSprite(super.posX - (super.store.getWidth() - super.store.getAnchorX()), super.posY - super.store.getAnchorY(), super.facing, true);
                }
                break;
            }
            case 24: {
                super.store.setFrame(super.spriteId);
                if (super.facing == 0) {
                    super.store.drawSprite(super.posX - super.store.getAnchorX(), super.posY - super.store.getAnchorY(), super.facing, true);
                }
                if (super.facing == 2) {
                    super.store.drawSprite(super.posX - (super.store.getWidth() - super.store.getAnchorX()), super.posY - super.store.getAnchorY(), super.facing, true);
                }
                // Draws a vertical line down from (posX - 44, posY - 13) with length (getFrame() -
                // 1) * 5, then an image from sheet3 at its lower end.
                MainCanvas.graphics.drawLine(LevelScene.toScreenX(super.posX - 44), LevelScene.toScreenY(super.posY - 13), LevelScene.toScreenX(super.posX - 44), LevelScene.toScreenY(super.posY - 13 + (this.getFrame() - 1) * 5));
                SpriteLayer.sheet3.getImage(50, (byte)(-1));
                MainCanvas.graphics.drawImage(SpriteLayer.sheet3.image, LevelScene.toScreenX(super.posX - 44), LevelScene.toScreenY(super.posY - 13 + (this.getFrame() - 1) * 5), 17);
                break;
            }
            case 23: {
                super.store.setFrame(super.spriteId);
                // Draws the body shifted 15 left and 15 down, plus an extra image from sheet3 next
                // to the sprite.
                super.store.drawSprite(super.posX - this.getWidth() / 2 + super.offsetX - 15, super.posY - this.getHeight() + super.offsetY + 15, super.facing, true);
                MainCanvas.drawSprite(SpriteLayer.sheet3.getImage(27, (byte)(-1)), LevelScene.toScreenX(super.posX) + 3, LevelScene.toScreenY(super.posY) - 20, 6);
                break;
            }
            case 43: {
                super.store.setFrame(super.spriteId);
                if (super.facing == 0) {
                    super.store.drawSprite(super.posX - super.store.getAnchorX(), super.posY - super.store.getAnchorY(), super.facing, true);
                }
                if (super.facing == 2) {
                    super.store.drawSprite(super.posX - (super.store.getWidth() - super.store.getAnchorX()), super.posY - super.store.getAnchorY(), super.facing, true);
                }
                int x = 0;
                int y = 0;
                int transform = 0;
                // Only frame / 4 values from 9 to 16 (cases 12 to 19) pick a position and
                // transform. For example, frame 36 gives 36 / 4 + 3 = 12, so the image is drawn at
                // (381, 290) with transform 6.
                switch (this.frame / 4 + 3) {
                    case 12: {
                        x = 381;
                        y = 290;
                        transform = 6;
                        break;
                    }
                    case 13: {
                        x = 381;
                        y = 315;
                        transform = 6;
                        break;
                    }
                    case 14: {
                        x = 381;
                        y = 328;
                        transform = 6;
                        break;
                    }
                    case 15: {
                        x = 386;
                        y = 335;
                        transform = 2;
                        break;
                    }
                    case 16: {
                        x = 399;
                        y = 335;
                        transform = 2;
                        break;
                    }
                    case 17: {
                        x = 414;
                        y = 335;
                        transform = 2;
                        break;
                    }
                    case 18: {
                        x = 425;
                        y = 335;
                        transform = 2;
                        break;
                    }
                    case 19: {
                        x = 425;
                        y = 343;
                        transform = 2;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                TileMap.bank0.getImage(156, (byte)(-1));
                MainCanvas.drawSprite(TileMap.bank0.image, LevelScene.toScreenX(x), LevelScene.toScreenY(y), transform);
                break;
            }
            default: {
                break;
            }
        }
        super.hurting = false;
    }
}
