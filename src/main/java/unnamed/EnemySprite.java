/*
 * Animates an enemy object of kind 4, 80 by 50 in size, whose hp starts at 60. setAnimation picks
 * a base frame, a frame count and a facing for each numbered state, and advanceFrame picks
 * spriteFrame each tick and moves between states: 101 blinks and then idles in 108, 102 blinks and
 * then deactivates, 106 returns to 108, and 107 and 109 go to 103. Facing is the reverse of
 * ActionSprite's: direction 2 gives facing 0 and direction 0 gives facing 2. Both methods do
 * nothing once the object is inactive or finished.
 */
package unnamed;

public final class EnemySprite extends GameObject {
    public EnemySprite() {
        this.kind = 4;
        this.walkStep = 10;
        this.moveRange = 10;
        this.spriteOffset = 60;
        // hp is copied from spriteOffset, so both start at 60.
        this.hp = this.spriteOffset;
        this.width = 80;
        this.height = 50;
    }

    /**
     * States 101, 102, 108, 111 and 112 keep the stored direction and ignore dir; the other listed
     * states store dir. An unlisted action still sets state, with frame and spriteFrame at 0. For
     * direction 1 or 3, facing is left unchanged.
     */
    public final void setAnimation(int action, int dir) {
        if (!active) {
            return;
        }
        if (finished) {
            return;
        }
        state = action;
        frame = 0;
        spriteFrame = 0;
        switch (state) {
            case 101: {
                frame = 0;
                frameCount = 10;
                baseFrame = 33;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 102: {
                frame = 0;
                frameCount = 10;
                baseFrame = 33;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 108: {
                frame = 0;
                frameCount = 4;
                baseFrame = 33;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 105: {
                // No frameCount is set for this state; advanceFrame never reads frameCount for
                // 105.
                baseFrame = 28;
                direction = dir;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 103: {
                baseFrame = 31;
                frameCount = 8;
                direction = dir;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 109: {
                baseFrame = 18;
                frameCount = 15;
                direction = dir;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 106: {
                baseFrame = 16;
                frameCount = 6;
                direction = dir;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 107: {
                baseFrame = 21;
                frameCount = 8;
                direction = dir;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 111: {
                baseFrame = 33;
                frame = 0;
                frameCount = 9;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
                return;
            }
            case 112: {
                baseFrame = 17;
                frame = 0;
                frameCount = 9;
                if (direction == 2) {
                    facing = 0;
                } else if (direction == 0) {
                    facing = 2;
                }
                spriteFrame = baseFrame;
            }
        }
    }

    public final void advanceFrame() {
        if (!active) {
            return;
        }
        if (finished) {
            return;
        }
        // Both values are cleared on every tick, and none of the states below set them again.
        yOffset = 0;
        anchorX = 0;
        switch (state) {
            case 101: {
                // Visible on even frames only, for 10 ticks. The object is then forced visible so
                // the blink never ends hidden, and it moves to state 108.
                visible = frame % 2 == 0;
                ++frame;
                if (frame < frameCount) break;
                setAnimation(108, direction);
                visible = true;
                break;
            }
            case 102: {
                visible = frame % 2 == 0;
                ++frame;
                if (frame < frameCount) break;
                // After the blink, finished and inactive make both methods return early from then
                // on.
                finished = true;
                active = false;
                visible = true;
                break;
            }
            case 108: {
                // Frames 0 and 1 show base and frames 2 and 3 show base+1; at frame 4, frame/2 is
                // above 1 and the loop wraps.
                spriteFrame = baseFrame + (frame / 2) % 2;
                ++frame;
                if (frame / 2 <= 1) break;
                frame = 0;
                break;
            }
            case 105: {
                switch (frame / 2) {
                    case 0: {
                        spriteFrame = baseFrame;
                        break;
                    }
                    default: {
                        spriteFrame = baseFrame + 1;
                    }
                }
                ++frame;
                break;
            }
            case 103: {
                // With base 31, the fixed ids 31, 33, 32, 33 are base+0, +2, +1, +2, two ticks
                // each, looping over 8 ticks.
                switch (frame / 2) {
                    case 0: {
                        spriteFrame = 31;
                        break;
                    }
                    case 1: 
                    case 3: {
                        spriteFrame = 33;
                        break;
                    }
                    case 2: {
                        spriteFrame = 32;
                    }
                }
                ++frame;
                if (frame < frameCount) break;
                frame = 0;
                break;
            }
            case 111: {
                // States 111 and 112 hold baseFrame and loop frame over 4 and 6 ticks; their
                // frameCount of 9 is not read.
                spriteFrame = baseFrame;
                ++frame;
                if (frame < 4) break;
                frame = 0;
                break;
            }
            case 112: {
                spriteFrame = baseFrame;
                ++frame;
                if (frame < 6) break;
                frame = 0;
                break;
            }
            case 106: {
                // Frames 0 and 1 show 16, frames 2 and 3 show 17 and frames 4 and 5 show 33. After
                // 6 ticks the object returns to 108.
                switch (frame / 2) {
                    case 0: {
                        spriteFrame = baseFrame;
                        break;
                    }
                    case 1: {
                        spriteFrame = baseFrame + 1;
                        break;
                    }
                    case 2: {
                        spriteFrame = 33;
                    }
                }
                ++frame;
                if (frame < frameCount) break;
                setAnimation(108, direction);
                frame = 0;
                break;
            }
            case 107: {
                // Shows 21 to 24, two ticks each, then moves to 103 after 8 ticks.
                spriteFrame = baseFrame + frame / 2;
                ++frame;
                if (frame < frameCount) break;
                setAnimation(103, direction);
                frame = 0;
                break;
            }
            case 109: {
                // Frames 0 to 15 alternate base and base+2 on each tick (18 and 20). Frames 16 and
                // 17 show base+1, which then holds. At frame 32 (frame/2 = 16) the object moves to
                // 103, so the whole run lasts 32 ticks.
                if (frame / 2 < 8) {
                    spriteFrame = baseFrame + (frame % 2 == 0 ? 0 : 2);
                } else if (frame / 2 == 8) {
                    spriteFrame = baseFrame + 1;
                }
                ++frame;
                if (frame / 2 <= 15) break;
                setAnimation(103, direction);
                frame = 0;
            }
        }
    }
}
