/*
 * Animates two actor variants, kinds 7 and 8, whose sprites start at 66 and 83 in the shared
 * atlas. setAnimation resets the counters and chooses a state's length, base sprite and facing.
 * advanceFrame steps that state and then loops it, returns to idle state 108, or marks the object
 * finished. Both methods do nothing once the object is inactive or finished.
 */
package unnamed;

public final class Mage extends GameObject {
  /**
   * mageKind should be 7 or 8; any other kind leaves baseFrame at 0 in every state.
   */
  public Mage(int mageKind) {
    kind = mageKind;
    walkStep = 5;
    moveRange = 10;
    this.hp = 5;
    this.width = 60;
    this.height = 50;
  }
  
  public final void setAnimation(int action, int dir) {
    if (!active || finished) {
      return;
    }
    
    state = action;
    frame = 0;
    spriteFrame = 0;
    direction = dir;
    
    switch (action) {
      case 101:
      case 102: // STATE_DIE
        frame = 0;
        frameCount = 10;
        
        switch (kind) {
          case 7:
            baseFrame = 66;
            break;
          case 8:
            baseFrame = 83;
            break;
        }
        
        // Direction 2 shows facing 0 and direction 0 shows facing 2, and any other direction keeps
        // the previous facing. Every state repeats this mapping.
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        
        spriteFrame = baseFrame;
        return;
        
      case 103:
        switch (kind) {
          case 7:
            baseFrame = 66;
            break;
          case 8:
            baseFrame = 83;
            break;
        }

        frameCount = 40;
        direction = dir;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
        
      case 106: // STATE_HIT
        // Hits are not animated here: the call is redirected to idle, which resets frame and
        // spriteFrame again.
        setAnimation(108, dir); // STATE_IDLE
        return;
        
      case 107:
        switch (kind) {
          case 7:
            baseFrame = 66;
            break;
          case 8:
            baseFrame = 83;
            break;
        }
        
        switch (kind) {
          case 7:
            frameCount = 8;
            break;
          case 8:
            frameCount = 9;
            break;
        }

        direction = dir;
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        break;
        
      case 108: // STATE_IDLE
        frame = 0;
        frameCount = 4;
        switch (kind) {
          case 7:
            baseFrame = 66;
            break;
          case 8:
            baseFrame = 83;
            break;
        }
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
        
      case 111:
      case 112:
        switch (kind) {
          case 7:
            baseFrame = 66;
            break;
          case 8:
            baseFrame = 83;
            break;
        }
        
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
  }
  
  public final void advanceFrame() {
    if (!active || finished) {
      return;
    }
    
    switch (state) {
      case 101:
        // Hides the sprite on odd frames. visible is forced back on at the end because
        // setAnimation never touches it.
        visible = frame % 2 == 0;
        frame++;
        if (frame >= frameCount) {
          setAnimation(108, direction); // STATE_IDLE
          visible = true;
        }
        break;
        
      case 102: // STATE_DIE
        visible = frame % 2 == 0;
        frame++;
        if (frame >= frameCount) {
          // After 10 steps the object is retired, which also blocks every later setAnimation or
          // advanceFrame call.
          finished = true;
          active = false;
          visible = true;
        }
        break;
        
      case 103:
        // Alternates baseFrame and baseFrame+1 every two steps for 40 steps, then returns to idle
        // in the current direction.
        spriteFrame = baseFrame + (frame / 2 % 2);
        frame++;
        if (frame >= frameCount) {
          setAnimation(108, getDirection()); // STATE_IDLE
          frame = 0;
        }
        break;
        
      case 107:
        switch (kind) {
          case 7:
            // For kind 7, steps 0-11 alternate sprites 68 and 69. After that the sprite climbs
            // from 70 by one every two steps (step 12 gives 70, step 14 gives 71), and nothing
            // here ends the state.
            if (frame / 2 < 6) {
              spriteFrame = 68 + (frame / 2 % 2);
            } else {
              spriteFrame = 70 + (frame / 2 - 6);
            }
            frame++;
            return;
            
          case 8:
            // For kind 8, steps 0-7 alternate 85 and 86, steps 8-11 hold 87, and steps 12-19 run
            // 88 to 91. From step 20 no case matches, so the last sprite stays.
            switch (frame / 2) {
              case 0:
              case 1:
              case 2:
              case 3:
                spriteFrame = 85 + (frame / 2 % 2);
                break;
              case 4:
              case 5:
                spriteFrame = 87;
                break;
              case 6:
              case 7:
              case 8:
              case 9:
                spriteFrame = 88 + (frame / 2 - 6);
                break;
            }
            frame++;
            return;
        }
        return;
        
      case 108: // STATE_IDLE
        // Idle loops four steps: base, base, base+1, base+1.
        spriteFrame = baseFrame + frame / 2;
        frame++;
        if (frame >= frameCount) {
          frame = 0;
        }
        break;
        
      case 111:
        spriteFrame = baseFrame;
        frame++;
        // States 111 and 112 wrap at 4 and 6 steps, not at the frameCount of 9 set for them.
        // frame's parity drives draw's shake.
        if (frame >= 4) {
          frame = 0;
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
