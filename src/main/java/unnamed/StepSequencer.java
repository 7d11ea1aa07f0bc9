/*
 * Drives a scripted animation state machine for a GameObject subtype. setAnimation picks the base
 * sprite frame, frame count and facing for a state number. advanceFrame runs each tick to step the
 * sprite frame, blink visibility and chain into follow-up states. Both do nothing once the object
 * is inactive or finished. Timed states end by calling setAnimation themselves, mostly into state
 * 108, which holds a still frame, or into 102, whose blink ends with the object finished and
 * inactive.
 */
package unnamed;

public final class StepSequencer extends GameObject {

    /**
     * Starting values for inherited fields; hp is what the damage at the end of state 106 counts
     * down.
     */
    public StepSequencer() {
        kind = 1;
        walkStep = 5;
        moveRange = 10;
        hp = 5;
    }

    /**
     * Resets frame and spriteFrame before choosing per-state values. A state not listed keeps
     * those zeros along with the previous base frame and frame count.
     */
    public final void setAnimation(int state, int direction) {
        if (active && !finished) {
            this.state = state;
            frame = 0;
            spriteFrame = 0;
            this.direction = direction;

            switch (state) {

                // Direction 2 faces 0 and direction 0 faces 2; any other direction leaves facing
                // unchanged. The same mapping repeats in every state below.
                case 103:
                    baseFrame = 73;
                    frameCount = 4;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 102:
                    frame = 0;
                    frameCount = 10;
                    baseFrame = 73;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 108:
                    frame = 0;
                    // Zero frames: state 108 is a still pose that advanceFrame never steps.
                    frameCount = 0;
                    baseFrame = 73;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 111:
                    baseFrame = 73;
                    frame = 0;
                    frameCount = 9;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 106:
                    baseFrame = 74;
                    frameCount = 6;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 105:
                    // No frameCount is set here, so state 105 keeps the count of the previous
                    // state; advanceFrame only increments frame for it.
                    baseFrame = 75;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 112:
                    frame = 0;
                    frameCount = 9;
                    baseFrame = 75;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 107:
                    baseFrame = 79;
                    frameCount = 8;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 110:
                    baseFrame = 73;
                    frameCount = 4;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 101:
                    frame = 0;
                    frameCount = 10;
                    baseFrame = 73;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
            }
        }
    }

    /**
     * Called once per tick, with frame counting ticks within the current state.
     */
    public final void advanceFrame() {
        if (active && !finished) {

            switch (state) {
                case 103:
                case 110:
                    // Four-tick walk cycle: base frame, 77, base frame, 78, then back to 0.
                    switch (frame) {
                        case 0:
                            spriteFrame = baseFrame;
                            break;
                        case 1:
                            spriteFrame = 77;
                            break;
                        case 2:
                            spriteFrame = baseFrame;
                            break;
                        case 3:
                            spriteFrame = 78;
                            break;
                    }
                    frame++;
                    if (frame >= frameCount) {
                        frame = 0;
                    }
                    break;
                case 101:
                    // Blinks by showing only on even ticks. After the ten ticks set by
                    // setAnimation, it settles into the still state 108 and forces visibility back
                    // on.
                    visible = frame % 2 == 0;
                    frame++;
                    if (frame >= frameCount) {
                        setAnimation(108, direction);
                        visible = true;
                    }
                    break;
                case 111:
                    spriteFrame = baseFrame;
                    frame++;
                    // Cycles frame through 0 to 3 while the sprite stays on the base frame.
                    if (frame >= 4) {
                        frame = 0;
                    }
                    break;
                case 106:
                    // Each sprite frame shows for two ticks, so frames 0 to 5 give 74, 74, 75, 75,
                    // 76, 76.
                    spriteFrame = baseFrame + frame / 2;
                    frame++;
                    if (frame >= frameCount) {
                        // After the six ticks the object takes 5 damage. With no hit points left
                        // it moves to the death blink 102, otherwise to 108.
                        takeDamage(5);
                        if (hp <= 0) {
                            setAnimation(102, direction);
                        } else {
                            setAnimation(108, direction);
                        }
                        frame = 0;
                    }
                    break;
                case 105:
                    frame++;
                    break;
                case 107:
                    // Eight ticks over sprites 79 to 82, two ticks each, then state 108.
                    spriteFrame = baseFrame + frame / 2;
                    frame++;
                    if (frame >= frameCount) {
                        setAnimation(108, direction);
                        frame = 0;
                    }
                    break;
                case 108:
                    break;
                case 102:
                    // Ten-tick blink. Afterwards the object is marked finished and inactive, so
                    // both methods ignore further calls.
                    visible = frame % 2 == 0;
                    frame++;
                    if (frame >= frameCount) {
                        finished = true;
                        active = false;
                        visible = true;
                    }
                    break;
                case 112:
                    spriteFrame = baseFrame;
                    frame++;
                    if (frame >= 6) {
                        frame = 0;
                    }
                    break;
            }
        }
    }
}
