package unnamed;

public final class TileMap {
  private int count;
  protected int cellWidth;
  protected int cellHeight;
  protected int offsetX;
  protected int offsetY;
  private int[] tileCodes;
  private int[] xPositions;
  private int[] yPositions;
  protected int facing = 0;
  private ImageBank currentBank = null;
  private int[] bankIndex;
  
  public static ImageBank bank0;
  public static ImageBank bank1;
  public static ImageBank bank2;
  
  protected TileMap(int facing) {
    this.facing = facing;
  }
  
  protected final void clear() {
    count = 0;
    cellWidth = 0;
    cellHeight = 0;
    tileCodes = null;
    xPositions = null;
    yPositions = null;
    currentBank = null;
    bankIndex = null;
  }
  
  protected final void drawTiles(int destX, int destY, int color, boolean isObject) {
    int numTiles = this.count;
    
    int tileId = 0;
    for (int index = numTiles - 1; index >= 0; index--) {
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
      
      currentBank.getImage(tileId, (byte) -1);
      
      if (isObject) {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                LevelScene.toScreenX(destX),
                                LevelScene.toScreenY(destY),
                                cellWidth, cellHeight,
                                tileCodes[index] >> 12 & 0x7,
                                color);
      } else {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                destX,
                                destY,
                                cellWidth, cellHeight,
                                tileCodes[index] >> 12 & 0x7,
                                color);
      }
    }
  }
  
  protected final void drawTilesWithMode(int destX, int destY, int color, boolean isObject, int mode) {
    int numTiles = this.count;
    
    int tileId = 0;
    for (int index = numTiles - 1; index >= 0; index--) {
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
      
      currentBank.getImage(tileId, (byte) mode);
      
      if (isObject) {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                LevelScene.toScreenX(destX),
                                LevelScene.toScreenY(destY),
                                this.cellWidth, this.cellHeight,
                                (tileCodes[index] >> 12 & 0x7),
                                color);
      } else {
        DrawUtil.drawTransformed(currentBank.image,
                                xPositions[index],
                                yPositions[index],
                                destX,
                                destY,
                                this.cellWidth, this.cellHeight,
                                (tileCodes[index] >> 12 & 0x7),
                                color);
      }
    }
  }
  
  protected final void drawTilesAligned(int destX, int destY, int alignment, int color, boolean isObject) {
    if ((alignment & 32) == 32) {
      destY -= cellHeight;
    }
    
    if ((alignment & 8) == 8) {
      destX -= cellWidth;
    }
    
    if ((alignment & 1) == 1) {
      destX -= cellWidth >> 1;
    }
    
    if ((alignment & 2) == 2) {
      destY -= cellHeight >> 1;
    }
    
    drawTiles(destX, destY, color, isObject);
  }
  
  protected final void load(byte[] data, int offset) {
    try {
      int i = offset;
      offset = i + 1;
      
      count = data[i] & 255;
      
      cellWidth = readShortAsInt(data, offset);
      offset += 2;
      
      cellHeight = readShortAsInt(data, offset);
      offset += 2;
      
      offsetX = readShort(data, offset);
      offset += 2;
      
      offsetY = readShort(data, offset);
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
    return (short)(data[offset] << 8 | data[offset + 1] & 0xFF);
  }

  private static int readShortAsInt(byte[] data, int offset) {
    return (int)(short)readShort(data, offset);
  }
}
