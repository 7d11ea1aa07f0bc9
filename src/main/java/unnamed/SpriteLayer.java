/*
 * Holds one layer of a tiled scene and draws it, along with any layers nested inside it. load
 * reads three records for the layer from the static map bank: a sprite list, a sparse grid of cell
 * blocks and a sparse terrain grid. Any nested layers it references are then loaded recursively
 * into the owner's layers array. drawAll paints the background, then each visible sprite, choosing
 * tint variants and per-kind animations from the public tick, chestStage and openingChest fields.
 * Nested layers are drawn by recursion, with drawTransition effects stepped once per call. The
 * static sheets must be created by loadSprites before load or any draw runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteLayer {
	/**
	 * Number of entries in every per-sprite array below; read from the first byte of the layer
	 * record, so at most 255.
	 */
	protected int spriteCount;
	private int width;
	private int height;
	/**
	 * Fill colour for the whole layer rectangle, kept to its low 24 bits by load.
	 */
	private int backgroundColor;
	/**
	 * Offsets are relative to the layer's origin; drawing adds the x and y passed to drawAll or
	 * drawSprite.
	 */
	protected int[] xOffsets;
	protected int[] yOffsets;
	/**
	 * Selects one of sheet0 to sheet3 for plain sprites; a value outside 0 to 3 leaves
	 * currentSheet at whatever the previous sprite set.
	 */
	private int[] sheetIds;
	/**
	 * Packed sprite word: bits 0 to 9 (mask 1023) hold the frame or nested layer index, bits 12 to
	 * 14 hold the draw transform, and bit 15 set means the entry is a nested layer, not an image.
	 */
	private int[] spriteCodes;
	/**
	 * Gives access to the sibling layers array, room and visited state, and the transition arrays
	 * shared by all layers of a set.
	 */
	private SpriteSet owner;
	private int id = 0;
	/**
	 * Object number to sprite index map, in sprite order, listing only sprites whose kind is not
	 * -1; setPosition goes through it.
	 */
	protected int[] objects;
	private int objectCount = 0;
	/**
	 * Behaviour code per sprite; -1 marks a plain sprite that has no param byte in the data and is
	 * drawn without special handling.
	 */
	private int[] kinds;
	/**
	 * Extra byte read only for sprites with a kind; plain sprites keep -1.
	 */
	private int[] params;
	/**
	 * Per-sprite runtime state, all 0 after load, changed only through setState.
	 */
	private int[] states;
	private boolean[] visibleFlags;
	/**
	 * 0 means drawn, 1 hidden (getKind and getParam then answer -1), 2 disabled; drawAll draws
	 * only status 0.
	 */
	private int[] status;
	private int[] terrain;
	/**
	 * Row-major grid of rowCount by columnCount, so cell = row * columnCount + column; empty cells
	 * hold -1.
	 */
	private int[] cellBlocks;
	protected int rowCount;
	protected int columnCount;
	private int cellCount;
	/**
	 * When true, nested layers are drawn as rooms: visited and animated flags come from the owner
	 * and transitions are drawn over them.
	 */
	protected boolean interactive = false;
	/**
	 * Scratch sheet chosen from sheetIds just before each use; getBounds, drawAll and drawSprite
	 * all overwrite it.
	 */
	private ImageBank currentSheet;
	/**
	 * Sprite index of the chest being animated; -1 never equals an index, so no chest animates.
	 */
	public int openingChest = -1;
	/**
	 * Selects the chest frames in drawAll: 0 closed, 1 to 4 opening, 5 to 8 item rising with a
	 * blinking lid, higher values item only.
	 */
	public int chestStage = 0;
	/**
	 * Animation clock read throughout drawAll; nothing in this class advances it.
	 */
	public int tick = 0;
	private static ImageBank mapBank;
	public static ImageBank sheet0;
	private static ImageBank sheet1;
	public static ImageBank sheet2;
	public static ImageBank sheet3;
	private static int loadCount = 0;
	/**
	 * Thickness in pixels of the white bands drawPanelFrames paints around nested layers.
	 */
	private static int borderWidth = 7;

	/**
	 * Only records identity; the layer stays empty until load fills its arrays.
	 */
	protected SpriteLayer(int id, SpriteSet owner) {
		this.id = id;
		this.owner = owner;
	}

	/**
	 * Drops every array and the owner, so any getter or draw call after this fails until the layer
	 * is set up and loaded again.
	 */
	protected final void reset() {
		this.spriteCount = 0;
		this.width = 0;
		this.height = 0;
		this.backgroundColor = 0;
		this.spriteCodes = null;
		this.sheetIds = null;
		this.xOffsets = null;
		this.yOffsets = null;
		this.owner = null;
		this.kinds = null;
		this.cellBlocks = null;
		this.terrain = null;
		this.objectCount = 0;
		this.objects = null;
		this.status = null;
		this.visibleFlags = null;
		this.rowCount = 0;
		this.columnCount = 0;
		this.cellCount = 0;
	}

	protected final int getWidth() {
		return this.width;
	}

	protected final int getHeight() {
		return this.height;
	}

	/**
	 * Hidden sprites report -1 like plain ones; status is indexed without a null check, so load
	 * must have run.
	 */
	protected final int getKind(int index) {
		if (this.kinds != null && this.status[index] != 1) {
			return this.kinds[index];
		} else {
			return -1;
		}
	}

	protected final int getParam(int index) {
		if (this.params != null && this.status[index] != 1) {
			return this.params[index];
		} else {
			return -1;
		}
	}

	/**
	 * With no sprite data loaded, every index counts as hidden.
	 */
	protected final int getStatus(int index) {
		return this.status == null ? 1 : this.status[index];
	}

	/**
	 * Returns -1 for any cell when no terrain record was loaded; a cell value stays readable only
	 * while its visibleFlags entry is true.
	 */
	protected final int getTerrain(int index) {
		Object unused = null;
		// When this check returns true, every cell reads as terrain 0.
		if (GameCanvas.verifyChecksum19()) {
			return 0;
		} else {
			return this.terrain != null && this.visibleFlags[index] ? this.terrain[index] : -1;
		}
	}

	/**
	 * Takes a flat cell index; callers compute row * columnCount + column as setCellBlock does.
	 */
	protected final int getCellBlock(int index) {
		return this.cellBlocks == null ? -1 : this.cellBlocks[index];
	}

	protected final int getSpriteId(int index) {
		return this.spriteCodes[index] & 1023;
	}

	/**
	 * Fills bounds with x, y, width and height in layer coordinates, the size taken from the
	 * sprite's frame in its sheet; bounds needs at least four slots.
	 */
	protected final void getBounds(int[] bounds, int index) {
		bounds[0] = this.xOffsets[index];
		bounds[1] = this.yOffsets[index];
		switch(this.sheetIds[index]) {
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

		bounds[2] = this.currentSheet.getFrameWidth(this.spriteCodes[index] & 1023);
		bounds[3] = this.currentSheet.getFrameHeight(this.spriteCodes[index] & 1023);
	}

	/**
	 * Frames every nested layer entry with a one-pixel black outline and four white bands outside
	 * it. For a 100 by 60 frame at left 20, top 30, the top band starts at 13, 23 and is 114 wide
	 * and 7 tall.
	 */
	protected final void drawPanelFrames(int x, int y) {
		for(int i = 0; i < this.spriteCount; ++i) {
			if(this.spriteCodes[i] >> 15 == 1) {
				// The low ten bits index the owner's layers array, which must already hold that
				// layer, as load ensures.
				SpriteLayer frame = this.owner.layers[this.spriteCodes[i] & 1023];
				int left = x + this.xOffsets[i];
				int top = y + this.yOffsets[i];
				MainCanvas.graphics.setColor(0);
				MainCanvas.graphics.drawRect(left, top, frame.width - 1, frame.height - 1);
				MainCanvas.graphics.setColor(16777215);
				// The four bands are top, left, bottom and right; the top and bottom ones are two
				// borders wider than the frame so the corners are covered.
				MainCanvas.graphics.fillRect(left - borderWidth, top - borderWidth, frame.width + (borderWidth << 1), borderWidth);
				MainCanvas.graphics.fillRect(left - borderWidth, top - borderWidth, borderWidth, frame.height + (borderWidth << 1));
				MainCanvas.graphics.fillRect(left - borderWidth, top + frame.height, frame.width + (borderWidth << 1), borderWidth);
				MainCanvas.graphics.fillRect(left + frame.width, top - borderWidth, borderWidth, frame.height + (borderWidth << 1));
			}
		}

	}

	/**
	 * Draws the layer at x, y in level coordinates. It clips to and fills the layer rectangle,
	 * then draws sprites from the last index down to 0, so lower indices end up on top. Nested
	 * layers are drawn through recursion. Before returning it restores the clip to clipX, clipY,
	 * clipWidth and clipHeight, which a parent passes as its own rectangle.
	 */
	protected final void drawAll(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean nested, int layerIndex, boolean visited, boolean animated) {
		// The clip keeps sprites that hang over the layer edge from drawing outside it.
		MainCanvas.graphics.setClip(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height);
		MainCanvas.graphics.setColor(this.backgroundColor);
		MainCanvas.graphics.fillRect(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height);

		for(int index = this.spriteCount - 1; index >= 0; --index) {
			// In stage 5, layer 6 leaves sprites 8 to 26 undrawn; elsewhere only the status check
			// applies.
			if((GameCanvas.stage != 5 || this.id != 6 || index < 8 || index > 26) && this.status[index] == 0) {
				int spriteId = this.spriteCodes[index] & 1023;
				// Bit 15 of the code selects plain image (0) or nested layer (1); other values
				// draw nothing.
				switch(this.spriteCodes[index] >> 15) {
				case 0:
					switch(this.sheetIds[index]) {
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

					// Culls sprites whose frame rectangle lies outside the view before any image
					// is fetched.
					if(LevelScene.isInView(x + this.xOffsets[index], y + this.yOffsets[index], this.currentSheet.getFrameWidth(spriteId), this.currentSheet.getFrameHeight(spriteId))) {
						int sheetType = this.sheetIds[index];
						done: {
							// Tint 0 always fetches the untinted image (-1). Otherwise listed
							// frames of sheets 0 to 2 get a tint variant chosen by whether tint is
							// 1, and every other frame falls through to the untinted fetch after
							// the labelled block.
							if(SpriteSet.tint == 0) {
								this.currentSheet.getImage(spriteId, (byte)-1);
							} else {
								// A listed id leaves through break done and skips the untinted
								// fetch. An unlisted id or sheet 3 leaves the switch and reaches
								// the untinted fetch below.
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
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.tint == 1 ? 7 : 8));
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
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.tint == 1 ? 7 : 8));
										break;
									case 25:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.tint == 1 ? 5 : 6));
										break;
									default:
										break byType;
									}
									break done;
								case 2:
									switch(spriteId) {
									case 0:
									case 1:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.tint == 1 ? 4 : 3));
										break;
									case 8:
									case 9:
									case 10:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.tint == 1 ? 7 : 8));
										break;
									case 11:
									case 12:
										this.currentSheet.getImage(spriteId, (byte)(SpriteSet.tint == 1 ? 5 : 6));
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

						// Plain sprites are drawn once with their own transform, and the break
						// leaves the outer type switch so kind handling is skipped.
						if(this.kinds[index] == -1) {
							DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
							break;
						}

						// special sprites: animated overlays; "continue" skips the default draw below
						switch(this.kinds[index]) {
						// Shakes the sprite through four positions, each held for two ticks: at
						// tick 5, 5 / 2 % 4 is 2, so the offset is (0, 2). It then centres sheet0
						// frame 3 or 4 over it, switching every two ticks. When not animated it
						// falls to the plain draw.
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
						// Only the chest matching openingChest animates, and only while animated;
						// others get the plain draw.
						case 2:
							if(animated && index == this.openingChest) {
								switch(this.chestStage) {
								case 0:
									sheet0.getImage(0, (byte)-1);
									DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
									continue;
								case 1:
								case 2:
									// Stages 1 and 2 use sheet0 frames 1 and 2 raised six pixels.
									sheet0.getImage(0 + this.chestStage, (byte)-1);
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
								// The item frame is sheet3 frame params[index], centred in a 32
								// pixel width and raised one more pixel each stage: stage 8 gives
								// y - 9. The lid shows only on even stages, so it blinks.
								case 5:
								case 6:
								case 7:
								case 8:
									if(this.chestStage % 2 == 0) {
										sheet0.getImage(2, (byte)-1);
										DrawUtil.drawImageAt(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index] - 6), this.spriteCodes[index] >> 12 & 7);
									}
									sheet3.getImage(0 + this.params[index], (byte)-1);
									DrawUtil.drawImageAt(sheet3.image, LevelScene.toScreenX(x + this.xOffsets[index] + (32 - sheet3.image.getWidth()) / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] - 6 - (this.chestStage - 5)), this.spriteCodes[index] >> 12 & 7);
									continue;
								// Stages past 8 keep the item at the same height formula without
								// the lid; at stage 10 that is y - 11.
								default:
									sheet3.getImage(0 + this.params[index], (byte)-1);
									DrawUtil.drawImageAt(sheet3.image, LevelScene.toScreenX(x + this.xOffsets[index] + (32 - sheet3.image.getWidth()) / 2),
											LevelScene.toScreenY(y + this.yOffsets[index] - 6 - (this.chestStage - 5)), this.spriteCodes[index] >> 12 & 7);
									continue;
								}
							}
							break;
						// A state of 1 hides the sprite entirely; any other state gives the plain
						// draw.
						case 5:
							if(this.states[index] != 1) {
								break;
							}
							continue;
						// Animated overlays chosen by param; when not animated, or for unlisted
						// params, control falls through to the plain draw.
						case 7:
							if(animated) {
								switch(this.getParam(index)) {
								case 1:
									if(this.states[index] == 0) {
										sheet0.getImage(20, (byte)-1);
									} else {
										// State 1 alternates frames 21 and 22 each tick, other
										// non-zero states hold frame 21, and state 0 shows frame
										// 20.
										sheet0.getImage(21 + (this.states[index] == 1 ? this.tick % 2 : 0), (byte)-1);
									}
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index] + 15), LevelScene.toScreenY(y + this.yOffsets[index] + 13), 3);
									continue;
								// Breaks instead of continuing, so the plain draw at the end also
								// runs after this overlay.
								case 2:
									sheet0.getImage(102 + this.tick % 3, (byte)-1);
									MainCanvas.graphics.drawImage(sheet0.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), 20);
									break;
								// State 0 alternates frames 128 and 129 every two ticks, state 1
								// flashes frame 130 on alternate two-tick periods, and other
								// states draw nothing.
								case 24:
									if(animated) {
										switch(this.states[index]) {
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
						// Param-driven animations; cases that continue replace the plain draw,
						// while cases that break let it run afterwards.
						case 8:
							switch(this.getParam(index)) {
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
							// Params 3 to 6 always continue, so when not animated these sprites
							// are not drawn at all.
							case 3:
								if(animated) {
									sheet1.getImage(0 + this.tick % 4 / 2, (byte)-1);
									DrawUtil.drawImageAt(sheet1.image, LevelScene.toScreenX(x + this.xOffsets[index] + this.tick % 4 / 2), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
								}
								// Frame and x shift both follow tick % 4 / 2, giving frame 0 at
								// offset 0 or frame 1 shifted one pixel.
								continue;
							case 4:
								if(animated) {
									sheet1.getImage(0 + this.tick % 4 / 2, (byte)-1);
									DrawUtil.drawImageAt(sheet1.image,
											LevelScene.toScreenX(x + this.xOffsets[index] - this.tick % 4 / 2 + (this.tick % 4 / 2 == 0 ? 12 : 0)), LevelScene.toScreenY(y + this.yOffsets[index]),
											this.spriteCodes[index] >> 12 & 7);
								}
								continue;
							// For the first two ticks of every four it draws frame 0, nudged ten
							// pixels right when the transform is 0; otherwise it draws frame 2 at
							// the plain spot.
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
									// Ticks 0 to 3 map to frames 45, 47, 46 and 47, so frame 47
									// shows half the time.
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
							// Draws the sprite, then adds sheet0 frame 36 at +18, +17 on frames
							// where randomRange returns 9 or more.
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
							// Only selects the current frame and breaks to the plain draw. Adding
							// codeId staggers neighbours: code 53 at tick 4 gives 52 + (2 + 53) %
							// 3 = 53.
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
							// Walkers of kinds 22, 23 and 24 move in steps gated by tick and a
							// random roll, and turn at 0 and at the layer width. Each direction is
							// a static in SpriteSet, so all walkers of one param share it and turn
							// together.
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
							// Like 20 and 21, only advances the frame between code and code + 1;
							// the plain draw renders it.
							case 25:
								if(animated) {
									this.currentSheet.getImage((this.spriteCodes[index] & 1023) + this.tick / 2 % 2, (byte)-1);
								}
								break;
							// Alternates two frames, drawing the second two pixels right and
							// thirteen up.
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
						// Same centred overlay as kind 1 without the shake, and drawn whether or
						// not animated is set.
						case 9:
							switch(this.getParam(index)) {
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

						// Reached only by kinds and params that did not continue; draws
						// currentSheet.image with the sprite's transform.
						DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
					}
					break;
				// Nested layer: the child draws itself at the combined offset and gets this
				// layer's rectangle back as the clip to restore.
				case 1:
					if(LevelScene.isInView(x + this.xOffsets[index], y + this.yOffsets[index], this.owner.layers[spriteId].width, this.owner.layers[spriteId].height)) {
						// Visited is looked up as ",index," inside "," plus visitedRooms, so an
						// index matches only between commas and 1 cannot match 11; animated is
						// true only for the owner's current room.
						this.owner.layers[spriteId].drawAll(x + this.xOffsets[index], y + this.yOffsets[index], x, y, this.width, this.height, true, index, !this.interactive || ("," + this.owner.visitedRooms).indexOf("," + index + ",") >= 0,
								!this.interactive || this.owner.room == index);
						// Transitions are drawn after the child so the black shape covers it.
						if(this.interactive) {
							this.owner.layers[spriteId].drawTransition(x + this.xOffsets[index], y + this.yOffsets[index], index);
						}
					}
					break;
				default:
					break;
				}
			}
		}

		// Restores the caller's clip so siblings drawn after this layer are not clipped to it.
		MainCanvas.graphics.setClip(LevelScene.toScreenX(clipX), LevelScene.toScreenY(clipY), clipWidth, clipHeight);
	}

	/**
	 * Draws a single sprite, using tint variant 100 when normal is false. Layer 3 sprite 0 and
	 * index -1 use fixed frames at fixed offsets. Any other plain sprite is clipped to the layer
	 * and then to the full screen, and nested entries are ignored.
	 */
	protected final void drawSprite(int index, boolean normal, int x, int y) {
		byte transform = 0;
		if(this.id == 3 && index == 0) {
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
				switch(this.sheetIds[index]) {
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
					// Only the normal flag chooses between the untinted and the 100 variant;
					// SpriteSet.tint is not consulted here.
					if(!normal) {
						this.currentSheet.getImage(spriteId, (byte)100);
					} else {
						this.currentSheet.getImage(spriteId, (byte)-1);
					}

					MainCanvas.graphics.setClip(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height);
					DrawUtil.drawImageAt(this.currentSheet.image, LevelScene.toScreenX(x + this.xOffsets[index]), LevelScene.toScreenY(y + this.yOffsets[index]), this.spriteCodes[index] >> 12 & 7);
					// Resets the clip to the whole screen, not to any previous clip.
					MainCanvas.graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
				}
			}

		}
	}

	/**
	 * Advances the owner's transition for this cell by one step per call, drawing black over the
	 * child rectangle. Each kind ends by clearing transitionOn and resetting the step to 0.
	 */
	private void drawTransition(int x, int y, int cell) {
		if(this.owner.transitionOn[cell]) {
			switch(this.owner.transitionKind[cell]) {
			// Growing centred rectangle: at step s it is s fifths of the size. Width 100 at step 2
			// starts at 50 - 20 = 30 and is 40 wide; drawn for steps 0 to 4.
			case 0:
				MainCanvas.graphics.setColor(0);
				MainCanvas.graphics.fillRect(LevelScene.toScreenX(x + this.width / 2 - this.owner.transitionStep[cell] * this.width / 10), LevelScene.toScreenY(y + this.height / 2 - this.owner.transitionStep[cell] * this.height / 10), this.owner.transitionStep[cell] * this.width / 5, this.owner.transitionStep[cell] * this.height / 5);
				++this.owner.transitionStep[cell];
				if(this.owner.transitionStep[cell] >= 5) {
					this.owner.transitionOn[cell] = false;
					this.owner.transitionStep[cell] = 0;
				}
				break;
			// Same rectangle counting down from the current step until it passes below 0.
			case 1:
				MainCanvas.graphics.setColor(0);
				MainCanvas.graphics.fillRect(LevelScene.toScreenX(x + this.width / 2 - this.owner.transitionStep[cell] * this.width / 10), LevelScene.toScreenY(y + this.height / 2 - this.owner.transitionStep[cell] * this.height / 10), this.owner.transitionStep[cell] * this.width / 5, this.owner.transitionStep[cell] * this.height / 5);
				--this.owner.transitionStep[cell];
				if(this.owner.transitionStep[cell] < 0) {
					this.owner.transitionOn[cell] = false;
					this.owner.transitionStep[cell] = 0;
				}
				break;
			// Four arcs start at 0, 90, 180 and 270 degrees, each sweeping 90 * step / 5: step 3
			// gives 54 degrees per quarter.
			case 2:
				MainCanvas.graphics.setColor(0);

				for(int quarter = 0; quarter < 4; ++quarter) {
					MainCanvas.graphics.fillArc(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height, quarter * 90, 90 * this.owner.transitionStep[cell] / 5);
				}

				++this.owner.transitionStep[cell];
				if(this.owner.transitionStep[cell] >= 5) {
					this.owner.transitionOn[cell] = false;
					this.owner.transitionStep[cell] = 0;
				}
				break;
			case 3:
				MainCanvas.graphics.setColor(0);

				for(int quarter = 0; quarter < 4; ++quarter) {
					MainCanvas.graphics.fillArc(LevelScene.toScreenX(x), LevelScene.toScreenY(y), this.width, this.height, quarter * 90, 90 * this.owner.transitionStep[cell] / 5);
				}

				--this.owner.transitionStep[cell];
				if(this.owner.transitionStep[cell] < 0) {
					this.owner.transitionOn[cell] = false;
					this.owner.transitionStep[cell] = 0;
				}
			}

		}
	}

	/**
	 * Fills this layer from three records numbered from SpriteSet.layerBase, gridBase and
	 * terrainBase plus index. It then loads any nested layers it references that the owner does
	 * not yet hold, so each layer loads once even when referenced many times.
	 */
	protected final void load(int index) {
		++loadCount;

		try {
			// Sprite record: count byte, width and height shorts, colour int, then per sprite
			// code, sheet, kind, a param byte only when kind is not -1, and x, y as signed shorts.
			DataInputStream stream = mapBank.open(SpriteSet.layerBase + index);
			this.spriteCount = stream.readUnsignedByte();
			this.width = stream.readUnsignedShort();
			this.height = stream.readUnsignedShort();
			// The mask keeps the low 24 colour bits and drops the top byte.
			this.backgroundColor = stream.readInt() & 16777215;
			this.spriteCodes = new int[this.spriteCount];
			this.sheetIds = new int[this.spriteCount];
			this.kinds = new int[this.spriteCount];
			this.status = new int[this.spriteCount];
			this.states = new int[this.spriteCount];
			this.xOffsets = new int[this.spriteCount];
			this.yOffsets = new int[this.spriteCount];
			this.params = new int[this.spriteCount];

			for(int i = 0; i < this.spriteCount; ++i) {
				this.spriteCodes[i] = stream.readUnsignedShort();
				this.sheetIds[i] = stream.readUnsignedByte();
				this.kinds[i] = stream.readByte();
				this.params[i] = -1;
				this.states[i] = 0;
				// The param byte exists only for sprites with a kind, so reading it
				// unconditionally would misalign every later field.
				if(this.kinds[i] != -1) {
					this.params[i] = stream.readByte();
					++this.objectCount;
				}

				this.xOffsets[i] = stream.readShort();
				this.yOffsets[i] = stream.readShort();
				this.status[i] = 0;
			}

			stream.close();
			int active = 0;
			// objectCount is not reset here, so the size relies on the constructor or reset having
			// set it to 0.
			this.objects = new int[this.objectCount];

			for(int i = 0; i < this.spriteCount; ++i) {
				if(this.kinds[i] != -1) {
					this.objects[active] = i;
					++active;
				}
			}

			// Grid record: a flag byte, rows and columns, then a count of sparse entries of cell
			// index and signed block value.
			stream = mapBank.open(SpriteSet.gridBase + index);
			byte hasBlocks = stream.readByte();
			if(hasBlocks > 0) {
				this.rowCount = stream.readUnsignedShort();
				this.columnCount = stream.readUnsignedShort();
				// cellCount set here also sizes the terrain arrays below.
				this.cellCount = this.rowCount * this.columnCount;
				this.cellBlocks = new int[this.cellCount];

				for(int i = 0; i < this.cellBlocks.length; ++i) {
					this.cellBlocks[i] = -1;
				}

				int entryCount = stream.readUnsignedShort();

				for(int i = 0; i < entryCount; ++i) {
					int cell = stream.readUnsignedShort();
					this.cellBlocks[cell] = stream.readByte();
				}
			}

			stream.close();
			// Terrain record: a flag byte, two shorts skipped, then sparse entries of cell index,
			// value and one skipped byte; cells are filled -1 and visible.
			byte hasTerrain = (stream = mapBank.open(SpriteSet.terrainBase + index)).readByte();
			if(hasTerrain > 0) {
				stream.readUnsignedShort();
				stream.readUnsignedShort();
				this.terrain = new int[this.cellCount];
				this.visibleFlags = new boolean[this.cellCount];

				for(int i = 0; i < this.terrain.length; ++i) {
					this.terrain[i] = -1;
					this.visibleFlags[i] = true;
				}

				int entryCount = stream.readUnsignedShort();

				for(int i = 0; i < entryCount; ++i) {
					int cell = stream.readUnsignedShort();
					this.terrain[cell] = stream.readUnsignedShort();
					stream.readUnsignedByte();
				}
			}

			stream.close();
			mapBank.close();
		} catch (Exception e) {
			// A failed read leaves the fields loaded so far; the nested-layer pass below still
			// runs on them.
			new StringBuffer().append(e.getMessage()).append(" index:").append(index).toString();
		}

		// load nested layers that are referenced but not loaded yet
		for(int i = 0; i < this.spriteCount; ++i) {
			int code;
			// A layer is created and loaded only while its slot is null, which prevents reloading
			// shared children.
			if((code = this.spriteCodes[i]) >> 15 == 1 && this.owner.layers[code & 1023] == null) {
				this.owner.layers[code & 1023] = new SpriteLayer(code & 1023, this.owner);
				this.owner.layers[code & 1023].load(code & 1023);
			}
		}

	}

	/**
	 * Replaces a sprite's sheet and image. The low ten bits become sprite, and the three bits from
	 * bit 10 (mask 7168, cleared with -7169) take flags, so sprite must fit in ten bits and flags
	 * in three.
	 */
	protected final void setSprite(int index, int sheet, int sprite, int flags) {
		Object unused = null;
		if(GameCanvas.verifyChecksum4()) {
			;
		} else {
			this.sheetIds[index] = sheet;
			this.spriteCodes[index] &= -1024;
			this.spriteCodes[index] |= sprite;
			this.spriteCodes[index] &= -7169;
			this.spriteCodes[index] |= flags << 10;
		}
	}

	/**
	 * Takes an object number, not a sprite index: object 0 is the first sprite whose kind is not
	 * -1.
	 */
	protected final void setPosition(int object, int px, int py) {
		this.xOffsets[this.objects[object]] = px;
		this.yOffsets[this.objects[object]] = py;
	}

	/**
	 * Unlike setPosition, this takes a raw sprite index.
	 */
	protected final void moveBy(int index, int dx, int dy) {
		this.xOffsets[index] += dx;
		this.yOffsets[index] += dy;
	}

	/**
	 * Ignored when the layer has no grid record; with columnCount 10, row 2, column 3 writes cell
	 * 23.
	 */
	protected final void setCellBlock(int row, int column, int block) {
		if(this.cellBlocks == null) {
			;
		} else {
			this.cellBlocks[row * this.columnCount + column] = block;
		}
	}

	/**
	 * Ignored without a terrain record; uses the same row-major index as setCellBlock.
	 */
	protected final void setTerrain(int row, int column, int value) {
		if(this.terrain == null) {
			;
		} else {
			this.terrain[row * this.columnCount + column] = value;
		}
	}

	protected final void setKind(int index, int kind) {
		this.kinds[index] = kind;
	}

	/**
	 * Only toggles between status 0 and 1; a disabled sprite becomes drawable again if set
	 * visible.
	 */
	protected final void setVisible(int index, boolean visible) {
		this.status[index] = visible ? 0 : 1;
	}

	/**
	 * Status 2 is not drawn, yet getKind and getParam still answer for it, unlike a hidden sprite.
	 */
	protected final void disable(int index) {
		this.status[index] = 2;
	}

	/**
	 * Same value as getSpriteId.
	 */
	protected final int getSpriteIndex(int index) {
		return this.spriteCodes[index] & 1023;
	}

	protected final void setState(int index, int state) {
		this.states[index] = state;
	}

	protected final int getState(int index) {
		return this.states[index];
	}

	/**
	 * Creates the map bank and the four sheets that all layers share, closing each after
	 * construction; it must run before any layer loads or draws.
	 */
	public static void loadSprites() throws IOException {
		mapBank = new ImageBank("map", 210, 0);
		mapBank.close();
		sheet0 = new ImageBank("0", 165, 50);
		sheet0.close();
		sheet1 = new ImageBank("1", 61, 50);
		sheet1.close();
		sheet2 = new ImageBank("2", 46, 20);
		sheet2.close();
		sheet3 = new ImageBank("3", 57, 10);
		sheet3.close();
	}

	/**
	 * Unloads the four sprite sheets; the map bank is left as it is.
	 */
	public static void unloadSheets() {
		sheet2.unload();
		sheet1.unload();
		sheet0.unload();
		sheet3.unload();
	}
}
