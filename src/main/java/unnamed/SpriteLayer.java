package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteLayer {
	protected int spriteCount;
	private int width;
	private int height;
	private int backgroundColor;
	protected int[] xOffsets;
	protected int[] yOffsets;
	private int[] typeCodes;
	private int[] spriteCodes;
	private SpriteSet owner;
	private int kind = 0;
	protected int[] activeIndices;
	private int activeCount = 0;
	private int[] values;
	private int[] extraValues;
	private int[] stateValues;
	private boolean[] visibleFlags;
	private int[] statusValues;
	private int[] altValues;
	private int[] tileIds;
	protected int gridColumns;
	protected int gridRows;
	private int gridSize;
	protected boolean interactive = false;
	private ImageBank currentSheet;
	public int selectedIndex = -1;
	public int selectedStage = 0;
	public int tick = 0;
	private static ImageBank mapSheet;
	public static ImageBank sheet0;
	private static ImageBank sheet1;
	public static ImageBank sheet2;
	public static ImageBank sheet3;
	private static int loadCount = 0;
	private static int borderWidth = 7;

	protected SpriteLayer(int kind, SpriteSet owner) {
		this.kind = kind;
		this.owner = owner;
	}

	protected final void reset() {
		this.spriteCount = 0;
		this.width = 0;
		this.height = 0;
		this.backgroundColor = 0;
		this.spriteCodes = null;
		this.typeCodes = null;
		this.xOffsets = null;
		this.yOffsets = null;
		this.owner = null;
		this.values = null;
		this.tileIds = null;
		this.altValues = null;
		this.activeCount = 0;
		this.activeIndices = null;
		this.statusValues = null;
		this.visibleFlags = null;
		this.gridColumns = 0;
		this.gridRows = 0;
		this.gridSize = 0;
	}

	protected final int getWidth() {
		return this.width;
	}

	protected final int getHeight() {
		return this.height;
	}

	protected final int getValue(int index) {
		if (this.values != null && this.statusValues[index] != 1) {
			return this.values[index];
		} else {
			return -1;
		}
	}

	protected final int getExtraValue(int index) {
		if (this.extraValues != null && this.statusValues[index] != 1) {
			return this.extraValues[index];
		} else {
			return -1;
		}
	}

	protected final int getStatus(int index) {
		return this.statusValues == null ? 1 : this.statusValues[index];
	}

	protected final int getAltValue(int index) {
		Object unused = null;
		if (GameCanvas.verifyChecksum19()) {
			return 0;
		} else {
			return this.altValues != null && this.visibleFlags[index] ? this.altValues[index] : -1;
		}
	}

	protected final int getTileId(int index) {
		return this.tileIds == null ? -1 : this.tileIds[index];
	}

	protected final int getSpriteId(int index) {
		return this.spriteCodes[index] & 1023;
	}

	protected final void fillSpriteInfo(int[] info, int index) {
		info[0] = this.xOffsets[index];
		info[1] = this.yOffsets[index];
		switch(this.typeCodes[index]) {
		case 0:
			this.currentSheet = sheet0;
			break;
		case 1:
			this.currentSheet = sheet1;
			break;
		case 2:
			this.currentSheet = sheet2;
			break;
		case 3:
			this.currentSheet = sheet3;
		}

		info[2] = this.currentSheet.getFrameWidth(this.spriteCodes[index] & 1023);
		info[3] = this.currentSheet.getFrameHeight(this.spriteCodes[index] & 1023);
	}

	protected final void drawSelectionFrame(int x, int y) {
		for(int i = 0; i < this.spriteCount; ++i) {
			if(this.spriteCodes[i] >> 15 == 1) {
				SpriteLayer frame = this.owner.frames[this.spriteCodes[i] & 1023];
				int left = x + this.xOffsets[i];
				int top = y + this.yOffsets[i];
				MainCanvas.graphics.setColor(0);
				MainCanvas.graphics.drawRect(left, top, frame.width - 1, frame.height - 1);
				MainCanvas.graphics.setColor(16777215);
				MainCanvas.graphics.fillRect(left - borderWidth, top - borderWidth, frame.width + (borderWidth << 1), borderWidth);
				MainCanvas.graphics.fillRect(left - borderWidth, top - borderWidth, borderWidth, frame.height + (borderWidth << 1));
				MainCanvas.graphics.fillRect(left - borderWidth, top + frame.height, frame.width + (borderWidth << 1), borderWidth);
				MainCanvas.graphics.fillRect(left + frame.width, top - borderWidth, borderWidth, frame.height + (borderWidth << 1));
			}
		}

	}

	protected final void drawAll(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean nested, int layerIndex, boolean visited, boolean animated) {
		MainCanvas.graphics.setClip(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height);
		MainCanvas.graphics.setColor(this.backgroundColor);
		MainCanvas.graphics.fillRect(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height);

		for(int index = this.spriteCount - 1; index >= 0; --index) {
			if((GameCanvas.gameState != 5 || this.kind != 6 || index < 8 || index > 26) && this.statusValues[index] == 0) {
				int spriteId = this.spriteCodes[index] & 1023;
				switch(this.spriteCodes[index] >> 15) {
				case 0:
					switch(this.typeCodes[index]) {
					case 0:
						this.currentSheet = sheet0;
						break;
					case 1:
						this.currentSheet = sheet1;
						break;
					case 2:
						this.currentSheet = sheet2;
						break;
					case 3:
						this.currentSheet = sheet3;
					}

					if(LevelScene.isInView(x + this.xOffsets[index], y + this.yOffsets[index], this.currentSheet.getFrameWidth(spriteId), this.currentSheet.getFrameHeight(spriteId))) {
						int sheetType = this.typeCodes[index];
						done: {
							if(SpriteSet.volume == 0) {
								this.currentSheet.getImage(spriteId, (byte)-1);
							} else {
								byType: switch(sheetType) {
								case 0:
									switch(spriteId) {
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 12:
									case 13:
									case 14:
									case 50:
									case 51:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.volume == 1 ? 7 : 8));
										break done;
									default:
										break;
									}
									break;
								case 1:
									switch(spriteId) {
									case 4:
									case 6:
									case 22:
									case 23:
									case 24:
									case 26:
									case 27:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.volume == 1 ? 7 : 8));
										break;
									case 25:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.volume == 1 ? 5 : 6));
										break;
									default:
										break byType;
									}
									break done;
								case 2:
									switch(spriteId) {
									case 0:
									case 1:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.volume == 1 ? 4 : 3));
										break;
									case 8:
									case 9:
									case 10:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.volume == 1 ? 7 : 8));
										break;
									case 11:
									case 12:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.volume == 1 ? 5 : 6));
										break;
									default:
										break byType;
									}
									break done;
								default:
									break;
								}

								this.currentSheet.getImage(spriteId, (byte)-1);
							}
						}

						if(this.values[index] == -1) {
							DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
							break;
						}

						// special sprites: animated overlays; "continue" skips the default draw below
						switch(this.values[index]) {
						case 1:
							if(animated) {
								int shakeX = 0;
								int shakeY = 0;
								switch(this.tick / 2 % 4) {
								case 0:
									shakeX = 0;
									shakeY = 0;
									break;
								case 1:
									shakeX = 1;
									shakeY = 1;
									break;
								case 2:
									shakeX = 0;
									shakeY = 2;
									break;
								case 3:
									shakeX = -1;
									shakeY = 1;
									break;
								default:
									break;
								}
								DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index] + shakeX), LevelScene.toScreenY(y + this.yOffsets[index] + shakeY), this.spriteCodes[index] >> 12 & 7);
								sheet0.getImage(3 + this.tick / 2 % 2, (byte)-1);
								DrawUtil.drawImageAt(sheet0.image,
										LevelScene.toScreenX(x + this.xOffsets[index] + shakeX + this.currentSheet.image.getWidth() / 2 - sheet0.image.getWidth() / 2),
										LevelScene.toScreenY(y + this.yOffsets[index] + shakeY + this.currentSheet.image.getHeight() / 2 - sheet0.image.getHeight() / 2),
										this.spriteCodes[index] >> 12 & 7);
								continue;
							}
							break;
						case 2:
							if(animated && index == this.selectedIndex) {
								switch(this.selectedStage) {
								case 0:
									sheet0.getImage(0, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
									continue;
								case 1:
								case 2:
									sheet0.getImage(0 + this.selectedStage, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index] - 6), this.spriteCodes[index] >> 12 & 7);
									continue;
								case 3:
									sheet0.getImage(2, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index] - 6), this.spriteCodes[index] >> 12 & 7);
									sheet0.getImage(4, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
									continue;
								case 4:
									sheet0.getImage(2, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index] - 6), this.spriteCodes[index] >> 12 & 7);
									sheet0.getImage(3, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index] - 12), this.spriteCodes[index] >> 12 & 7);
									continue;
								case 5:
								case 6:
								case 7:
								case 8:
									if(this.selectedStage % 2 == 0) {
										sheet0.getImage(2, (byte)-1);
										DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index] - 6), this.spriteCodes[index] >> 12 & 7);
									}
									sheet3.getImage(0 + this.extraValues[index], (byte)-1);
									DrawUtil.drawImageAt(sheet3.image, LevelScene.toScreenX(x + this.xOffsets[index] + (32 - sheet3.image.getWidth()) / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] - 6 - (this.selectedStage - 5)), this.spriteCodes[index] >> 12 & 7);
									continue;
								default:
									sheet3.getImage(0 + this.extraValues[index], (byte)-1);
									DrawUtil.drawImageAt(sheet3.image, LevelScene.toScreenX(x + this.xOffsets[index] + (32 - sheet3.image.getWidth()) / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] - 6 - (this.selectedStage - 5)), this.spriteCodes[index] >> 12 & 7);
									continue;
								}
							}
							break;
						case 5:
							if(this.stateValues[index] != 1) {
								break;
							}
							continue;
						case 7:
							if(animated) {
								switch(this.getExtraValue(index)) {
								case 1:
									if(this.stateValues[index] == 0) {
										sheet0.getImage(20, (byte)-1);
									} else {
										sheet0.getImage(21 + (this.stateValues[index] == 1 ? this.tick % 2 : 0), (byte)-1);
									}
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index] + 15), LevelScene.toScreenY(y + this.yOffsets[index] + 13), 3);
									continue;
								case 2:
									sheet0.getImage(102 + this.tick % 3, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
									break;
								case 24:
									if(animated) {
										switch(this.stateValues[index]) {
										case 0:
											this.currentSheet.getImage(128 + this.tick / 2 % 2, (byte)-1);
											DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
											continue;
										case 1:
											if(this.tick / 2 % 2 == 0) {
												this.currentSheet.getImage(130, (byte)-1);
												DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
											}
											continue;
										default:
											continue;
										}
									}
									break;
								default:
									break;
								}
							}
							break;
						case 8:
							switch(this.getExtraValue(index)) {
							case 1:
								if(animated) {
									sheet2.getImage(18 + this.tick / 2 % 3, (byte)-1);
									DrawUtil.drawImageAt(sheet2.image, LevelScene.toScreenX(x + this.xOffsets[index]),
											LevelScene.toScreenY(y + this.yOffsets[index] - (this.tick / 2 % 3 == 0 ? 1 : 0)),
											this.spriteCodes[index] >> 12 & 7);
									continue;
								}
								break;
							case 2:
								if(animated) {
									sheet1.getImage(8 + this.tick % 4, (byte)-1);
									MainCanvas.graphics.drawImage(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index] + sheet1.image.getWidth() / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] + sheet1.image.getHeight()), 33);
									continue;
								}
								break;
							case 3:
								if(animated) {
									sheet1.getImage(0 + this.tick % 4 / 2, (byte)-1);
									DrawUtil.drawImageAt(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index] + this.tick % 4 / 2), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
								}
								continue;
							case 4:
								if(animated) {
									sheet1.getImage(0 + this.tick % 4 / 2, (byte)-1);
									DrawUtil.drawImageAt(sheet1.image,
											LevelScene.toScreenX(x + this.xOffsets[index] - this.tick % 4 / 2 + (this.tick % 4 / 2 == 0 ? 12 : 0)), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
								}
								continue;
							case 5:
								if(animated) {
									if(this.tick % 4 < 2) {
										sheet1.getImage(0, (byte)-1);
										DrawUtil.drawImageAt(sheet1.image,
												LevelScene.toScreenX(x + this.xOffsets[index] + ((this.spriteCodes[index] >> 12 & 7) == 0 ? 10 : 0)),
												LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
										continue;
									}
									sheet1.getImage(2, (byte)-1);
									DrawUtil.drawImageAt(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
								}
								continue;
							case 6:
								if(animated) {
									if(this.tick % 4 < 2) {
										sheet1.getImage(0, (byte)-1);
										DrawUtil.drawImageAt(sheet1.image,
												LevelScene.toScreenX(x + this.xOffsets[index] + ((this.spriteCodes[index] >> 12 & 7) == 0 ? 7 : 0)),
												LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
										continue;
									}
									sheet1.getImage(3, (byte)-1);
									DrawUtil.drawImageAt(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
								}
								continue;
							case 8:
							case 9:
								if(animated) {
									sheet1.getImage(8 + this.tick % 4, (byte)-1);
									MainCanvas.graphics.drawImage(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index] + sheet1.image.getWidth() / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] + sheet1.image.getHeight()), 33);
									continue;
								}
								break;
							case 10:
							case 11:
								if(animated) {
									sheet0.getImage(71 + this.tick / 2 % 3, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index] + sheet0.image.getWidth() / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] + sheet0.image.getHeight() / 2), 3);
									continue;
								}
								break;
							case 12:
								if(animated) {
									sheet0.getImage(74 + this.tick / 2 % 2, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
									continue;
								}
								break;
							case 13:
								if(animated) {
									int frame = 0;
									switch(this.tick % 4) {
									case 0:
										frame = 45;
										break;
									case 1:
										frame = 47;
										break;
									case 2:
										frame = 46;
										break;
									case 3:
										frame = 47;
										break;
									default:
										break;
									}
									sheet0.getImage(frame, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
									continue;
								}
								break;
							case 15:
								if(animated) {
									sheet0.getImage(114 + this.tick / 2 % 2, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
								}
								break;
							case 16:
								if(animated) {
									sheet0.getImage(116 + this.tick / 2 % 2, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
								}
								break;
							case 18:
								if(animated) {
									sheet1.getImage(35 + this.tick / 2 % 2, (byte)-1);
									MainCanvas.graphics.drawImage(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
									continue;
								}
								break;
							case 19:
								if(animated) {
									DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
									if(MainCanvas.randomRange(0, 9) >= 9) {
										sheet0.getImage(36, (byte)-1);
										MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]) + 18,
												LevelScene.toScreenY(y + this.yOffsets[index]) + 17, 20);
									}
									continue;
								}
								break;
							case 20:
								if(animated) {
									int baseFrame = 0;
									int codeId;
									switch(codeId = this.spriteCodes[index] & 1023) {
									case 52:
									case 53:
									case 54:
										baseFrame = 52;
										break;
									case 55:
									case 56:
									case 57:
										baseFrame = 55;
										break;
									default:
										break;
									}
									this.currentSheet.getImage(baseFrame + (this.tick / 2 + codeId) % 3, (byte)-1);
								}
								break;
							case 21:
								if(animated) {
									int baseFrame = 0;
									int codeId;
									switch(codeId = this.spriteCodes[index] & 1023) {
									case 60:
									case 61:
										baseFrame = 60;
										break;
									case 142:
									case 143:
										baseFrame = 142;
										break;
									case 148:
									case 149:
										baseFrame = 148;
										break;
									case 151:
									case 152:
										baseFrame = 151;
										break;
									case 153:
									case 154:
										baseFrame = 153;
										break;
									default:
										break;
									}
									this.currentSheet.getImage(baseFrame + (this.tick / 2 + codeId) % 2, (byte)-1);
								}
								break;
							case 22:
								if(animated) {
									if(this.tick % 2 == 0 && MainCanvas.randomRange(0, 10) >= 2) {
										this.xOffsets[index] += SpriteSet.fastWalkerDirection * 5;
										if(this.xOffsets[index] <= 0) {
											SpriteSet.fastWalkerDirection = 1;
										}
										if(this.xOffsets[index] >= this.width) {
											SpriteSet.fastWalkerDirection = -1;
										}
									}
									this.currentSheet.getImage((this.spriteCodes[index] & 1023) + this.tick / 2 % 2, (byte)-1);
									DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
											SpriteSet.fastWalkerDirection == -1 ? 2 : 0);
									continue;
								}
								break;
							case 23:
								if(animated) {
									if(this.tick % 2 == 0 && MainCanvas.randomRange(0, 10) >= 4) {
										this.xOffsets[index] += SpriteSet.walkerDirection * 5;
										if(this.xOffsets[index] <= 0) {
											SpriteSet.walkerDirection = 1;
										}
										if(this.xOffsets[index] >= this.width) {
											SpriteSet.walkerDirection = -1;
										}
									}
									DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
											SpriteSet.walkerDirection == 1 ? 2 : 0);
									continue;
								}
								break;
							case 24:
								if(animated) {
									if(this.tick % 10 == 0 && MainCanvas.randomRange(0, 10) >= 7) {
										this.xOffsets[index] += SpriteSet.slowWalkerDirection;
										if(this.xOffsets[index] <= 0) {
											SpriteSet.slowWalkerDirection = 1;
										}
										if(this.xOffsets[index] >= this.width) {
											SpriteSet.slowWalkerDirection = -1;
										}
									}
									this.currentSheet.getImage((this.spriteCodes[index] & 1023) + this.tick / 2 % 3, (byte)-1);
									DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
											SpriteSet.slowWalkerDirection == 1 ? 2 : 0);
									continue;
								}
								break;
							case 25:
								if(animated) {
									this.currentSheet.getImage((this.spriteCodes[index] & 1023) + this.tick / 2 % 2, (byte)-1);
								}
								break;
							case 26:
								if(animated) {
									this.currentSheet.getImage((this.spriteCodes[index] & 1023) + this.tick / 2 % 2, (byte)-1);
									if(this.tick / 2 % 2 == 1) {
										DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]) + 2, LevelScene.toScreenY(y + this.yOffsets[index]) - 13,
												0);
										continue;
									}
									DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 0);
									continue;
								}
								break;
							default:
								break;
							}
							break;
						case 9:
							switch(this.getExtraValue(index)) {
							case 4:
								DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]),
										this.spriteCodes[index] >> 12 & 7);
								sheet0.getImage(3 + this.tick / 2 % 2, (byte)-1);
								DrawUtil.drawImageAt(sheet0.image,
										LevelScene.toScreenX(x + this.xOffsets[index] + this.currentSheet.image.getWidth() / 2 - sheet0.image.getWidth() / 2),
										LevelScene.toScreenY(y + this.yOffsets[index] + this.currentSheet.image.getHeight() / 2 - sheet0.image.getHeight() / 2),
										this.spriteCodes[index] >> 12 & 7);
								continue;
							default:
								break;
							}
							break;
						default:
							break;
						}

						DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
					}
					break;
				case 1:
					if(LevelScene.isInView(x + this.xOffsets[index], y + this.yOffsets[index], this.owner.frames[spriteId].width, this.owner.frames[spriteId].height)) {
						this.owner.frames[spriteId].drawAll(x + this.xOffsets[index], y + this.yOffsets[index], x, y, this.width, this.height, true, index, !this.interactive || ("," + this.owner.visitedCells).indexOf("," + index + ",") >= 0,
								!this.interactive || this.owner.cell == index);
						if(this.interactive) {
							this.owner.frames[spriteId].playEffect(x + this.xOffsets[index], y + this.yOffsets[index], index);
						}
					}
					break;
				default:
					break;
				}
			}
		}

		MainCanvas.graphics.setClip(LevelScene.toScreenX(clipX), LevelScene.toScreenY(clipY), clipWidth, clipHeight);
	}

	protected final void drawCursor(int index, boolean normal, int x, int y) {
		byte transform = 0;
		if(this.kind == 3 && index == 0) {
			if(!normal) {
				sheet2.getImage(44, (byte)100);
			} else {
				sheet2.getImage(44, (byte)-1);
			}

			DrawUtil.drawImageAt(sheet2.image, LevelScene.toScreenX(x + 30), LevelScene.toScreenY(y + 72), transform);
		} else if(index == -1) {
			sheet0.getImage(164, (byte)-1);
			MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + 130), LevelScene.toScreenY(y + 19), 20);
		} else {
			int spriteId = this.spriteCodes[index] & 1023;
			switch(this.spriteCodes[index] >> 15) {
			case 0:
				switch(this.typeCodes[index]) {
				case 0:
					this.currentSheet = sheet0;
					break;
				case 1:
					this.currentSheet = sheet1;
					break;
				case 2:
					this.currentSheet = sheet2;
					break;
				case 3:
					this.currentSheet = sheet3;
				}

				if(LevelScene.isInView(x + this.xOffsets[index], y + this.yOffsets[index], this.currentSheet.getFrameWidth(spriteId), this.currentSheet.getFrameHeight(spriteId))) {
					if(!normal) {
						this.currentSheet.getImage(spriteId, (byte)100);
					} else {
						this.currentSheet.getImage(spriteId, (byte)-1);
					}

					MainCanvas.graphics.setClip(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height);
					DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
					MainCanvas.graphics.setClip(0, 0, 240, 320);
				}
			}

		}
	}

	private void playEffect(int x, int y, int cell) {
		if(this.owner.active[cell]) {
			switch(this.owner.timers[cell]) {
			case 0:
				MainCanvas.graphics.setColor(0);
				MainCanvas.graphics.fillRect(LevelScene.toScreenX(x + this.width / 2 - this.owner.speeds[cell] * this.width / 10), LevelScene.toScreenY(y + this.height / 2 - this.owner.speeds[cell] * this.height / 10), this.owner.speeds[cell] * this.width / 5, this.owner.speeds[cell] * this.height / 5);
				++this.owner.speeds[cell];
				if(this.owner.speeds[cell] >= 5) {
					this.owner.active[cell] = false;
					this.owner.speeds[cell] = 0;
				}
				break;
			case 1:
				MainCanvas.graphics.setColor(0);
				MainCanvas.graphics.fillRect(LevelScene.toScreenX(x + this.width / 2 - this.owner.speeds[cell] * this.width / 10), LevelScene.toScreenY(y + this.height / 2 - this.owner.speeds[cell] * this.height / 10), this.owner.speeds[cell] * this.width / 5, this.owner.speeds[cell] * this.height / 5);
				--this.owner.speeds[cell];
				if(this.owner.speeds[cell] < 0) {
					this.owner.active[cell] = false;
					this.owner.speeds[cell] = 0;
				}
				break;
			case 2:
				MainCanvas.graphics.setColor(0);

				for(int quarter = 0; quarter < 4; ++quarter) {
					MainCanvas.graphics.fillArc(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height, quarter * 90, 90 * this.owner.speeds[cell] / 5);
				}

				++this.owner.speeds[cell];
				if(this.owner.speeds[cell] >= 5) {
					this.owner.active[cell] = false;
					this.owner.speeds[cell] = 0;
				}
				break;
			case 3:
				MainCanvas.graphics.setColor(0);

				for(int quarter = 0; quarter < 4; ++quarter) {
					MainCanvas.graphics.fillArc(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height, quarter * 90, 90 * this.owner.speeds[cell] / 5);
				}

				--this.owner.speeds[cell];
				if(this.owner.speeds[cell] < 0) {
					this.owner.active[cell] = false;
					this.owner.speeds[cell] = 0;
				}
			}

		}
	}

	protected final void load(int index) {
		++loadCount;

		try {
			DataInputStream stream = mapSheet.open(SpriteSet.lastState + index);
			this.spriteCount = stream.readUnsignedByte();
			this.width = stream.readUnsignedShort();
			this.height = stream.readUnsignedShort();
			this.backgroundColor = stream.readInt() & 16777215;
			this.spriteCodes = new int[this.spriteCount];
			this.typeCodes = new int[this.spriteCount];
			this.values = new int[this.spriteCount];
			this.statusValues = new int[this.spriteCount];
			this.stateValues = new int[this.spriteCount];
			this.xOffsets = new int[this.spriteCount];
			this.yOffsets = new int[this.spriteCount];
			this.extraValues = new int[this.spriteCount];

			for(int i = 0; i < this.spriteCount; ++i) {
				this.spriteCodes[i] = stream.readUnsignedShort();
				this.typeCodes[i] = stream.readUnsignedByte();
				this.values[i] = stream.readByte();
				this.extraValues[i] = -1;
				this.stateValues[i] = 0;
				if(this.values[i] != -1) {
					this.extraValues[i] = stream.readByte();
					++this.activeCount;
				}

				this.xOffsets[i] = stream.readShort();
				this.yOffsets[i] = stream.readShort();
				this.statusValues[i] = 0;
			}

			stream.close();
			int active = 0;
			this.activeIndices = new int[this.activeCount];

			for(int i = 0; i < this.spriteCount; ++i) {
				if(this.values[i] != -1) {
					this.activeIndices[active] = i;
					++active;
				}
			}

			stream = mapSheet.open(SpriteSet.fx + index);
			byte hasTiles = stream.readByte();
			if(hasTiles > 0) {
				this.gridColumns = stream.readUnsignedShort();
				this.gridRows = stream.readUnsignedShort();
				this.gridSize = this.gridColumns * this.gridRows;
				this.tileIds = new int[this.gridSize];

				for(int i = 0; i < this.tileIds.length; ++i) {
					this.tileIds[i] = -1;
				}

				int entryCount = stream.readUnsignedShort();

				for(int i = 0; i < entryCount; ++i) {
					int cell = stream.readUnsignedShort();
					this.tileIds[cell] = stream.readByte();
				}
			}

			stream.close();
			byte hasAltValues = (stream = mapSheet.open(SpriteSet.fy + index)).readByte();
			if(hasAltValues > 0) {
				stream.readUnsignedShort();
				stream.readUnsignedShort();
				this.altValues = new int[this.gridSize];
				this.visibleFlags = new boolean[this.gridSize];

				for(int i = 0; i < this.altValues.length; ++i) {
					this.altValues[i] = -1;
					this.visibleFlags[i] = true;
				}

				int entryCount = stream.readUnsignedShort();

				for(int i = 0; i < entryCount; ++i) {
					int cell = stream.readUnsignedShort();
					this.altValues[cell] = stream.readUnsignedShort();
					stream.readUnsignedByte();
				}
			}

			stream.close();
			mapSheet.close();
		} catch (Exception e) {
			new StringBuffer().append(e.getMessage()).append(" index:").append(index).toString();
		}

		// load nested layers that are referenced but not loaded yet
		for(int i = 0; i < this.spriteCount; ++i) {
			int code;
			if((code = this.spriteCodes[i]) >> 15 == 1 && this.owner.frames[code & 1023] == null) {
				this.owner.frames[code & 1023] = new SpriteLayer(code & 1023, this.owner);
				this.owner.frames[code & 1023].load(code & 1023);
			}
		}

	}

	protected final void setSprite(int index, int type, int sprite, int flags) {
		Object unused = null;
		if(GameCanvas.verifyChecksum4()) {
			;
		} else {
			this.typeCodes[index] = type;
			this.spriteCodes[index] &= -1024;
			this.spriteCodes[index] |= sprite;
			this.spriteCodes[index] &= -7169;
			this.spriteCodes[index] |= flags << 10;
		}
	}

	protected final void setPosition(int activeIndex, int px, int py) {
		this.xOffsets[this.activeIndices[activeIndex]] = px;
		this.yOffsets[this.activeIndices[activeIndex]] = py;
	}

	protected final void moveBy(int index, int dx, int dy) {
		this.xOffsets[index] += dx;
		this.yOffsets[index] += dy;
	}

	protected final void setTileId(int row, int column, int tileId) {
		if(this.tileIds == null) {
			;
		} else {
			this.tileIds[row * this.gridRows + column] = tileId;
		}
	}

	protected final void setAltValue(int row, int column, int value) {
		if(this.altValues == null) {
			;
		} else {
			this.altValues[row * this.gridRows + column] = value;
		}
	}

	protected final void setValue(int index, int value) {
		this.values[index] = value;
	}

	protected final void setVisible(int index, boolean visible) {
		this.statusValues[index] = visible ? 0 : 1;
	}

	protected final void setDisabled(int index) {
		this.statusValues[index] = 2;
	}

	protected final int getSpriteIndex(int index) {
		return this.spriteCodes[index] & 1023;
	}

	protected final void setState(int index, int state) {
		this.stateValues[index] = state;
	}

	protected final int getState(int index) {
		return this.stateValues[index];
	}

	public static void loadSprites() throws IOException {
		mapSheet = new ImageBank("map", 210, 0);
		mapSheet.close();
		sheet0 = new ImageBank("0", 165, 50);
		sheet0.close();
		sheet1 = new ImageBank("1", 61, 50);
		sheet1.close();
		sheet2 = new ImageBank("2", 46, 20);
		sheet2.close();
		sheet3 = new ImageBank("3", 57, 10);
		sheet3.close();
	}

	public static void unloadSheets() {
		sheet2.unload();
		sheet1.unload();
		sheet0.unload();
		sheet3.unload();
	}
}
