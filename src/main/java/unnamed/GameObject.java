/*
 * Base class for animated actors that hold a position, hit points, an animation state and a
 * current sprite frame, and draw themselves from one sprite atlas shared by every instance.
 * Subclasses override setAnimation to choose a state's length, base sprite and facing, and
 * override advanceFrame to step that state. draw then reads state, frame, spriteFrame and facing
 * to place the sprite and any overlay images. The per-level stat hooks return 0 unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameObject {
  public int state;
  public int frame;
  public int frameCount;
  public int direction;
  public int x;
  public int y;
  public int facing;
  public int spriteFrame;
  public int baseFrame;
  public int hp = 10;
  public boolean active = true;
  public boolean finished = false;
  public boolean visible = true;
  public int width;
  public int height;
  public int kind = 0;
  public int walkStep = 0;
  public int moveRange = 0;
  
  /**
   * Created by the first constructor call and shared by all subclasses. Its selected frame is
   * global, so draw sets spriteFrame just before each object's sprite is drawn.
   */
  public static GroupCache atlas = null;
  public int anchorX;
  public int spriteOffset = 0;
  public int yOffset;
  
  public final void takeDamage(int damage) {
    hp -= damage;
  }
  
  public GameObject() {
    if (atlas == null) {
      atlas = new GroupCache("datae", 20);
    }
  }
  
  public void onStart() {}
  
  public void onInput(int screenX, int screenY, boolean justPressed) {}
  
  public void onStop() {}
  
  public int rangeFor(int level) { return 0; }
  public int damageFor(int level) { return 0; }
  public int speedFor(int level) { return 0; }
  public int cooldownFor(int level) { return 0; }
  public int priorityFor(int level) { return 0; }
  public int weightFor(int level) { return 0; }
  
  /**
   * Treats bounds as x, y, width, height and the object's y as its bottom edge, so the point is
   * raised by half the height before the centre distances are compared with half the summed sizes.
   * Example: bounds {0,0,20,20}, width 60, height 50 and point (30,40) give distances 20 and 5
   * against limits 40 and 35, which is a hit.
   */
  public final boolean hitTest(int[] bounds, int px, int py) {
    int boundsCenterX = bounds[0] + bounds[2] / 2;
    int boundsCenterY = bounds[1] + bounds[3] / 2;
    int pointX = px;
    int pointY = py - this.height / 2;
    return Math.abs(boundsCenterX - pointX) <= (this.width + bounds[2]) / 2 
        && Math.abs(boundsCenterY - pointY) <= (this.height + bounds[3]) / 2;
  }

  public final int getWidth() { return width; }

  public final int getHeight() { return height; }
  
  public final int getAtlasHeight() { return atlas.getHeight(); }

  public void setAnimation(int state, int direction) {}
  
  public void advanceFrame() {}
  
  public void draw() {
    // Hidden, inactive or finished objects draw nothing, overlays included.
    if (!active || finished || !visible) {
      return;
    }

    // objects of kind 9 are never drawn
    switch (kind) {
      case 9:
        return;
    }

    atlas.setFrame(spriteFrame);
    
    if (state == 112 || state == 111) {
      // the sprite shakes by two pixels every other frame
      if (facing == 0) {
        atlas.drawSpriteLayer(x - atlas.getAnchorX() + (frame % 2 << 1), y - atlas.getAnchorY() + yOffset, facing, true, kind == 5 ? 2 : -1);
      }
      if (facing == 2) {
        atlas.drawSpriteLayer(x - (atlas.getWidth() - atlas.getAnchorX()) + (frame % 2 << 1), y - atlas.getAnchorY() + yOffset, facing, true, kind == 5 ? 2 : -1);
      }
    } else {
      if (facing == 0) {
        atlas.drawSpriteLayer(x - atlas.getAnchorX(), y - atlas.getAnchorY() + yOffset, facing, true, kind == 5 ? 2 : -1);
      }
      if (facing == 2) {
        atlas.drawSpriteLayer(x - (atlas.getWidth() - atlas.getAnchorX()), y - atlas.getAnchorY() + yOffset, facing, true, kind == 5 ? 2 : -1);
      }

      switch (kind) {
        case 1:
        case 2:
        case 6:
          if (state == 106 && frame % 2 != 1) {
            GameView.smallSprites.getImage(0, (byte) -1);
            // On even frames this image is centred (anchor 3) 60 pixels above y and 15 pixels to
            // the side: x-15 for facing 0, x+15 for facing 2.
            MainCanvas.graphics.drawImage(GameView.smallSprites.getImage(0, (byte) -1), LevelScene.toScreenX(x) - (facing == 2 ? -15 : 15), LevelScene.toScreenY(y) - 60, 3);
          }
          break;
      }
    }

    if (state == 112) {
      // Three bank2 images, indexes 4 to 6, are drawn at staggered offsets near the sprite's top.
      // The (frame + k) % 3 shift gives each position a different image and rotates them on each
      // step.
      TileMap.bank2.getImage(4 + frame % 3, (byte) -1);
      Graphics g = MainCanvas.graphics;
      Image image = TileMap.bank2.image;
      int screenX = LevelScene.toScreenX(x);
      int screenY = LevelScene.toScreenY(y - atlas.getHeight() + 14);
      g.drawImage(image, screenX, screenY - 5, 3);
      
      TileMap.bank2.getImage(4 + (frame + 1) % 3, (byte) -1);
      g = MainCanvas.graphics;
      image = TileMap.bank2.image;
      screenX = LevelScene.toScreenX(x) - 5;
      screenY = LevelScene.toScreenY(y - atlas.getHeight() + 14);
      g.drawImage(image, screenX, screenY + 10, 3);
      
      TileMap.bank2.getImage(4 + (frame + 2) % 3, (byte) -1);
      g = MainCanvas.graphics;
      image = TileMap.bank2.image;
      screenX = LevelScene.toScreenX(x) + 10;
      screenY = LevelScene.toScreenY(y - atlas.getHeight() + 14);
      g.drawImage(image, screenX, screenY + 15, 3);
    }
    
    if (state == 111) {
      // Steps through bank1 images from 41, one every two frames, drawn with anchor 33 (horizontal
      // centre, bottom) at the sprite's top edge.
      TileMap.bank1.getImage(41 + frame / 2, (byte) -1);
      Graphics g = MainCanvas.graphics;
      Image image = TileMap.bank1.image;
      int screenX = LevelScene.toScreenX(x);
      int screenY = LevelScene.toScreenY(y - atlas.getHeight());
      g.drawImage(image, screenX, screenY, 33);
    }
  }
  
  /**
   * Horizontal centre of the drawn sprite, using the same facing rule as draw. Example: anchor 10
   * and width 40 give x+10 for facing 0 and x-10 otherwise.
   */
  public final int getScreenX() {
    if (facing == 0) {
      return x - atlas.getAnchorX() + atlas.getWidth() / 2;
    }
    return x - (atlas.getWidth() - atlas.getAnchorX()) + atlas.getWidth() / 2;
  }
  
  /**
   * Bottom edge of the drawn sprite; yOffset is not included.
   */
  public final int getScreenY() {
    return y - atlas.getAnchorY() + atlas.getHeight();
  }
  
  public final int getFrame() {
    return frame;
  }
  
  public final int getState() {
    return state;
  }
  
  public final int getDirection() {
    return direction;
  }
}
