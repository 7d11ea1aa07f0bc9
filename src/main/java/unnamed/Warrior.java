/*
 * Animates a single actor of kind 6 with 10 hit points, whose sprites lie between 35 and 43 in the
 * shared atlas. setAnimation resets the counters and picks each state's base sprite, length and
 * facing, and advanceFrame steps that state. The hit state 106 is the only state here that calls
 * takeDamage, and it leads to death or back to idle.
 */
package unnamed;

public final class Warrior extends GameObject {
  public Warrior() {
    // Kind 6 makes draw add the small state-106 overlay image above this actor.
    kind = 6;
    walkStep = 5;
    moveRange = 10;
    this.hp = 10;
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
        baseFrame = 35;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        
        spriteFrame = baseFrame;
        return;
        
      case 103:
        baseFrame = 42;
        frameCount = 4;
        direction = dir;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
      case 105:
        baseFrame = 41;
        direction = dir;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
        
      case 106: // STATE_HIT
        baseFrame = 35;
        frameCount = 6;
        direction = dir;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
        
      case 107:
        baseFrame = 38;
        frameCount = (GameView.mode == 0) ? 70 : 50;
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
        // Idle has no length and advanceFrame leaves it alone, so the sprite holds at 35.
        frameCount = 0;
        baseFrame = 35;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
        
      case 111:
        baseFrame = 35;
        frame = 0;
        frameCount = 9;
        
        if (direction == 2) {
          facing = 0;
        } else if (direction == 0) {
          facing = 2;
        }
        spriteFrame = baseFrame;
        return;
        
      case 112:
        baseFrame = 37;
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
          // After ten blinking steps the object is retired and ignores all later animation calls.
          finished = true;
          active = false;
          visible = true;
        }
        break;
        
      case 103:
        // Loops sprites 42, 42, 43, 43 over four steps.
        spriteFrame = baseFrame + frame / 2;
        frame++;
        if (frame >= frameCount) {
          frame = 0;
        }
        break;
        
      case 105:
        // Only frame counts up: the sprite stays at 41 and the state never ends on its own.
        frame++;
        break;
        
      case 106: // STATE_HIT
        // Blinks for 6 steps, then takes 5 damage. Starting from 10 hp, the first hit leaves 5 and
        // returns to idle, and the second reaches 0 and starts the death state.
        visible = frame % 2 == 0;
        frame++;
        if (frame >= frameCount) {
          takeDamage(5);
          if (hp <= 0) {
            visible = true;
            setAnimation(102, direction); // STATE_DIE
          } else {
            visible = true;
            setAnimation(108, direction); // STATE_IDLE
          }
          frame = 0;
        }
        break;
        
      case 107:
        // Steps 0-2 show 38 and steps 3-10 show 39. Later steps fall back to 35 until the
        // mode-dependent length (70 or 50) runs out and idle resumes.
        if (frame <= 2) {
          spriteFrame = baseFrame;
        } else if (frame <= 10) {
          spriteFrame = baseFrame + 1;
        } else {
          spriteFrame = 35;
        }
        frame++;
        if (frame >= frameCount) {
          setAnimation(108, direction); // STATE_IDLE
          frame = 0;
        }
        break;
        
      case 108: // STATE_IDLE
        break;
        
      case 111:
        spriteFrame = baseFrame;
        frame++;
        // States 111 and 112 use bases 35 and 37 and wrap every 4 and 6 steps, ignoring the
        // frameCount of 9 set for them.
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
