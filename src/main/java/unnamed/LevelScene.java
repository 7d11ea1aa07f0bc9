/*
 * Runs the world rules for one loaded level: player walking, falling, pushing and climbing over a
 * grid of 32-pixel terrain cells and the level's objects, enemy footing, per-stage movers, hazards
 * and cannon shots, and a dead-zone camera. The SpriteSet in level supplies a terrain code per
 * cell and, per object, a kind, a param, a state and bounds read as x, y, width, height in
 * room-local pixels. The player and enemies keep global positions, which each test converts with
 * toLocalX/toLocalY first. Movement methods take a direction code (0 = +x, 1 = +y, 2 = -x, 3 = -y)
 * and either advance by walkStep or snap the player onto a cell line and report the result.
 * loadGroup must succeed before any method that reads level. Camera position, view rectangle and
 * dead zone are static, so every instance and the static helpers share them.
 */
package unnamed;

public final class LevelScene {

	/**
	 * Loaded sprite set holding terrain, objects and room data; null until loadGroup succeeds, and
	 * updateStage returns early while it is null.
	 */
	SpriteSet level;
	
	/**
	 * View rectangle in screen pixels, static and shared; setViewport fills it with left 0, top
	 * 60, width 240, height 234.
	 */
	private static int viewLeft;

	private static int viewTop;

	private static int viewWidth;

	private static int viewHeight;

	/**
	 * Camera origin in global pixels; a screen x is the global x minus cameraX, as toScreenX
	 * computes.
	 */
	public static int cameraX = 0;

	private static int cameraY = 0;

	/**
	 * Dead zone size in screen pixels; the camera moves only when the followed point leaves this
	 * rectangle.
	 */
	private static int deadZoneWidth = 80;

	private static int deadZoneHeight = 100;

	/**
	 * Dead zone origin centred on a 240 by 320 screen: (240 - 80) / 2 = 80 and (320 - 100) / 2 =
	 * 110, so the zone spans x 80..160 and y 110..210 until resetCamera shrinks it to a point.
	 */
	private static int deadZoneLeft = (240 - deadZoneWidth) / 2;

	private static int deadZoneTop = (320 - deadZoneHeight) / 2;

	/**
	 * root minus first, as given to loadGroup; passed to the SpriteSet constructor.
	 */
	private int rootLayer = 0;

	/**
	 * Map size read from the sprite set after loading; the camera clamps keep cameraX at most
	 * mapWidth - viewWidth - viewLeft.
	 */
	private int mapWidth;

	private int mapHeight;

	/**
	 * Pixels moved per call by tryWalk and trySwim, and the size of a ride hop.
	 */
	public int walkStep = 5;

	private GameCanvas game;

	/**
	 * Cycles 0..99 in update and is passed to level.setTick each frame.
	 */
	private int frameCounter = 0;

	/**
	 * followTarget moves the camera only when frameTick % frameInterval is 0; with 1 it moves on
	 * every call.
	 */
	private int frameInterval = 1;

	private int frameTick = 0;

	/**
	 * Candidate scroll limits for stage 100 room 0, picked at random when an object's visibility
	 * changes; all four are 320, so threshold stays 320.
	 */
	private int[] thresholds = { 320, 320, 320, 320 };

	private int threshold = 320;

	/**
	 * Five x,y pairs; the stage 102 spawn logic scans pairs 1 to 4.
	 */
	private int[] slotBounds = { 151, 93, 311, 167, 451, 32, 582, 168, 718, 31 };

	/**
	 * Id of the object last found by findLedge, or -1 when none matched.
	 */
	public int ledgeObject = -1;

	/**
	 * Ticks since a detector saw an enemy; -1 when idle, and locked is set when it reaches 5.
	 */
	public int holdCounter = -1;

	/**
	 * Direction (+1 or -1) per wandering kind-12 object with params 6..9, created lazily with
	 * random signs.
	 */
	private int[] wanderDirs = null;

	/**
	 * Static cycle counter 0..49 for kind-7 fire objects with params 22 and 23; it advances once
	 * per such object per tick.
	 */
	public static int fireTimer = 0;

	/**
	 * Ten shot slots held in parallel arrays, all null until the first spawnShot. shotState -1
	 * marks a free slot, otherwise it holds the cannon type 1..5; positions are room-local.
	 */
	private int[] shotX;

	private int[] shotY;

	private int[] shotDir;

	private int[] shotState;

	private int[] shotFrame;

	/**
	 * Direction, +1 or -1, of the two bouncing boards (kind 7 params 4 and 5); the array reference
	 * is final but its entries flip and reset does not touch them.
	 */
	private static final int[] boardDirs = { 1, 1 };

	/**
	 * True when the last moveCamera or followTarget call changed either camera coordinate.
	 */
	public boolean cameraMoved = false;

	/**
	 * Camera limits in global pixels, set by setCameraBounds and applied only through
	 * clampCameraX/Y; reset puts all four back to 0.
	 */
	private int boundLeft = 0;

	private int boundRight = 0;

	private int boundTop = 0;

	private int boundBottom = 0;

	/**
	 * Set while the kind-12 param-1 lift is travelling.
	 */
	private boolean firing = false;

	/**
	 * Set when a detector's hold count reaches 5; since detection is skipped while it is set, the
	 * next pass over a detector object clears it again.
	 */
	public boolean locked = false;

	/**
	 * Cycles 0..19 in stages 102 and 104; an enemy spawns when it reads 10, so once every 20
	 * ticks.
	 */
	private int spawnTimer = 0;

	/**
	 * Cannon cycle counters: params 1 and 4 share A, params 2, 3 and 5 share B, so cannons sharing
	 * a counter fire in step.
	 */
	private int cannonTimerA = 0;

	private int cannonTimerB = 0;

	/**
	 * Shared direction for kind-12 params 2, 4 and 5; one reversal turns all of them.
	 */
	private int swingDir = 1;

	/**
	 * Coins taken from the kind-8 param-14 pickup, capped at 3.
	 */
	public int coinCount = 0;

	/**
	 * Per-slot direction and wait counters for hammer objects; params 10..12 use slots 0..2 and
	 * params 16..19 slots 0..3, so both groups write the same slots.
	 */
	private int[] hammerDirs = null;

	private int[] hammerWaits = null;

	/**
	 * When set, update draws panel frames; static, and changed by setFramed, tryLand, tryWalk and
	 * reset.
	 */
	private static boolean framed = false;

	/**
	 * Carried mode, entered by landing on terrain 12 or touching kind-7 param 21; while set,
	 * tryLand and nudgeHorizontal skip their object and terrain rules.
	 */
	public static boolean carrying = false;

	public LevelScene(GameCanvas gc) {
		this.game = gc;
	}

	/**
	 * Draws the level, then restores the clip to the full canvas before the panel frames are
	 * drawn, and advances frameCounter, which wraps after 99.
	 */
	public final void update() {
		level.draw();
		MainCanvas.graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		level.setTick(frameCounter);
		if (framed) {
			drawPanelFrames();
		}
		frameCounter++;
		if (frameCounter >= 100) {
			frameCounter = 0;
		}
	}

	/**
	 * Collapses the dead zone to the point x 120, y viewTop + viewHeight / 2 (177 with the
	 * setViewport values), so the camera chases the target by up to 20 pixels per call until it
	 * sits exactly there.
	 */
	public final void resetCamera() {
		deadZoneLeft = 120;
		deadZoneTop = viewTop + viewHeight / 2;
		deadZoneWidth = 0;
		deadZoneHeight = 0;
	}

	/**
	 * Stores the request, then forces framed off for stage and room pairs that never show frames:
	 * stage 0 rooms 1-2, stage 1 rooms 0-1, stage 3 rooms 5-8, stage 4 rooms 2-3.
	 */
	public final void setFramed(boolean on) {
		framed = on;

		switch (GameCanvas.stage) {

		case 0:
			switch (level.room) {

			case 1:
			case 2:
				framed = false;
			}
			
			break;
			
		case 1:
			switch (level.room) {

			case 0:
			case 1:
				framed = false;
			}
			
			break;
			
		case 3:
			switch (level.room) {

			case 5:
			case 6:
			case 7:
			case 8:
				framed = false;
			}
			
			break;
			
		case 4:
			switch (level.room) {

			case 2:
			case 3:
				framed = false;
			}
			
			break;
		}
	}

	/**
	 * Extra sprite draws per stage and room, run each frame; the stage 0 room 2 draw happens only
	 * while the player is in state 11.
	 */
	public final void checkStageEvents() {
		if (GameCanvas.stage == 0 && level.room == 3) {
			level.drawSprite(3, 0);
		}
		if (GameCanvas.stage == 0 && level.room == 2 && game.player.getState() == 11) {
			level.drawSprite(2, -1);
		}
		if (GameCanvas.stage == 5 && level.room == 3) {
			level.drawSprite(3, 1);
		}
		if (GameCanvas.stage == 5 && level.room == 4) {
			level.drawSprite(3, 1);
		}
		if (GameCanvas.stage == 5 && level.room == 5) {
			level.drawSprite(5, 59);
		}
		if (GameCanvas.stage == 5 && level.room == 7) {
			level.drawSprite(5, 59);
		}
		if (GameCanvas.stage == 5 && level.room == 6) {
			// Runs from tile 26 down to 8 inclusive, 19 calls.
			for (int tile = 26; tile >= 8; --tile) {
				level.drawSprite(6, tile);
			}
		}
	}

	/**
	 * Negated camera offsets place the frames in screen space.
	 */
	public final void drawPanelFrames() {
		level.drawPanelFrames(-cameraX, -cameraY);
	}

	/**
	 * Settles the object at index object onto the terrain under its bottom centre. Returns true
	 * when it landed or lies outside the frame; otherwise it moves the object 13 pixels toward
	 * positive y and returns false, so repeated calls make it fall.
	 */
	public final boolean trySnapToPlatform(int object) {
		int[] objects = level.getObjects();
		int[] bounds = new int[4];
		level.getBounds(bounds, objects[object]);
		if (level.isOutsideFrame(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3], bounds[2])) {
			return true;
		}
		int feetX = bounds[0] + bounds[2] / 2;
		int feetY = bounds[1] + bounds[3];
		int c = level.cellIndexAt(level.toGlobalX(feetX),
				level.toGlobalY(feetY));
		switch (level.getTerrain(c)) {
		case 3:
		case 5:
		case 8:
			int foot = (feetY / 32 << 5) + 16;
			if (foot - feetY <= 13 && foot - feetY >= -5) {
				level.moveObjectTo(object, bounds[0],
						bounds[1] - (feetY - foot) + 2);
				game.player.setState(2, game.player.getDirection());
				return true;
			}
			break;
		case 2:
		case 4:
		case 7:
			foot = (feetY / 32 << 5) + 30;
			if (foot - feetY <= 13 && foot - feetY >= -2) {
				level.moveObjectTo(object, bounds[0],
						bounds[1] - (feetY - foot));
				game.player.setState(2, game.player.getDirection());
				return true;
			}
			break;
		}
		level.moveObjectTo(object, bounds[0],
				bounds[1] + 13);
		return false;
	}

	/**
	 * Runs the script block of the player's current cell, using the low ten bits of its flag; true
	 * when the script leaves shared register 0 at 1, the same test tryWalk and trySwim use to
	 * cancel a step.
	 */
	public final boolean runCellBlock() {
		int c = level.cellIndexAt(game.player.posX, game.player.posY);
		int flag = level.getCellBlock(c);
		if (flag != -1) {
			game.clearAnswer();
			game.runBlock(flag & 1023, true);
			if (ScriptInterpreter.sharedRegisters[0] == 1) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFramed() {
		return framed;
	}

	/**
	 * Decides whether the player with foot point (x, y) lands this tick: true once it rests on
	 * terrain or an object, false otherwise. kind sets the snap tolerance: 13 for 1, 14 for 2, 0
	 * for anything else.
	 */
	public final boolean tryLand(int direction, int x, int y, int kind) {
		// An existing support-3 ride is dropped first; the kind-12 test below can set it again.
		if (game.player.support == 3) {
			game.player.standOn(0, -1);
		}
		int footX = x;
		int footY = y;
		int footYOffset = 0;
		switch (kind) {

		case 1:
			footYOffset = 13;
			break;
		case 2:
			footYOffset = 14;
			break;
		}
		// Terrain 12 under the feet turns carried mode on, which then lasts until reset.
		int c = level.cellIndexAt(footX, footY);
		if (c >= 0) {
			switch (level.getTerrain(c)) {

			case 12:
				framed = false;
				carrying = true;
				break;
			}
		}
		// In carried mode only the room update and an edge test decide the result.
		if (carrying) {
			game.updateRoom();
			return level.isNearEdge(footX, footY, game.player.getBoxWidth());
		}
		// Leaving the margin counts as landed, except in stage 4 room 2, where the checks below
		// still run.
		if (level.isOutsideMargin(footX, footY, game.player.getBoxWidth(), game.player.getBoxHeight(), false) && (GameCanvas.stage != 4 || level.room != 2)) {
			return true;
		}
		int localRelX = level.toLocalX(footX);
		int localRelY = level.toLocalY(footY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		// Items and chests are handled without leaving the loop, so several can be taken in one
		// call; kinds 10, 11 and 12 return as soon as they catch the feet.
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			default:
				break;
			case 1:
				level.getBounds(bounds, objects[i]);
				// Collects when the feet are within half the item's width plus 10 of its centre.
				if (game.player.isHitBox(bounds, localRelX, localRelY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= bounds[2] / 2 + 10) {
					game.collect(0, level.getSpriteId(objects[i]));
					level.setVisible(objects[i], false);
					break;
				}
				break;
			case 2:
				level.getBounds(bounds, objects[i]);
				if (game.player.isHitBox(bounds, localRelX, localRelY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 16 && localRelY - bounds[1] - bounds[3] <= 30 && bounds[1] + bounds[3] - localRelY <= 20) {
					game.openChest(1, level.getParam(objects[i]), objects[i]);
					break;
				}
				break;
			case 10:
				level.getBounds(bounds, objects[i]);
				// footYOffset / 2 is 6 for kind 1 and 7 for kind 2; with kind 0 the feet must be
				// exactly on the top row.
				if (Sprite2.isHitX(bounds, localRelX) && Math.abs(localRelY - bounds[1]) <= footYOffset / 2) {
					// The feet end 5 pixels below the object's top; in stage 101 kind 11 does the
					// same, elsewhere kind 11 puts them exactly on the top.
					game.player.posY -= localRelY - bounds[1] - 5;
					game.player.standOn(1, objects[i]);
					return true;
				}
				break;
			case 11:
				level.getBounds(bounds, objects[i]);
				if (Sprite2.isHitX(bounds, localRelX) && Math.abs(localRelY - bounds[1]) <= footYOffset / 2) {
					if (GameCanvas.stage == 101) {
						game.player.posY -= localRelY - bounds[1] - 5;
					} else {
						game.player.posY -= localRelY - bounds[1];
					}
					game.player.standOn(1, objects[i]);
					return true;
				}
				break;
			case 12:
				level.getBounds(bounds, objects[i]);
				// Kind-12 rides use a fixed catch box, 25 pixels either side of centre and 10
				// around the top, whatever the kind argument.
				if (Math.abs(localRelX - bounds[0] - bounds[2] / 2) < 25 && localRelY - bounds[1] <= 10 && localRelY - bounds[1] >= -10) {
					game.player.posY -= localRelY - bounds[1] - 3;
					game.player.standOn(3, objects[i]);
					return true;
				}
				break;
			}
		}
		// Terrain 10 or 11 half a box width to either side means no landing.
		c = level.cellIndexAt(game.player.posX + game.player.getBoxWidth() / 2, game.player.posY);
		if (c >= 0) {
			switch (level.getTerrain(c)) {

			case 10:
			case 11:
				return false;
			}
		}
		c = level.cellIndexAt(game.player.posX - game.player.getBoxWidth() / 2, game.player.posY);
		if (c >= 0) {
			switch (level.getTerrain(c)) {

			case 10:
			case 11:
				return false;
			}
		}
		// A centre off the grid counts as landed.
		c = level.cellIndexAt(game.player.posX, game.player.posY);
		if (c < 0) {
			return true;
		}
		switch (level.getTerrain(c)) {
		case 0:
		case 1:
		case 6:
		case -1:
			return false;
			
		case 17:
		case 3:
		case 5:
			footY = (localRelY / 32 << 5) + 16;
			if (footY - localRelY <= footYOffset && footY - localRelY >= -5) {
				game.player.posY -= localRelY - footY;
				game.player.standOn(0, -1);
				return true;
			}
			return false;
			
		case 18:
		case 2:
		case 4:
		case 7:
			footY = (localRelY / 32 << 5) + 30;
			if (footY - localRelY <= footYOffset && footY - localRelY >= -2) {
				game.player.posY -= localRelY - footY;
				game.player.standOn(0, -1);
				return true;
			}
			break;
			
		case 8:
			// In stage 4 room 2 terrain 8 never catches the player.
			if (GameCanvas.stage == 4 && level.room == 2) {
				return false;
			}
			footY = (localRelY / 32 << 5) + 16;
			if (footY - localRelY <= footYOffset && footY - localRelY >= -5) {
				game.player.posY -= localRelY - footY;
				game.player.standOn(0, -1);
				return true;
			}
			return false;
			
		case 10:
		case 11:
			// Only kind 2 changes state on terrain 10 or 11.
			switch (kind) {

			case 2:
				game.player.setState(7, direction);
			}
			
			break;
		case 12:
			game.player.velocity = 0;
			break;
		case 13:
			// Terrains 13 to 16 centre the player in the cell, at 21 pixels down for 13 and 14 or
			// 30 for 15 and 16, set state 21 and report no landing.
			int footRefX = (localRelX / 32 << 5) + 16;
			int footRefY = (localRelY / 32 << 5) + 16 + 5;
			game.player.posX -= localRelX - footRefX;
			game.player.posY -= localRelY - footRefY;
			game.player.setState(21, direction);
			return false;
			
		case 14:
			footRefX = (localRelX / 32 << 5) + 16;
			footRefY = (localRelY / 32 << 5) + 16 + 5;
			game.player.posX -= localRelX - footRefX;
			game.player.posY -= localRelY - footRefY;
			game.player.setState(21, direction);
			return false;
			
		case 15:
			footRefX = (localRelX / 32 << 5) + 16;
			footRefY = (localRelY / 32 << 5) + 30;
			game.player.posX -= localRelX - footRefX;
			game.player.posY -= localRelY - footRefY;
			game.player.setState(21, direction);
			return false;
			
		case 16:
			footRefX = (localRelX / 32 << 5) + 16;
			footRefY = (localRelY / 32 << 5) + 30;
			game.player.posX -= localRelX - footRefX;
			game.player.posY -= localRelY - footRefY;
			game.player.setState(21, direction);
			return false;
			
		case 19:
			game.player.setState(35, direction);
			break;
		case 20:
		case 22:
			// Terrains 20 and 22 switch to state 35 only once the feet reach 30 pixels into the
			// cell.
			if (localRelY >= (localRelY / 32 << 5) + 30) {
				game.player.setState(35, direction);
			}
			break;
		case 24:
			// Terrain 24 lands on the row above: localRelY 100 gives (68 / 32 << 5) + 30 = 94, so
			// posY shrinks by 6 and the call always lands.
			footY = ((localRelY - 32) / 32 << 5) + 30;
			game.player.posY -= localRelY - footY;
			game.player.standOn(0, -1);
			return true;
		}
		return false;
	}

	/**
	 * Applies player.velocity along x: as given for direction 0, negated for every other
	 * direction. Walls, blocks and the carried-mode edge test stop or snap it; velocity 0 returns
	 * at once.
	 */
	public final void nudgeHorizontal() {
		int dir = game.player.getDirection();
		int velocity = game.player.velocity;
		if (velocity == 0) {
			return;
		}
		if (dir != 0) {
			velocity = -velocity;
		}
		int newX = game.player.posX + velocity;
		int y = game.player.posY;
		int lx = level.toLocalX(newX);
		// Carried mode skips the margin and object checks; terrain 9 blocks, while terrains 12 to
		// 16 centre the player on the new column and zero the velocity.
		if (carrying) {
			if (level.isNearEdge(newX, y, game.player.getBoxWidth())) {
				return;
			}
			int c;
			if ((c = level.cellIndexAt(newX, y)) >= 0) {
				switch (level.getTerrain(c)) {
				case 9:
					return;
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					// Snaps x to the centre of the column the new x falls in, keeping the current
					// row.
					game.player.posX -= level.toLocalX(game.player.posX) - ((lx / 32 << 5) + 16);
					game.player.velocity = 0;
					velocity = 0;
					break;
				default:
					break;
				}
			}
			game.player.posX += velocity;
			return;
		}
		if (level.isOutsideMargin(newX, y, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
			return;
		}
		int c;
		if ((c = level.cellIndexAt(newX, y)) < 0) {
			return;
		}
		int localRelX = level.toLocalX(game.player.posX);
		int localRelY = level.toLocalY(game.player.posY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			case 9:
				level.getBounds(bounds, objects[i]);
				// Kind-9 walls put the player flush with the near face: for direction 2 the box's
				// left edge meets the wall's right edge, for 0 its right edge meets the wall's
				// left edge; any other direction just stops.
				if (game.player.isHitBox(bounds, lx, localRelY)) {
					if (dir == 2) {
						game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds[0] + bounds[2]);
					}
					if (dir == 0) {
						game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds[0];
					}
					return;
				}
				break;
			case 10:
			case 11:
				level.getBounds(bounds, objects[i]);
				// Kind 10 and 11 push sideways only when the feet are more than 7 pixels below the
				// top, so a player standing on one moves freely.
				if (game.player.isHitBox(bounds, lx, localRelY) && localRelY > bounds[1] + 7) {
					// Out through the nearer side, clamped to local x 0 on the left or the room
					// width minus 1 on the right.
					if (localRelX <= bounds[0] + bounds[2] / 2) {
						if (bounds[0] - game.player.getBoxWidth() / 2 < 0) {
							game.player.posX -= localRelX;
							return;
						}
						game.player.posX -= localRelX - (bounds[0] - game.player.getBoxWidth() / 2);
						return;
					}
					if (bounds[0] + bounds[2] >= level.getRoomWidth()) {
						game.player.posX += level.getRoomWidth() - 1 - localRelX;
						return;
					}
					game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - bounds[0] - bounds[2];
					return;
				}
				break;
			default:
				break;
			}
		}
		switch (level.getTerrain(c)) {
		case 3:
			// Terrain 3 blocks only in its lower part, from 23 pixels into the cell onward.
			if (localRelY >= (localRelY / 32 << 5) + 16 + 7) {
				return;
			}
			break;
		case 9:
			return;
		case 13:
		case 14:
		case 15:
		case 16:
			// Terrains 13 to 16 stop the player at the current cell's centre column.
			game.player.posX -= localRelX - ((localRelX / 32 << 5) + 16);
			game.player.velocity = 0;
			return;
		default:
			break;
		}
		game.player.posX += velocity;
	}

	/**
	 * Moves the player one walkStep through terrain codes -1 and 19 to 23, returning true after a
	 * step or a snap that replaces it, false when blocked. The direction is set before the
	 * collision checks, so a blocked call still turns the player.
	 */
	public final boolean trySwim(int dir, int x, int y) {
		int targetX = x;
		int targetY = y;
		switch (dir) {
		case 0:
			targetX += walkStep;
			break;
		case 1:
			targetY += walkStep;
			break;
		case 2:
			targetX -= walkStep;
			break;
		case 3:
			targetY -= walkStep;
			break;
		default:
			break;
		}
		if (level.isOutsideMargin(targetX, targetY, game.player.getBoxWidth(), game.player.getBoxHeight(), true)) {
			return false;
		}
		game.player.setDirection(dir);
		int c;
		if ((c = level.cellIndexAt(targetX, targetY)) < 0) {
			return false;
		}
		int flag;
		// The script of the current cell, not the target, runs first; register 0 at 1 cancels the
		// move.
		if (game.player.cellIndex >= 0 && (flag = level.getCellBlock(game.player.cellIndex)) != -1) {
			game.clearAnswer();
			game.runBlock(flag & 1023, true);
			if (ScriptInterpreter.sharedRegisters[0] == 1) {
				return false;
			}
		}
		int localRelX = level.toLocalX(game.player.posX);
		int localRelY = level.toLocalY(game.player.posY);
		int nextX = level.toLocalX(targetX);
		int nextY = level.toLocalY(targetY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			case 1:
				level.getBounds(bounds, objects[i]);
				// Items and chests test the target point against the box but the current x against
				// the centre.
				if (game.player.isHitBox(bounds, nextX, nextY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= bounds[2] / 2) {
					game.collect(0, level.getSpriteId(objects[i]));
					level.setVisible(objects[i], false);
					return false;
				}
				break;
			case 2:
				level.getBounds(bounds, objects[i]);
				if (game.player.isHitBox(bounds, nextX, nextY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 16 && localRelY - bounds[1] - bounds[3] <= 30 && bounds[1] + bounds[3] - localRelY <= 20) {
					game.openChest(1, level.getParam(objects[i]), objects[i]);
					return false;
				}
				break;
			case 9:
				level.getBounds(bounds, objects[i]);
				if (game.player.isHitBox(bounds, nextX, nextY)) {
					// touchBlock only acts for param 1.
					touchBlock(9, level.getParam(objects[i]));
					if (dir == 2 && localRelX >= bounds[0] + bounds[2] / 2) {
						// Pushed clear of the side with a gap of 5 pixels in stage 3 and 2
						// elsewhere; for direction 2 the left edge ends at the block's right edge
						// plus the gap.
						game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds[0] + bounds[2]) - (GameCanvas.stage == 3 ? 5 : 2);
					}
					if (dir == 0 && localRelX <= bounds[0] + bounds[2] / 2) {
						game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds[0] + (GameCanvas.stage == 3 ? 5 : 2);
					}
					// Direction 3 from below puts the head 1 pixel past the block's bottom (feet
					// at bottom + box height + 1), not beyond the room's far edge; direction 1
					// stops the feet 1 pixel before the top, not before roomY + 1.
					if (dir == 3 && localRelY >= bounds[1] + bounds[3]) {
						if (game.player.posY - (localRelY - game.player.getBoxHeight() - (bounds[1] + bounds[3]) - 1) >= level.getRoomY() + level.getRoomHeight()) {
							game.player.posY = level.getRoomY() + level.getRoomHeight() - 1;
						} else {
							game.player.posY -= localRelY - game.player.getBoxHeight() - (bounds[1] + bounds[3]) - 1;
						}
					}
					if (dir == 1 && nextY <= bounds[1]) {
						if (game.player.posY - (localRelY - bounds[1] + 1) <= level.getRoomY()) {
							game.player.posY = level.getRoomY() + 1;
						} else {
							game.player.posY -= localRelY - bounds[1] + 1;
						}
					}
					return false;
				}
				break;
			case 10:
				level.getBounds(bounds, objects[i]);
				// In stage 5 a kind-10 block collides only when the feet are within 70 pixels of
				// its top.
				if (game.player.isHitBox(bounds, nextX, nextY) && (GameCanvas.stage != 5 || localRelY - bounds[1] <= 70)) {
					if (dir == 2 && localRelX >= bounds[0] + bounds[2] / 2) {
						game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds[0] + bounds[2]) - 1;
					}
					if (dir == 0 && localRelX <= bounds[0] + bounds[2] / 2) {
						game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds[0] + 1;
					}
					if (dir == 3 && localRelY >= bounds[1] + bounds[3]) {
						game.player.posY -= localRelY - game.player.getBoxHeight() - (bounds[1] + bounds[3]) - 1;
					}
					if (dir == 1 && nextY <= bounds[1]) {
						game.player.posY -= localRelY - bounds[1] + 1;
					}
					// Pressing into the block's side on terrain 23 grabs it with state 42 and
					// attachTo(i), the loop index; any other contact sets state 41.
					if (localRelX >= bounds[0] + bounds[2] / 2 && dir == 2 || localRelX < bounds[0] + bounds[2] / 2 && dir == 0) {
						int here;
						if ((here = level.cellIndexAt(game.player.posX, game.player.posY)) >= 0 && level.getTerrain(here) == 23) {
							game.player.setState(42, dir);
							game.player.attachTo(i);
						}
					} else {
						game.player.setState(41, dir);
					}
					return false;
				}
				break;
			default:
				break;
			}
		}
		int here;
		// The terrain under the player adjusts first; then, if the step enters a different cell,
		// that cell's terrain decides, and any code other than -1 and 19 to 23 there refuses the
		// move.
		if ((here = level.cellIndexAt(game.player.posX, game.player.posY)) >= 0) {
			switch (level.getTerrain(here)) {
			case 20:
				if (dir != 1) {
					if (dir != 2 && dir != 0) {
						// Terrain 20: direction 3 snaps the feet to 30 pixels into the cell and
						// stops; directions 0 and 2 snap the same way and continue.
						if (localRelY <= (localRelY / 32 << 5) + 30) {
							game.player.posY += (localRelY / 32 << 5) + 30 - localRelY;
							return false;
						}
						break;
					}
					if (localRelY <= (localRelY / 32 << 5) + 30) {
						game.player.posY += (localRelY / 32 << 5) + 30 - localRelY;
					}
				}
				break;
			case 21: {
				// Terrains 21 and 23 cap the feet at 16 and 30 pixels into the cell.
				int foot = (localRelY / 32 << 5) + 16;
				if (localRelY > foot) {
					game.player.posY -= localRelY - foot;
				}
				break;
			}
			case 22:
				if (dir != 1) {
					if ((dir == 2 || dir == 0) && localRelY <= (localRelY / 32 << 5) + 30) {
						game.player.posY += (localRelY / 32 << 5) + 30 - localRelY;
					}
					// Direction 3 on terrain 22 puts the feet at mid-cell, sets state 3 facing 3,
					// and counts as a move.
					if (dir == 3 && localRelY <= (localRelY / 32 << 5) + 30) {
						game.player.posY -= localRelY - ((localRelY / 32 << 5) + 16);
						game.player.setState(3, 3);
						return true;
					}
				}
				break;
			case 23: {
				int foot = (localRelY / 32 << 5) + 30;
				if (localRelY > foot) {
					game.player.posY -= localRelY - foot;
				}
				break;
			}
			default:
				break;
			}
			// The same rules keyed to the target row nextY, with the correction applied to the
			// current localRelY.
			if (game.player.cellIndex != c) {
				switch (level.getTerrain(c)) {
				case -1:
				case 19:
					break;
				case 20:
					if (dir != 1) {
						if (dir == 3) {
							game.player.posY += (nextY / 32 << 5) + 30 - localRelY;
							return false;
						}
						game.player.posY += (nextY / 32 << 5) + 30 - localRelY;
					}
					break;
				case 21: {
					int foot = (nextY / 32 << 5) + 16;
					if (localRelY > foot) {
						game.player.posY -= localRelY - foot;
					}
					break;
				}
				case 22:
					if (dir != 1) {
						if ((dir == 2 || dir == 0) && nextY <= (nextY / 32 << 5) + 30) {
							game.player.posY += (nextY / 32 << 5) + 30 - localRelY;
						}
						if (dir == 3 && nextY <= (nextY / 32 << 5) + 30) {
							game.player.posY -= localRelY - ((nextY / 32 << 5) + 16);
							game.player.setState(3, 3);
							return true;
						}
					}
					break;
				case 23: {
					int foot = (nextY / 32 << 5) + 30;
					if (localRelY > foot) {
						game.player.posY -= localRelY - foot;
					}
					break;
				}
				default:
					return false;
				}
			}
		}
		// Plain step when no rule returned early.
		switch (dir) {
		case 0:
			game.player.posX += walkStep;
			break;
		case 1:
			game.player.posY += walkStep;
			break;
		case 2:
			game.player.posX -= walkStep;
			break;
		case 3:
			game.player.posY -= walkStep;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * False in states 3, 4, 7 and 8 or on terrain 17 or 18 at (x, y); true otherwise.
	 */
	public final boolean canStand(int x, int y) {
		int type = game.player.getState();
		switch (type) {

		case 3:
		case 4:
		case 7:
		case 8:
			return false;
		}
		
		int c = level.cellIndexAt(x, y);
		switch (level.getTerrain(c)) {

		case 17:
		case 18:
			return false;
		}
		
		return true;
	}

	/**
	 * Gate for actions 1 and 3; states 4, 5, 7 and 8 block every action. On a support-3 ride,
	 * action 1 is refused and 3 needs terrain 8 or -1, with a refusal in stage 4 room 2 when the
	 * linked object's param is 9. Any support other than 0 and 3 refuses both.
	 */
	public final boolean canAct(int action) {
		int playerType = game.player.getState();
		switch (playerType) {

		case 4:
		case 5:
		case 7:
		case 8:
			return false;
		}
		if (game.player.support == 3) {
			if (action == 1) {
				return false;
			}
			if (action == 1 || action == 3) {
				int c = level.cellIndexAt(game.player.posX,
						game.player.posY);
				if (c < 0) {
					return false;
				}
				int tileIdx = level.getTerrain(c);
				if (tileIdx != 8) {
					if (GameCanvas.stage == 4 && level.room == 2) {
						if (level.getParam(game.player.linkedObject) == 9) {
							return false;
						}
						if (tileIdx != -1) {
							return false;
						}
					} else if (tileIdx != -1 ) {
						return false;
					}
				}
			}
		}
		if (game.player.support != 0 && game.player.support != 3 && (action == 1 || action == 3)) {
			return false;
		}
		return true;
	}

	/**
	 * Moves the player and the linked object 3 pixels for direction 0 or 2. When dir equals
	 * grabDirection the object is pushed (isBlock); otherwise the player moves and the object
	 * shifts by the same dx. False when anything blocks.
	 */
	public final boolean tryPushBlock(int dir) {
		boolean isBlock = dir == game.player.grabDirection;
		// Stage 5 allows only pushing; facing the other way sets state 41.
		if (GameCanvas.stage == 5 && !isBlock) {
			game.player.setState(41, dir);
			return false;
		}
		game.player.setPushing(isBlock);
		int checkX = game.player.posX;
		int checkY = game.player.posY;
		int dx = 0;
		switch (dir) {

		case 0:
			dx += 3;
			break;
		case 2:
			dx -= 3;
			break;
		}
		int lx = level.toLocalX(checkX + dx);
		int ly = level.toLocalY(checkY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		level.getBounds(bounds, objects[game.player.linkedObject]);
		if (isBlock) {
			// Pushing checks the object's bottom centre against the frame; otherwise the player's
			// box is checked against the margin.
			if (level.isOutsideFrame(bounds[0] + dx + bounds[2] / 2, bounds[1] + bounds[3], bounds[2])) {
				return false;
			}
		} else if (level.isOutsideMargin(game.player.posX, game.player.posY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
			return false;
		}
		int[] others = level.getObjects();
		int[] bounds2 = new int[4];
		for (int i = 0; i < others.length; ++i) {
			// Skips the loop index equal to linkedObject; without a push, items and chests at the
			// player's next point are taken and end the move.
			if (game.player.linkedObject != i) {
				switch (level.getKind(others[i])) {
				default:
					break;
				case 1:
					if (!isBlock) {
						level.getBounds(bounds2, others[i]);
						if (game.player.isHitBox(bounds2, lx, ly) && Math.abs(lx - bounds2[0] - bounds2[2] / 2) <= bounds2[2] / 2) {
							game.collect(0, level.getSpriteId(others[i]));
							level.setVisible(others[i], false);
							return false;
						}
						break;
					}
					break;
				case 2:
					if (!isBlock) {
						level.getBounds(bounds2, others[i]);
						if (game.player.isHitBox(bounds2, lx, ly)) {
							game.openChest(1, level.getParam(others[i]), others[i]);
							return false;
						}
						break;
					}
					break;
				case 9:
				case 10:
					// A pushed block stops on overlap with any kind-9 or kind-10 object, compared
					// with its bounds before the dx shift.
					if (isBlock) {
						level.getBounds(bounds2, others[i]);
						if (Sprite2.overlaps(bounds, bounds2)) {
							return false;
						}
						break;
					}
					level.getBounds(bounds2, others[i]);
					if (game.player.isHitBox(bounds2, lx, ly)) {
						return false;
					}
					break;
				}
			}
		}
		int footCell;
		if (isBlock) {
			bounds[0] += dx;
			// Leading bottom corner at the shifted position: the right edge for dx > 0, the left
			// edge for dx < 0.
			footCell = level.cellIndexAt(level.toGlobalX(bounds[0] + (dx > 0 ? bounds[2] : 0)),
					level.toGlobalY(bounds[1] + bounds[3]));
			if (footCell < 0) {
				return false;
			}
		} else {
			bounds[0] += dx;
			footCell = level.cellIndexAt(game.player.posX + dx, game.player.posY);
			if (footCell < 0) {
				return false;
			}
		}
		int foot = level.getTerrain(footCell);
		// A pushed block may pass over terrains 0 to 5, 7, 8 and -1; otherwise the player's next
		// cell must be 1 to 5, 7 or 8.
		if (isBlock) {
			switch (foot) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case -1:
				break;
			default:
				return false;
			}
		} else {
			switch (foot) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
				break;
			default:
				return false;
			}
		}
		int offset = 0;
		if (isBlock) {
			// Probe 10 pixels in from the trailing side; over terrain 0, 1 or -1 the block gets 10
			// extra pixels in the push direction and the player enters state 8.
			footCell = level.cellIndexAt(level.toGlobalX(bounds[0] + (dx < 0 ? bounds[2] : 0) + (dx < 0 ? -10 : 10)),
					level.toGlobalY(bounds[1] + bounds[3]));
			switch (level.getTerrain(footCell)) {
			case 0:
			case 1:
			case -1:
				if (isBlock) {
					offset = dx < 0 ? -10 : 10;
					game.player.setState(8, dir);
				}

			default:
				break;
			}
		}
		// The player moves only dx; the object moves dx plus any offset.
		game.player.posX += dx;
		level.moveObjectTo(game.player.linkedObject, bounds[0] + offset, bounds[1]);
		return true;
	}

	/**
	 * Moves the player and the linked object 3 pixels for direction 0 or 2. It refuses with state
	 * 41 when, moving in direction 2, the player's new x falls left of the object's left edge, or,
	 * moving in direction 0, right of it.
	 */
	public final boolean tryPullBlock(int dir) {
		int checkX = game.player.posX;
		int dx = 0;
		switch (dir) {

		case 0:
			dx += 3;
			break;
		case 2:
			dx -= 3;
			break;
		}
		int newX = checkX + dx;
		int[] bounds = new int[4];
		level.getBounds(bounds, level.getObjects()[game.player.linkedObject]);
		if (dir == 2 && level.toLocalX(newX) < bounds[0]) {
			game.player.setState(41, dir);
			return false;
		}
		if (dir == 0 && level.toLocalX(newX) > bounds[0]) {
			game.player.setState(41, dir);
			return false;
		}
		int[] objects = level.getObjects();
		int[] bounds2 = new int[4];
		for (int i = 0; i < objects.length; ++i) {
			if (game.player.linkedObject != i) {
				switch (level.getKind(objects[i])) {
				default:
					break;
				// Releasing onto a kind-7 object with param 25 or 26 whose left edge is within 10
				// pixels centres the object on it, 3 pixels further along y, turns it into kind 9
				// (a wall for the movement code) and runs block 158 or 157.
				case 7:
					int tileIdx = level.getParam(objects[i]);
					level.getBounds(bounds2, objects[i]);
					if (Sprite2.overlaps(bounds, bounds2)) {
						switch (tileIdx) {
						case 25:
							if (Math.abs(bounds2[0] - bounds[0]) <= 10) {
								level.moveObjectTo(game.player.linkedObject, bounds2[0] + bounds2[2] / 2 - bounds[2] / 2, bounds[1] + 3);
								level.setKind(objects[game.player.linkedObject], 9);
								game.player.setState(41, dir);
								game.runBlock(158, false);
								return false;
							}
							break;
						case 26:
							if (Math.abs(bounds2[0] - bounds[0]) <= 10) {
								level.moveObjectTo(game.player.linkedObject, bounds2[0] + bounds2[2] / 2 - bounds[2] / 2, bounds[1] + 3);
								level.setKind(objects[game.player.linkedObject], 9);
								game.player.setState(41, dir);
								game.runBlock(157, false);
								return false;
							}
							break;
						default:
							break;
						}
						break;
					}
					break;
				}
			}
		}
		game.player.posX += dx;
		level.moveObjectTo(game.player.linkedObject, bounds[0] + dx, bounds[1]);
		return true;
	}

	/**
	 * Hurts the player on overlap with fixed hazards: kind 8 params 2 and 7, kind 7 params 3 to 7
	 * and 15, each with its own half-extents added to half the player box. States 21 and 22 skip
	 * all checks.
	 */
	public final void checkHazards() {
		int playerType = game.player.getState();
		if (playerType == 21 || playerType == 22) {
			return;
		}
		int lx = level.toLocalX(game.player.posX);
		int ly = level.toLocalY(game.player.posY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			default:
				continue;
			case 8:
				switch (level.getParam(objects[i])) {

				case 2:
					level.getBounds(bounds, objects[i]);
					// Centres are compared, taking the player's centre as feet minus half the box
					// height. For a 20 by 30 box this hurts within 16 + 10 = 26 pixels along x and
					// 24 + 15 = 39 along y.
					if (Math.abs(lx - bounds[0] - bounds[2] / 2) <= 16 + game.player.getBoxWidth() / 2 && Math.abs(ly - game.player.getBoxHeight() / 2 - bounds[1] - bounds[3] / 2) <= 24 + game.player.getBoxHeight() / 2) {
						game.player.startHurt();
					}
					
					break;
				case 7:
					level.getBounds(bounds, objects[i]);
					if (Math.abs(lx - bounds[0] - bounds[2] / 2) <= 6 + game.player.getBoxWidth() / 2 && Math.abs(ly - game.player.getBoxHeight() / 2 - bounds[1] - bounds[3] / 2) <= 25 + game.player.getBoxHeight() / 2) {
						game.player.startHurt();
					}
					
					break;
				}
				
				break;
			case 7:
				switch (level.getParam(objects[i])) {

				case 6:
				case 7:
				case 15:
					level.getBounds(bounds, objects[i]);
					if (Math.abs(lx - bounds[0] - bounds[2] / 2) <= 6 + game.player.getBoxWidth() / 2 && Math.abs(ly - game.player.getBoxHeight() / 2 - bounds[1] - bounds[3] / 2) <= 12 + game.player.getBoxHeight() / 2) {
						game.player.startHurt();
					}
					
					break;
				case 4:
				case 5:
					level.getBounds(bounds, objects[i]);
					if (Math.abs(lx - bounds[0] - bounds[2] / 2) <= 7 + game.player.getBoxWidth() / 2 && Math.abs(ly - game.player.getBoxHeight() / 2 - bounds[1] - bounds[3] / 2) <= 9 + game.player.getBoxHeight() / 2) {
						game.player.startHurt();
					}
					
					break;
				case 3:
					level.getBounds(bounds, objects[i]);
					if (Math.abs(lx - bounds[0] - bounds[2] / 2) <= 7 + game.player.getBoxWidth() / 2 && Math.abs(ly - game.player.getBoxHeight() / 2 - bounds[1] - bounds[3] / 2) <= 24 + game.player.getBoxHeight() / 2) {
						game.player.startHurt();
					}
					
					break;
				}
				
				break;
			}
		}
	}

	/**
	 * Snaps onto the terrain-21 line (16 into the cell) or terrain-23 line (30 into it) when the
	 * feet are no more than 5 pixels short of it; as a cell row ends at 31, that covers rows
	 * 11..31 and 25..31.
	 */
	public final boolean tryClimbLadder() {
		int localRelY = level.toLocalY(game.player.posY);
		int c;
		if ((c = level.cellIndexAt(game.player.posX, game.player.posY)) < 0) {
			return false;
		}
		switch (level.getTerrain(c)) {
		case 21: {
			int foot = (localRelY / 32 << 5) + 16;
			if (localRelY >= foot - 5) {
				game.player.posY -= localRelY - foot;
				return true;
			}
			break;
		}
		case 23: {
			int foot = (localRelY / 32 << 5) + 30;
			if (localRelY >= foot - 5) {
				game.player.posY -= localRelY - foot;
				return true;
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Moves the player 10 pixels sideways (toward -x for direction 2, +x otherwise) onto terrain
	 * -1, 17 or 18, snapping height on 17 and 18; a kind-9 object at the probe point blocks it.
	 */
	public final boolean tryClimbOut(int direction) {
		int checkX = game.player.posX;
		int checkY = game.player.posY;
		if (direction == 2) {
			checkX -= 10;
		} else {
			checkX += 10;
		}
		int c = 0;
		int localRelX = level.toLocalX(checkX);
		int localRelY = level.toLocalY(checkY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			if (level.getKind(objects[i]) == 9) {
				level.getBounds(bounds, objects[i]);
				if (game.player.isHitBox(bounds, localRelX,
						localRelY)) {
					return false;
				}
			}
		}
		c = level.cellIndexAt(checkX, checkY);
		switch (level.getTerrain(c)) {
		default:
			return false;
		case -1:
			for (int i = 0; i < objects.length; ++i) {
				if (level.getKind(objects[i]) == 9) {
					level.getBounds(bounds, objects[i]);
					if (game.player.isHitBox(bounds, localRelX,
							localRelY)) {
						return false;
					}
				}
			}
			game.player.posX = checkX;
			return true;
		case 17:
			game.player.posX = checkX;
			localRelY = level.toLocalY(checkY);
			// Terrain 17 sets the feet 16 into the cell, 18 at 30, and both return to state 2.
			game.player.posY -= localRelY - ((localRelY / 32 << 5) + 16);
			game.player.setState(2, game.player.getDirection());
			return true;
		case 18:
			game.player.posX = checkX;
			localRelY = level.toLocalY(checkY);
			game.player.posY -= localRelY - ((localRelY / 32 << 5) + 30);
			game.player.setState(2, game.player.getDirection());
			return true;
		}
	}

	/**
	 * Acts on a point: runs the cell's script block without reading its result, then collects each
	 * item and opens each chest whose box covers the point; true for any point on the grid.
	 */
	public final boolean tryUse(int checkX, int checkY) {
		int c = level.cellIndexAt(checkX, checkY);
		if (c < 0) {
			return false;
		}
		int flag = level.getCellBlock(c);
		if (flag != -1) {
			game.clearAnswer();
			game.runBlock(flag & 1023, true);
		}
		int localRelX = level.toLocalX(checkX);
		int localRelY = level.toLocalY(checkY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			default:
				break;
			case 1:
				level.getBounds(bounds, objects[i]);
				if (game.player.isHitBox(bounds, localRelX, localRelY)) {
					game.collect(0, level.getSpriteId(objects[i]));
					level.setVisible(objects[i], false);
					break;
				}
				break;
			case 2:
				level.getBounds(bounds, objects[i]);
				if (game.player.isHitBox(bounds, localRelX, localRelY)) {
					game.openChest(1, level.getParam(objects[i]), objects[i]);
					break;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Walks the player one walkStep in dir. Order matters: room crossing at the margin, the
	 * current cell's script, object collisions, ride rules for supports 1 to 3, the terrain under
	 * the player, side walls, then the target cell. False when blocked or snapped into a new
	 * state; true after a step, a room crossing or a terrain move that replaces the step.
	 */
	public final boolean tryWalk(int dir, int x, int y) {
		int targetX = x;
		int targetY = y;
		switch (dir) {
		case 0:
			targetX += walkStep;
			break;
		case 1:
			targetY += walkStep;
			break;
		case 2:
			targetX -= walkStep;
			break;
		case 3:
			targetY -= walkStep;
			break;
		default:
			break;
		}
		if (level.isOutsideMargin(targetX, targetY, game.player.getBoxWidth(), game.player.getBoxHeight(), true)) {
			// At the margin only state 3 moving along y, or a support-3 ride moving in direction
			// 3, crosses into the next room; the ride case also centres x on the column and drops
			// the ride.
			if (game.player.getState() == 3) {
				switch (dir) {
				case 1:
					framed = false;
					game.player.posY += walkStep;
					game.updateRoom();
					return true;
				case 3:
					framed = false;
					game.player.posY -= walkStep;
					game.updateRoom();
					return true;
				default:
					break;
				}
			}
			if (game.player.support == 3 && dir == 3) {
				framed = false;
				game.player.posY -= walkStep;
				game.updateRoom();
				int lx = level.toLocalX(game.player.posX);
				game.player.posX -= lx - ((lx / 32 << 5) + 16);
				game.player.standOn(0, -1);
				return true;
			}
			return false;
		}
		int c;
		if ((c = level.cellIndexAt(targetX, targetY)) < 0) {
			return false;
		}
		int flag;
		if (game.player.cellIndex > -1 && (flag = level.getCellBlock(game.player.cellIndex)) != -1) {
			game.clearAnswer();
			game.runBlock(flag & 1023, true);
			if (ScriptInterpreter.sharedRegisters[0] == 1) {
				return false;
			}
		}
		int localRelX = level.toLocalX(game.player.posX);
		int localRelY = level.toLocalY(game.player.posY);
		int nextX = level.toLocalX(targetX);
		int nextY = level.toLocalY(targetY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			// Object tests run only for directions 0 and 2 and skip the object the player stands
			// on with support 1.
			if ((dir == 2 || dir == 0) && (game.player.linkedObject != objects[i] || game.player.support != 1)) {
				switch (level.getKind(objects[i])) {
				case 1:
					level.getBounds(bounds, objects[i]);
					if (game.player.isHitBox(bounds, localRelX, localRelY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= bounds[2] / 2 + game.player.getBoxWidth() / 2) {
						game.collect(0, level.getSpriteId(objects[i]));
						level.setVisible(objects[i], false);
						return false;
					}
					break;
				case 2:
					level.getBounds(bounds, objects[i]);
					if (game.player.isHitBox(bounds, localRelX, localRelY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 16 && localRelY - bounds[1] - bounds[3] <= 30 && bounds[1] + bounds[3] - localRelY <= 20) {
						game.openChest(1, level.getParam(objects[i]), objects[i]);
						return false;
					}
					break;
				case 9:
					level.getBounds(bounds, objects[i]);
					// Param-3 walls block only a move toward their centre: from the left side with
					// direction 0, from the right with direction 2. Any kind-9 wall pushes back
					// only when the target feet are more than 10 pixels below its top.
					if (game.player.isHitBox(bounds, nextX, nextY) && (level.getParam(objects[i]) != 3
							|| (localRelX < bounds[0] + bounds[2] / 2 || dir == 2) && (localRelX >= bounds[0] + bounds[2] / 2 || dir == 0))) {
						touchBlock(9, level.getParam(objects[i]));
						if (nextY - bounds[1] > 10) {
							if (localRelX >= bounds[0] + bounds[2] / 2) {
								game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds[0] + bounds[2]);
							}
							if (localRelX < bounds[0] + bounds[2] / 2) {
								game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds[0];
							}
							game.player.setDirection(dir);
							return false;
						}
					}
					break;
				case 10:
					level.getBounds(bounds, objects[i]);
					if (game.player.isHitBox(bounds, nextX, nextY) && (GameCanvas.stage != 5 || localRelY - bounds[1] <= 70)) {
						if (localRelX >= bounds[0] + bounds[2] / 2) {
							game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds[0] + bounds[2]);
						}
						if (localRelX < bounds[0] + bounds[2] / 2) {
							game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds[0];
						}
						// Walking into a kind-10 block's side sets state 5 and attaches to loop
						// index i.
						if (localRelX >= bounds[0] + bounds[2] / 2 && dir == 2 || localRelX < bounds[0] + bounds[2] / 2 && dir == 0) {
							game.player.setState(5, dir);
							game.player.attachTo(i);
						}
						return false;
					}
					break;
				case 11:
					level.getBounds(bounds, objects[i]);
					if (game.player.isHitBox(bounds, nextX, nextY)) {
						if (localRelX >= bounds[0] + bounds[2] / 2) {
							game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds[0] + bounds[2]);
						}
						if (localRelX < bounds[0] + bounds[2] / 2) {
							game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds[0];
						}
						return false;
					}
					break;
				case 12:
					if (game.player.linkedObject == objects[i] && game.player.support == 3) {
						break;
					}
					level.getBounds(bounds, objects[i]);
					// Boards a kind-12 ride within 10 pixels of its top and 25 of its centre (35
					// in stage 1 room 7), then still takes the step if that stays inside the
					// margin.
					if (Math.abs(localRelY - bounds[1]) <= 10
							&& Math.abs(localRelX - bounds[0] - bounds[2] / 2) < 25 + (GameCanvas.stage == 1 && level.room == 7 ? 10 : 0)) {
						game.player.standOn(3, objects[i]);
						game.player.attachTo(objects[i]);
						game.player.posY -= localRelY - bounds[1] - 3;
						if (dir == 2 && !level.isOutsideMargin(game.player.posX - walkStep, targetY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
							game.player.posX -= walkStep;
						}
						if (dir == 0 && !level.isOutsideMargin(game.player.posX + walkStep, targetY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
							game.player.posX += walkStep;
						}
						return true;
					}
					break;
				default:
					break;
				}
			}
		}
		// Supports 1 and 2: the player walks along the object while inside its span. Past an edge
		// it is moved clear by half the sprite width plus 1, loses support and enters state 7
		// facing the way it went.
		if (game.player.support == 1 || game.player.support == 2) {
			level.getBounds(bounds, game.player.linkedObject);
			if (dir == 0) {
				if (localRelX < bounds[0] + bounds[2]) {
					game.player.posX += walkStep;
					return true;
				}
				game.player.setVelocity(0);
				int shift = bounds[0] + bounds[2] + game.player.getWidth() / 2 + 1 - localRelX;
				if (!level.isOutsideMargin(game.player.posX + shift, game.player.posY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
					game.player.posX += shift;
					game.player.standOn(0, -1);
					game.player.setState(7, 0);
				}
			}
			if (dir == 2) {
				if (localRelX > bounds[0]) {
					game.player.posX -= walkStep;
					return true;
				}
				game.player.setVelocity(0);
				int shift = localRelX - bounds[0] + game.player.getWidth() / 2 + 1;
				if (!level.isOutsideMargin(game.player.posX - shift, game.player.posY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
					game.player.posX -= shift;
					game.player.standOn(0, -1);
					game.player.setState(7, 2);
				}
			}
		}
		if (game.player.support == 3) {
			level.getBounds(bounds, game.player.linkedObject);
			// Ride param 1 widens the stay range by 10; the player remains aboard while within 10
			// pixels of the top and 25 (or 35) of the centre.
			int kind = level.getParam(game.player.linkedObject);
			if (Math.abs(localRelX - bounds[0] - bounds[2] / 2) < 25 + (kind == 1 ? 10 : 0) && Math.abs(localRelY - bounds[1]) <= 10) {
				if (Math.abs(localRelY - bounds[1]) <= 10 && Math.abs(localRelX - bounds[0] - bounds[2] / 2) < 25 + (kind == 1 ? 10 : 0)) {
					int[] bounds2 = new int[4];
					int[] others = level.getObjects();
					game.player.posY -= localRelY - bounds[1] - 3;
					for (int i = 0; i < others.length; ++i) {
						if (dir == 2 || dir == 0) {
							switch (level.getKind(others[i])) {
							case 9:
								level.getBounds(bounds2, others[i]);
								if (game.player.isHitBox(bounds2, localRelX, localRelY) && localRelY - bounds2[1] > 10) {
									if (localRelX >= bounds2[0] + bounds2[2] / 2) {
										game.player.posX -= localRelX - game.player.getBoxWidth() / 2 - (bounds2[0] + bounds2[2]);
									}
									if (localRelX < bounds2[0] + bounds2[2] / 2) {
										game.player.posX -= localRelX + game.player.getBoxWidth() / 2 - bounds2[0];
									}
									game.player.setDirection(dir);
									return false;
								}
								break;
							default:
								break;
							}
						}
					}
					if (dir == 2 && !level.isOutsideMargin(game.player.posX - walkStep, targetY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
						game.player.posX -= walkStep;
					}
					if (dir == 0 && !level.isOutsideMargin(game.player.posX + walkStep, targetY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
						game.player.posX += walkStep;
					}
					// Directions 1 and 3 on a ride: terrain -1 below sets state 4 and refuses,
					// terrain 8 allows, anything else refuses.
					if (dir != 3 && dir != 1) {
						return true;
					}
					int under;
					if ((under = level.cellIndexAt(game.player.posX, game.player.posY)) < 0) {
						return false;
					}
					switch (level.getTerrain(under)) {
					case -1:
						game.player.setState(4, game.player.getDirection());
						game.player.velocity = 0;
						return false;
					case 8:
						return true;
					default:
						return false;
					}
				}
			} else {
				// Walking off a param-3 ride adds a 20-pixel hop in the walking direction before
				// support is cleared.
				if (kind == 3) {
					int sign = dir == 2 ? -1 : dir == 0 ? 1 : 0;
					game.player.posX += sign * 20;
				}
				game.player.standOn(0, -1);
			}
		}
		int moved = 0;
		int here;
		if ((here = level.cellIndexAt(game.player.posX, game.player.posY)) >= 0) {
			// The terrain switch reads the stored cellIndex; here only guards that the current
			// position is on the grid.
			switch (level.getTerrain(game.player.cellIndex)) {
			case -1:
			case 12: {
				game.player.setVelocity(0);
				// Empty or terrain-12 cell: centre in the cell, zero velocity, state 7.
				int snapX = (localRelX / 32 << 5) + 16;
				int snapY = (localRelY / 32 << 5) + 16;
				game.player.posX -= localRelX - snapX;
				game.player.posY -= localRelY - snapY;
				game.player.setState(7, dir);
				return false;
			}
			case 0:
			case 9:
				return false;
			case 1:
				if (dir != 2 && dir != 0) {
					return false;
				}
				break;
			case 2:
				// Terrains 2 and 3 pin the feet to 30 or 16 pixels into the cell and refuse moves
				// along y; direction 3 also sets state 4.
				game.player.posY -= localRelY - ((localRelY / 32 << 5) + 30);
				if (dir != 2 && dir != 0) {
					if (dir == 3) {
						game.player.setState(4, game.player.getDirection());
						game.player.velocity = 0;
					}
					return false;
				}
				break;
			case 3:
				game.player.posY -= localRelY - ((localRelY / 32 << 5) + 16);
				if (dir != 2 && dir != 0) {
					if (dir == 3) {
						game.player.setState(4, game.player.getDirection());
						game.player.velocity = 0;
					}
					return false;
				}
				break;
			case 4: {
				int footY = (localRelY / 32 << 5) + 30;
				int centerX = (localRelX / 32 << 5) + 16;
				if (dir == 1) {
					game.player.posX -= localRelX - centerX;
					// Direction 1 from terrain 4 centres x and moves the feet to 52 pixels into
					// the cell, 20 into the row below, in place of the step.
					game.player.posY += footY + 22 - localRelY;
					moved = 1;
					break;
				}
				if (dir == 2 || dir == 0) {
					game.player.posY -= localRelY - footY;
				}
				if (dir == 3) {
					return false;
				}
				break;
			}
			case 5: {
				int footY = (localRelY / 32 << 5) + 16;
				int centerX = (localRelX / 32 << 5) + 16;
				if (dir == 2 || dir == 0) {
					game.player.posY -= localRelY - footY;
				}
				if (dir == 1) {
					game.player.posX -= localRelX - centerX;
					game.player.posY += footY + 22 - localRelY;
					moved = 1;
					break;
				}
				if (dir == 3) {
					if (localRelY > footY) {
						game.player.posX -= localRelX - centerX;
						// Direction 3 on terrain 5 from past its line: once within one step the
						// feet land on it with state 2 and jumping cleared; otherwise the plain
						// step runs. At or before the line the move is refused.
						if (localRelY - walkStep < footY) {
							game.player.posY -= localRelY - footY;
							game.player.setState(2, game.player.getDirection());
							GameCanvas.jumping = false;
							moved = 1;
						}
						break;
					}
					return false;
				}
				break;
			}
			case 6: {
				game.player.posX -= localRelX - ((localRelX / 32 << 5) + 16);
				int rowTop = localRelY / 32 << 5;
				if (dir != 1) {
					if (dir == 3) {
						int above;
						// Direction 3 on terrain 6 checks the cell one row back (cellIndex minus
						// column count). Terrain 4 there sets the feet to rowTop - 2, which is its
						// 30-pixel line; terrain 5 sets them to rowTop - 16, its 16-pixel line.
						if ((above = game.player.cellIndex - level.getColumnCount()) >= 0) {
							switch (level.getTerrain(above)) {
							case 4:
								if (rowTop + 20 >= localRelY) {
									game.player.posY -= localRelY - rowTop + 2;
									game.player.setState(2, game.player.getDirection());
									GameCanvas.jumping = false;
									moved = 1;
								}
								break;
							case 5:
								if (rowTop + 5 >= localRelY) {
									game.player.posY -= localRelY - rowTop + 16;
									game.player.setState(2, game.player.getDirection());
									GameCanvas.jumping = false;
									moved = 1;
								}
								break;
							default:
								break;
							}
						}
						break;
					}
					return false;
				}
				break;
			}
			case 7: {
				int footY = (localRelY / 32 << 5) + 30;
				int centerX = (localRelX / 32 << 5) + 16;
				if (dir == 2 || dir == 0) {
					game.player.posY -= localRelY - footY;
				}
				if (dir == 3) {
					game.player.posX -= localRelX - centerX;
				}
				if (dir == 1) {
					if (localRelY < footY) {
						game.player.posX -= localRelX - centerX;
						// Example on terrain 7: feet at 90 with the line at 94 and walkStep 5 give
						// 95 > 94, so the feet move 4 onto the line instead of stepping.
						if (localRelY + walkStep > footY) {
							game.player.posY += footY - localRelY;
							moved = 1;
						}
						break;
					}
					return false;
				}
				break;
			}
			case 8: {
				int footY = (localRelY / 32 << 5) + 16;
				int centerX = (localRelX / 32 << 5) + 16;
				if (dir == 2 || dir == 0) {
					game.player.posY -= localRelY - footY;
					// In stage 4 room 2 with support 0, moving along x on terrain 8 shifts the
					// player 20 pixels and sets state 7.
					if (GameCanvas.stage == 4 && level.room == 2 && game.player.support == 0) {
						game.player.posY += 20;
						game.player.setState(7, dir);
						return false;
					}
				}
				if (dir == 3) {
					game.player.posX -= localRelX - centerX;
				}
				if (dir == 1) {
					if (localRelY < footY) {
						game.player.posX -= localRelX - centerX;
						if (localRelY + walkStep > footY) {
							game.player.posY += footY - localRelY;
							moved = 1;
						}
						break;
					}
					return false;
				}
				break;
			}
			case 10:
			case 11: {
				game.player.setVelocity(0);
				int snapX = (localRelX / 32 << 5) + 16;
				int snapY = (localRelY / 32 << 5) + 16;
				game.player.posX -= localRelX - snapX;
				game.player.posY -= localRelY - snapY;
				game.player.setState(7, dir);
				return false;
			}
			case 13:
			case 14: {
				game.player.setVelocity(0);
				int snapX = (localRelX / 32 << 5) + 16;
				int snapY = (localRelY / 32 << 5) + 16 + 5;
				game.player.posX -= localRelX - snapX;
				game.player.posY -= localRelY - snapY;
				game.player.setState(21, dir);
				return false;
			}
			case 15:
			case 16: {
				game.player.setVelocity(0);
				int snapX = (localRelX / 32 << 5) + 16;
				int snapY = (localRelY / 32 << 5) + 30;
				game.player.posX -= localRelX - snapX;
				game.player.posY -= localRelY - snapY;
				game.player.setState(21, dir);
				return false;
			}
			case 17:
			case 18:
				if (dir != 2 && dir != 0) {
					return false;
				}
				game.player.setDirection(dir);
				break;
			case 22: {
				int midY = (localRelY / 32 << 5) + 16;
				int centerX = (localRelX / 32 << 5) + 16;
				// Terrain 22 refuses moves along x; along y it centres x, and direction 1 past
				// mid-cell enters state 35 at 30 into the cell, while before mid-cell it steps
				// directly.
				if (dir != 2 && dir != 0) {
					if (dir == 3 || dir == 1) {
						game.player.posX -= localRelX - centerX;
					}
					if (dir == 1 && localRelY >= midY) {
						game.player.setState(35, 0);
						game.player.posY += (localRelY / 32 << 5) + 30 - localRelY;
						return false;
					}
					if (dir == 1 && localRelY < midY) {
						game.player.posY += walkStep;
						return true;
					}
					break;
				}
				return false;
			}
			default:
				break;
			}
			int side;
			// Terrain 10 or 11 at the box's +x or -x edge pulls the player into that cell's centre
			// with state 7.
			if ((side = level.cellIndexAt(game.player.posX + game.player.getBoxWidth() / 2, game.player.posY)) >= 0) {
				switch (level.getTerrain(side)) {
				case 10:
				case 11: {
					int sideX = level.toLocalX(game.player.posX + game.player.getBoxWidth() / 2);
					int rowY = localRelY;
					int snapX = (sideX / 32 << 5) + 16;
					int snapY = (rowY / 32 << 5) + 16;
					game.player.setVelocity(0);
					game.player.posX -= localRelX - snapX;
					game.player.posY -= localRelY - snapY;
					game.player.setState(7, dir);
					return false;
				}
				default:
					break;
				}
			}
			if ((side = level.cellIndexAt(game.player.posX - game.player.getBoxWidth() / 2, game.player.posY)) >= 0) {
				switch (level.getTerrain(side)) {
				case 10:
				case 11: {
					int sideX = level.toLocalX(game.player.posX - game.player.getBoxWidth() / 2);
					int rowY = localRelY;
					int snapX = (sideX / 32 << 5) + 16;
					int snapY = (rowY / 32 << 5) + 16;
					game.player.setVelocity(0);
					game.player.posX -= localRelX - snapX;
					game.player.posY -= localRelY - snapY;
					game.player.setState(7, dir);
					return false;
				}
				default:
					break;
				}
			}
			if (dir == 0 || dir == 2) {
				int sign = dir == 0 ? 1 : -1;
				int edgeX = game.player.posX + game.player.getBoxWidth() / 2 * sign;
				int edge;
				if ((edge = level.cellIndexAt(edgeX, game.player.posY)) >= 0) {
					switch (level.getTerrain(edge)) {
					case 9: {
						int edgeLocalX;
						int wallX = ((edgeLocalX = level.toLocalX(edgeX)) / 32 << 5) + (sign == -1 ? 29 : 0);
						game.player.posX -= edgeLocalX - wallX;
						return false;
					}
					default:
						break;
					}
				}
			}
			// Entering a different cell: terrains 0 and 9 refuse, 4 ends state 3, 10 and 11 snap
			// into the new cell with state 7, 22 refuses moves along x and starts state 35 when
			// moving in direction 1 past its middle.
			if (game.player.cellIndex != c) {
				switch (level.getTerrain(c)) {
				case 0:
				case 9:
					return false;
				case 2:
				case 3:
				case 6:
					break;
				case 4:
					if (game.player.getState() == 3) {
						game.player.setState(2, game.player.getDirection());
						GameCanvas.jumping = false;
					}
					break;
				case 10:
				case 11: {
					int snapX = (nextX / 32 << 5) + 16;
					int snapY = (nextY / 32 << 5) + 16;
					game.player.setVelocity(0);
					game.player.posX -= localRelX - snapX;
					game.player.posY -= localRelY - snapY;
					game.player.setState(7, dir);
					return false;
				}
				case 22:
					if (dir != 2 && dir != 0) {
						if (dir == 1 && nextY > (nextY / 32 << 5) + 16) {
							game.player.setState(35, 0);
							game.player.posY += (nextY / 32 << 5) + 30 - localRelY;
							return false;
						}
						break;
					}
					return false;
				case 24: {
					int snapX = (nextX / 32 << 5) + 16;
					// Terrain 24 places the feet 30 pixels into the row before it and x at the
					// target column centre, then clears support.
					int snapY = ((nextY - 32) / 32 << 5) + 30;
					game.player.posY -= nextY - snapY;
					game.player.posX -= nextX - snapX;
					game.player.standOn(0, -1);
					return false;
				}
				default:
					break;
				}
			}
		}
		// moved means a terrain rule already moved the player, so the plain step is skipped.
		if (moved != 0) {
			return true;
		}
		switch (dir) {
		case 0:
			game.player.posX += walkStep;
			break;
		case 1:
			game.player.posY += walkStep;
			break;
		case 2:
			game.player.posX -= walkStep;
			break;
		case 3:
			game.player.posY -= walkStep;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Tests an enemy's next step along x, first snapping its y to the line of its current cell;
	 * true only when the target cell has terrain 2, 3, 4, 5, 7 or 8 and no kind-9 object is in the
	 * way. The enemy's x is left unchanged.
	 */
	public final boolean tryMoveEnemy(int unit) {
		int direction = game.enemies[unit].getDirection();
		int absX = game.enemies[unit].x;
		int absY = game.enemies[unit].y;
		int originalX = absX;
		int originalY = absY;
		switch (direction) {

		case 0:
			absX += game.enemies[unit].walkStep;
			break;
		case 2:
			absX -= game.enemies[unit].walkStep;
			break;
		}
		// Enemies use a 2 by 2 box for the margin test.
		if (level.isOutsideMargin(absX, absY, 2, 2, false)) {
			return false;
		}
		int c = level.cellIndexAt(originalX, originalY);
		int localRelY = level.toLocalY(originalY);
		switch (level.getTerrain(c)) {

		case 2:
		case 4:
		case 7:
			game.enemies[unit].y -= localRelY - ((localRelY / 32 << 5) + 30);
			break;
		case 3:
		case 5:
		case 8:
			game.enemies[unit].y -= localRelY - ((localRelY / 32 << 5) + 16);
			break;
		}
		c = level.cellIndexAt(absX, absY);
		if (c < 0) {
			return false;
		}
		int lx = level.toLocalX(absX);
		int ly = level.toLocalY(absY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			if (direction == 2 || direction == 0) {
				switch (level.getKind(objects[i])) {
				default:
					continue;
				case 9:
					level.getBounds(bounds, objects[i]);
					if (game.enemies[unit].hitTest(bounds, lx, ly)) {
						return false;
					}
					continue;
				}
			}
		}
		switch (level.getTerrain(c)) {

		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			return true;
		}
		
		return false;
	}

	/**
	 * Snaps an enemy's y onto the line of its cell with the tolerances of trySnapToPlatform
	 * (-5..13 at 16 pixels, -2..13 at 30) and returns true when it landed; false at once when
	 * GameCanvas.verifyChecksum19() is true.
	 */
	public final boolean tryDropEnemy(int unit) {
		Object obj = null;
		if (GameCanvas.verifyChecksum19()) {
			return false;
		}
		int absX = game.enemies[unit].x;
		int absY = game.enemies[unit].y;
		int c = level.cellIndexAt(absX, absY);
		int localRelY = level.toLocalY(absY);
		switch (level.getTerrain(c)) {
		case 3:
		case 5:
		case 8:
			int foot = (localRelY / 32 << 5) + 16;
			if (foot - localRelY <= 13 && foot - localRelY >= -5) {
				game.enemies[unit].y -= localRelY - foot;
				return true;
			}
			return false;
		case 2:
		case 4:
		case 7:
			foot = (localRelY / 32 << 5) + 30;
			if (foot - localRelY <= 13 && foot - localRelY >= -2) {
				game.enemies[unit].y -= localRelY - foot;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * True when the enemy's next cell has terrain -1, 0, 1, 10 or 11; on terrains 2 and 3 only
	 * when MainCanvas.randomRange(0, 5) returns 0; false off the grid or on any other terrain.
	 */
	public final boolean enemyCanAttack(int unit) {
		int direction = game.enemies[unit].getDirection();
		int absX = game.enemies[unit].x;
		int absY = game.enemies[unit].y;
		switch (direction) {

		case 0:
			absX += game.enemies[unit].walkStep;
			break;
		case 2:
			absX -= game.enemies[unit].walkStep;
			break;
		}
		int c = level.cellIndexAt(absX, absY);
		if (c < 0) {
			return false;
		}
		int tileIndex = level.getTerrain(c);
		switch (tileIndex) {
		default:
			return false;
		case -1:
		case 0:
		case 1:
		case 10:
		case 11:
			return true;
		case 3:
		case 2:
			if (MainCanvas.randomRange(0, 5) == 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Only param 1 acts: it clears GameCanvas.paused and runs block 14 when the player faces
	 * direction 0, else 13. The result is always false.
	 */
	private boolean touchBlock(int kind, int param) {
		switch (param) {
		default:
			break;
		case 1:
			GameCanvas.paused = false;
			game.runBlock(game.player.getDirection() == 0 ? 14 : 13, false);
			break;
		}
		return false;
	}

	/**
	 * Per-tick object logic for the current stage and room; most rooms only run updateObjects,
	 * some also move shots, spawn enemies or raise flags.
	 */
	public final void updateStage(int stage) {
		if (level == null) {
			return;
		}
		switch (stage) {
		case 100:
			switch (level.room) {
			default:
				break;
			case 0:
				int[] bounds = new int[4];
				int sprIdx = 1;
				// Objects 1 to 8 move 7 pixels toward -x per tick until x passes -50. Each one
				// runs only while the one before had x below threshold, so once one sits at 320 or
				// more the rest are skipped this tick.
				for (int i = 0; i < 8; ++i) {
					if (sprIdx != 0) {
						boolean vis = level.isShown(i + 1);
						level.setVisible(i + 1, true);
						if (level.isShown(i + 1) != vis) {
							threshold = thresholds[MainCanvas.randomRange(0, 3)];
						}
						level.getBounds(bounds, i + 1);
						if (bounds[0] > -50) {
							level.moveBy(i + 1, -7, 0);
						}
						sprIdx = bounds[0] < threshold ? 1 : 0;
						int localRelX = level.toLocalX(game.player.posX);
						int localRelY = level.toLocalY(game.player.posY);
						// Hurts when the feet are within 40 pixels of the object's centre along x
						// and 20 of its bottom, using bounds read before this tick's move.
						if (game.player.isHitBox(bounds, localRelX, localRelY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 40 && Math.abs(localRelY - bounds[1] - bounds[3]) <= 20) {
							game.player.startHurt();
						}
					}
				}
				break;
			}
			break;
		case 102:
			switch (level.room) {
			default:
				break;
			case 0:
				updateObjects();
				int localRelX = level.toLocalX(game.player.posX);
				int localRelY = level.toLocalY(game.player.posY);
				if (spawnTimer == 10) {
					int spawnState = 0;
					for (int k = 1; k < 5; ++k) {
						// Slot k covers x from its x - 153 to x - 3 and y from its y + 13 to y +
						// 40; for k = 1 (311, 167) that is x 158..308, y 180..207. Inside a slot
						// the spawn y is MainCanvas.randomRange(100, 160); otherwise it is the
						// player's y or such a random value.
						if (localRelY >= slotBounds[(k << 1) + 1] + 13 && localRelY <= slotBounds[(k << 1) + 1] + 40 && localRelX >= slotBounds[k << 1] - 153 && localRelX <= slotBounds[k << 1] - 3) {
							spawnState = 1;
							// Spawns 240 pixels on the player's +x side, one view width.
							game.spawnEnemy(3, 2, game.player.posX + 240, MainCanvas.randomRange(100, 160));
							break;
						}
					}
					if (spawnState == 0) {
						if (MainCanvas.randomRange(0, 1) == 0) {
							game.spawnEnemy(3, 2, game.player.posX + 240, game.player.posY);
						} else {
							game.spawnEnemy(3, 2, game.player.posX + 240, MainCanvas.randomRange(100, 160));
						}
					}
				}
				++spawnTimer;
				if (spawnTimer >= 20) {
					spawnTimer = 0;
				}
				break;
			}
			break;
		case 5:
			switch (level.room) {

			case 4:
				updateObjects();
				game.trackEnemies();
				break;

			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:

			case 7:
				updateObjects();
				break;
			}
			
			break;
		case 104:
			switch (level.room) {
			default:
				break;
			case 0:
				updateObjects();
				if (spawnTimer == 10) {
					game.spawnEnemy(4, 2, game.player.posX + 240, MainCanvas.randomRange(0, 1) == 0 ? game.player.posY : MainCanvas.randomRange(100, 160));
				}
				++spawnTimer;
				if (spawnTimer >= 20) {
					spawnTimer = 0;
				}
				break;
			}
			break;
		case 105:
			switch (level.room) {

			case 7:
				updateObjects();
				break;
			}
			break;
		case 1:
			switch (level.room) {

			case 5:
				updateObjects();
				break;
			case 2:
				updateObjects();
				moveShots();
				break;
			case 0:
			case 1:
				updateObjects();
				break;
			case 7:
				updateObjects();
				break;
			}
			break;
		case 2:
			switch (level.room) {

			case 5:
				updateObjects();
				moveShots();
				break;
			case 2:
				// With an enemy of type 11 loaded and enemy 1 not finished, coming within 100
				// pixels along x and 10 along y of the player raises flag 11 on every such tick.
				if (game.enemyTypes[0] == 11 || game.enemyTypes[1] == 11) {
					if (!game.enemies[1].finished && Math.abs(game.enemies[1].x - game.player.posX) <= 100 && Math.abs(game.enemies[1].y - game.player.posY) <= 10) {
						game.raiseFlag(11);
					}
				}
				break;

			case 0:
			case 1:

			case 3:

			case 4:

			case 7:
				updateObjects();
				break;
			}
			break;
		case 3:
			switch (level.room) {

			case 7:
				// Stage 3 room 7 moves shots, then falls through to updateObjects like the other
				// rooms.
				moveShots();

			case 0:
			case 1:

			case 2:

			case 3:

			case 4:

			case 5:

			case 6:

			case 8:
				updateObjects();
				break;
			}
			
			break;
		case 201:
		// Stage 201 is handled like stage 4.
		case 4:
			switch (level.room) {

			case 0:
			case 1:

			case 2:

			case 3:

			case 4:

			case 5:

			case 6:

			case 7:

			case 8:

			case 9:
				updateObjects();
				break;
			}
			
		default:
			break;
		}
	}

	/**
	 * Looks for a kind-9 param-3 object to grab: feet 31..49 pixels past its top and, facing 2,
	 * the player 33..63 past its left edge, or, facing 0, its left edge 1..31 ahead. Flag 19 and
	 * ledgeObject are cleared first and mark only the first match.
	 */
	public final void findLedge() {
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		int targetX = level.toLocalX(game.player.posX);
		int targetY = level.toLocalY(game.player.posY);
		int mode = game.player.getDirection();
		game.lowerFlag(19);
		ledgeObject = -1;
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			default:
				continue;
			case 9:
				if (level.getParam(objects[i]) == 3) {
					level.getBounds(bounds, objects[i]);
					if (targetY - bounds[1] > 30 && targetY - bounds[1] < 50) {
						if (mode == 2) {
							if (targetX - bounds[0] > 32 && targetX - bounds[0] < 64) {
								game.raiseFlag(19);
								ledgeObject = objects[i];
								return;
							}
						} else if (mode == 0 && bounds[0] - targetX > 0 && bounds[0] - targetX < 32) {
							game.raiseFlag(19);
							ledgeObject = objects[i];
							return;
						}
					}
				}
				continue;
			}
		}
	}

	/**
	 * Per-tick behaviour of plates (kind 5), detectors (6), movers and hazards (7), pickups (8),
	 * rides (12) and cannons (13), all tested against the player's room-local position.
	 */
	private void updateObjects() {
		int localRelX = level.toLocalX(game.player.posX);
		int localRelY = level.toLocalY(game.player.posY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		int[] bounds2 = new int[4];
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			case 5:
				// Plates act only while GameCanvas.platesActive is set and only on a change:
				// sound, state and onPlateChanged run when pressed differs from the stored state.
				if (GameCanvas.platesActive) {
					level.getBounds(bounds, objects[i]);
					boolean contact = false;
					for (int j = 0; j < objects.length; ++j) {
						if (j != i && level.getKind(objects[j]) == 10) {
							level.getBounds(bounds2, objects[j]);
							// A kind-10 block presses the plate when their boxes overlap and their
							// bottoms are within 10 pixels; the player presses it with feet from
							// 10 before to 5 past the plate's bottom.
							if (Sprite2.overlaps(bounds, bounds2) && Math.abs(bounds[1] + bounds[3] - bounds2[1] - bounds2[3]) <= 10) {
								contact = true;
								break;
							}
						}
					}
					if (game.player.isHitBox(bounds, localRelX, localRelY) && localRelY - bounds[1] - bounds[3] <= 5 && localRelY - bounds[1] - bounds[3] >= -10) {
						contact = true;
					}
					if (contact && level.getState(objects[i]) == 0) {
						MainCanvas.playOnce(game.view.soundPlate);
						level.setState(objects[i], 1);
						onPlateChanged(objects[i], contact);
					}
					if (!contact && level.getState(objects[i]) == 1) {
						MainCanvas.playOnce(game.view.soundPlate);
						level.setState(objects[i], 0);
						onPlateChanged(objects[i], contact);
					}
				}
				break;
			case 6: {
				int signal = 0;
				if (!locked) {
					// Without enemy data the detector is skipped entirely, including its hold
					// count.
					if (game.enemyStates == null) {
						break;
					}
					level.getBounds(bounds, objects[i]);
					for (int k = 0; k < game.enemyStates.length; ++k) {
						if (game.enemyStates[k] >= 0) {
							int px = level.toLocalX(game.enemyX[k]);
							int py = level.toLocalY(game.enemyY[k]);
							// An active enemy within 16 pixels of the detector's centre and 40 of
							// its bottom disables it and restarts the hold count; a tick with no
							// enemy shows it again and clears locked.
							if (Math.abs(bounds[0] + bounds[2] / 2 - px) <= 16 && Math.abs(bounds[1] + bounds[3] - py) <= 40) {
								signal = 1;
								level.disable(objects[i]);
								holdCounter = 0;
								break;
							}
						}
					}
				}
				if (signal == 0) {
					level.setVisible(objects[i], true);
					locked = false;
				}
				// After 5 ticks of hold the lock is set, the detector script runs once and the
				// count goes idle.
				if (holdCounter >= 0) {
					++holdCounter;
					if (holdCounter >= 5) {
						locked = true;
						game.runDetectorBlock();
						holdCounter = -1;
					}
				}
				break;
			}
			case 7: {
				int kind;
				switch (kind = level.getParam(objects[i])) {
				case 4:
				case 5:
					// Boards move 2 pixels per tick and reverse once y leaves 80..144, so each
					// overshoots by up to 2 pixels before turning.
					level.moveBy(objects[i], 0, boardDirs[kind - 4] << 1);
					if (level.getY(objects[i]) <= 144 && level.getY(objects[i]) >= 80) {
						continue;
					}
					boardDirs[kind - 4] = -boardDirs[kind - 4];
					continue;
				case 6:
				case 7:
					// Params 6 and 7 move 10 pixels per tick and jump back 300 once y reaches 300.
					level.moveBy(objects[i], 0, 10);
					if (level.getY(objects[i]) >= 300) {
						level.moveBy(objects[i], 0, -300);
					}
					continue;
				case 8: {
					level.getBounds(bounds, objects[i]);
					int px = level.toLocalX(game.player.posX);
					int py = level.toLocalY(game.player.posY);
					if (Math.abs(py - bounds[1] - bounds[3]) <= 10 && Math.abs(px - bounds[0] - bounds[2] / 2) <= 20) {
						game.player.startHurt();
					}
					continue;
				}
				case 9:
				case 14: {
					// Params 9 and 14 jump back 280 from y 240 or more, otherwise move 10; they
					// hurt within 25 pixels of centre on both axes, using the sprite height for
					// the player's centre.
					if (level.getY(objects[i]) >= 240) {
						level.moveBy(objects[i], 0, -280);
					} else {
						level.moveBy(objects[i], 0, 10);
					}
					level.getBounds(bounds, objects[i]);
					int px = level.toLocalX(game.player.posX);
					int py = level.toLocalY(game.player.posY);
					if (Math.abs(py - game.player.getHeight() / 2 - bounds[1] - bounds[3] / 2) <= 25 && Math.abs(px - bounds[0] - bounds[2] / 2) <= 25) {
						game.player.startHurt();
					}
					continue;
				}
				case 10:
				case 11:
				case 12: {
					if (hammerDirs == null) {
						hammerDirs = new int[4];
						for (int k = 0; k < 4; ++k) {
							hammerDirs[k] = 1;
						}
						hammerWaits = new int[4];
					}
					// Params 10..12 turn toward -y at y 9 or more; at -101 or less they wait 20
					// ticks, then turn toward +y. Each tick moves 20 pixels, and they hurt within
					// 10 of centre and 40 of the bottom.
					if (level.getY(objects[i]) >= 9) {
						hammerDirs[kind - 10] = -1;
					} else if (level.getY(objects[i]) <= -101) {
						hammerWaits[kind - 10]++;
						if (hammerWaits[kind - 10] < 20) {
							continue;
						}
						hammerWaits[kind - 10] = 0;
						hammerDirs[kind - 10] = 1;
					}
					level.moveBy(objects[i], 0, 20 * hammerDirs[kind - 10]);
					level.getBounds(bounds, objects[i]);
					int px = level.toLocalX(game.player.posX);
					int py = level.toLocalY(game.player.posY);
					if (Math.abs(py - bounds[1] - bounds[3]) <= 40 && Math.abs(px - bounds[0] - bounds[2] / 2) <= 10) {
						game.player.startHurt();
					}
					continue;
				}
				case 13: {
					level.getBounds(bounds, objects[i]);
					int px = level.toLocalX(game.player.posX);
					int py = level.toLocalY(game.player.posY);
					if (Math.abs(py - bounds[1]) <= 30 && Math.abs(px - bounds[0] - bounds[2] / 2) <= 10) {
						game.player.startHurt();
					}
					continue;
				}
				case 16:
				case 17:
				case 18:
				case 19: {
					if (hammerDirs == null) {
						hammerDirs = new int[4];
						for (int k = 0; k < 4; ++k) {
							hammerDirs[k] = 1;
						}
						hammerWaits = new int[4];
					}
					// Params 16..19 reverse the pattern: wait 20 ticks at y 237 or more, then move
					// toward -y; turn back toward +y at 103 or less.
					if (level.getY(objects[i]) >= 237) {
						hammerWaits[kind - 16]++;
						if (hammerWaits[kind - 16] < 20) {
							continue;
						}
						hammerWaits[kind - 16] = 0;
						hammerDirs[kind - 16] = -1;
					} else if (level.getY(objects[i]) <= 103) {
						hammerDirs[kind - 16] = 1;
					}
					level.moveBy(objects[i], 0, 20 * hammerDirs[kind - 16]);
					level.getBounds(bounds, objects[i]);
					int px = level.toLocalX(game.player.posX);
					int py = level.toLocalY(game.player.posY);
					if (Math.abs(py - bounds[1] - bounds[3]) <= 40 && Math.abs(px - bounds[0] - bounds[2] / 2) <= 10) {
						game.player.startHurt();
					}
					continue;
				}
				case 20:
					level.getBounds(bounds, objects[i]);
					localRelY = level.toLocalY(game.player.posY);
					localRelX = level.toLocalX(game.player.posX);
					// Param 20: feet at or past its top within 16 pixels of centre move the player
					// onto it, set player.scale to -1, start event 1 and enter state 34; sprite 9
					// shows frame 109 then and 110 otherwise.
					if (localRelY >= bounds[1] && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 16) {
						game.player.posY -= localRelY - bounds[1];
						game.player.scale = -1;
						game.startEvent(1);
						game.player.setState(34, game.player.getDirection());
						level.setSprite(9, 0, 109, 0);
						continue;
					}
					level.setSprite(9, 0, 110, 0);
					continue;
				case 21:
					level.getBounds(bounds, objects[i]);
					localRelY = level.toLocalY(game.player.posY);
					localRelX = level.toLocalX(game.player.posX);
					// Param 21 moves the player onto its top at x 550, marks entry 22 in seen and
					// stageDone, and enters carried mode with state 36.
					if (localRelY >= bounds[1] && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 16) {
						game.player.posY -= localRelY - bounds[1];
						game.player.posX = 550;
						game.player.scale = -1;
						game.seen[22] = true;
						game.view.stageDone[22] = true;
						carrying = true;
						game.player.setState(36, game.player.getDirection());
					}
					continue;
				case 22:
				case 23:
					// Within the 0..49 cycle the sprite changes and shifts at 10 and 15, damage
					// applies while the count is 20 or less, and at 50 the sprite resets with a
					// (-18, -20) shift and the count restarts.
					if (fireTimer == 10) {
						level.setSprite(objects[i], 1, 54, 0);
						level.moveBy(objects[i], 5, 9);
					} else if (fireTimer == 15) {
						level.setSprite(objects[i], 0, 138, 0);
						level.moveBy(objects[i], 12, 11);
					}
					if (fireTimer <= 20) {
						level.getBounds(bounds, objects[i]);
						localRelY = level.toLocalY(game.player.posY);
						if (Math.abs((localRelX = level.toLocalX(game.player.posX)) - bounds[0] - bounds[2] / 2) <= bounds[2] / 2
								&& Math.abs(localRelY - game.player.getBoxHeight() / 2 - bounds[1] - bounds[3] / 2) <= bounds[3] / 2) {
							game.player.startHurt();
						}
					}
					if (++fireTimer >= 50) {
						level.setSprite(objects[i], 2, 29, 0);
						level.moveBy(objects[i], -18, -20);
						fireTimer = 0;
					}
					continue;
				default:
					continue;
				}
			}
			case 8: {
				switch (level.getParam(objects[i])) {
				case 14:
					level.getBounds(bounds, objects[i]);
					if (game.player.getState() == 27) {
						int lx = level.toLocalX(game.player.posX);
						int ly = level.toLocalY(game.player.posY);
						if (ly >= bounds[1] + 13 && ly <= bounds[1] + 40 && lx >= bounds[0] - 43 && lx <= bounds[0] - 23) {
							if (coinCount < 3) {
								++coinCount;
								game.bonusTimer = 5;
							}
							level.setVisible(objects[i], false);
							game.player.setState(28, 0);
						}
					}
					continue;
				default:
					continue;
				}
			}
			case 12: {
				int kind;
				switch (kind = level.getParam(objects[i])) {
				case 1: {
					// Param-1 lift: a lock starts travel; each tick it moves 5 pixels toward -y,
					// carries a rider the same 5, and collects items or opens chests at the
					// rider's point. Travel ends when y is 90..100 with no lock, snapping y to 92.
					if (locked && !firing) {
						firing = true;
					}
					if (firing) {
						int timer;
						if ((timer = level.getY(objects[i])) >= 90 && timer <= 100 && !locked) {
							firing = false;
							// At the stop, a player outside the margin gets a 10-tick flash and
							// block 63.
							if (level.isOutsideMargin(game.player.posX, game.player.posY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
								game.flash(10);
								game.runBlock(63, false);
							}
							// -timer + 92 lands exactly on 92: from y 97 it moves by -5.
							level.moveBy(objects[i], 0, -timer + 92);
							continue;
						}
						timer -= 5;
						if (game.player.support == 3 && game.player.linkedObject == objects[i]) {
							game.player.posY -= 5;
						}
						int checkX = level.toLocalX(game.player.posX);
						int checkY = level.toLocalY(game.player.posY);
						int[] bounds3 = new int[4];
						int[] others = level.getObjects();
						scan: for (int k = 0; k < others.length; ++k) {
							if (game.player.linkedObject != others[k]) {
								switch (level.getKind(others[k])) {
								case 1:
									level.getBounds(bounds3, others[k]);
									if (game.player.isHitBox(bounds3, checkX, checkY) && Math.abs(checkX - bounds3[0] - bounds3[2] / 2) <= 20) {
										game.collect(0, level.getSpriteId(others[k]));
										level.setVisible(others[k], false);
										break scan;
									}
									break;
								case 2:
									level.getBounds(bounds3, others[k]);
									if (game.player.isHitBox(bounds3, checkX, checkY)) {
										game.openChest(1, level.getParam(others[k]), others[k]);
										break scan;
									}
									break;
								default:
									break;
								}
							}
						}
						level.moveBy(objects[i], 0, -5);
						// Example: at y -5 the counter becomes -10, so the lift moves to -10, then
						// by 210 to 200, and climbs 5 per tick back until it stops at 92; a rider
						// at the wrap enters state 29.
						if (timer <= -10) {
							if (game.player.support == 3 && game.player.linkedObject == objects[i] && game.player.getState() != 29) {
								game.player.setState(29, 0);
							}
							level.moveBy(objects[i], 0, 210);
						}
					}
					continue;
				}
				case 2:
					// Params 2 and 4 move 2 pixels per tick within x 0..110 and 96..205; param 5
					// moves 4 per tick within y 54..194. All three share swingDir.
					if (level.getX(objects[i]) + 2 >= 110) {
						swingDir = -1;
					} else if (level.getX(objects[i]) - 2 <= 0) {
						swingDir = 1;
					}
					level.moveBy(objects[i], 2 * swingDir, 0);
					if (game.player.support == 3 && game.player.linkedObject == objects[i]) {
						// The rider moves with the platform unless that would leave the margin.
						nudgePlayer(2 * swingDir);
					}
					continue;
				case 4:
					if (level.getX(objects[i]) + 2 >= 205) {
						swingDir = -1;
					} else if (level.getX(objects[i]) - 2 <= 96) {
						swingDir = 1;
					}
					level.moveBy(objects[i], 2 * swingDir, 0);
					if (game.player.support == 3 && game.player.linkedObject == objects[i]) {
						nudgePlayer(2 * swingDir);
					}
					continue;
				case 5: {
					if (level.getY(objects[i]) + 2 >= 194) {
						swingDir = -1;
					} else if (level.getY(objects[i]) - 2 <= 54) {
						swingDir = 1;
					}
					level.moveBy(objects[i], 0, 4 * swingDir);
					if (game.player.support == 3 && game.player.linkedObject == objects[i]) {
						int dy = 4 * swingDir;
						game.player.posY += dy;
						if (level.isOutsideMargin(game.player.posX, game.player.posY, game.player.getBoxWidth(), game.player.getBoxHeight(), false)) {
							game.player.posY -= dy;
						}
					}
					continue;
				}
				case 6:
				case 7:
				case 8:
				case 9:
					// Params 6..9 each keep their own direction in wanderDirs slot param - 6,
					// bouncing within x 0..167.
					if (wanderDirs == null) {
						wanderDirs = new int[4];
						for (int k = 0; k < wanderDirs.length; ++k) {
							wanderDirs[k] = MainCanvas.randomRange(0, 1) == 0 ? 1 : -1;
						}
					}
					if (level.getX(objects[i]) + 2 >= 167) {
						wanderDirs[kind - 6] = -1;
					} else if (level.getX(objects[i]) - 2 <= 0) {
						wanderDirs[kind - 6] = 1;
					}
					level.moveBy(objects[i], 2 * wanderDirs[kind - 6], 0);
					if (game.player.support == 3 && game.player.linkedObject == objects[i]) {
						nudgePlayer(2 * wanderDirs[kind - 6]);
						game.animate(-1, false);
					}
					continue;
				default:
					continue;
				}
			}
			case 13: {
				int kind = level.getParam(objects[i]);
				level.getBounds(bounds, objects[i]);
				switch (kind) {
				case 1: {
					int playerY;
					// Cannons 1, 4 and 5 fire only while the player is 16..75 pixels past the
					// cannon's top and GameView.mode is 1; 2 ignores the mode, 3 fires whenever
					// the player is not paused. The count runs 0..50: sprite 15 for 35..40 and a
					// shot at 35.
					if ((playerY = level.toLocalY(game.player.posY)) - bounds[1] >= 16 && playerY - bounds[1] <= 75 && GameView.mode == 1) {
						if (cannonTimerA <= 40 && cannonTimerA >= 35) {
							level.setSprite(objects[i], 0, 15, 0);
						} else {
							level.setSprite(objects[i], 0, 16, 0);
						}
						if (cannonTimerA == 35) {
							spawnShot(1);
						}
						cannonTimerA++;
						if (cannonTimerA > 50) {
							cannonTimerA = 0;
						}
						continue;
					}
					// Only cannon 1 restores sprite 16 when the player is out of range; the others
					// keep their last sprite.
					level.setSprite(objects[i], 0, 16, 0);
					continue;
				}
				case 2: {
					int playerY;
					if ((playerY = level.toLocalY(game.player.posY)) - bounds[1] >= 16 && playerY - bounds[1] <= 75) {
						if (cannonTimerB <= 40 && cannonTimerB >= 35) {
							level.setSprite(objects[i], 0, 15, 0);
						} else {
							level.setSprite(objects[i], 0, 16, 0);
						}
						if (cannonTimerB == 35) {
							spawnShot(2);
						}
						cannonTimerB++;
						if (cannonTimerB > 50) {
							cannonTimerB = 0;
						}
					}
					continue;
				}
				case 3:
					if (!game.player.paused) {
						// Cannon 3 runs a shorter 0..10 cycle, firing at 0 and showing sprite 15
						// for 0..5.
						if (cannonTimerB <= 5) {
							level.setSprite(objects[i], 0, 15, 0);
						} else {
							level.setSprite(objects[i], 0, 16, 0);
						}
						if (cannonTimerB == 0) {
							spawnShot(3);
						}
						cannonTimerB++;
						if (cannonTimerB > 10) {
							cannonTimerB = 0;
						}
					}
					continue;
				case 4: {
					int playerY;
					if ((playerY = level.toLocalY(game.player.posY)) - bounds[1] >= 16 && playerY - bounds[1] <= 75 && GameView.mode == 1) {
						if (cannonTimerA <= 40 && cannonTimerA >= 35) {
							level.setSprite(objects[i], 0, 15, 0);
						} else {
							level.setSprite(objects[i], 0, 16, 0);
						}
						if (cannonTimerA == 35) {
							spawnShot(4);
						}
						cannonTimerA++;
						if (cannonTimerA > 50) {
							cannonTimerA = 0;
						}
					}
					continue;
				}
				case 5: {
					int playerY;
					if ((playerY = level.toLocalY(game.player.posY)) - bounds[1] >= 16 && playerY - bounds[1] <= 75 && GameView.mode == 1) {
						if (cannonTimerB <= 40 && cannonTimerB >= 35) {
							level.setSprite(objects[i], 0, 15, 0);
						} else {
							level.setSprite(objects[i], 0, 16, 0);
						}
						if (cannonTimerB == 35) {
							spawnShot(5);
						}
						cannonTimerB++;
						if (cannonTimerB > 50) {
							cannonTimerB = 0;
						}
					}
					continue;
				}
				default:
					continue;
				}
			}
			default:
				break;
			}
		}
	}

	/**
	 * Shifts the player by dx and undoes it if the box would leave the margin.
	 */
	private void nudgePlayer(int dx) {
		game.player.posX += dx;
		if (level.isOutsideMargin(game.player.posX,
				game.player.posY, game.player.getBoxWidth(),
				game.player.getBoxHeight(), false)) {
			game.player.posX -= dx;
		}
	}

	/**
	 * Draws live shots only for layer 1 room 2, layer 2 room 5 and layer 3 room 7, matching the
	 * rooms where updateStage runs moveShots for stages 1, 2 and 3. Frames cycle through images
	 * 17..19; shots facing 2 use a different draw call.
	 */
	public final void drawShots(int layer) {
		if (shotState == null) {
			return;
		}
		switch (layer) {
		default:
			return;
		case 1:
			switch (level.room) {
			default:
				return;
			case 2:
				break;
			}
			break;
		case 2:
			switch (level.room) {
			default:
				return;
			case 5:
				break;
			}
			break;
		case 3:
			switch (level.room) {
			default:
				return;
			case 7:
				break;
			}
			break;
		}
		for (int i = 0; i < 10; ++i) {
			if (shotState[i] != -1) {
				if (shotDir[i] == 2) {
					MainCanvas.graphics.drawImage(SpriteLayer.sheet0.getImage(17 + shotFrame[i] % 3, (byte) -1), toScreenX(level.toGlobalX(shotX[i])), worldToScreenY(level.toGlobalY(shotY[i]), false), 20);
				} else {
					MainCanvas.drawSprite(SpriteLayer.sheet0.getImage(17 + shotFrame[i] % 3, (byte) -1), toScreenX(level.toGlobalX(shotX[i])), worldToScreenY(level.toGlobalY(shotY[i]), false), 2);
				}
				// The frame advances here as well as in moveShots.
				++shotFrame[i];
			}
		}
	}

	/**
	 * Moves each live shot 5 pixels per tick toward its facing side and hurts the player on hit; a
	 * hit also frees the slot when the player's x is 10..20 past the shot's left edge. Type
	 * decides where the slot is freed: x below -50 (1, 3, 5), below 59 (2) or at 230 or more (4).
	 */
	private void moveShots() {
		if (shotState == null) {
			return;
		}
		int[] bounds = new int[4];
		for (int i = 0; i < 10; ++i) {
			if (shotState[i] >= 0) {
				switch (shotState[i]) {
				default:
					continue;
				case 1:
					if (shotX[i] < -50) {
						shotState[i] = -1;
						continue;
					}
					bounds[0] = level.toGlobalX(shotX[i]);
					bounds[1] = level.toGlobalY(shotY[i]);
					bounds[2] = 18;
					bounds[3] = 12;
					// Type 1 hits with a 20 by 20 test; the others use 15 by 20.
					if (game.player.isHit(bounds, 20, 20)) {
						game.player.startHurt();
						if (game.player.posX - bounds[0] <= 20 && game.player.posX - bounds[0] >= 10) {
							shotState[i] = -1;
							continue;
						}
					}
					shotX[i] += ((shotDir[i] == 0) ? 1 : -1) * 5;
					++shotFrame[i];
					continue;
				case 2:
					if (shotX[i] < 59) {
						shotState[i] = -1;
						continue;
					}
					bounds[0] = level.toGlobalX(shotX[i]);
					bounds[1] = level.toGlobalY(shotY[i]);
					bounds[2] = 18;
					bounds[3] = 12;
					if (game.player.isHit(bounds, 15, 20)) {
						game.player.startHurt();
						if (game.player.posX - bounds[0] <= 20 && game.player.posX - bounds[0] >= 10) {
							shotState[i] = -1;
							continue;
						}
					}
					shotX[i] += ((shotDir[i] == 0) ? 1 : -1) * 5;
					++shotFrame[i];
					continue;
				case 3:
					if (shotX[i] < -50) {
						shotState[i] = -1;
						continue;
					}
					bounds[0] = level.toGlobalX(shotX[i]);
					bounds[1] = level.toGlobalY(shotY[i]);
					bounds[2] = 18;
					bounds[3] = 12;
					if (game.player.isHit(bounds, 15, 20)) {
						game.player.startHurt();
						if (game.player.posX - bounds[0] <= 20 && game.player.posX - bounds[0] >= 10) {
							shotState[i] = -1;
							continue;
						}
					}
					shotX[i] += ((shotDir[i] == 0) ? 1 : -1) * 5;
					++shotFrame[i];
					continue;
				case 4:
					if (shotX[i] >= 230) {
						shotState[i] = -1;
						continue;
					}
					bounds[0] = level.toGlobalX(shotX[i]);
					bounds[1] = level.toGlobalY(shotY[i]);
					bounds[2] = 18;
					bounds[3] = 12;
					if (game.player.isHit(bounds, 15, 20)) {
						game.player.startHurt();
						if (game.player.posX - bounds[0] <= 20 && game.player.posX - bounds[0] >= 10) {
							shotState[i] = -1;
							continue;
						}
					}
					shotX[i] += ((shotDir[i] == 0) ? 1 : -1) * 5;
					++shotFrame[i];
					continue;
				case 5:
					if (shotX[i] < -50) {
						shotState[i] = -1;
						continue;
					}
					bounds[0] = level.toGlobalX(shotX[i]);
					bounds[1] = level.toGlobalY(shotY[i]);
					bounds[2] = 18;
					bounds[3] = 12;
					if (game.player.isHit(bounds, 15, 20)) {
						game.player.startHurt();
						if (game.player.posX - bounds[0] <= 20 && game.player.posX - bounds[0] >= 10) {
							shotState[i] = -1;
							continue;
						}
					}
					shotX[i] += ((shotDir[i] == 0) ? 1 : -1) * 5;
					++shotFrame[i];
					continue;
				}
			}
		}
	}

	/**
	 * Drops all shot arrays, so the next spawnShot allocates ten free slots again.
	 */
	public final void clearShots() {
		if (shotState == null) {
			return;
		}
		shotState = null;
		shotX = null;
		shotY = null;
		shotDir = null;
		shotFrame = null;
	}

	/**
	 * Puts a shot of the given type into the first free slot at fixed room-local coordinates,
	 * allocating the arrays on first use. Types 1, 2, 3 and 5 start facing 2, type 4 at x 21
	 * facing 0; with all ten slots busy or an unknown type nothing spawns.
	 */
	private void spawnShot(int type) {
		if (shotState == null) {
			shotState = new int[10];
			shotX = new int[10];
			shotY = new int[10];
			shotDir = new int[10];
			shotFrame = new int[10];
			for (int i = 0; i < 10; ++i) {
				shotState[i] = -1;
				shotX[i] = 0;
				shotY[i] = 0;
				shotDir[i] = 0;
				shotFrame[i] = 0;
			}
		}
		for (int i = 0; i < 10; ++i) {
			if (shotState[i] == -1) {
				switch (type) {
				default:
					return;
				case 1:
					shotState[i] = 1;
					shotX[i] = 196;
					shotY[i] = 77;
					shotDir[i] = 2;
					shotFrame[i] = 0;
					return;
				case 2:
					shotState[i] = 2;
					shotX[i] = 196;
					shotY[i] = 190;
					shotDir[i] = 2;
					shotFrame[i] = 0;
					return;
				case 3:
					shotState[i] = 3;
					shotX[i] = 198;
					shotY[i] = 185;
					shotDir[i] = 2;
					shotFrame[i] = 0;
					return;
				case 4:
					shotState[i] = 4;
					shotX[i] = 21;
					shotY[i] = 177;
					shotDir[i] = 0;
					shotFrame[i] = 0;
					return;
				case 5:
					shotState[i] = 5;
					shotX[i] = 266;
					shotY[i] = 177;
					shotDir[i] = 2;
					shotFrame[i] = 0;
					return;
				}
			}
		}
	}

	/**
	 * Runs the script for a plate that changed, chosen by the plate's param; pressed selects the
	 * first block of each pair.
	 */
	private void onPlateChanged(int object, boolean pressed) {
		int code;
		switch (level.getParam(object)) {
		case 1:
			game.runBlock(pressed ? 42 : 43, true);
			return;
		case 2:
			if (pressed) {
				// Register 7 counts pressed param-2 plates up to 2: the second press activates
				// enemy 0, and a release from 2 deactivates it.
				if (ScriptInterpreter.sharedRegisters[7] == 1) {
					ScriptInterpreter.sharedRegisters[7] = 2;
					game.activateEnemy(0);
				} else if (ScriptInterpreter.sharedRegisters[7] == 0) {
					ScriptInterpreter.sharedRegisters[7] = 1;
				}
			} else if (ScriptInterpreter.sharedRegisters[7] == 1) {
				ScriptInterpreter.sharedRegisters[7] = 0;
			} else if (ScriptInterpreter.sharedRegisters[7] == 2) {
				game.deactivateEnemy(0);
				ScriptInterpreter.sharedRegisters[7] = 1;
			}
			game.runBlock(pressed ? 44 : 45, true);
			return;
		case 3:
			if (pressed) {
				GameCanvas.leverUp = false;
				game.raiseFlag(14);
			} else {
				GameCanvas.leverUp = true;
				game.lowerFlag(14);
			}
			game.runBlock(pressed ? 80 : 81, true);
			return;
		case 4:
		case 5:
			if (pressed) {
				// Register 23 counts pressed param-4 and param-5 plates; a press that brings it to
				// 4 or more runs block 104, a release that brings it back to exactly 3 runs block
				// 105.
				++ScriptInterpreter.sharedRegisters[23];
				if (ScriptInterpreter.sharedRegisters[23] >= 4) {
					code = 104;
					break;
				}
				return;
			}
			--ScriptInterpreter.sharedRegisters[23];
			if (ScriptInterpreter.sharedRegisters[23] == 3) {
				code = 105;
				break;
			}
			return;
		case 6:
			code = (pressed ? 123 : 124);
			break;
		default:
			return;
		}
		game.runBlock(code, true);
	}

	/**
	 * Global pixel limits used only by moveCamera, compared against the view's edges.
	 */
	public final void setCameraBounds(int leftLimit, int rightLimit, int topLimit, int bottomLimit) {
		boundLeft = leftLimit;
		boundRight = rightLimit;
		boundTop = topLimit;
		boundBottom = bottomLimit;
	}

	/**
	 * Moves the camera toward a global point outside the dead zone, at most 20 pixels per axis per
	 * call, within the setCameraBounds limits and the map. Example: screen x 200 with the zone
	 * ending at 160 is 40 past, so the camera moves 20; at 170 it moves 10.
	 */
	public final void moveCamera(int targetX, int targetY) {
		int oldX = cameraX;
		int oldY = cameraY;
		int screenX;
		if ((screenX = toScreenX(targetX)) > deadZoneLeft + deadZoneWidth) {
			if (screenX - (deadZoneLeft + deadZoneWidth) > 20) {
				clampCameraX(20);
			} else {
				clampCameraX(screenX - deadZoneLeft - deadZoneWidth);
			}
		}
		if (screenX < deadZoneLeft) {
			if (screenX - deadZoneLeft < -20) {
				clampCameraX(-20);
			} else {
				clampCameraX(screenX - deadZoneLeft);
			}
		}
		int screenY;
		// The y test uses a screen y clamped to the view, so a far target still moves at most 20
		// pixels.
		if ((screenY = worldToScreenY(targetY, true)) > deadZoneTop + deadZoneHeight) {
			if (screenY - (deadZoneTop + deadZoneHeight) > 20) {
				clampCameraY(20);
			} else {
				clampCameraY(screenY - deadZoneTop - deadZoneHeight);
			}
		}
		if (screenY < deadZoneTop) {
			if (screenY - deadZoneTop < -20) {
				clampCameraY(-20);
			} else {
				clampCameraY(screenY - deadZoneTop);
			}
		}
		cameraMoved = (cameraX != oldX || cameraY != oldY);
	}

	/**
	 * Applies the bound limits first and the map limits last, so the map edge wins when they
	 * disagree. With the zero bounds reset leaves, cameraX ends at -viewLeft whenever the map is
	 * at least one view wide. No change when GameCanvas.verifyChecksum4() is true.
	 */
	private void clampCameraX(int dx) {
		Object obj = null;
		if (GameCanvas.verifyChecksum4()) {
			return;
		}
		cameraX += dx;
		if (cameraX + viewLeft < boundLeft) {
			cameraX = boundLeft - viewLeft;
		}
		if (cameraX + viewLeft + viewWidth > boundRight) {
			cameraX = boundRight - viewWidth - viewLeft;
		}
		if (cameraX < -viewLeft) {
			cameraX = -viewLeft;
		}
		if (cameraX >= mapWidth - viewWidth - viewLeft) {
			cameraX = mapWidth - viewWidth - viewLeft;
		}
	}

	/**
	 * Map-only clamp used by followTarget and centerOn: from -viewLeft up to mapWidth - viewWidth
	 * - viewLeft.
	 */
	private void moveCameraX(int dx) {
		Object obj = null;
		if (GameCanvas.verifyChecksum4()) {
			return;
		}
		cameraX += dx;
		if (cameraX < -viewLeft) {
			cameraX = -viewLeft;
		}
		if (cameraX >= mapWidth - viewWidth - viewLeft) {
			cameraX = mapWidth - viewWidth - viewLeft;
		}
	}

	private void moveCameraY(int dy) {
		cameraY += dy;
		if (cameraY < -viewTop) {
			cameraY = -viewTop;
		}
		if (cameraY >= mapHeight - viewHeight - viewTop) {
			cameraY = mapHeight - viewHeight - viewTop;
		}
	}

	private void clampCameraY(int dy) {
		cameraY += dy;
		if (cameraY + viewTop < boundTop) {
			cameraY = boundTop - viewTop;
		}
		if (cameraY + viewTop + viewHeight > boundBottom) {
			cameraY = boundBottom - viewHeight - viewTop;
		}
		if (cameraY < -viewTop) {
			cameraY = -viewTop;
		}
		if (cameraY >= mapHeight - viewHeight - viewTop) {
			cameraY = mapHeight - viewHeight - viewTop;
		}
	}

	/**
	 * Overlap in screen space between the box at global (entityX, entityY) and the view rectangle;
	 * touching edges do not count.
	 */
	public static boolean isInView(int entityX, int entityY, int entityW, int entityH) {
		if (entityX - cameraX + entityW > viewLeft && entityX - cameraX < viewLeft + viewWidth && entityY - cameraY < viewTop + viewHeight && entityY - cameraY + entityH > viewTop) {
			return true;
		}
		return false;
	}

	public static int toScreenX(int absX) {
		return absX - cameraX;
	}

	public static int toScreenY(int absY) {
		return worldToScreenY(absY, false);
	}

	/**
	 * With clamp, the result is kept within -viewTop..viewTop + viewHeight - 1, which is -60..293
	 * for the setViewport values.
	 */
	private static int worldToScreenY(int absY, boolean clamp) {
		int screenY = absY - cameraY;
		if (!clamp) {
			return screenY;
		}
		if (screenY > viewTop + viewHeight - 1) {
			return viewTop + viewHeight - 1;
		}
		if (screenY < -viewTop) {
			return -viewTop;
		}
		return screenY;
	}

	/**
	 * Clears per-level counters, timers, flags and camera bounds; camera position, view, dead
	 * zone, shots and boardDirs are left as they are, and clearShots handles the shots.
	 */
	public final void reset() {
		Object obj = null;
		if (GameCanvas.verifyChecksum4()) {
			return;
		}
		frameCounter = 0;
		frameTick = 0;
		frameInterval = 1;
		ledgeObject = -1;
		holdCounter = -1;
		fireTimer = 0;
		wanderDirs = null;
		cameraMoved = false;
		boundLeft = 0;
		boundRight = 0;
		boundTop = 0;
		boundBottom = 0;
		framed = false;
		carrying = false;
		firing = false;
		locked = false;
		spawnTimer = 0;
		cannonTimerA = 0;
		cannonTimerB = 0;
		swingDir = 1;
		coinCount = 0;
		hammerDirs = null;
		hammerWaits = null;
	}

	/**
	 * Dead-zone follow like moveCamera but clamped only to the map, and run once every
	 * frameInterval calls.
	 */
	public final void followTarget(int absX, int absY) {
		if (frameTick % frameInterval == 0) {
			int oldCameraX = cameraX;
			int oldCameraY = cameraY;
			int screenX;
			if ((screenX = LevelScene.toScreenX(absX)) > deadZoneLeft + deadZoneWidth) {
				if (screenX - (deadZoneLeft + deadZoneWidth) > 20) {
					moveCameraX(20);
				} else {
					moveCameraX(screenX - deadZoneLeft - deadZoneWidth);
				}
			}
			if (screenX < deadZoneLeft) {
				if (screenX - deadZoneLeft < -20) {
					moveCameraX(-20);
				} else {
					moveCameraX(screenX - deadZoneLeft);
				}
			}
			int screenY;
			if ((screenY = LevelScene.worldToScreenY(absY, true)) > deadZoneTop + deadZoneHeight) {
				if (screenY - (deadZoneTop + deadZoneHeight) > 20) {
					moveCameraY(20);
				} else {
					moveCameraY(screenY - deadZoneTop - deadZoneHeight);
				}
			}
			if (screenY < deadZoneTop) {
				if (screenY - deadZoneTop < -20) {
					moveCameraY(-20);
				} else {
					moveCameraY(screenY - deadZoneTop);
				}
			}
			cameraMoved = (cameraX != oldCameraX || cameraY != oldCameraY);
		}
		++frameTick;
		if (frameTick >= frameInterval) {
			frameTick = 0;
		}
	}

	/**
	 * Centres the view on a global point: with viewLeft 0 and viewWidth 240 the camera moves so
	 * the point lands 120 pixels into the view, then the map clamps apply.
	 */
	public final void centerOn(int absX, int absY) {
		moveCameraX(absX - (cameraX + viewLeft + (viewWidth >> 1)));
		moveCameraY(absY - (cameraY + viewTop + (viewHeight >> 1)));
	}

	/**
	 * Switches the level's room first, then tells the game about it.
	 */
	public final void selectRoom(int room) {
		level.selectRoom(room);
		game.enterRoom(room);
	}

	/**
	 * Sets the view rectangle to left 0, top 60, width 240, height 234, used by every camera,
	 * visibility and clamp calculation here.
	 */
	public final void setViewport(int left, int top, int width, int height) {
		viewLeft = 0;
		viewTop = 60;
		viewWidth = 240;
		viewHeight = 234;
	}

	/**
	 * Sets SpriteSet's static bases before building the new set, then reads the map size. Any
	 * exception is swallowed: if the constructor throws, level keeps its old value; if initLayer
	 * throws, level is the new set but mapWidth and mapHeight keep their old values.
	 */
	public final void loadGroup(int root, int first, int gridBase, int terrainBase, int roomCount) {
		rootLayer = root - first;
		try {
			SpriteSet.layerBase = first;
			SpriteSet.gridBase = gridBase;
			SpriteSet.terrainBase = terrainBase;
			level = new SpriteSet(rootLayer, roomCount);
			level.initLayer();
			mapWidth = level.getWidth();
			mapHeight = level.getHeight();
		} catch (Exception e) {
			new StringBuffer().append("load group ").append(rootLayer).append(" err!").toString();
		}
	}

	/**
	 * True when the point lies inside a kind-9 object's box widened by 10 pixels on each side
	 * along x; the comparisons are strict, so the exact edge is outside.
	 */
	public final boolean overlapsSpriteAt(int checkX, int checkY) {
		int localRelX = level.toLocalX(checkX);
		int localRelY = level.toLocalY(checkY);
		int[] bounds = new int[4];
		int[] objects = level.getObjects();
		for (int i = 0; i < objects.length; ++i) {
			switch (level.getKind(objects[i])) {
			default:
				break;
			case 9:
				level.getBounds(bounds, objects[i]);
				if (Math.abs(bounds[0] + bounds[2] / 2 - localRelX) < (bounds[2] + 20) / 2) {
					if (Math.abs(bounds[1] + bounds[3] / 2 - localRelY) < bounds[3] / 2) {
						return true;
					}
					break;
				}
			}
		}
		return false;
	}
	
    // packs the hit direction flags, the tile offset and the sprite id into one code
    public final int findHitCode(int checkX, int checkY) {
    	// Returns 0 outside the margin, in states 9, 10, 25 and 40, or when nothing matches;
    	// otherwise the first matching kind 3, 4 or 6 object gives the code. Bits 0..5 hold the
    	// contact code, bits 6..15 the param and bits 16 up the object id; + binds tighter than |,
    	// so the mixed forms give the same value while the param stays below 1024. Example: code
    	// 1, param 2, object 5 gives 1 + 128 + 327680 = 327809.
    	if (level.isOutsideMargin(checkX, checkY, game.player.getBoxWidth(), game.player.getBoxHeight(), true)) {
    		return 0;
    	}
    	
        switch (game.player.getState()) {
        default:
            break;
		case 9:
        case 10:
        case 25:
        case 40:
            return 0;
        }
        
        int localRelX = level.toLocalX(checkX);
        int localRelY = level.toLocalY(checkY);
        int[] bounds = new int[4];
        int[] objects = level.getObjects();
        for (int i = 0; i < objects.length; ++i) {
            switch (level.getKind(objects[i])) {
            default:
                break;
            case 3:
                level.getBounds(bounds, objects[i]);
                if (game.player.isHitBox(bounds, localRelX, localRelY) && Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= 10) {
                    if (level.getState(objects[i]) == 2) {
                        return 0x13 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                    }
                    // Kind 3 reports 1 when the point is on the -x side of its centre and 3
                    // otherwise, unless its state is 2.
                    if (localRelX < bounds[0] + bounds[2] / 2) {
                        return 1 + (level.getParam(objects[i]) << 6) + (objects[i] << 16);
                    }
                    return 3 + (level.getParam(objects[i]) << 6) | objects[i] << 16;
                }
                break;
            case 4:
                level.getBounds(bounds, objects[i]);
                int mode = game.player.getDirection();
                // The player's x is shifted 5 pixels toward its facing side only while isHitBox
                // runs, and both branches undo it. localRelX was read before the shift, except in
                // flying states, which re-read it 3 pixels behind the shifted position.
                game.player.posX += mode == 2 ? -5 : 5;
                if (isFlying()) {
                	localRelX = level.toLocalX(game.player.posX - 3);
                }
                if (game.player.isHitBox(bounds, localRelX, localRelY)) {
                    game.player.posX -= mode == 2 ? -5 : 5;
                    if (Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= bounds[2] / 2 + game.player.getBoxWidth() / 2 + 1) {
                        if (level.getState(objects[i]) == 2) {
                            return 0x13 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                        }
                        // A hit counts only when the object lies on the facing side: its left edge
                        // before the point for facing 2, after it for facing 0; flying states get
                        // their own codes.
                        if (mode == 2 && bounds[0] < localRelX) {
                            if (isFlying()) {
                                return 0x33 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                            }
                            return 0x13 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                        }
                        else if (mode == 0 && bounds[0] > localRelX) {
                            if (isFlying()) {
                                return 0x31 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                            }
                            return 0x11 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                        }
                        return 0;
                    }
                    break;
                } else {
                    game.player.posX -= mode == 2 ? -5 : 5;
                    break;
                }
            case 6:
                level.getBounds(bounds, objects[i]);
                int mode2 = game.player.getDirection();
                game.player.posX += mode2 == 2 ? -5 : 5;
                if (game.player.isHitBox(bounds, localRelX, localRelY)) {
                    game.player.posX -= mode2 == 2 ? -5 : 5;
                    if (Math.abs(localRelX - bounds[0] - bounds[2] / 2) <= bounds[2] / 2 + game.player.getBoxWidth() / 2 + 1) {
                    	if (mode2 == 2 && bounds[0] < localRelX) {
                            return 0x23 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                        }
                        else if (mode2 == 0 && bounds[0] > localRelX) {
                            return 0x21 | level.getParam(objects[i]) << 6 | objects[i] << 16;
                        }
                        return 0;
                    }
                    break;
                } else {
                    game.player.posX -= mode2 == 2 ? -5 : 5;
                    break;
                }
            }
        }
        return 0;
    }
    
    /**
     * True for states 35, 40 and 41; findHitCode uses it to choose its flying codes and probe
     * point.
     */
    private boolean isFlying() {
        switch (game.player.getState()) {
        case 35:
        case 40:
        case 41:
            return true;
        default:
            return false;
        }
    }
}
