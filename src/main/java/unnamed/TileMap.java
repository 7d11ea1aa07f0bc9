/*
 * Holds one composite picture of up to 255 parts. Each part is a tile from one of three shared
 * image banks, placed at its own offset with its own transform. load parses the parts from bytes
 * and clear drops them. The draw methods walk the parts from last to first, so earlier parts end
 * up on top, and can convert the destination from world to screen coordinates.
 */
package unnamed;

public final class TileMap {
  private int count;
  protected int width;
  protected int height;
  protected int anchorX;
  protected int anchorY;
  private int[] tileCodes;
  private int[] xPositions;
  private int[] yPositions;
  protected int facing = 0;
  private ImageBank currentBank = null;
  /**
   * Per part, 0, 1 or 2 selects bank0, bank1 or bank2.
   */
  private int[] bankIndex;
  
  public static ImageBank bank0;
  public static ImageBank bank1;
  public static ImageBank bank2;
  
  protected TileMap(int facing) {
    this.facing = facing;
  }
  
  protected final void clear() {
    count = 0;
    width = 0;
    height = 0;
    tileCodes = null;
    xPositions = null;
    yPositions = null;
    currentBank = null;
    bankIndex = null;
  }
  
  protected final void drawTiles(int destX, int destY, int facing, boolean world) {
    int tileId = 0;
    for (int index = count - 1; index >= 0; index--) {
      // The low 12 bits are the tile id, and bits 12-14 are the transform passed to
      // drawTransformed. For code 0x3005 that gives tile 5, transform 3.
      tileId = tileCodes[index] & 0xFFF;
      
      // An index outside 0-2 keeps whatever currentBank the previous part, or the previous call,
      // left behind.
      switch (bankIndex[index]) {
        case 0:
          currentBank = bank0;
          break;
        case 1:
          currentBank = bank1;
          break;
        case 2:
          currentBank = bank2;
          break;
      }
      
      currentBank.getImage(tileId, (byte) -1);
      
      // world converts the destination through LevelScene; otherwise destX and destY are used as
      // given. The facing parameter is passed on, not the field.
      if (world) {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                LevelScene.toScreenX(destX),
                                LevelScene.toScreenY(destY),
                                width, height,
                                tileCodes[index] >> 12 & 0x7,
                                facing);
      } else {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                destX,
                                destY,
                                width, height,
                                tileCodes[index] >> 12 & 0x7,
                                facing);
      }
    }
  }
  
  /**
   * Same as drawTiles, except the palette value is cast to a byte and passed to getImage where
   * drawTiles passes -1.
   */
  protected final void drawTilesWithMode(int destX, int destY, int facing, boolean world, int palette) {
    int tileId = 0;
    for (int index = count - 1; index >= 0; index--) {
      tileId = tileCodes[index] & 0xFFF;
      
      switch (bankIndex[index]) {
        case 0:
          currentBank = bank0;
          break;
        case 1:
          currentBank = bank1;
          break;
        case 2:
          currentBank = bank2;
          break;
      }
      
      currentBank.getImage(tileId, (byte) palette);
      
      if (world) {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                LevelScene.toScreenX(destX),
                                LevelScene.toScreenY(destY),
                                this.width, this.height,
                                (tileCodes[index] >> 12 & 0x7),
                                facing);
      } else {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                destX,
                                destY,
                                this.width, this.height,
                                (tileCodes[index] >> 12 & 0x7),
                                facing);
      }
    }
  }
  
  /**
   * The alignment bits match the MIDP Graphics anchors (32 bottom, 8 right, 1 horizontal centre, 2
   * vertical centre) and move the point to the top-left corner. Example: width 40, height 30 and
   * alignment 33 at (100, 100) draw from (80, 70).
   */
  protected final void drawTilesAligned(int destX, int destY, int alignment, int facing, boolean world) {
    if ((alignment & 32) == 32) {
      destY -= height;
    }
    
    if ((alignment & 8) == 8) {
      destX -= width;
    }
    
    if ((alignment & 1) == 1) {
      destX -= width >> 1;
    }
    
    if ((alignment & 2) == 2) {
      destY -= height >> 1;
    }
    
    drawTiles(destX, destY, facing, world);
  }
  
  /**
   * Layout: one unsigned count byte, then width, height, anchorX and anchorY as big-endian signed
   * 16-bit values, then seven bytes per part: code (2), bank (1), x (2), y (2). Two parts take 9 +
   * 14 = 23 bytes. If the array is too short, the exception is caught, leaving count set and the
   * arrays partly filled.
   */
  protected final void load(byte[] data, int offset) {
    try {
      int i = offset;
      offset = i + 1;
      
      count = data[i] & 255;
      
      width = readShortAsInt(data, offset);
      offset += 2;
      
      height = readShortAsInt(data, offset);
      offset += 2;
      
      anchorX = readShort(data, offset);
      offset += 2;
      
      anchorY = readShort(data, offset);
      offset += 2;
      
      this.tileCodes = new int[this.count];
      this.xPositions = new int[this.count];
      this.yPositions = new int[this.count];
      this.bankIndex = new int[this.count];
      
      for (i = 0; i < this.count; i++) {
        tileCodes[i] = readShortAsInt(data, offset);
        offset += 2;
        
        bankIndex[i] = (data[offset] & 255);
        offset++;
        
        xPositions[i] = readShort(data, offset);
        offset += 2;
        
        yPositions[i] = readShort(data, offset);
        offset += 2;
      }
      return;
    } catch (Exception exception) {
      exception.getMessage();
    }
  }

  private static short readShort(byte[] data, int offset) {
    // Big-endian and signed: bytes 0xFF, 0xFE give -2. The low byte is masked so its sign does not
    // spill into the high bits.
    return (short)(data[offset] << 8 | data[offset + 1] & 0xFF);
  }

  /**
   * Sign-extends, so values above 32767 read as negative; the tile-code masks in the draw methods
   * ignore bit 15.
   */
  private static int readShortAsInt(byte[] data, int offset) {
    return readShort(data, offset);
  }
}
