/*
 * Runs a numbered animation state machine for one sprite and draws it. setState resets the
 * counters and picks a base sheet frame, a frame count, a step and a facing for the requested
 * state. update and advance run once per tick; each turns the frame counter into spriteId and
 * pixel offsets, and some states move to another state when their count runs out (18, 19 and 20 go
 * to 2, 47 goes to 35, 21 goes to 22 and then to 2). render draws spriteId through the shared
 * static store, skipping frames to make hurt, blink and pause flicker. setState, update, advance
 * and render do nothing while active is false.
 */
package unnamed;

/**
 * States 1, 3, 5 and 11 are animated only by advance, and every other animated state only by
 * update. For states 2 and 8, advance does nothing and update picks the sprite, so a caller must
 * run both methods each tick.
 */
public final class ActionSprite extends Sprite2 {
    /**
     * Clears the blink, offsets, frame and spriteId before the switch. Cases that end in return
     * set spriteId themselves; cases that end in break reach the shared spriteId = baseSprite at
     * the bottom. Any state not listed still overwrites state but returns with spriteId left at 0.
     */
    public final void setState(int newState, int newDirection) {
        if (!active) {
            return;
        }
        blinkCount = 0;
        offsetX = 0;
        offsetY = 0;
        state = newState;
        frame = 0;
        spriteId = 0;
        switch (state) {
            case 1:
                baseSprite = 42;
                frameCount = 6;
                step = 1;
                // Any direction other than 0 or 2 becomes 0 (for example 1 or 3 becomes 0), so the
                // facing checks below always set facing.
                if (newDirection != 2) {
                    if (newDirection != 0) {
                        newDirection = 0;
                    }
                }
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                spriteId = baseSprite;
                return;
            case 2:
            case 8:
                baseSprite = 48;
                frameCount = 0;
                step = 0;
                // There is no clamp here, so direction 1 or 3 is stored as given and facing keeps
                // its previous value.
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                spriteId = baseSprite;
                return;
            case 3:
                // Starts facing 0; advance switches facing to 2 for the last two of the four
                // frames.
                facing = 0;
                baseSprite = 60;
                direction = newDirection;
                step = 1;
                frameCount = 4;
                frame = 0;
                break;
            // frame starts at -1 because update increments it before reading it, so the first
            // update shows frame 0, which is baseSprite. finished is cleared so that update shows
            // baseSprite+2 once the frame passes 5.
            case 4:
                baseSprite = 56;
                direction = newDirection;
                velocity = 7;
                if (direction == 2) {
                    facing = 2;
                } else {
                    facing = 0;
                }
                frame = -1;
                spriteId = baseSprite;
                finished = false;
                return;
            // The base of 38 is one of the two values setPushing chooses between, so setPushing
            // must be called after this to take effect.
            case 5:
                baseSprite = 38;
                frameCount = 12;
                step = 1;
                if (newDirection != 2) {
                    if (newDirection != 0) {
                        newDirection = 0;
                    }
                }
                direction = newDirection;
                // Reads direction after the clamped value has been stored, so grabDirection is
                // always 0 or 2.
                grabDirection = getDirection();
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                spriteId = baseSprite;
                return;
            // States 7, 9 and 10 leave frameCount and step as the previous state set them. update
            // reads only frame for these states.
            case 7:
                baseSprite = 58;
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                frame = 0;
                break;
            case 9:
            case 10:
                // State 9 uses base 27 and state 10 uses base 29; update animates both the same
                // way.
                baseSprite = newState == 9 ? 27 : 29;
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                frame = 0;
                break;
            case 11:
                baseSprite = 31;
                frameCount = 4;
                step = 1;
                if (newDirection != 2) {
                    if (newDirection != 0) {
                        newDirection = 0;
                    }
                }
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                spriteId = baseSprite;
                return;
            case 12:
                // Forces direction and facing to 2 whatever newDirection is.
                baseSprite = 62;
                direction = 2;
                facing = 2;
                frame = 0;
                frameCount = 8;
                break;
            case 13:
                // Does not touch facing, so the previous facing carries over.
                baseSprite = 50;
                direction = 0;
                frame = 0;
                frameCount = 36;
                step = 1;
                break;
            case 14:
                baseSprite = 10;
                frameCount = 14;
                step = 1;
                frame = 0;
                direction = newDirection;
                // Unlike most cases, any direction other than 0 gives facing 2, including 1 and 3.
                if (direction == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
                spriteId = baseSprite;
                return;
            case 15:
                baseSprite = 13;
                frameCount = 14;
                step = 1;
                frame = 0;
                // direction is set to 2 while facing is set to 0.
                direction = 2;
                facing = 0;
                break;
            case 16:
                // States 16 and 17 share base 78. update loops them over frameCount 3 and 13
                // respectively.
                baseSprite = 78;
                frameCount = 3;
                step = 1;
                frame = 0;
                direction = 0;
                facing = 0;
                break;
            case 17:
                baseSprite = 78;
                frameCount = 13;
                step = 1;
                frame = 0;
                direction = 0;
                facing = 0;
                break;
            case 18:
                baseSprite = 0;
                frameCount = 16;
                step = 1;
                frame = 0;
                direction = newDirection;
                // The clamp is applied to the stored direction, and facing is then derived from
                // it, so both always end as 0 or 2.
                if (direction != 2) {
                    if (direction != 0) {
                        direction = 0;
                    }
                }
                facing = direction == 0 ? 0 : 2;
                break;
            case 19:
                baseSprite = 20;
                frameCount = 12;
                step = 1;
                frame = 0;
                direction = newDirection;
                if (direction != 2) {
                    if (direction != 0) {
                        direction = 0;
                    }
                }
                facing = direction == 0 ? 0 : 2;
                break;
            case 20:
                baseSprite = 59;
                frameCount = 6;
                step = 1;
                frame = 0;
                // Clamps the direction that is already stored; newDirection is not read in this
                // case.
                if (direction != 2) {
                    if (direction != 0) {
                        direction = 0;
                    }
                }
                facing = direction == 0 ? 0 : 2;
                break;
            case 21:
                // Keeps the current direction and facing. update uses blinkCount to time the
                // respawn and render uses it for flicker.
                frame = 0;
                blinkCount = 0;
                baseSprite = 58;
                direction = getDirection();
                break;
            case 22:
                frame = 0;
                blinkCount = 0;
                baseSprite = 48;
                direction = getDirection();
                break;
            // Configured like state 1 but with base 21; update, not advance, loops its six frames.
            case 30:
                baseSprite = 21;
                frameCount = 6;
                step = 1;
                if (newDirection != 2) {
                    if (newDirection != 0) {
                        newDirection = 0;
                    }
                }
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                spriteId = baseSprite;
                return;
            case 31:
                // States 31 and 32 leave direction unchanged and face 0.
                baseSprite = 8;
                frameCount = 4;
                step = 1;
                frame = 0;
                facing = 0;
                break;
            case 32:
                baseSprite = 73;
                frameCount = 12;
                step = 1;
                frame = 0;
                facing = 0;
                break;
            case 35:
                baseSprite = 69;
                frame = 0;
                // For direction 1 or 3, facing keeps its previous value; every branch breaks to
                // the shared spriteId assignment.
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                    break;
                }
                if (direction == 0) {
                    facing = 0;
                    break;
                }
                break;
            case 38:
                // update only counts frames for this state; render uses the frame count to place
                // an extra line and image.
                baseSprite = 29;
                facing = 2;
                frame = 0;
                break;
            case 39:
                baseSprite = 7;
                frame = 0;
                facing = 0;
                break;
            case 40:
                baseSprite = 67;
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                frame = 0;
                break;
            case 41:
                // Shows a single still sprite, like states 2 and 8 but without the random
                // alternate frame in update.
                baseSprite = 72;
                frameCount = 0;
                step = 0;
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                spriteId = baseSprite;
                return;
            case 47:
                // update plays this state for 12 frames and then enters state 35.
                baseSprite = 64;
                frameCount = 12;
                step = 1;
                frame = 0;
                direction = newDirection;
                if (direction != 2) {
                    if (direction != 0) {
                        direction = 0;
                    }
                }
                facing = direction == 0 ? 0 : 2;
                break;
            case 49:
                baseSprite = 5;
                direction = newDirection;
                if (direction == 2) {
                    facing = 2;
                } else if (direction == 0) {
                    facing = 0;
                }
                frame = 0;
                break;
            // An unknown state skips the shared tail below, so spriteId stays at the 0 set above.
            default:
                return;
        }
        spriteId = baseSprite;
    }

    /**
     * Runs the per-tick animation for every state that advance does not handle. In most cases
     * frame counts upward; whether it wraps, stops changing the picture or moves to a new state
     * depends on the case.
     */
    public final void update() {
        if (!active) {
            return;
        }
        switch (state) {
            case 2:
            case 8:
                // Shows baseSprite+1 only when the draw from randomRange(0, 10) is above 9;
                // otherwise it shows baseSprite.
                spriteId = baseSprite + ((MainCanvas.randomRange(0, 10) > 9) ? 1 : 0);
                break;
            case 4:
                offsetX = 0;
                offsetY = 0;
                // frame is never reset here. Frames 1 to 5 show baseSprite+1 and later frames show
                // baseSprite+2, unless finished is true, in which case spriteId keeps its last
                // value.
                ++frame;
                switch (frame) {
                    case 0:
                        offsetX = 0;
                        offsetY = 0;
                        spriteId = baseSprite;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spriteId = baseSprite + 1;
                        break;
                    default:
                        if (!finished) {
                            spriteId = baseSprite + 2;
                            break;
                        }
                        break;
                }
                break;
            case 7:
                offsetX = 0;
                offsetY = 0;
                break;
            case 9:
            case 10:
            case 12:
                // Frames 0 to 3 show baseSprite and frames 4 to 7 show baseSprite+1. From frame 8
                // on, spriteId is left as baseSprite+1 while frame keeps growing.
                if (frame < 4) {
                    spriteId = baseSprite;
                } else if (frame < 8) {
                    spriteId = baseSprite + 1;
                }
                ++frame;
                break;
            case 13:
                // frame/2 indexes a pose table. With base 50: frames 0 to 7 show 50 to 53; indexes
                // 4 and 5 show 52 and 53; indexes 6 to 9 show 52 to 55; index 10 shows 55; index
                // 11 shows 54; indexes 12 to 17 alternate 53 and 52; index 18 shows 51. Past frame
                // 37 spriteId stops changing, because frameCount is not checked here.
                switch (frame / 2) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        spriteId = baseSprite + frame / 2;
                        break;
                    case 4:
                    case 5:
                        spriteId = baseSprite + frame / 2 - 2;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        spriteId = baseSprite + frame / 2 - 4;
                        break;
                    case 10:
                        spriteId = baseSprite + 5;
                        break;
                    case 11:
                        spriteId = baseSprite + 4;
                        break;
                    case 12:
                    case 14:
                    case 16:
                        spriteId = baseSprite + 3;
                        break;
                    case 13:
                    case 15:
                    case 17:
                        spriteId = baseSprite + 2;
                        break;
                    case 18:
                        spriteId = baseSprite + 1;
                        break;
                }
                frame += step;
                break;
            case 14:
                // Frames 0 and 1 show baseSprite. After that, frame/2%2 alternates every two
                // ticks: frames 2 and 3 show base+1, frames 4 and 5 show base, and so on.
                if (frame < 2) {
                    spriteId = baseSprite;
                } else {
                    spriteId = baseSprite + frame / 2 % 2;
                }
                frame += step;
                break;
            case 15:
                // Frames 0 to 20 step through base+0 to base+6, three ticks per image, and frames
                // 21 to 53 keep base+6. From frame 54 (frame/3 >= 18) it shows sprite 48, the same
                // base that setState gives state 2.
                if (frame / 3 <= 6) {
                    spriteId = baseSprite + frame / 3;
                }
                if (frame / 3 >= 18) {
                    spriteId = 48;
                }
                ++frame;
                break;
            case 16:
                offsetX = 0;
                offsetY = 0;
                // Offsets are cleared first, so only frame 1 shifts the sprite by (2, 1). frame
                // wraps to 0 when it reaches frameCount 3.
                switch (frame) {
                    case 0:
                        offsetX = 0;
                        offsetY = 0;
                        spriteId = baseSprite;
                        break;
                    case 1:
                        offsetX = 2;
                        offsetY = 1;
                        spriteId = baseSprite + 2;
                        break;
                    case 2:
                        offsetX = 0;
                        offsetY = 0;
                        spriteId = baseSprite;
                        break;
                }
                ++frame;
                if (frame < frameCount) break;
                frame = 0;
                break;
            case 17:
                offsetX = 0;
                offsetY = 0;
                // The <= check lets frame reach 13, which matches no case: that tick keeps the
                // frame-12 sprite with zero offsets, and the next tick resets frame to 0. One
                // cycle therefore lasts 14 ticks.
                switch (frame) {
                    case 0:
                        offsetX = 0;
                        offsetY = 0;
                        spriteId = baseSprite;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        offsetX = 3;
                        offsetY = -3;
                        spriteId = baseSprite + 1;
                        break;
                    case 6:
                        offsetX = 2;
                        offsetY = 1;
                        spriteId = baseSprite + 2;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        offsetX = 3;
                        offsetY = -3;
                        spriteId = baseSprite + 1;
                        break;
                    case 12:
                        offsetX = 0;
                        offsetY = 0;
                        spriteId = baseSprite;
                        break;
                }
                ++frame;
                if (frame <= frameCount) break;
                frame = 0;
                break;
            case 18:
                // Frames 0 to 3 show base+0 to base+3 and later frames show base. After 16 ticks,
                // setState(2) resets frame and ends the sequence.
                if (frame < 4) {
                    spriteId = baseSprite + frame;
                } else {
                    spriteId = baseSprite;
                }
                ++frame;
                if (frame < frameCount) break;
                setState(2, direction);
                break;
            case 19:
                spriteId = baseSprite;
                ++frame;
                if (frame < frameCount) break;
                setState(2, direction);
                break;
            case 20:
                // Frames 0 to 2 show baseSprite, then sprite 56 (the base setState gives state 4).
                // Because of the <= check, frames 0 to 6 are shown, which is 7 ticks, before the
                // return to state 2.
                if (frame < 3) {
                    spriteId = baseSprite;
                } else {
                    spriteId = 56;
                }
                ++frame;
                if (frame <= frameCount) break;
                setState(2, direction);
                break;
            case 21:
                // The first tick costs one life. On the tenth tick the position and direction
                // saved by saveRespawnPoint are restored and state 22 begins. render skips drawing
                // when blinkCount is odd, which makes the sprite blink.
                ++blinkCount;
                if (blinkCount == 1) {
                    decrementLives(1);
                }
                if (blinkCount >= 10) {
                    blinkCount = 0;
                    // x is unpacked from the low 16 bits and y from the bits above. For example, a
                    // respawnPos of 110 + (50 << 16) gives posX 110 and posY 50.
                    posX = respawnPos & 0xFFFF;
                    posY = respawnPos >> 16;
                    direction = respawnDirection;
                    // setState resets blinkCount and sets baseSprite to 48, so spriteId below
                    // already uses state 22's base.
                    setState(22, getDirection());
                }
                spriteId = baseSprite;
                break;
            case 22:
                // Ten more blinking ticks at the restored position, then the normal state 2.
                ++blinkCount;
                if (blinkCount >= 10) {
                    blinkCount = 0;
                    setState(2, getDirection());
                }
                spriteId = baseSprite;
                break;
            case 30:
                // Shows base+0 to base+5 and wraps when frame reaches frameCount 6.
                spriteId = baseSprite + frame;
                frame += step;
                if (frame < frameCount) break;
                frame = 0;
                break;
            case 31:
                // Frames 0 and 1 show base and frames 2 to 4 show base+1. The loop ends after
                // frame 4 rather than at frameCount, which gives a 5-tick cycle.
                if (frame < 2) {
                    spriteId = baseSprite;
                } else {
                    spriteId = baseSprite + 1;
                }
                ++frame;
                if (frame <= 4) break;
                frame = 0;
                break;
            case 32:
                // frameCount-2 is 10, so frames 0 to 9 show base+0 to base+4, two ticks each. From
                // frame 10 it shows sprite 48, and frame never wraps.
                if (frame < frameCount - 2) {
                    spriteId = baseSprite + frame / 2;
                } else {
                    spriteId = 48;
                }
                ++frame;
                break;
            case 35:
                // An 8-tick loop of two ticks per image: base, base+1, base, base+2.
                switch (frame / 2) {
                    case 0:
                    case 2:
                        spriteId = baseSprite;
                        break;
                    case 1:
                        spriteId = baseSprite + 1;
                        break;
                    case 3:
                        spriteId = baseSprite + 2;
                        break;
                }
                ++frame;
                if (frame / 2 < 4) break;
                frame = 0;
                break;
            case 38:
                ++frame;
                break;
            case 40:
                if (frame < 4) {
                    spriteId = baseSprite;
                } else if (frame < 8) {
                    spriteId = baseSprite + 1;
                }
                ++frame;
                break;
            case 47:
                // Frames 0 to 5 show base+0 to base+2 and frames 6 to 11 show base. After 12 ticks
                // it moves to state 35.
                spriteId = baseSprite + frame / 2;
                if (frame > 5) {
                    spriteId = baseSprite;
                }
                ++frame;
                if (frame < frameCount) break;
                setState(35, direction);
                break;
            case 49:
                // Alternates base and base+1 every two ticks; frame is unbounded.
                if (frame / 2 % 2 == 0) {
                    spriteId = baseSprite;
                } else {
                    spriteId = baseSprite + 1;
                }
                ++frame;
                break;
        }
    }

    /**
     * Steps states 1, 3, 5 and 11, which update leaves alone. States 2 and 8 are listed but do
     * nothing here, and any other state is ignored.
     */
    public final void advance() {
        if (!active) {
            return;
        }
        switch (state) {
            case 1:
                offsetX = 0;
                offsetY = 0;
                // Frames 0 to 5 show 42 to 47. On frames 2 to 5 the sprite shifts 2 px: +2 when
                // direction is 0 and -2 otherwise. frame wraps at 6.
                spriteId = baseSprite + frame;
                if (frame > 1) {
                    offsetX = direction == 0 ? 2 : -2;
                } else {
                    offsetX = 0;
                }
                frame += step;
                if (frame < frameCount) break;
                frame = 0;
                break;
            case 2:
            case 8:
                break;
            case 3:
                // The four frames show the same two images twice, the first pair facing 0 and the
                // second pair mirrored to facing 2.
                if (frame < 2) {
                    facing = 0;
                    spriteId = baseSprite + frame;
                } else {
                    facing = 2;
                    spriteId = baseSprite + frame - 2;
                }
                frame += step;
                if (frame < frameCount) break;
                frame = 0;
                break;
            case 5:
                offsetX = 0;
                offsetY = 0;
                // frame/3 over 12 frames gives base+0 to base+3. Frames 2 to 5 nudge offsetX by 1
                // and frames 6 and 7 by 2, toward negative x when direction is 2. No nudge is
                // applied when baseSprite is 34.
                spriteId = baseSprite + frame / 3;
                if (baseSprite != 34) {
                    switch (frame / 2) {
                        case 1:
                        case 2:
                            offsetX = direction == 2 ? -1 : 1;
                            break;
                        case 3:
                            offsetX = direction == 2 ? -2 : 2;
                            break;
                    }
                }
                frame += step;
                if (frame < frameCount) break;
                frame = 0;
                break;
            case 11:
                offsetX = 0;
                offsetY = 0;
                // Frames 0 to 3 show base, base+1, base+2 and then base+1 again, because frame 3
                // is overridden.
                spriteId = baseSprite + frame;
                if (frame == 3) {
                    spriteId = baseSprite + 1;
                }
                frame += step;
                if (frame < frameCount) break;
                frame = 0;
                break;
        }
    }

    /**
     * Checks neither state nor active. advance reads baseSprite on every tick, so the change shows
     * on the next tick of state 5. A later setState(5) puts the base back to 38.
     */
    public final void setPushing(boolean pushing) {
        baseSprite = pushing ? 38 : 34;
    }

    /**
     * advanceHurt runs on every call, even on calls that end up drawing nothing, so the hurt timer
     * and its life loss are tied to the render rate.
     */
    public final void render() {
        if (!active) {
            return;
        }
        advanceHurt();
        // While hurt, odd hurtTicks skip drawing, which makes the sprite flicker; hurting is
        // cleared on this path as well.
        if (isHurting() && hurtTicks % 2 == 1) {
            hurting = false;
            return;
        }
        if (blinkCount % 2 == 1) {
            return;
        }
        if (hidden) {
            return;
        }
        // pauseTicks is incremented before it is tested, so it cycles 1, 2, 3, 0: two of every
        // four renders draw and two are skipped.
        if (paused) {
            ++pauseTicks;
            if (pauseTicks >= 4) {
                pauseTicks = 0;
            }
            if (pauseTicks < 2) {
                return;
            }
        }
        // There are three placements. The first group positions the sprite by the sheet anchor
        // and, for facing 2, mirrors it about the image width. The second group centres the sprite
        // on posX, puts its bottom at posY and adds the state offsets. States 16 and 17 centre on
        // the box width. In the first group, a facing other than 0 or 2 draws nothing.
        switch (state) {
            case 1:
            case 2:
            case 11:
            case 14:
            case 18:
            case 19:
            case 20:
            case 30:
            case 31:
            case 32:
            case 35:
            case 39:
            case 40:
            case 41:
            case 47:
            case 49:
                // setFrame is called before the width and anchor getters, which read from the same
                // shared store.
                store.setFrame(spriteId);
                if (paused) {
                    if (facing == 0) {
                        store.drawSpriteLayer(posX - getOffsetX(), posY - getOffsetY(), facing, true, 100);
                    }
                    if (facing == 2) {
                        // For facing 2, x is posX - (width - anchorX). For example, width 30 and
                        // anchor 10 place the sprite at posX - 20, so the anchor is mirrored.
                        store.drawSpriteLayer(posX - (getWidth() - getOffsetX()), posY - getOffsetY(), facing, true, 100);
                    }
                    break;
                }
                if (facing == 0) {
                    store.drawSprite(posX - getOffsetX(), posY - getOffsetY(), facing, true);
                }
                if (facing == 2) {
                    store.drawSprite(posX - (getWidth() - getOffsetX()), posY - getOffsetY(), facing, true);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 15:
            case 21:
            case 22:
                store.setFrame(spriteId);
                if (paused) {
                    store.drawSpriteLayer(posX - getWidth() / 2 + offsetX, posY - getHeight() + offsetY, facing, true, 100);
                    break;
                }
                store.drawSprite(posX - getWidth() / 2 + offsetX, posY - getHeight() + offsetY, facing, true);
                break;
            case 16:
            case 17:
                store.setFrame(spriteId);
                // Centres on the 24 px box width rather than the image width, and these states
                // ignore paused.
                store.drawSprite(posX - getBoxWidth() / 2 + offsetX, posY - getHeight() + offsetY, facing, true);
                break;
            case 38:
                store.setFrame(spriteId);
                if (facing == 0) {
                    store.drawSprite(posX - getOffsetX(), posY - getOffsetY(), facing, true);
                }
                if (facing == 2) {
                    store.drawSprite(posX - (getWidth() - getOffsetX()), posY - getOffsetY(), facing, true);
                }
                // After the sprite, it draws a horizontal line at posY-22 ending at posX-15, with
                // sheet3.image at its far end. The far end moves 5 px left per frame up to frame
                // 14 (frame 5 gives posX-35, frame 14 gives posX-80), then moves right again
                // (frame 15 gives posX-70). Points are converted with LevelScene.toScreenX/Y
                // because these calls draw directly on MainCanvas.graphics.
                SpriteLayer.sheet3.getImage(43, (byte)-1);
                if (getFrame() - 1 <= 13) {
                    MainCanvas.graphics.setColor(0xC9C59F);
                    MainCanvas.graphics.drawLine(LevelScene.toScreenX(posX - 15 - (getFrame() - 1) * 5), LevelScene.toScreenY(posY - 22), LevelScene.toScreenX(posX - 15), LevelScene.toScreenY(posY - 22));
                    MainCanvas.graphics.drawImage(SpriteLayer.sheet3.image, LevelScene.toScreenX(posX - 15 - (getFrame() - 1) * 5), LevelScene.toScreenY(posY - 17), 0x28);
                    break;
                }
                MainCanvas.graphics.setColor(0xC9C59F);
                MainCanvas.graphics.drawLine(LevelScene.toScreenX(posX - 15 - 65 + (getFrame() - 13) * 5), LevelScene.toScreenY(posY - 22), LevelScene.toScreenX(posX - 15), LevelScene.toScreenY(posY - 22));
                MainCanvas.graphics.drawImage(SpriteLayer.sheet3.image, LevelScene.toScreenX(posX - 15 - 65 + (getFrame() - 13) * 5), LevelScene.toScreenY(posY - 17), 0x28);
        }
        // Cleared after each drawn frame, so the hurt flicker test sees hurting only if startHurt
        // was called again since the last render.
        hurting = false;
    }
}
