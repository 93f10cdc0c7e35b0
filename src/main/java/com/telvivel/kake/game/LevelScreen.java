/*
 * Runs one playable level of a side-scrolling tile game on a MIDP canvas. It loads a tile map and
 * sprites in stages, moves the player, enemies and projectiles in update, and draws the scene, HUD
 * and message overlays in paint. Keys set one current action that update turns into walking,
 * jumping and shooting. update, paint and the key handlers are synchronized on this object, and
 * several timers (the opening curtain, the firing wind-up, the death sequence) advance in paint,
 * so both update and paint must keep being called. Winning, time-out and game over hand control to
 * SceneManager, and saveState/restoreState turn the level into a byte array and back in one fixed
 * field order.
 */
package com.telvivel.kake.game;

import com.telvivel.framework.RecordStorage;
import com.telvivel.framework.SceneManager;
import com.telvivel.framework.Screen;
import com.telvivel.framework.SoundManager;
import com.telvivel.framework.util.GraphicsUtil;
import com.telvivel.framework.util.StringTable;
import com.telvivel.game.ScreenSize;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the framework Screen. One instance is reused from level to level: nextLevel reloads
 * only the map and keeps the images already loaded.
 */
public class LevelScreen implements Screen
{
    /**
     * Screen size is copied once in the constructor. All layout, the loading-bar marks and the
     * visibility tests use these copies, so a later change to ScreenSize does not reach an
     * existing instance.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 1-based level number. Levels up to fixedLevelCount come from bundled /levelN.map resources
     * and higher ones from the record store. It is set back to 1 when the game ends or the last
     * fixed level is passed.
     */
    private int levelNumber;
    /**
     * Set by checkTimeout when the clock reaches zero with lives left. update then waits 3000 ms,
     * takes a life and calls resetLevel.
     */
    private boolean dying;
    /**
     * While flashing is set, a reward overlay shows for 3000 ms. flashType 0 selects
     * messageImages[3] and 1 selects messageImages[4], through drawOverlay(flashType + 3).
     */
    private boolean flashing;
    private int flashType;
    /**
     * Set by drawWinScreen once every enemy is gone. It stops gameplay updates and starts
     * timeoutTimer, which calls nextLevel after 20000 ms, or on the next update after a key press.
     */
    private boolean timedOut;
    private long timeoutTimer;
    /**
     * Set by nextLevel after the last fixed level. paint then shows the start image, and update
     * switches to the exit splash 3000 ms later.
     */
    public boolean exiting;
    /**
     * Stops gameplay updates and scene drawing. It is set when the game ends for lack of lives.
     */
    public boolean levelDone;
    private boolean paused;
    /**
     * True while the staged load runs. update returns at once and paint draws only the loading
     * screen.
     */
    private boolean loading;
    /**
     * Set once a map is in tiles, by loadLevel or restoreState. Gameplay updates and scene drawing
     * wait for it.
     */
    private boolean levelReady;
    /**
     * Set by restoreState so that loadStep keeps the restored map and positions instead of calling
     * resetLevel and loadLevel. The next resetLevel clears it.
     */
    private boolean restoring = false;
    /**
     * Width of each black curtain bar in drawFade. It starts at half the screen width and shrinks
     * by 10 per paint, and gameplay updates run only once it is 0: on a 176-pixel screen, 88
     * reaches 0 after 9 paints.
     */
    private int fadeWidth;
    private int unusedFlagA;
    /**
     * Seconds left on the clock. loadLevel reads timeLimit as minutes times 60, and resetLevel
     * copies timeLimit into timeLeft.
     */
    int timeLeft;
    int timeLimit;
    /**
     * Millisecond counters for the time-out wait and the reward flash, each compared with 3000 in
     * update.
     */
    int deathTimer;
    int flashTimer;
    private boolean inMenu = false;
    /**
     * score is the run total. stageScore counts points toward the next weapon stage and is reduced
     * modulo the threshold when a stage is reached.
     */
    private int score;
    private int stageScore;
    /**
     * Starts at 3, but loadLevel(0) overwrites it with the lives byte from the map.
     */
    int lives;
    /**
     * Energy from 0 to 62. drawHud clamps it and draws health/2 bar slices, and reaching 0 starts
     * the death sequence in update.
     */
    int health;
    /**
     * Camera position in world pixels: a world coordinate minus the scroll gives the screen
     * coordinate.
     */
    private int scrollX;
    private int scrollY;
    /**
     * The player's screen position is playerOffsetX + playerSubX across and playerOffsetY +
     * playerSubY down; adding scrollX and scrollY gives the world position. updatePhysics and
     * applyRecoil keep the Sub parts within offsetLimits before moving the camera instead.
     */
    int playerOffsetX;
    int unusedValueA;
    int playerOffsetY;
    int unusedValueB;
    private int playerSubX;
    private int playerSubY;
    /**
     * Tile size in pixels. Map drawing, collision probes and movement all scale by these, and
     * tileAt divides pixel coordinates by them to find grid cells.
     */
    private int tileWidth = 15;
    private int tileHeight = 15;
    /**
     * With the 15-pixel tile height this is 15*3/2 + 1 = 23.
     */
    int fallLimit = tileHeight * 3 / 2 + 1;
    /**
     * Whole tiles that fit on screen: a 176x208 screen gives 11 columns and 13 rows. drawTiles
     * adds one column and rows -1 to visibleRows + 2 so that partly scrolled edges are covered.
     */
    private int visibleColumns;
    private int visibleRows;
    /**
     * Levels numbered up to this value load from bundled map resources. Past it, nextLevel ends
     * the run instead of loading.
     */
    int fixedLevelCount = 4;
    /**
     * Taken from sprite 72 in loadAllImages. Collision probes use fractions of the width (1/6,
     * 1/2, 4/5), and feet probes add the height.
     */
    private int playerWidth;
    private int playerHeight;
    /**
     * Map size in tiles, each read from one header byte of the map.
     */
    int mapWidth;
    int mapHeight;
    /**
     * Map grid indexed [column][row], where 0 is empty. Items are 2 to 6 and 16 marks a spawn
     * point. The player lands on 7-15, 31-33 and 44-48; 40, 41, 51, 54, 59 and 61 kill when found
     * under the feet.
     */
    private byte[][] tiles;
    /**
     * introShown lets the loading screen draw once before any stage runs. introPending then allows
     * paint to run one loadStep per frame until the last mark.
     */
    private boolean introPending;
    private boolean introShown;
    /**
     * Set to 1 by loadLevel. The scene-image stage in loadImagesStep and drawSpikes run only for
     * version 1.
     */
    int mapVersion;
    int mapSubType;
    /**
     * Width of background image 0, and how many copies span the screen: screenWidth / width + 2,
     * for example 176/64 + 2 = 4.
     */
    private int bgTileWidth;
    private int bgTileCount;
    /**
     * Scroll anchors for the two repeating background strips. Each jumps to scrollX when the
     * camera drifts too far from it, which keeps the strip offset bounded.
     */
    private int bgScrollX1;
    private int bgScrollX2;
    /**
     * Lowest camera height, 150 - screenHeight - 17; a 208-pixel screen gives -75. While scrollY
     * equals it a fall moves the player on screen; otherwise a fall scrolls the camera down.
     */
    private int baseScrollY;
    /**
     * Weapon stage 0 to 3. Bullet damage is multiplied by stage + 1, drawBullet picks its pattern
     * from the stage, and a death resets it to 0.
     */
    int scoreStage = 0;
    /**
     * Up to 20 rows of 10 ints: [0] is 1 when removed; [1] and [2] are the tile column and row;
     * [3] is the direction, +1 or -1; [4] is the pixel offset along the patrol; [5] and [6] are
     * vertical pixel offsets (-14 on the bottom map row); [7] is hit points; [8] is the hit-flash
     * flag and [9] its countdown.
     */
    int[][] groundEnemies;
    int groundEnemyCount;
    /**
     * Size of ground enemy sprite 122, read in loadAllImages. It sizes the on-screen tests, the
     * ledge probes and the hit and contact boxes.
     */
    private int enemyWidthA;
    private int enemyHeightA;
    /**
     * Same layout as groundEnemies. Entries come from tile 69 and start with 40 hit points.
     */
    int[][] specialEnemies;
    int specialEnemyCount;
    private int enemyWidthB;
    private int enemyHeightB;
    /**
     * Shared animation counters. Each one advances once per enemy drawn, not once per paint, so
     * all enemies of a kind step through one common cycle.
     */
    int groundEnemyFrameIndex;
    int specialEnemyFrameIndex;
    int groundEnemyDeathIndex;
    int specialEnemyDeathIndex;
    /**
     * Patrol limit in tiles. An enemy turns when [4] reaches ±enemyRange*tileWidth, ±75 pixels
     * with the default of 5 copied from enemyRangeBase. A value of 0 stops all enemy movement and
     * contact checks.
     */
    int enemyRange = 4;
    /**
     * Flips after each gameplay stretch of more than 500 ms. While on, drawTiles shows item tiles
     * 2 to 6 with sprites 63 slots higher.
     */
    boolean blinkOn;
    int blinkTimer;
    /**
     * Per-tile vertical nudge added in drawTiles. resetLevel sets 3 for item tiles 2 to 6 and
     * their blink sprites 65 to 69.
     */
    private int[] tileYOffsets = new int[76];
    /**
     * When true, item pickups call sound.playSound.
     */
    public boolean soundOn = false;
    /**
     * Copied into sound.vibrationEnabled before each vibrate call made on a hit.
     */
    public boolean hitSoundFlag = false;
    /**
     * Bullet damage per hit before the stage multiplier: hitDamage for ground enemies and
     * hitDamageAlt for special ones. hitLoss is the health lost touching a ground enemy and
     * hitLossAlt the health lost to a special enemy's projectile.
     */
    public int hitDamage = 10;
    public int unusedScaleA = 20;
    public int hitDamageAlt = 10;
    public int unusedScaleB = 20;
    public int hitLoss = 5;
    public int hitLossAlt = 10;
    public int enemyRangeBase = 5;
    /**
     * [0] is the horizontal drift in half tiles before the camera scrolls: 1*15/2 = 7 pixels. [1]
     * is how far in tiles a jump raises the player on screen, 2*15 = 30 pixels, before scrollY
     * moves instead.
     */
    int[] offsetLimits = new int[] { 1, 2 };
    /**
     * Animation tables hold sprite slot numbers, and a repeated entry holds one image for several
     * paints. drawPlayer advances the matching index once per paint and wraps it at the table
     * length.
     */
    int[] walkFrames = new int[] { 99, 99, 100, 100, 101, 101, 102, 102 };
    int[] idleFrames = new int[] { 97, 97, 97, 97, 97, 98, 98, 98, 98, 98, 98 };
    int[] walkFramesLeft = new int[] { 74, 74, 75, 75, 76, 76, 77, 77 };
    int[] idleFramesLeft = new int[] { 72, 72, 72, 72, 73, 73, 73, 73, 73, 73, 73 };
    int[] jumpFrames = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    int[] airFramesLeft = new int[] { 80, 80, 80, 80, 80, 80, 80, 80, 80 };
    int[] airFramesRight = new int[] { 105, 105, 105, 105, 105, 105, 105, 105, 105 };
    /**
     * Y offsets stepped once per paint to make text drop in and bounce. Users clamp the index at
     * the last entry, 20.
     */
    int[] menuOffsets = new int[] { 2, 5, 10, 15, 20, 17, 13, 7, 14, 17, 20 };
    /**
     * Per-paint vertical steps for the death animation: 15 zeros, then upward steps of -7 to -10.
     * resetLevel starts jumpIndex at 15, the first nonzero entry.
     */
    int[] jumpDeltas = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -7, -7, -7, -8, -8, -9, -9, -9, -9, -9, -10, -10, -10, -10, -10 };
    /**
     * Firing wind-up frames. drawPlayer advances turnFrame before drawing, so entries 1 to 5 show,
     * and the bullet launches when turnFrame reaches 5.
     */
    int[] turnFramesRight = new int[] { 107, 107, 107, 109, 109, 109 };
    int[] turnFramesLeft = new int[] { 82, 82, 82, 84, 84, 84 };
    /**
     * A frames use the loaded sprites 122 to 125; B frames use the mirrored copies 126 to 129
     * built in loadAllImages.
     */
    int[] groundEnemyFramesA = new int[] { 122, 122, 122, 122, 122, 122, 122, 122, 122, 123, 123, 123, 123, 123, 123, 123, 123, 123 };
    int[] groundEnemyFramesB = new int[] { 126, 126, 126, 126, 126, 126, 126, 126, 126, 127, 127, 127, 127, 127, 127, 127, 127, 127 };
    int[] specialEnemyFramesA = new int[] { 132, 132, 132, 132, 132, 133, 133, 133, 133, 133 };
    int[] specialEnemyFramesB = new int[] { 139, 139, 139, 139, 139, 140, 140, 140, 140, 140 };
    int[] groundEnemyDeathA = new int[] { 123, 123, 123, 124, 124, 124, 130, 130, 131, 131 };
    int[] groundEnemyDeathB = new int[] { 127, 127, 127, 128, 128, 128, 130, 130, 131, 131 };
    int[] specialEnemyDeathA = new int[] { 145, 145, 145, 145, 147, 147, 147, 147, 149, 149, 149, 149 };
    int[] specialEnemyDeathB = new int[] { 145, 145, 145, 145, 147, 147, 147, 147, 149, 149, 149, 149 };
    /**
     * Attack animations. drawEnemies launches the projectile at index 16*2/3 = 10 and ends the
     * attack at 15.
     */
    int[] specialEnemyAttackB = new int[] { 134, 134, 134, 134, 134, 134, 134, 134, 136, 136, 136, 136, 136, 136, 136, 136 };
    int[] specialEnemyAttackA = new int[] { 141, 141, 141, 141, 141, 141, 141, 141, 143, 143, 143, 143, 143, 143, 143, 143 };
    /**
     * Points needed in stageScore to reach stages 1, 2 and 3. Each is counted from the remainder
     * left after the previous stage.
     */
    int scoreStage1 = 3000;
    int scoreStage2 = 8000;
    int scoreStage3 = 15000;
    /**
     * Right-facing shots step forward through this table and left-facing shots read it backward,
     * starting from 185.
     */
    int[] bulletFrames = new int[] { 182, 182, 183, 183, 184, 184, 185, 185 };
    /**
     * Per-level tallies shown by drawWinScreen and cleared by nextLevel. Accuracy is
     * hitCount*100/shotCount.
     */
    int killCount;
    int specialKillCount;
    int shotCount;
    int hitCount;
    SoundManager sound;
    /**
     * Values for action, the single input state that handleAction reads each update. A key press
     * sets it, and any release sets it back to ACTION_NONE.
     */
    public static final byte ACTION_UP = 0;
    public static final byte ACTION_DOWN = 1;
    public static final byte ACTION_LEFT = 2;
    public static final byte ACTION_RIGHT = 3;
    public static final byte ACTION_NONE = 4;
    public static final byte ACTION_FIRE = 5;
    byte action = ACTION_NONE;
    /**
     * 240 image slots addressed by fixed numbers. The three load methods fill them, some as
     * mirrored copies of others made with drawMirrored. The array is set to null when leaving for
     * the main menu.
     */
    Image[] sprites;
    /**
     * Starts with 36 slots and is replaced by the 11-entry array from createDigitImages: digits 0
     * to 9, with the font strip in slot 10.
     */
    Image[] digitImages;
    int walkFrameIndex = 0;
    int idleFrameIndex = 0;
    int walkFrameIndexLeft = 0;
    int idleFrameIndexLeft = 0;
    int airFrameIndex = 0;
    /**
     * Fall speed in pixels per update. It grows by one per update while the player is unsupported,
     * up to 8, and is cleared on landing.
     */
    int jumpCounter;
    int unusedCounterA;
    /**
     * Jump countdown. handleAction sets it to jumpFrames.length + 2 = 11, and applyRecoil lowers
     * it once per update, raising the player while it is between 1 and 8.
     */
    int jumpTimer;
    /**
     * Ranges from -6 to 6. handleAction changes it by 1 per update while a direction is held and
     * sets it to 0 on ACTION_NONE. updatePhysics makes one movement step per unit.
     */
    int horizontalSpeed;
    int facing;
    /**
     * True while the player falls without having jumped. Together with onGround and jumpTimer it
     * picks the grounded or airborne sprites in drawPlayer and blocks a new jump.
     */
    boolean leftGround;
    boolean shooting;
    boolean onGround;
    /**
     * Index into menuOffsets for the quit prompt and the game-over image, reset to 0 when either
     * appears.
     */
    int menuBlinkIndex;
    /**
     * Pixel widths of the lives icon and of one digit, used to place HUD digits.
     */
    int livesIconWidth;
    int digitWidth;
    /**
     * Milliseconds since the clock last ticked. checkTimeout ticks at 1000 and sets it back to 0,
     * dropping any excess.
     */
    int timeAccum = 0;
    /**
     * One slot holding the tile under the player. collectItem fills it and checkScore clears it
     * each update.
     */
    int[] events;
    /**
     * Bullet position in world pixels. bulletTravel counts the pixels moved so that updateBullet
     * can end the shot.
     */
    int bulletX;
    int bulletY;
    int bulletTravel;
    /**
     * Set by drawPlayer when the wind-up ends, not by handleAction. A hit, leaving the screen or
     * reaching the range clears it.
     */
    boolean bulletActive;
    int bulletFrame;
    boolean bulletFacingRight;
    /**
     * turning is true during the firing wind-up, and turnFrame is its frame. Both are set by
     * handleAction and advanced by drawPlayer.
     */
    int turnFrame;
    boolean turning;
    int unusedCounterB;
    int unusedValueC;
    /**
     * Contact damage applies once per touch. hitLatched blocks repeat damage while hitThisFrame
     * records that the contact continued this update; the latch clears on the first update without
     * contact.
     */
    boolean hitLatched;
    boolean hitThisFrame;
    /**
     * Set to 3 on a hit. drawPlayer shows the hurt sprite displaced by this many pixels and counts
     * it down once per paint.
     */
    int hurtTimer;
    boolean hurt;
    /**
     * Death countdown in paints, started at 50 by update. drawPlayer animates while it is above
     * 10, jumps it to 9 after 30 animation frames, and calls resetLevel when it drops to 1.
     */
    int deathSequence;
    /**
     * Death animation state. fallIndex and jumpIndex walk jumpDeltas, and fallOffset and
     * deathOffset add up those steps. deathOffsetX shifts the sprites sideways, and deathBounce
     * (75 after a hazard tile) chooses the two-sprite variant.
     */
    int fallIndex;
    int fallOffset;
    int jumpIndex;
    int deathOffsetX;
    int deathBounce;
    int deathOffset;
    int exitTimer;
    boolean unusedFlagB;
    /**
     * True for a fresh start or a restore, so loadStep loads all images and takes lives from the
     * map. nextLevel clears it to keep the images and the current lives.
     */
    boolean needsReload;
    /**
     * Set when a fall ends. drawPlayer shows a three-frame dust puff at the feet and then clears
     * it.
     */
    boolean landed;
    /**
     * Tile positions of up to five tile-16 markers. drawSpikes builds a sprite structure over each
     * one.
     */
    int[][] spawnPoints;
    int spawnCount;
    /**
     * 0 while the menu shows the quit prompt and 1 for the save prompt. keyPressed reads it to
     * decide what the two soft keys do.
     */
    int menuSelection;
    /**
     * Dust frame 0 to 2, added to sprite 190. The walking and landing puffs share it.
     */
    int flashIndex;
    /**
     * Ring of 10 score pop-ups, each {type, world x, screen y}. effectIndex is the next slot and
     * wraps to 0 once it passes 9.
     */
    private int[][] effects;
    int effectIndex;
    boolean showPoints;
    /**
     * Serves as both the loading bar length and the stage marker. The marks are (screenWidth - 40)
     * * k / 7 for k from 0 to 6; a 176-pixel screen gives 0, 19, 38, 58, 77, 97 and 116.
     */
    int loadProgress;
    /**
     * The energy bar appears after damage or a health pickup and hides after 3000 ms of gameplay,
     * counted in hudTimer.
     */
    private boolean showEnergy;
    private int hudTimer;
    /**
     * Only one special-enemy attack runs at a time. specialBusy covers the attack animation and
     * specialFlying the projectile, whose world position is specialX and specialY.
     */
    boolean specialBusy;
    boolean specialFlying;
    int specialX;
    int specialY;
    int specialTravel;
    boolean specialFacingRight;
    int specialFrame;
    RecordStorage recordStore = null;
    StringTable strings = null;
    /**
     * Overlay images indexed by the drawOverlay selector: 0 paused, 1 time-out, 2 game over, 3 and
     * 4 the reward flashes.
     */
    Image[] messageImages = null;
    /**
     * Loading-screen text. While it is null, drawLoadingScreen fetches the first page; nextLevel
     * and restoreState clear it.
     */
    String hintLine1;
    String hintLine2;
    String hintLine3;
    String hintLine4;

    /**
     * Only sets up fields. The map and images load later, one stage per paint, through loadStep.
     * baseScrollY, the visible tile counts and the sprite and effect arrays depend on the screen
     * size read here.
     */
    public LevelScreen(int n, RecordStorage recordStorage, StringTable stringTable) {
        this.levelNumber = n;
        this.recordStore = recordStorage;
        this.strings = stringTable;
        this.paused = false;
        this.score = 0;
        this.lives = 3;
        this.health = 62;
        this.screenWidth = ScreenSize.width;
        this.screenHeight = ScreenSize.height;
        this.baseScrollY = 150 - this.screenHeight - 17;
        this.visibleColumns = this.screenWidth / this.tileWidth;
        this.visibleRows = this.screenHeight / this.tileHeight;
        this.sprites = new Image[240];
        this.digitImages = new Image[36];
        this.loading = true;
        this.events = new int[1];
        this.effects = new int[10][3];
        // A first load must read images and take lives from the map.
        this.needsReload = true;
        this.enemyRange = this.enemyRangeBase;
        this.sound = SoundManager.getInstance();
        this.messageImages = new Image[5];
    }

    // Performs one loading step per call; the progress bar value doubles as the step marker.
    public void loadStep(Graphics graphics) {
        // The checks run from the highest mark down, so each call advances exactly one stage: a
        // stage that raises loadProgress has already passed the higher checks. From 3/7 on,
        // loadImagesStep runs the image stages; a level change without reload jumps straight to
        // 6/7, where paint ends loading.
        if (this.loadProgress >= (this.screenWidth - 40) * 3 / 7) {
            if (this.needsReload) {
                this.loadImagesStep(0);
            } else {
                this.loadProgress = (this.screenWidth - 40) * 6 / 7;
            }
        }
        // Map stage. A fresh start reads lives from the map with loadLevel(0), and a level change
        // keeps current lives with loadLevel(1). A restore skips this because restoreState has
        // already filled the tiles and enemies.
        if (this.loadProgress == (this.screenWidth - 40) * 2 / 7) {
            if (this.needsReload) {
                if (!this.restoring) {
                    this.loadLevel(0);
                }
            } else {
                this.loadLevel(1);
            }
            this.loadProgress = (this.screenWidth - 40) * 3 / 7;
        }
        if (this.loadProgress == (this.screenWidth - 40) / 7 && this.needsReload) {
            // Digit images are built only once; a filled slot 0 keeps the existing set.
            if (this.digitImages[0] == null) {
                this.digitImages = this.createDigitImages();
            }
            this.loadProgress = (this.screenWidth - 40) * 2 / 7;
        } else if (!this.needsReload && this.loadProgress == (this.screenWidth - 40) / 7) {
            this.loadProgress = (this.screenWidth - 40) * 2 / 7;
        }
        // First stage: reset positions and flags, except after restoreState, whose restored
        // positions would be lost.
        if (this.loadProgress == 0) {
            if (!this.restoring) {
                this.resetLevel();
            }
            this.loadProgress = (this.screenWidth - 40) / 7;
        }
    }

    /**
     * Returns the player, camera and per-life state to the level start. It runs at load, after
     * each lost life, and at the start of restoreState before the saved values are read. Score,
     * lives, health, tiles and enemies are left alone, so defeated enemies and collected items
     * stay gone after a death.
     */
    public void resetLevel() {
        this.scrollX = 0;
        this.scrollY = this.baseScrollY;
        this.playerSubX = 0;
        this.playerSubY = 0;
        this.playerOffsetX = 0;
        // screenHeight - 25 is the resting height that updatePhysics treats as solid ground.
        this.playerOffsetY = this.screenHeight - 25;
        this.bgScrollX1 = 0;
        this.bgScrollX2 = 0;
        this.dying = false;
        this.timedOut = false;
        this.flashing = false;
        this.exiting = false;
        this.levelDone = false;
        this.paused = false;
        this.restoring = false;
        // Restarts the opening curtain, which also holds gameplay updates until it has opened.
        this.fadeWidth = this.screenWidth / 2;
        this.blinkOn = false;
        this.showEnergy = true;
        this.hurt = false;
        this.turning = false;
        int[] array = this.tileYOffsets;
        int[] array2 = this.tileYOffsets;
        int[] array3 = this.tileYOffsets;
        int[] array4 = this.tileYOffsets;
        int[] array5 = this.tileYOffsets;
        int[] array6 = this.tileYOffsets;
        int[] array7 = this.tileYOffsets;
        int[] array8 = this.tileYOffsets;
        int[] array9 = this.tileYOffsets;
        // Item tiles 2 to 6 and their blink sprites 65 to 69 are drawn 3 pixels lower.
        this.tileYOffsets[69] = 3;
        array9[68] = (array8[67] = (array7[66] = (array6[65] = (array5[6] = (array4[5] = (array3[4] = (array2[3] = (array[2] = 3))))))));
        this.specialEnemyFrameIndex = (this.groundEnemyFrameIndex = (this.groundEnemyDeathIndex = (this.specialEnemyDeathIndex = 0)));
        this.horizontalSpeed = 0;
        int n = 4;
        this.action = (byte)n;
        this.jumpTimer = 0;
        this.facing = 1;
        this.leftGround = false;
        this.onGround = true;
        this.jumpCounter = 0;
        this.airFrameIndex = 0;
        this.walkFrameIndexLeft = 0;
        this.walkFrameIndex = 0;
        this.deathTimer = (this.flashTimer = 0);
        // The clock restarts at the level limit on every reset, including after a lost life.
        this.timeLeft = this.timeLimit;
        this.timeAccum = 0;
        this.inMenu = false;
        this.bulletTravel = 0;
        this.bulletActive = false;
        this.hitLatched = (this.hitThisFrame = false);
        this.fallOffset = (this.fallIndex = 0);
        // Index 15 is the first nonzero jumpDeltas entry; the death animation starts its second
        // sprite there.
        this.jumpIndex = jumpDeltas.length / 2;
        this.deathOffset = 0;
        this.landed = false;
        this.hurtTimer = 0;
        this.deathSequence = 0;
        this.menuSelection = 0;
    }

    /**
     * elapsed is the time in milliseconds since the previous call.
     */
    public synchronized void update(final long elapsed) {
        if (this.loading) {
            return;
        }
        // Gameplay runs only in normal play, once the map is ready and the curtain has opened. The
        // call order is fixed: input, then falling and walking, enemy movement and contact,
        // projectile moves, hit tests, jump rise and item pickup, so each later step sees the
        // positions from this update.
        if (!this.levelDone && !this.paused && !this.exiting && !this.dying && !this.timedOut && this.levelReady && this.fadeWidth == 0) {
            this.blinkTimer += elapsed;
            this.checkTimeout();
            this.timeAccum += elapsed;
            if (this.showEnergy) {
                this.hudTimer += elapsed;
                // The energy bar stays up for 3000 ms of gameplay after it was last shown.
                if (this.hudTimer > 3000) {
                    this.showEnergy = false;
                    this.hudTimer = 0;
                }
            }
            // blinkOn flips after each stretch of more than 500 ms, switching item tiles between
            // their two sprites.
            if (this.blinkTimer > 500) {
                this.blinkTimer = 0;
                this.blinkOn = !this.blinkOn;
            }
            this.handleAction();
            this.updatePhysics();
            this.checkEnemyCollisions();
            this.updateBullet();
            this.updateSpecial();
            this.checkBulletHits();
            this.checkSpecialHit();
            this.applyRecoil();
            this.checkScore();
            if (this.health < 0) {
                this.health = 0;
            }
            // Health at 0 starts one death: a life is taken, the weapon stage and its points
            // reset, and deathSequence 50 hands the rest to drawPlayer. Testing deathSequence
            // keeps this from repeating while the animation runs.
            if (this.health == 0 && this.deathSequence == 0) {
                if (this.soundOn) {}
                --this.lives;
                this.deathSequence = 50;
                this.stageScore = (this.scoreStage = 0);
                this.menuBlinkIndex = 0;
            }
        }
        // timedOut is set by the win screen. After 20000 ms the next level starts; a key press
        // sets the timer to 60000 so the very next update moves on.
        if (this.timedOut) {
            this.timeoutTimer += elapsed;
            if (this.timeoutTimer > 20000L) {
                this.timeoutTimer = 0L;
                System.gc();
                Thread.yield();
                this.timedOut = false;
                this.nextLevel();
            }
        }
        if (this.flashing) {
            this.flashTimer += elapsed;
            if (this.flashTimer > 3000) {
                this.flashTimer = 0;
                this.flashing = false;
            }
        }
        // Time-out with lives left: after 3000 ms a life is taken and the level restarts with full
        // health and a fresh clock.
        if (this.dying) {
            this.deathTimer += elapsed;
            if (this.deathTimer > 3000) {
                this.deathTimer = 0;
                this.dying = false;
                --this.lives;
                this.stageScore = (this.scoreStage = 0);
                this.health = 62;
                this.resetLevel();
            }
        }
        // Shown after the last fixed level; the exit splash follows after 3 s.
        if (this.exiting) {
            // exitTimer counts milliseconds from the moment exiting is set by nextLevel.
            this.exitTimer += elapsed;
            if (this.exitTimer > 3000) {
                this.exitTimer = 0;
                this.levelNumber = 1;
                this.exiting = false;
                SceneManager.instance.changeState(SceneManager.STATE_EXIT_SPLASH);
            }
        }
    }

    public synchronized void paint(final Graphics graphics) {
        if (this.inMenu) {
            this.drawMenu(graphics);
        } else if (this.loading) {
            // On the first loading paint introPending is still false, so the loading screen
            // appears once before any stage runs. Each later paint runs one loadStep, and loading
            // ends at the 6/7 mark.
            if (this.introPending) {
                this.loadStep(graphics);
                if (this.loadProgress == (this.screenWidth - 40) * 6 / 7) {
                    this.introPending = false;
                    this.loading = false;
                }
            }
            this.drawLoadingScreen(graphics);
        } else {
            // Layers in drawing order, each painted over the ones before: backgrounds and tiles,
            // enemies, player, HUD, bullet, projectile, score pop-ups, spawn structures and the
            // curtain.
            if (!this.levelDone && !this.paused && !this.exiting && !this.dying && !this.timedOut && this.levelReady) {
                this.drawTiles(graphics);
                this.drawEnemies(graphics);
                this.drawPlayer(graphics);
                this.drawHud(graphics);
                this.drawBullet(graphics);
                this.drawSpecial(graphics);
                this.drawEffects(graphics);
                this.drawSpikes(graphics);
                this.drawFade(graphics);
            }
            // With every enemy removed, or none in the map, the win screen is drawn, and drawing
            // it sets timedOut.
            if (this.allEnemiesDead()) {
                this.drawWinScreen(graphics);
            }
            if (this.exiting) {
                this.drawStartScreen(graphics);
            }
            if (this.dying) {
                this.drawOverlay(graphics, 1);
            }
            if (this.paused) {
                this.drawOverlay(graphics, 0);
            }
            if (this.flashing) {
                this.drawOverlay(graphics, this.flashType + 3);
            }
        }
    }

    public synchronized void keyPressed(final int keyCode) {
        // With health at 0, input is ignored and movement stopped so the death sequence runs
        // undisturbed.
        if (this.health <= 0) {
            this.action = ACTION_NONE;
            this.horizontalSpeed = 0;
            this.jumpTimer = 0;
            return;
        }
        // While paused, the first key only unpauses.
        if (this.paused) {
            this.paused = false;
            return;
        }
        if (this.timedOut) {
            this.timeoutTimer = 60000L;
            return;
        }
        // Number keys use their MIDP key codes: 1 to 3 (49 to 51) jump, 4 and 7 go left, 6 and 9
        // go right, 8 is down and 5 fires.
        switch (keyCode) {
            case 49:
            case 50:
            case 51: {
                this.action = ACTION_UP;
                break;
            }
            case 55:
            case 52: {
                this.action = ACTION_LEFT;
                break;
            }
            case 57:
            case 54: {
                this.action = ACTION_RIGHT;
                break;
            }
            case 56: {
                this.action = ACTION_DOWN;
                break;
            }
            case 53: {
                this.action = ACTION_FIRE;
                break;
            }
            // The first press opens the quit prompt (menuSelection 0). In the menu, a press
            // switches to the save prompt (1), and a press at 1 saves and leaves to the main menu.
            case -6: {
                if (!this.inMenu) {
                    this.menuBlinkIndex = 0;
                    this.inMenu = true;
                    break;
                }
                if (this.menuSelection == 1) {
                    // Dropping the sprite array before the state change lets its images be
                    // collected.
                    this.sprites = null;
                    System.gc();
                    this.inMenu = false;
                    this.menuSelection = 0;
                    SceneManager.instance.releaseResources();
                    SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                    break;
                }
                this.menuSelection = 1;
                break;
            }
            // Outside the menu this pauses. In the menu, at selection 0 it closes the menu; at
            // selection 1 it leaves to the main menu without saving.
            case -7: {
                if (!this.inMenu) {
                    this.paused = true;
                    break;
                }
                if (this.menuSelection == 0) {
                    this.inMenu = false;
                    // Closing the menu hands the canvas back to this screen.
                    SceneManager.gameCanvas.setScreen(this);
                    break;
                }
                this.sprites = null;
                System.gc();
                this.inMenu = false;
                this.menuSelection = 0;
                SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                break;
            }
            case -5: {
                // -5 fires, the same as key 5.
                this.action = ACTION_FIRE;
                break;
            }
            default: {
                // Other keys fall back to MIDP game actions.
                switch (SceneManager.gameCanvas.getGameAction(keyCode)) {
                    case Canvas.LEFT: {
                        this.action = ACTION_LEFT;
                        break;
                    }
                    case Canvas.RIGHT: {
                        this.action = ACTION_RIGHT;
                        break;
                    }
                    case Canvas.UP: {
                        this.action = ACTION_UP;
                        break;
                    }
                    case Canvas.DOWN: {
                        this.action = ACTION_DOWN;
                        break;
                    }
                    case Canvas.FIRE: {
                        this.action = ACTION_FIRE;
                        break;
                    }
                }
                break;
            }
        }
    }

    public synchronized void keyReleased(final int keyCode) {
        // Any release clears the action, even if another key is still held.
        this.action = ACTION_NONE;
    }

    public synchronized void keyRepeated(final int keyCode) {
    }

    public void onEnter() {
        SceneManager.instance.restoreState();
    }

    /**
     * Reads a map in a fixed layout: 182 skipped header bytes, then sub-type, width and height
     * bytes, width*height tile bytes row by row, a lives byte and a time-limit byte in minutes.
     * Enemy and marker tiles become table entries and are cleared to 0. With n == 0 the lives byte
     * is used; any other n reads and ignores it. An exception is printed, and levelReady stays as
     * it was.
     */
    public void loadLevel(final int n) {
        try {
            DataInputStream dataInputStream;
            if (this.levelNumber <= this.fixedLevelCount) {
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append("/level").append(this.levelNumber).append(".map").toString());
                dataInputStream = new DataInputStream(resourceAsStream);
            } else {
                // Levels above fixedLevelCount come from the record store. readUnlockedLevel gives
                // a 1-based position p, and the record id is 2*(p-1) + 37, so p = 1 reads record
                // 37 and p = 3 reads record 41.
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(2 * (this.readUnlockedLevel() - 1) + 17 + 20));
                dataInputStream = new DataInputStream(byteArrayInputStream);
            }
            dataInputStream.skip(182L);
            this.mapSubType = dataInputStream.read();
            this.mapVersion = 1;
            this.mapWidth = dataInputStream.read();
            this.mapHeight = dataInputStream.read();
            // Counts restart so each load rebuilds the enemy and spawn tables. The tables hold at
            // most 20 enemies of each kind and 5 spawn points; markers beyond that are dropped.
            this.groundEnemyCount = (this.specialEnemyCount = (this.spawnCount = 0));
            this.tiles = null;
            this.tiles = new byte[this.mapWidth][this.mapHeight];
            this.groundEnemies = null;
            this.specialEnemies = null;
            this.spawnPoints = null;
            this.groundEnemies = new int[20][10];
            this.specialEnemies = new int[20][10];
            this.spawnPoints = new int[5][2];
            for (int i = 0; i < this.mapHeight; ++i) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    this.tiles[j][i] = (byte)dataInputStream.read();
                    // A tile-16 marker stays in the map and is also recorded, up to five of them.
                    if (this.tiles[j][i] == 16) {
                        if (this.spawnCount < 5) {
                            this.spawnPoints[this.spawnCount][0] = j;
                            this.spawnPoints[this.spawnCount][1] = i;
                        }
                        if (this.spawnCount < 5) {
                            ++this.spawnCount;
                        }
                    }
                    // These values are removed from the playable map. They include 19, 20, 22, 23,
                    // 25, 26, 28, 29 and 30, the sprite slots that drawSpikes draws over each
                    // spawn marker.
                    if (this.tiles[j][i] == 19) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 20) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 22) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 23) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 25) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 26) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 28) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 29) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 30) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] >= 46 && this.tiles[j][i] <= 58) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 65) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 66) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 67) {
                        this.tiles[j][i] = 0;
                    }
                    if (this.tiles[j][i] == 68) {
                        // Tile 68 becomes a ground enemy facing +1 with 30 hit points; on the
                        // bottom map row, [6] raises it 14 pixels.
                        this.tiles[j][i] = 0;
                        if (this.groundEnemyCount < 20) {
                            this.groundEnemies[this.groundEnemyCount][0] = 0;
                            this.groundEnemies[this.groundEnemyCount][1] = j;
                            this.groundEnemies[this.groundEnemyCount][2] = i;
                            this.groundEnemies[this.groundEnemyCount][3] = 1;
                            if (i == this.mapHeight - 1) {
                                this.groundEnemies[this.groundEnemyCount][6] = -14;
                            }
                            this.groundEnemies[this.groundEnemyCount][7] = 30;
                            ++this.groundEnemyCount;
                        }
                    }
                    if (this.tiles[j][i] == 69) {
                        // Tile 69 becomes a special enemy with 40 hit points, set up the same way.
                        this.tiles[j][i] = 0;
                        if (this.specialEnemyCount < 20) {
                            this.specialEnemies[this.specialEnemyCount][0] = 0;
                            this.specialEnemies[this.specialEnemyCount][1] = j;
                            this.specialEnemies[this.specialEnemyCount][2] = i;
                            this.specialEnemies[this.specialEnemyCount][3] = 1;
                            if (i == this.mapHeight - 1) {
                                this.specialEnemies[this.specialEnemyCount][6] = -14;
                            }
                            this.specialEnemies[this.specialEnemyCount][7] = 40;
                            ++this.specialEnemyCount;
                        }
                    }
                    if (this.tiles[j][i] == 70) {
                        this.tiles[j][i] = 0;
                    }
                }
            }
            if (n == 0) {
                this.lives = dataInputStream.read();
            } else {
                dataInputStream.read();
            }
            // The limit byte is in minutes, so 5 gives 300 seconds.
            this.timeLimit = dataInputStream.read() * 60;
            dataInputStream.close();
            this.levelReady = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawTiles(final Graphics graphics) {
        // Draws both backgrounds, then every non-empty tile in the visible window. The loops run
        // right to left and bottom to top, so tiles up and to the left paint over their
        // neighbours. The bottom-left anchor (36) puts a row-r tile over world y from
        // (r-1)*tileHeight to r*tileHeight, one row above its cell; this is why the feet probes
        // add tileHeight before calling tileAt.
        final int n = this.scrollX / this.tileWidth;
        final int n2 = this.scrollY / this.tileHeight;
        int n3 = 0;
        this.drawBackground(graphics);
        this.drawFarBackground(graphics);
        for (int i = this.visibleColumns + 1; i >= 0; --i) {
            for (int j = this.visibleRows + 2; j >= -1; --j) {
                // Cells above or below the map, or past its right edge, are skipped.
                if (n2 + j < this.mapHeight && n2 + j > -1 && n + i < this.mapWidth && this.tiles[n + i][n2 + j] != 0) {
                    n3 = this.tiles[n + i][n2 + j];
                    // While blinkOn is set, item tiles 2 to 6 use sprites 65 to 69.
                    if (n3 >= 2 && n3 <= 6 && this.blinkOn && n3 <= 6) {
                        n3 += 63;
                    }
                    graphics.drawImage(this.sprites[n3], i * this.tileWidth - this.scrollX % this.tileWidth, j * this.tileHeight - this.scrollY % this.tileHeight + this.tileYOffsets[n3], 36);
                }
            }
        }
    }

    public void drawBackground(final Graphics graphics) {
        // Fills the sky, then draws image 0 as a strip that moves at half the horizontal scroll
        // speed and follows vertical scroll one to one. Its top is at screenHeight - 75 while
        // scrollY equals baseScrollY.
        graphics.setFont(Font.getFont(0, 0, 16));
        graphics.setColor(0, 208, 255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // When the camera is more than two image widths from the anchor, the anchor jumps to
        // scrollX, which keeps the half-speed offset under about one image width. Left of the
        // anchor the strip has shifted right, so drawing starts one copy further left, at index
        // -1.
        if (this.scrollX < this.bgScrollX1 && this.bgScrollX1 - this.scrollX > 2 * this.bgTileWidth) {
            this.bgScrollX1 = this.scrollX;
        }
        if (this.scrollX < this.bgScrollX1) {
            for (int i = this.bgTileCount - 2; i > -2; --i) {
                graphics.drawImage(this.sprites[0], i * this.bgTileWidth + (0 - (this.scrollX - this.bgScrollX1)) / 2, this.screenHeight - 75 - (this.scrollY - this.baseScrollY), 20);
            }
        }
        if (this.scrollX > this.bgScrollX1 && this.scrollX - this.bgScrollX1 > 2 * this.bgTileWidth) {
            this.bgScrollX1 = this.scrollX;
        }
        if (this.scrollX >= this.bgScrollX1) {
            for (int j = 0; j < this.bgTileCount; ++j) {
                graphics.drawImage(this.sprites[0], j * this.bgTileWidth + (0 - (this.scrollX - this.bgScrollX1)) / 2, this.screenHeight - 75 - (this.scrollY - this.baseScrollY), 20);
            }
        }
    }

    public void drawFarBackground(final Graphics graphics) {
        // Draws image 1 as a strip that moves one to one with the camera, anchored at the bottom
        // at screenHeight - (scrollY - baseScrollY). Its anchor resets after one image width of
        // drift.
        if (this.scrollX < this.bgScrollX2 && this.bgScrollX2 - this.scrollX > this.bgTileWidth) {
            this.bgScrollX2 = this.scrollX;
        }
        if (this.scrollX < this.bgScrollX2) {
            for (int i = this.bgTileCount - 2; i > -2; --i) {
                graphics.drawImage(this.sprites[1], 0 - (this.scrollX - this.bgScrollX2) + i * this.bgTileWidth, 0 - (this.scrollY - this.baseScrollY) + this.screenHeight, 36);
            }
        }
        if (this.scrollX > this.bgScrollX2 && this.scrollX - this.bgScrollX2 > this.bgTileWidth) {
            this.bgScrollX2 = this.scrollX;
        }
        if (this.scrollX >= this.bgScrollX2) {
            for (int j = 0; j < this.bgTileCount; ++j) {
                graphics.drawImage(this.sprites[1], 0 - (this.scrollX - this.bgScrollX2) + j * this.bgTileWidth, 0 - (this.scrollY - this.baseScrollY) + this.screenHeight, 36);
            }
        }
    }

    public void handleAction() {
        // Turns the held action into state for this update. It never moves the player;
        // updatePhysics and applyRecoil do.
        switch (this.action) {
            case ACTION_UP: {
                // A jump needs the player standing: on the ground, no jump in progress and not
                // falling.
                if (this.onGround && this.jumpTimer == 0 && !this.leftGround && !this.shooting) {
                    this.walkFrameIndexLeft = 0;
                    this.walkFrameIndex = 0;
                    this.airFrameIndex = 0;
                    this.jumpTimer = this.jumpFrames.length + 2;
                    this.onGround = false;
                    break;
                }
                this.shooting = false;
                break;
            }
            case ACTION_LEFT: {
                // Each update with a direction held adds 1 to the speed, up to 6, so full speed
                // comes after six updates; ACTION_NONE stops at once.
                if (this.horizontalSpeed > -6) {
                    --this.horizontalSpeed;
                }
                this.facing = -1;
                this.walkFrameIndex = 0;
                if (this.onGround) {}
                this.shooting = false;
                break;
            }
            case ACTION_RIGHT: {
                if (this.horizontalSpeed < 6) {
                    ++this.horizontalSpeed;
                }
                this.facing = 1;
                this.walkFrameIndexLeft = 0;
                if (this.onGround) {}
                this.shooting = false;
                break;
            }
            case ACTION_NONE: {
                this.horizontalSpeed = 0;
                break;
            }
            case ACTION_FIRE: {
                // A shot needs no bullet in flight, no wind-up running and ground under the
                // player. Here it only starts the wind-up and fixes the launch point in world
                // pixels, half the player's height down: playerWidth - 5 right of the left edge
                // when facing right, or 5 pixels left of it when facing left. drawPlayer sets
                // bulletActive when the wind-up ends.
                if (!this.bulletActive && !this.turning && this.onGround) {
                    this.turning = true;
                    this.bulletFrame = (this.turnFrame = 0);
                    this.bulletTravel = 0;
                    ++this.shotCount;
                    if (this.facing == 1) {
                        this.bulletX = this.playerOffsetX + this.playerSubX + this.scrollX + (this.playerWidth - this.tileWidth / 3);
                        this.bulletFacingRight = true;
                    } else {
                        this.bulletX = this.playerOffsetX + this.playerSubX + this.scrollX + -this.tileWidth / 3;
                        this.bulletFacingRight = false;
                    }
                    if (this.shooting) {
                        this.bulletY = this.playerOffsetY + this.playerSubY + this.scrollY + this.playerHeight / 2;
                    } else {
                        this.bulletY = this.playerOffsetY + this.playerSubY + this.scrollY + this.playerHeight / 2;
                    }
                    if (this.soundOn) {}
                    break;
                }
                break;
            }
        }
    }

    public void drawPlayer(final Graphics graphics) {
        // Draws the player for its current state and advances its animations. Several gameplay
        // timers therefore move once per paint here: walk, idle and dust frames, the wind-up that
        // launches the bullet, the hurt countdown and the whole death sequence, which ends in
        // resetLevel or a return to the main menu.
        if (this.deathSequence <= 0) {
            if (this.onGround && this.jumpTimer == 0 && !this.leftGround) {
                if (this.facing == 1) {
                    if (!this.hurt) {
                        // Walking needs both a speed and a held direction; the dust sprite cycles
                        // through 190 to 192 at the heel.
                        if (this.horizontalSpeed != 0 && this.action != ACTION_NONE) {
                            graphics.drawImage(this.sprites[this.walkFrames[this.walkFrameIndex]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                            graphics.drawImage(this.sprites[190 + this.flashIndex++], this.playerOffsetX + this.playerSubX - 2, this.playerOffsetY + this.playerSubY + this.playerHeight - 9, 20);
                            if (this.flashIndex > 2) {
                                this.flashIndex = 0;
                            }
                            ++this.walkFrameIndex;
                            if (this.walkFrameIndex == this.walkFrames.length) {
                                this.walkFrameIndex = 0;
                            }
                        }
                        if (this.horizontalSpeed == 0 && !this.shooting && !this.turning) {
                            graphics.drawImage(this.sprites[this.idleFrames[this.idleFrameIndex]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                            ++this.idleFrameIndex;
                            if (this.idleFrameIndex == this.idleFrames.length) {
                                this.idleFrameIndex = 0;
                            }
                            // After a landing the puff shows for three paints and then clears
                            // landed.
                            if (this.landed) {
                                graphics.drawImage(this.sprites[190 + this.flashIndex++], this.playerOffsetX + this.playerSubX + 8, this.playerOffsetY + this.playerSubY + this.playerHeight - 13, 20);
                                if (this.flashIndex > 2) {
                                    this.flashIndex = 0;
                                    this.landed = false;
                                }
                            }
                        }
                        // Wind-up: turnFrame goes from 1 to 5 over five paints. At 5 the bullet
                        // becomes active, and update starts moving it.
                        if (!this.shooting && this.turning) {
                            ++this.turnFrame;
                            if (this.turnFrame == this.turnFramesRight.length - 1) {
                                this.bulletActive = true;
                                this.turning = false;
                            }
                            graphics.drawImage(this.sprites[this.turnFramesRight[this.turnFrame]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                        }
                    } else {
                        // Hurt: sprite 90 is knocked up and back, against the facing direction, by
                        // hurtTimer pixels, which shrinks 3, 2, 1 over three paints.
                        graphics.drawImage(this.sprites[90], this.playerOffsetX + this.playerSubX - this.hurtTimer, this.playerOffsetY + this.playerSubY - this.hurtTimer, 20);
                        --this.hurtTimer;
                        if (this.hurtTimer <= 0) {
                            this.hurtTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
                if (this.facing == -1) {
                    if (!this.hurt) {
                        if (this.horizontalSpeed != 0 && this.action != ACTION_NONE) {
                            graphics.drawImage(this.sprites[this.walkFramesLeft[this.walkFrameIndexLeft]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                            graphics.drawImage(this.sprites[190 + this.flashIndex++], this.playerOffsetX + this.playerSubX + this.playerWidth - 17, this.playerOffsetY + this.playerSubY + this.playerHeight - 9, 20);
                            if (this.flashIndex > 2) {
                                this.flashIndex = 0;
                            }
                            ++this.walkFrameIndexLeft;
                            if (this.walkFrameIndexLeft == this.walkFramesLeft.length) {
                                this.walkFrameIndexLeft = 0;
                            }
                        }
                        if (this.horizontalSpeed == 0 && !this.shooting && !this.turning) {
                            graphics.drawImage(this.sprites[this.idleFramesLeft[this.idleFrameIndexLeft]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                            ++this.idleFrameIndexLeft;
                            if (this.idleFrameIndexLeft == this.idleFramesLeft.length) {
                                this.idleFrameIndexLeft = 0;
                            }
                            if (this.landed) {
                                graphics.drawImage(this.sprites[190 + this.flashIndex++], this.playerOffsetX + this.playerSubX + 10, this.playerOffsetY + this.playerSubY + this.playerHeight - 9, 20);
                                if (this.flashIndex > 2) {
                                    this.flashIndex = 0;
                                    this.landed = false;
                                }
                            }
                        }
                        if (!this.shooting && this.turning) {
                            ++this.turnFrame;
                            if (this.turnFrame == this.turnFramesLeft.length - 1) {
                                this.bulletActive = true;
                                this.turning = false;
                            }
                            graphics.drawImage(this.sprites[this.turnFramesLeft[this.turnFrame]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                        }
                    } else {
                        graphics.drawImage(this.sprites[90], this.playerOffsetX + this.playerSubX + this.hurtTimer, this.playerOffsetY + this.playerSubY - this.hurtTimer, 20);
                        --this.hurtTimer;
                        if (this.hurtTimer <= 0) {
                            this.hurtTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
            } else {
                // In the air one frame per facing is drawn, hidden during the wind-up, and the
                // hurt timer still counts down.
                if (this.facing == 1) {
                    if (!this.turning) {
                        graphics.drawImage(this.sprites[this.airFramesRight[this.airFrameIndex]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                    }
                    if (this.hurtTimer > 0) {
                        --this.hurtTimer;
                        if (this.hurtTimer <= 0) {
                            this.hurtTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
                if (this.facing == -1) {
                    if (!this.turning) {
                        graphics.drawImage(this.sprites[this.airFramesLeft[this.airFrameIndex]], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                    }
                    if (this.hurtTimer > 0) {
                        --this.hurtTimer;
                        if (this.hurtTimer <= 0) {
                            this.hurtTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
            }
        }
        if (this.deathSequence > 0) {
            // With no lives left, the game-over image drops in along menuOffsets while the death
            // animation plays.
            if (this.lives <= 0) {
                try {
                    if (this.soundOn && this.deathSequence == 50) {}
                    this.drawOverlay(graphics, 2);
                    ++this.menuBlinkIndex;
                    if (this.menuBlinkIndex >= this.menuOffsets.length) {
                        this.menuBlinkIndex = this.menuOffsets.length - 1;
                    }
                } catch (Exception ex) {}
            }
            if (this.deathSequence > 10) {
                // While the count is above 10, fallOffset adds jumpDeltas from index 0, so sprite
                // 93 holds for 15 paints and then rises 7 to 10 pixels per paint. After a hazard
                // death (deathBounce 75), sprite 93 starts 75 pixels lower and sprite 90 moves
                // down by twice the steps read from jumpIndex. Otherwise sprite 90 appears at the
                // spot after 15 paints.
                this.fallOffset += this.jumpDeltas[this.fallIndex];
                if (this.deathBounce != 0) {
                    this.deathOffset += this.jumpDeltas[this.jumpIndex];
                    graphics.drawImage(this.sprites[90], this.playerOffsetX + this.playerSubX + this.deathOffsetX, this.playerOffsetY + this.playerSubY - this.deathOffset * 2, 20);
                    graphics.drawImage(this.sprites[93], this.playerOffsetX + this.playerSubX + this.deathOffsetX, this.playerOffsetY + this.playerSubY + this.deathBounce + this.fallOffset, 20);
                } else {
                    graphics.drawImage(this.sprites[93], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY + this.fallOffset, 20);
                    if (this.fallIndex > 15) {
                        graphics.drawImage(this.sprites[90], this.playerOffsetX + this.playerSubX, this.playerOffsetY + this.playerSubY, 20);
                    }
                }
                ++this.fallIndex;
                // After all 30 entries the count jumps to 9. Starting from 50, this happens on the
                // paint where it stood at 21.
                if (this.fallIndex > this.jumpDeltas.length - 1) {
                    this.fallIndex = 0;
                    this.deathSequence = 9;
                    this.deathOffsetX = 0;
                    this.deathBounce = 0;
                }
                ++this.jumpIndex;
                if (this.jumpIndex > this.jumpDeltas.length - 1) {
                    this.jumpIndex = 0;
                }
            }
            // At 2, health is refilled; with no lives left the game ends here and the main menu
            // takes over.
            if (this.deathSequence == 2) {
                this.health = 62;
                if (this.lives <= 0) {
                    this.levelDone = true;
                    this.levelNumber = 1;
                    if (this.soundOn) {}
                    this.sprites = null;
                    System.gc();
                    SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                }
            }
            --this.deathSequence;
            // Reaching 1 restarts the level; resetLevel sets deathSequence back to 0.
            if (this.deathSequence <= 1) {
                this.resetLevel();
            }
        }
    }

    public void updatePhysics() {
        // Applies gravity and horizontal motion one pixel at a time so that no tile check is
        // skipped. Each loop pass moves at most one fall pixel and one horizontal step, until the
        // fall speed and |horizontalSpeed| are both used up. It also lands the player on platform
        // tiles and kills on hazard tiles.
        if (this.jumpTimer > 0) {
            this.leftGround = false;
        }
        // Probe under the feet at the player's centre; the extra tileHeight matches the one-row
        // offset that tiles are drawn with.
        final int tileAt = this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + this.playerWidth / 2, this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight + this.tileHeight);
        // Empty below and not rising: the fall speeds up by one, up to 8 pixels per update.
        if (this.jumpTimer == 0 && this.jumpCounter < 8 && tileAt == 0) {
            this.onGround = false;
            this.leftGround = true;
            ++this.jumpCounter;
        }
        // Between tile rows and not grounded, the fall also speeds up, even above a tile.
        if (this.jumpTimer == 0 && this.jumpCounter < 8 && (this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight) % this.tileHeight != 0 && !this.onGround) {
            this.onGround = false;
            this.leftGround = true;
            ++this.jumpCounter;
        }
        int jumpCounter = this.jumpCounter;
        // The start height, screenHeight - 25, always counts as ground.
        if (this.playerOffsetY + this.playerSubY == this.screenHeight - 25 && this.jumpTimer == 0) {
            jumpCounter = 0;
            this.onGround = true;
            this.leftGround = false;
            this.jumpCounter = 0;
        }
        int abs = Math.abs(this.horizontalSpeed);
        while (jumpCounter > 0 || abs > 0) {
            if (jumpCounter > 0) {
                // At the lowest camera height the player falls on screen; otherwise the camera
                // scrolls down.
                if (this.scrollY == this.baseScrollY) {
                    ++this.playerSubY;
                    if (this.playerSubY > 0) {
                        // Below the resting band (playerSubY > 0), a step that reaches
                        // screenHeight - playerOffsetY is undone and counts as a landing.
                        if (this.playerOffsetY + this.playerSubY >= this.screenHeight - this.playerOffsetY) {
                            --this.playerSubY;
                            this.onGround = true;
                            this.landed = true;
                        }
                    } else if (this.facing < 0) {
                        // Hazard tiles under the feet kill at once: 41 under the right edge when
                        // facing left, or 40 under the left sixth when facing right. update turns
                        // health 0 into the death sequence, and deathBounce 75 picks the
                        // two-sprite animation.
                        if (this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + this.playerWidth, this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight + this.tileHeight) == 41) {
                            this.horizontalSpeed = 0;
                            jumpCounter =  0;
                            this.onGround = true;
                            this.leftGround = false;
                            this.jumpCounter = 0;
                            this.health = 0;
                            this.deathOffsetX = 0;
                            this.deathBounce = 75;
                        }
                    } else if (this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + this.playerWidth / 6, this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight + this.tileHeight) == 40) {
                        this.horizontalSpeed = 0;
                        jumpCounter = 0;
                        this.onGround = true;
                        this.leftGround = false;
                        this.jumpCounter = 0;
                        this.health = 0;
                        this.deathOffsetX = 0;
                        this.deathBounce = 75;
                    }
                } else {
                    ++this.scrollY;
                }
                --jumpCounter;
                final int tileAt2 = this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + this.playerWidth / 2, this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight + this.tileHeight);
                // A fall stops only when the feet are 5 pixels into a tile row and the tile below
                // is a platform (7-15, 31-33 or 44-48). For example, feet at world y 50 give 50 %
                // 15 = 5, and the probe reads row (50 + 15) / 15 = 4.
                if ((this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight) % this.tileHeight == 5 && ((tileAt2 >= 7 && tileAt2 <= 15) || (tileAt2 >= 31 && tileAt2 <= 33) || (tileAt2 >= 44 && tileAt2 <= 48))) {
                    jumpCounter = 0;
                    this.onGround = true;
                    this.leftGround = false;
                    this.jumpCounter = 0;
                    this.landed = true;
                }
            }
            if (abs > 0) {
                if (this.horizontalSpeed > 0) {
                    final int tileAt3 = this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + this.playerWidth / 6, this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight + this.tileHeight);
                    // Moving right, tiles 40, 51 and 59 under the left sixth kill.
                    if (tileAt3 == 40 || tileAt3 == 51 || tileAt3 == 59) {
                        abs = (this.horizontalSpeed = 0);
                        this.health = 0;
                        this.deathOffsetX = 15;
                        this.deathBounce = 75;
                    } else if (this.playerOffsetX != this.tileWidth && this.scrollX < this.mapWidth * this.tileWidth - this.screenWidth && this.playerOffsetX + this.playerSubX > 0) {
                        // When playerOffsetX is above one tile width, four pixels pass from
                        // playerOffsetX to scrollX: the view shifts while the world position stays
                        // the same. Below one tile width the player steps right one pixel. Once
                        // playerOffsetX equals tileWidth, the branches below apply.
                        if (this.playerOffsetX < this.tileWidth) {
                            this.playerOffsetX += this.horizontalSpeed / this.horizontalSpeed;
                        } else {
                            this.playerOffsetX -= 4;
                            this.scrollX += 4;
                        }
                    } else if (this.playerSubX == this.offsetLimits[0] * this.tileWidth / 2 && this.scrollX + this.screenWidth < this.mapWidth * this.tileWidth) {
                        // The map scrolls one pixel per step once playerSubX has drifted to 7.
                        // Before that, playerSubX grows toward 7; at the right map edge the camera
                        // stops and playerOffsetX walks on toward the screen edge.
                        ++this.scrollX;
                    } else if (this.scrollX >= this.mapWidth * this.tileWidth - this.screenWidth) {
                        if (this.playerOffsetX + this.playerSubX + this.playerWidth < this.screenWidth) {
                            ++this.playerOffsetX;
                        }
                    } else if (this.playerOffsetX + this.playerSubX + this.playerWidth < this.screenWidth) {
                        this.playerSubX += this.horizontalSpeed / this.horizontalSpeed;
                    }
                }
                // Moving left is allowed while the player is right of the screen's left edge or
                // the camera can still move 4 pixels.
                if (this.horizontalSpeed < 0 && (this.playerOffsetX + this.playerSubX > 0 || this.scrollX >= 4)) {
                    final int tileAt4 = this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + this.playerWidth, this.scrollY + this.playerOffsetY + this.playerSubY + this.playerHeight + this.tileHeight);
                    // Moving left, tiles 41, 54 and 61 under the right edge kill.
                    if (tileAt4 == 41 || tileAt4 == 54 || tileAt4 == 61) {
                        abs = (this.horizontalSpeed = 0);
                        this.health = 0;
                        this.deathOffsetX = -15;
                        this.deathBounce = 75;
                    } else if (this.playerOffsetX < this.screenWidth - this.playerWidth - this.tileWidth && this.scrollX >= 4) {
                        // Camera pan: four pixels pass from scrollX to playerOffsetX, shifting the
                        // view without moving the player in the world, until the player is within
                        // playerWidth + tileWidth of the right screen edge or the camera is below
                        // 4.
                        this.scrollX -= 4;
                        this.playerOffsetX += 4;
                    } else if (this.scrollX == 0) {
                        // At the left map edge the player drifts through playerSubX to -7 (-15/2
                        // truncates toward zero), then playerOffsetX walks toward 0.
                        if (this.playerSubX == -this.offsetLimits[0] * this.tileWidth / 2) {
                            if (this.playerOffsetX + this.playerSubX > 0) {
                                this.playerOffsetX -= this.horizontalSpeed / this.horizontalSpeed;
                            }
                        } else if (this.playerOffsetX + this.playerSubX > 0) {
                            this.playerSubX -= this.horizontalSpeed / this.horizontalSpeed;
                        }
                    } else if (this.playerSubX >= -this.offsetLimits[0] * this.tileWidth / 2) {
                        // playerSubX decreases while it is at least -7, so it stops at -8; from
                        // then on the camera scrolls one pixel per step.
                        this.playerSubX -= this.horizontalSpeed / this.horizontalSpeed;
                    } else {
                        this.scrollX -= this.horizontalSpeed / this.horizontalSpeed;
                    }
                }
                --abs;
            }
        }
    }

    public int tileAt(final int x, final int y) {
        // Converts world pixels to a grid cell and returns its tile. Anything outside the map
        // reads as 0, so map edges act as open space for falling and for enemy ledge checks. Java
        // division truncates toward zero, so x from -14 to -1 still reads column 0.
        byte tile = 0;
        final int column = x / this.tileWidth;
        final int row = y / this.tileHeight;
        if (column >= 0 && column < this.mapWidth && row >= 0 && row < this.mapHeight) {
            if (row < 0) {
                tile = -1;
            } else {
                tile = this.tiles[column][row];
            }
        }
        return tile;
    }

    public void applyRecoil() {
        // Raises the player during a jump; it runs after updatePhysics in each update. jumpTimer
        // counts down from 11, and while it is 1 to 8 the player rises jumpFrames[jumpTimer]
        // pixels. So the first two updates give no lift and the next eight give 10, 9, ... 3, 52
        // pixels in all. Each pixel lifts the player on screen until playerSubY reaches -30, then
        // scrolls the camera up instead.
        int n = 0;
        if (this.jumpTimer > 0) {
            --this.jumpTimer;
        }
        if (this.jumpTimer > 0 && this.jumpTimer < this.jumpFrames.length) {
            n = this.jumpFrames[this.jumpTimer];
            ++this.airFrameIndex;
            if (this.airFrameIndex == this.airFramesRight.length) {
                this.airFrameIndex = 0;
            }
        }
        for (int i = 0; i < n; ++i) {
            if (this.playerSubY > -this.offsetLimits[1] * this.tileHeight) {
                --this.playerSubY;
            } else {
                --this.scrollY;
            }
        }
    }

    public void drawEnemies(final Graphics graphics) {
        // Draws each live, on-screen enemy in its facing direction with its hit, death or attack
        // animation. The last death frame marks the enemy removed, adds its points (100 ground,
        // 300 special) and queues a rising score pop-up. Because this happens in paint and only
        // for visible enemies, points arrive only while the dying enemy is on screen.
        for (int i = 0; i < this.groundEnemyCount; ++i) {
            // Direction below 0 uses the loaded sprites; the on-screen test adds the sprite width
            // on this side.
            if (this.groundEnemies[i][0] != 1 && this.groundEnemies[i][3] < 0 && this.isOnScreen(this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4] + this.enemyWidthA, this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6])) {
                // Out of hit points: step the shared death animation, whose last frame removes the
                // enemy.
                if (this.groundEnemies[i][7] <= 0) {
                    ++this.groundEnemyDeathIndex;
                    if (this.groundEnemyDeathIndex >= this.groundEnemyDeathA.length) {
                        this.groundEnemyDeathIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.groundEnemyDeathA[this.groundEnemyDeathIndex]], this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 7, 36);
                    if (this.groundEnemyDeathIndex == this.groundEnemyDeathA.length - 1) {
                        this.groundEnemies[i][0] = 1;
                        score += 100;
                        this.stageScore += 100;
                        this.showPoints = true;
                        if (this.effectIndex > 9) {
                            this.effectIndex = 0;
                        }
                        this.effects[this.effectIndex][0] = 4;
                        this.effects[this.effectIndex][1] = this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4];
                        // The pop-up's x is stored in world pixels and its y in screen pixels, as
                        // drawEffects reads them.
                        this.effects[this.effectIndex][2] = this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - 2 * this.enemyHeightA) + 7;
                        ++this.effectIndex;
                    }
                } else if (this.groundEnemies[i][8] == 1) {
                    // This branch clears [8] on the same paint, so the hit sprite shows once. The
                    // right-facing branch keeps it while [9] counts down from 3.
                    graphics.drawImage(this.sprites[125], this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 7, 36);
                    this.groundEnemies[i][8] = 0;
                    final int[] array = this.groundEnemies[i];
                    final int n = 9;
                    --array[n];
                    if (this.groundEnemies[i][9] == 0) {
                        this.groundEnemies[i][8] = 0;
                    }
                } else {
                    ++this.groundEnemyFrameIndex;
                    if (this.groundEnemyFrameIndex >= this.groundEnemyFramesA.length) {
                        this.groundEnemyFrameIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.groundEnemyFramesA[this.groundEnemyFrameIndex]], this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 7, 36);
                }
            }
            // Direction above 0 uses the mirrored sprites 126 to 129.
            if (this.groundEnemies[i][0] != 1 && this.groundEnemies[i][3] > 0 && this.isOnScreen(this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6])) {
                if (this.groundEnemies[i][7] <= 0) {
                    ++this.groundEnemyDeathIndex;
                    if (this.groundEnemyDeathIndex >= this.groundEnemyDeathB.length) {
                        this.groundEnemyDeathIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.groundEnemyDeathB[this.groundEnemyDeathIndex]], this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 7, 36);
                    if (this.groundEnemyDeathIndex == this.groundEnemyDeathB.length - 1) {
                        this.groundEnemies[i][0] = 1;
                        score += 100;
                        this.stageScore += 100;
                        this.showPoints = true;
                        if (this.effectIndex > 9) {
                            this.effectIndex = 0;
                        }
                        this.effects[this.effectIndex][0] = 4;
                        this.effects[this.effectIndex][1] = this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4];
                        this.effects[this.effectIndex][2] = this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - 2 * this.enemyHeightA) + 7;
                        ++this.effectIndex;
                    }
                } else if (this.groundEnemies[i][8] == 1) {
                    // The hit sprite stays while [9] counts 3, 2, 1, and [8] clears at 0.
                    graphics.drawImage(this.sprites[129], this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 7, 36);
                    final int[] array2 = this.groundEnemies[i];
                    final int n2 = 9;
                    --array2[n2];
                    if (this.groundEnemies[i][9] == 0) {
                        this.groundEnemies[i][8] = 0;
                    }
                } else {
                    ++this.groundEnemyFrameIndex;
                    if (this.groundEnemyFrameIndex >= this.groundEnemyFramesB.length) {
                        this.groundEnemyFrameIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.groundEnemyFramesB[this.groundEnemyFrameIndex]], this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 7, 36);
                }
            }
        }
        for (int j = 0; j < this.specialEnemyCount; ++j) {
            if (this.specialEnemies[j][0] != 1 && this.specialEnemies[j][3] < 0 && this.isOnScreen(this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4] + this.enemyWidthB, this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6])) {
                if (this.specialEnemies[j][7] <= 0) {
                    ++this.specialEnemyDeathIndex;
                    if (this.specialEnemyDeathIndex >= this.specialEnemyDeathB.length) {
                        this.specialEnemyDeathIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.specialEnemyDeathB[this.specialEnemyDeathIndex]], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                    if (this.specialEnemyDeathIndex == this.specialEnemyDeathB.length - 1) {
                        this.specialEnemies[j][0] = 1;
                        score += 300;
                        this.stageScore += 300;
                        this.showPoints = true;
                        if (this.effectIndex > 9) {
                            this.effectIndex = 0;
                        }
                        this.effects[this.effectIndex][0] = 6;
                        this.effects[this.effectIndex][1] = this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4];
                        this.effects[this.effectIndex][2] = this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - 2 * this.enemyHeightB) + 7;
                        ++this.effectIndex;
                    }
                } else if (this.specialEnemies[j][8] == 1) {
                    // The end of a special enemy's hit flash also ends any attack in progress by
                    // clearing specialBusy.
                    graphics.drawImage(this.sprites[144], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                    final int[] array3 = this.specialEnemies[j];
                    final int n3 = 9;
                    --array3[n3];
                    if (this.specialEnemies[j][9] == 0) {
                        this.specialEnemies[j][8] = 0;
                        this.specialBusy = false;
                    }
                } else if (!this.specialBusy) {
                    ++this.specialEnemyFrameIndex;
                    if (this.specialEnemyFrameIndex >= this.specialEnemyFramesB.length) {
                        this.specialEnemyFrameIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.specialEnemyFramesB[this.specialEnemyFrameIndex]], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                } else {
                    // While specialBusy is set, every visible special enemy not in a hit flash
                    // takes this branch and advances the shared specialFrame. The projectile
                    // leaves at frame 10 and the attack ends at frame 15.
                    ++this.specialFrame;
                    if (this.specialFrame >= this.specialEnemyAttackA.length - 1) {
                        this.specialBusy = false;
                    }
                    if (this.specialFrame == this.specialEnemyAttackA.length * 2 / 3) {
                        this.specialFlying = true;
                    }
                    graphics.drawImage(this.sprites[this.specialEnemyAttackA[this.specialFrame]], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                }
            }
            if (this.specialEnemies[j][0] != 1 && this.specialEnemies[j][3] > 0 && this.isOnScreen(this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6])) {
                if (this.specialEnemies[j][7] <= 0) {
                    ++this.specialEnemyDeathIndex;
                    if (this.specialEnemyDeathIndex >= this.specialEnemyDeathA.length) {
                        this.specialEnemyDeathIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.specialEnemyDeathA[this.specialEnemyDeathIndex]], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                    if (this.specialEnemyDeathIndex == this.specialEnemyDeathA.length - 1) {
                        this.specialEnemies[j][0] = 1;
                        score += 300;
                        this.stageScore += 300;
                        this.showPoints = true;
                        if (this.effectIndex > 9) {
                            this.effectIndex = 0;
                        }
                        this.effects[this.effectIndex][0] = 6;
                        this.effects[this.effectIndex][1] = this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4];
                        this.effects[this.effectIndex][2] = this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - 2 * this.enemyHeightB) + 7;
                        ++this.effectIndex;
                    }
                } else if (this.specialEnemies[j][8] == 1) {
                    graphics.drawImage(this.sprites[144], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                    final int[] array4 = this.specialEnemies[j];
                    final int n4 = 9;
                    --array4[n4];
                    if (this.specialEnemies[j][9] == 0) {
                        this.specialEnemies[j][8] = 0;
                        this.specialBusy = false;
                    }
                } else if (!this.specialBusy) {
                    ++this.specialEnemyFrameIndex;
                    if (this.specialEnemyFrameIndex >= this.specialEnemyFramesA.length) {
                        this.specialEnemyFrameIndex = 0;
                    }
                    graphics.drawImage(this.sprites[this.specialEnemyFramesA[this.specialEnemyFrameIndex]], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                } else {
                    ++this.specialFrame;
                    if (this.specialFrame >= this.specialEnemyAttackB.length - 1) {
                        this.specialBusy = false;
                    }
                    if (this.specialFrame == this.specialEnemyAttackB.length * 2 / 3) {
                        this.specialFlying = true;
                    }
                    graphics.drawImage(this.sprites[this.specialEnemyAttackB[this.specialFrame]], this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 7, 36);
                }
            }
        }
    }

    public boolean isOnScreen(final int x, final int y) {
        // Loose visibility test in screen pixels: two tiles of margin left and right, one tile
        // above, none below. With 15-pixel tiles on a 176-pixel screen, x must lie strictly
        // between -30 and 206.
        return x > -2 * this.tileWidth && x < this.screenWidth + 2 * this.tileWidth && y < this.screenHeight && y > -this.tileHeight;
    }

    public void checkEnemyCollisions() {
        // Moves enemies one pixel along their patrol each update and turns them at range limits,
        // ledges and walls. Ground enemies deal contact damage, and a special enemy starts an
        // attack when the player is ahead of it. Only live, on-screen enemies within enemyRange
        // tiles are processed, so off-screen enemies stay still.
        this.hitThisFrame = false;
        for (int i = 0; i < this.groundEnemyCount; ++i) {
            if (this.groundEnemies[i][0] == 0 && this.groundEnemies[i][7] > 0 && this.isOnScreen(this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - 2 * this.enemyHeightA) + 7) && this.enemyRange != 0 && this.groundEnemies[i][4] <= this.enemyRange * this.tileWidth) {
                // At ±enemyRange tiles the enemy reverses and is pushed 5 pixels back. The break
                // leaves the whole loop, so enemies after this one skip movement and contact for
                // this update.
                if (this.groundEnemies[i][4] >= this.enemyRange * this.tileWidth || this.groundEnemies[i][4] <= -this.enemyRange * this.tileWidth) {
                    this.groundEnemies[i][3] = -this.groundEnemies[i][3];
                    final int[] array = this.groundEnemies[i];
                    final int n = 4;
                    array[n] += this.groundEnemies[i][3] * 5;
                    break;
                }
                // Ledge check: the row under the enemy (its row + 1, since 12 < 15) is read below
                // both edges, and an empty cell reverses it. Enemies on map row 9 skip this check.
                if ((this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4] + this.enemyWidthA, this.groundEnemies[i][2] * this.tileHeight + this.tileHeight + 12) == 0 || this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight + this.tileHeight + 12) == 0) && this.groundEnemies[i][2] != 9) {
                    this.groundEnemies[i][3] = -this.groundEnemies[i][3];
                    final int[] array2 = this.groundEnemies[i];
                    final int n2 = 4;
                    array2[n2] += this.groundEnemies[i][3] * 5;
                    break;
                }
                // Turns when at least one edge probe is below 31 and at least one is above 27:
                // probes of 29 and 29 turn the enemy, and so do 10 and 45.
                if ((this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4] + this.enemyWidthA, this.groundEnemies[i][2] * this.tileHeight + this.tileHeight + 12) < 31 || this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight + this.tileHeight + 12) < 31) && (this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4] + this.enemyWidthA, this.groundEnemies[i][2] * this.tileHeight + this.tileHeight + 12) > 27 || this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4], this.groundEnemies[i][2] * this.tileHeight + this.tileHeight + 12) > 27) && this.groundEnemies[i][2] != 9) {
                    this.groundEnemies[i][3] = -this.groundEnemies[i][3];
                    final int[] array3 = this.groundEnemies[i];
                    final int n3 = 4;
                    array3[n3] += this.groundEnemies[i][3] * 5;
                    break;
                }
                // Wall check in the enemy's own row at its centre: tiles 40-43 and 51-64 reverse
                // it, and this turn does not end the loop.
                final int tileAt = this.tileAt(this.groundEnemies[i][1] * this.tileWidth + this.groundEnemies[i][4] + this.enemyWidthA / 2, this.groundEnemies[i][2] * this.tileHeight);
                if ((tileAt > 39 && tileAt < 44) || (tileAt > 50 && tileAt < 65)) {
                    this.groundEnemies[i][3] = -this.groundEnemies[i][3];
                    final int[] array4 = this.groundEnemies[i];
                    final int n4 = 4;
                    array4[n4] += this.groundEnemies[i][3] * 5;
                }
                final int[] array5 = this.groundEnemies[i];
                final int n5 = 4;
                array5[n5] += this.groundEnemies[i][3];
                // Contact box in screen pixels. The enemy's left edge must be left of 4/5 of the
                // player's width, its first third must pass the player's left edge, and a 17-pixel
                // band at the enemy's top must overlap the player vertically.
                if (this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4] < this.playerOffsetX + this.playerSubX + this.playerWidth * 4 / 5 && this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4] + this.enemyWidthA / 3 > this.playerOffsetX + this.playerSubX && this.groundEnemies[i][2] * this.tileHeight - this.scrollY + (this.tileHeight - 2 * this.enemyHeightA) + 17 > this.playerOffsetY + this.playerSubY && this.groundEnemies[i][2] * this.tileHeight - this.scrollY + (this.tileHeight - 2 * this.enemyHeightA) < this.playerOffsetY + this.playerSubY + this.playerHeight) {
                    // Damage applies only on the first update of a touch: 5 health with hitLoss at
                    // 5, so 13 separate touches empty a full bar of 62.
                    if (!this.hitLatched) {
                        this.hurt = true;
                        this.hurtTimer = 3;
                        this.health -= this.hitLoss;
                        this.showEnergy = true;
                        this.hitLatched = true;
                        this.sound.vibrationEnabled = this.hitSoundFlag;
                        this.sound.vibrate();
                    }
                    this.hitThisFrame = true;
                }
            }
        }
        for (int j = 0; j < this.specialEnemyCount; ++j) {
            // Special enemies deal no contact damage; they only patrol and, when not already
            // attacking, start an attack.
            if (!this.specialBusy && this.specialEnemies[j][0] == 0 && this.specialEnemies[j][7] > 0 && this.isOnScreen(this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - 2 * this.enemyHeightB) + 7) && this.enemyRange != 0 && this.specialEnemies[j][4] <= this.enemyRange * this.tileWidth) {
                if (this.specialEnemies[j][4] >= this.enemyRange * this.tileWidth || this.specialEnemies[j][4] <= -this.enemyRange * this.tileWidth) {
                    this.specialEnemies[j][3] = -this.specialEnemies[j][3];
                    final int[] array6 = this.specialEnemies[j];
                    final int n6 = 4;
                    array6[n6] += this.specialEnemies[j][3] * 5;
                    break;
                }
                if ((this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4] + this.enemyWidthB, this.specialEnemies[j][2] * this.tileHeight + this.tileHeight + 12) == 0 || this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight + this.tileHeight + 12) == 0) && this.specialEnemies[j][2] != 9) {
                    this.specialEnemies[j][3] = -this.specialEnemies[j][3];
                    final int[] array7 = this.specialEnemies[j];
                    final int n7 = 4;
                    array7[n7] += this.specialEnemies[j][3] * 5;
                    break;
                }
                if ((this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4] + this.enemyWidthB, this.specialEnemies[j][2] * this.tileHeight + this.tileHeight + 12) < 31 || this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight + this.tileHeight + 12) < 31) && (this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4] + this.enemyWidthB, this.specialEnemies[j][2] * this.tileHeight + this.tileHeight + 12) > 27 || this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4], this.specialEnemies[j][2] * this.tileHeight + this.tileHeight + 12) > 27) && this.specialEnemies[j][2] != 9) {
                    this.specialEnemies[j][3] = -this.specialEnemies[j][3];
                    final int[] array8 = this.specialEnemies[j];
                    final int n8 = 4;
                    array8[n8] += this.specialEnemies[j][3] * 5;
                    break;
                }
                final int tileAt2 = this.tileAt(this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4] + this.enemyWidthB / 2, this.specialEnemies[j][2] * this.tileHeight);
                if ((tileAt2 > 39 && tileAt2 < 44) || (tileAt2 > 50 && tileAt2 < 65)) {
                    this.specialEnemies[j][3] = -this.specialEnemies[j][3];
                    final int[] array9 = this.specialEnemies[j];
                    final int n9 = 4;
                    array9[n9] += this.specialEnemies[j][3] * 5;
                }
                final int[] array10 = this.specialEnemies[j];
                final int n10 = 4;
                array10[n10] += this.specialEnemies[j][3];
                // An attack starts when the player is on the side the enemy faces: direction -1
                // with the enemy right of the player, or +1 with it to the left. The projectile
                // starts at the enemy's centre in world pixels and flies the way the enemy faces.
                if (!this.specialBusy && !this.specialFlying) {
                    if (this.specialEnemies[j][3] < 0) {
                        if (this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4] > this.playerOffsetX + this.playerSubX) {
                            this.specialBusy = true;
                            this.specialFrame = 0;
                            this.specialX = this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4] + this.enemyWidthB / 2;
                            this.specialY = this.specialEnemies[j][2] * this.tileHeight + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - 2 * this.enemyHeightB) + 7;
                            this.specialFacingRight = false;
                        }
                    } else if (this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4] < this.playerOffsetX + this.playerSubX) {
                        this.specialBusy = true;
                        this.specialFrame = 0;
                        this.specialX = this.specialEnemies[j][1] * this.tileWidth + this.specialEnemies[j][4] + this.enemyWidthB / 2;
                        this.specialY = this.specialEnemies[j][2] * this.tileHeight + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - 2 * this.enemyHeightB) + 7;
                        this.specialFacingRight = true;
                    }
                }
            }
        }
        // No contact this update releases the latch, so the next touch hurts again.
        if (!this.hitThisFrame) {
            this.hitLatched = false;
        }
    }

    public void drawHud(final Graphics graphics) {
        // Draws the lives icon and digit at the top left, the clock icon and three digits at the
        // top right, a six-digit score near the centre, and the energy bar while showEnergy is
        // set.
        graphics.drawImage(this.sprites[70], 0, 2, 20);
        if (this.lives >= 0) {
            // Only the last digit of lives is drawn, so 12 shows as 2; a negative count shows 0.
            graphics.drawImage(this.digitImages[this.lives % 10], this.livesIconWidth + 1, 3, 20);
        } else {
            graphics.drawImage(this.digitImages[0], this.livesIconWidth + 1, 3, 20);
        }
        graphics.drawImage(this.sprites[71], this.screenWidth - this.digitWidth * 2 - 12, 2, 24);
        int n = 100;
        int n2 = this.screenWidth - 26;
        // Digits are taken from the highest place down: 245 gives 245/100 % 10 = 2, then 4, then
        // 5.
        for (int i = 3; i > 0; --i) {
            graphics.drawImage(this.digitImages[this.timeLeft / n % 10], n2, 3, 20);
            n /= 10;
            n2 += this.digitWidth + 1;
        }
        int n3 = 100000;
        int n4 = 0;
        // Six places from 100000 down, so a score of 4500 reads 004500.
        for (int j = 6; j > 0; --j) {
            graphics.drawImage(this.digitImages[this.score / n3 % 10], this.screenWidth / 2 - 30 + n4, 3, 20);
            n3 /= 10;
            n4 += this.digitWidth + 1;
        }
        if (this.showEnergy) {
            // The bar clamps health to 0..62 here, which also caps a health pickup that went over
            // 62.
            if (this.health > 62) {
                this.health = 62;
            }
            if (this.health < 0) {
                this.health = 0;
            }
            // Frame: left cap 228, nine 6-pixel middle pieces from x 8 to x 56, and the mirrored
            // right cap 230 at x 62. The frame is left out at 0 health.
            if (this.health > 0) {
                graphics.drawImage(this.sprites[228], 2, 30, 36);
                for (int k = 0; k < 9; ++k) {
                    graphics.drawImage(this.sprites[229], 8 + k * 6, 30, 36);
                }
                graphics.drawImage(this.sprites[230], 62, 30, 36);
            }
            // The fill is health/2 two-pixel slices from x 4: sprite 231 above 40, 233 below 20
            // and 232 between. For example, 35 health gives 17 slices of 232.
            for (int l = 0; l < this.health / 2; ++l) {
                if (this.health > 40) {
                    graphics.drawImage(this.sprites[231], 4 + l * 2, 29, 36);
                } else if (this.health < 20) {
                    graphics.drawImage(this.sprites[233], 4 + l * 2, 29, 36);
                } else {
                    graphics.drawImage(this.sprites[232], 4 + l * 2, 29, 36);
                }
            }
        }
    }

    public void checkTimeout() {
        // Ends the game, or starts the time-out, when the clock reaches 0; otherwise ticks it once
        // per accumulated second. The tick sets timeAccum to 0 instead of subtracting 1000: at 60
        // ms per update the total reaches 1020 after 17 updates, the next check ticks, and the
        // extra 20 ms is lost.
        if (this.timeLeft == 0) {
            // No lives left: the game ends and control returns to the main menu.
            if (this.lives <= 0) {
                this.levelDone = true;
                this.levelNumber = 1;
                if (this.soundOn) {}
                this.sprites = null;
                System.gc();
                SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
            } else {
                this.dying = true;
            }
        }
        if (this.timeLeft > 0 && this.timeAccum >= 1000) {
            --this.timeLeft;
            this.timeAccum = 0;
        }
    }

    public void drawLoadingScreen(final Graphics graphics) {
        // Draws the level title, up to four hint lines, a progress bar and the time line. A zero
        // clock is set to 300 here, and this assignment changes the gameplay clock as well as the
        // text.
        if (this.timeLeft == 0) {
            this.timeLeft = 300;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255);
        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
        }
        graphics.setColor(16773120);
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.drawString(new StringBuffer().append(this.strings.getString("MyGame.levelDis1")).append(" ").append(this.levelNumber).toString(), this.screenWidth / 2, 4, 17);
        // Hints are fetched once per load from MyGame.level<n>1Gut to 4Gut. Level 1 swaps in pages
        // 5-8, then 9 and A-C, as loading passes the 3/7 and 4/7 marks.
        if (this.loadProgress <= (this.screenWidth - 40) * 3 / 7 && (this.hintLine1 == null || this.hintLine1 == "")) {
            this.hintLine1 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("1Gut").toString());
            this.hintLine2 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("2Gut").toString());
            this.hintLine3 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("3Gut").toString());
            this.hintLine4 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("4Gut").toString());
        }
        if (this.loadProgress <= (this.screenWidth - 40) * 4 / 7 && this.loadProgress > (this.screenWidth - 40) * 3 / 7 && this.levelNumber == 1) {
            this.hintLine1 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("5Gut").toString());
            this.hintLine2 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("6Gut").toString());
            this.hintLine3 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("7Gut").toString());
            this.hintLine4 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("8Gut").toString());
        }
        if (this.loadProgress > (this.screenWidth - 40) * 4 / 7 && this.levelNumber == 1) {
            this.hintLine1 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("9Gut").toString());
            this.hintLine2 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("AGut").toString());
            this.hintLine3 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("BGut").toString());
            this.hintLine4 = this.strings.getString(new StringBuffer().append("MyGame.level").append(this.levelNumber).append("CGut").toString());
        }
        graphics.drawString(this.hintLine1, 10, 19, 20);
        graphics.drawString(this.hintLine2, 10, 34, 20);
        graphics.drawString(this.hintLine3, 10, 49, 20);
        graphics.drawString(this.hintLine4, 10, 64, 20);
        graphics.setColor(8947848);
        graphics.fillRect(20, this.screenHeight - 10, this.screenWidth - 40, 6);
        graphics.setColor(255);
        // The bar is loadProgress plus (screenWidth - 40)/6, so it starts 22 pixels long on a
        // 176-pixel screen.
        graphics.fillRect(20, this.screenHeight - 10, this.loadProgress + (this.screenWidth - 40) / 6, 6);
        graphics.setColor(16773120);
        graphics.drawString(new StringBuffer().append(this.strings.getString("MyGame.levelDis2")).append(this.timeLeft).append(" ").append(this.strings.getString("MyGame.levelDis3")).toString(), this.screenWidth / 2, 79, 17);
        // The first call arms introPending, which lets paint begin the load stages on the next
        // frame.
        if (!this.introShown) {
            this.introShown = true;
            this.introPending = true;
        }
    }

    void loadSceneImages() {
        // Loads map and pickup images into fixed slots and builds the mirrored tiles 33, 9 and 12
        // from 31, 7 and 10; each mirror is built after its source, so the loop skips slot 33. Any
        // exception stops the remaining loads and leaves later slots null; it is reported and not
        // rethrown.
        try {
            for (int i = 36; i >= 31; --i) {
                if (i != 33) {
                    this.sprites[i] = GraphicsUtil.loadImage("/res.bin", false);
                }
            }
            this.sprites[33] = DirectUtils.createImage(15, 15, 0);
            this.drawMirrored(this.sprites[33].getGraphics(), this.sprites[31], 0, 0);
            for (int j = 8; j >= 7; --j) {
                this.sprites[j] = GraphicsUtil.loadImage("/res.bin", false);
            }
            this.sprites[9] = DirectUtils.createImage(15, 15, 0);
            this.drawMirrored(this.sprites[9].getGraphics(), this.sprites[7], 0, 0);
            for (int k = 11; k >= 10; --k) {
                this.sprites[k] = GraphicsUtil.loadImage("/res.bin", false);
            }
            this.sprites[12] = DirectUtils.createImage(15, 15, 0);
            this.drawMirrored(this.sprites[12].getGraphics(), this.sprites[10], 0, 0);
            for (int l = 30; l >= 16; --l) {
                this.sprites[l] = GraphicsUtil.loadImage("/res.bin", false);
            }
            this.messageImages[1] = GraphicsUtil.loadImage("/res.bin", false);
            // The image just loaded into message slot 1 is replaced by the separate PNG.
            this.messageImages[1] = Image.createImage("/timeout.png");
            this.sprites[71] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[65] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[2] = GraphicsUtil.loadImage("/res.bin", false);
            this.messageImages[3] = GraphicsUtil.loadImage("/res.bin", false);
            this.messageImages[4] = GraphicsUtil.loadImage("/res.bin", false);
            this.messageImages[3] = Image.createImage("/showroll.png");
            this.messageImages[4] = Image.createImage("/showlife.png");
            this.sprites[194] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[187] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[188] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[186] = GraphicsUtil.loadImage("/res.bin", false);
        } catch (Exception ex) {
            System.out.println("load Scene1 err!");
        }
    }

    void loadEnemyImages() {
        // Loads player frames 72-77, 80, 82 and 84, death sprites 90 and 93, the energy bar pieces
        // and a few tiles. It then builds mirrored player frames in 97-102, 105, 107 and 109 for
        // the other facing. It must run before loadAllImages, which reads the player's size from
        // slot 72.
        try {
            this.sprites[80] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[84] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[82] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[77] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[76] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[75] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[74] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[93] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[73] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[90] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[72] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[97] = DirectUtils.createImage(15, 18, 0);
            this.sprites[98] = DirectUtils.createImage(18, 18, 0);
            this.sprites[99] = DirectUtils.createImage(18, 18, 0);
            this.sprites[100] = DirectUtils.createImage(18, 18, 0);
            this.sprites[101] = DirectUtils.createImage(18, 18, 0);
            this.sprites[102] = DirectUtils.createImage(18, 18, 0);
            this.sprites[107] = DirectUtils.createImage(18, 18, 0);
            this.sprites[109] = DirectUtils.createImage(18, 18, 0);
            this.sprites[105] = DirectUtils.createImage(18, 18, 0);
            this.drawMirrored(this.sprites[97].getGraphics(), this.sprites[72], 0, 0);
            this.drawMirrored(this.sprites[98].getGraphics(), this.sprites[73], 0, 0);
            this.drawMirrored(this.sprites[99].getGraphics(), this.sprites[74], 0, 0);
            this.drawMirrored(this.sprites[100].getGraphics(), this.sprites[75], 0, 0);
            this.drawMirrored(this.sprites[101].getGraphics(), this.sprites[76], 0, 0);
            this.drawMirrored(this.sprites[102].getGraphics(), this.sprites[77], 0, 0);
            this.drawMirrored(this.sprites[107].getGraphics(), this.sprites[82], 0, 0);
            this.drawMirrored(this.sprites[109].getGraphics(), this.sprites[84], 0, 0);
            this.drawMirrored(this.sprites[105].getGraphics(), this.sprites[80], 0, 0);
            this.sprites[233] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[232] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[231] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[229] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[228] = GraphicsUtil.loadImage("/res.bin", false);
            // The right bar cap is the left cap mirrored into a 6x4 image.
            this.sprites[230] = DirectUtils.createImage(6, 4, 0);
            this.drawMirrored(this.sprites[230].getGraphics(), this.sprites[228], 0, 0);
            this.sprites[66] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[3] = GraphicsUtil.loadImage("/res.bin", false);
            for (int i = 43; i >= 40; --i) {
                this.sprites[i] = GraphicsUtil.loadImage("/res.bin", false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("load backImage or monster image err!");
        }
    }

    void loadAllImages() {
        // Loads the enemy sprites with their mirrored copies, the overlays, bullet and dust frames
        // and both backgrounds. It then derives sizes used everywhere else: enemy boxes from slots
        // 122 and 132, background tiling from slot 0, the lives icon width from 70 and the player
        // size from 72. An exception part way leaves the later sizes unset.
        try {
            this.sprites[144] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[136] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[134] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[133] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[149] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[147] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[145] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[132] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[139] = DirectUtils.createImage(18, 18, 0);
            this.sprites[140] = DirectUtils.createImage(18, 18, 0);
            this.sprites[141] = DirectUtils.createImage(18, 18, 0);
            this.sprites[143] = DirectUtils.createImage(18, 18, 0);
            this.drawMirrored(this.sprites[139].getGraphics(), this.sprites[132], 0, 0);
            this.drawMirrored(this.sprites[140].getGraphics(), this.sprites[133], 0, 0);
            this.drawMirrored(this.sprites[141].getGraphics(), this.sprites[134], 0, 0);
            this.drawMirrored(this.sprites[143].getGraphics(), this.sprites[136], 0, 0);
            this.enemyWidthB = this.sprites[132].getWidth();
            this.enemyHeightB = this.sprites[132].getHeight();
            this.messageImages[0] = GraphicsUtil.loadImage("/res.bin", false);
            this.messageImages[0] = Image.createImage("/paused.png");
            this.sprites[70] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[68] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[5] = GraphicsUtil.loadImage("/res.bin", false);
            this.messageImages[2] = GraphicsUtil.loadImage("/res.bin", false);
            this.messageImages[2] = Image.createImage("/gameover.png");
            this.sprites[239] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[183] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[182] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[184] = DirectUtils.createImage(10, 10, 0);
            this.sprites[185] = DirectUtils.createImage(10, 10, 0);
            this.drawMirrored(this.sprites[184].getGraphics(), this.sprites[182], 0, 0);
            this.drawMirrored(this.sprites[185].getGraphics(), this.sprites[183], 0, 0);
            this.sprites[69] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[6] = GraphicsUtil.loadImage("/res.bin", false);
            // Dust puff frames fill slots 192, 191 and 190.
            for (int i = 4; i >= 2; --i) {
                this.sprites[188 + i] = GraphicsUtil.loadImage("/res.bin", false);
            }
            this.sprites[130] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[125] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[124] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[123] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[131] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[122] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[126] = DirectUtils.createImage(18, 18, 0);
            this.sprites[127] = DirectUtils.createImage(18, 18, 0);
            this.sprites[128] = DirectUtils.createImage(18, 18, 0);
            this.sprites[129] = DirectUtils.createImage(18, 18, 0);
            this.drawMirrored(this.sprites[126].getGraphics(), this.sprites[122], 0, 0);
            this.drawMirrored(this.sprites[127].getGraphics(), this.sprites[123], 0, 0);
            this.drawMirrored(this.sprites[128].getGraphics(), this.sprites[124], 0, 0);
            this.drawMirrored(this.sprites[129].getGraphics(), this.sprites[125], 0, 0);
            this.enemyWidthA = this.sprites[122].getWidth();
            this.enemyHeightA = this.sprites[122].getHeight();
            this.sprites[1] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[0] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[67] = GraphicsUtil.loadImage("/res.bin", false);
            this.sprites[4] = GraphicsUtil.loadImage("/res.bin", true);
            this.bgTileWidth = this.sprites[0].getWidth();
            // Two extra copies cover the partial images at both ends while the strip scrolls.
            this.bgTileCount = this.screenWidth / this.bgTileWidth + 2;
            this.livesIconWidth = this.sprites[70].getWidth();
            this.playerWidth = this.sprites[72].getWidth();
            this.playerHeight = this.sprites[72].getHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("load all image err!");
        }
    }

    void loadImagesStep(final int n) {
        // Image stages, checked from the highest mark down so only one runs per call: enemy images
        // at 3/7, scene images at 4/7 (map version 1 only), the rest at 5/7, ending at 6/7. A
        // garbage collection follows each stage. An n other than 0 skips loadAllImages but still
        // advances the mark.
        if (this.loadProgress == (this.screenWidth - 40) * 5 / 7) {
            if (n == 0) {
                this.loadAllImages();
            }
            this.loadProgress = (this.screenWidth - 40) * 6 / 7;
            System.gc();
        }
        if (this.mapVersion == 1 && this.loadProgress == (this.screenWidth - 40) * 4 / 7) {
            this.loadSceneImages();
            this.loadProgress = (this.screenWidth - 40) * 5 / 7;
            System.gc();
        }
        if (this.loadProgress == (this.screenWidth - 40) * 3 / 7) {
            this.loadEnemyImages();
            this.loadProgress = (this.screenWidth - 40) * 4 / 7;
            System.gc();
        }
    }

    Image[] createDigitImages() {
        // Cuts /font.png into ten 8x8 digit images by drawing the strip shifted 8*i pixels left
        // into each one, so digit i comes from x 8*i to 8*i+7. The strip itself stays in slot 10,
        // and digitWidth becomes 8.
        final Image[] array = new Image[11];
        Image image = null;
        try {
            image = (array[10] = Image.createImage("/font.png"));
        } catch (Exception ex) {
            System.out.println("load font.png err!");
        }
        for (int i = 0; i < 10; ++i) {
            array[i] = DirectUtils.createImage(8, 8, 0);
            array[i].getGraphics().drawImage(image, -8 * i, 0, 20);
        }
        this.digitWidth = array[1].getWidth();
        return array;
    }

    public void drawFade(final Graphics graphics) {
        // Opening curtain: two black bars from the left and right edges shrink by 10 pixels per
        // paint until fadeWidth reaches 0, which also lets update start gameplay.
        if (this.fadeWidth > 0) {
            this.fadeWidth -= 10;
            if (this.fadeWidth <= 0) {
                this.fadeWidth = 0;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.fadeWidth, this.screenHeight);
            graphics.fillRect(this.screenWidth - this.fadeWidth, 0, this.screenWidth, this.screenHeight);
        }
    }

    public void drawMenu(final Graphics graphics) {
        // Full-screen in-game menu. The soft-key labels sit in the bottom corners, and the prompt
        // depends on menuSelection. The quit prompt drops in along menuOffsets and settles 20
        // pixels below a quarter of the screen height; the save prompt is fixed 25 pixels below
        // it.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255);
        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
        }
        GraphicsUtil.drawShadowString(graphics, this.strings.getString("MyOption.no"), ScreenSize.width - 5, ScreenSize.height - 5, 40, 16631041, 5620993);
        GraphicsUtil.drawShadowString(graphics, this.strings.getString("MyOption.yes"), 8, ScreenSize.height - 5, 36, 16631041, 5620993);
        graphics.setFont(Font.getFont(64, 1, 8));
        if (this.menuSelection == 0) {
            final String quitText = this.strings.getString("MyGame.quit");
            ++this.menuBlinkIndex;
            if (this.menuBlinkIndex >= this.menuOffsets.length) {
                this.menuBlinkIndex = this.menuOffsets.length - 1;
            }
            GraphicsUtil.drawShadowString(graphics, quitText, ScreenSize.centerX, ScreenSize.height / 4 + this.menuOffsets[this.menuBlinkIndex], 17, 16631041, 16711680);
        } else {
            final String saveText = this.strings.getString("MyGame.save");
            GraphicsUtil.drawShadowString(graphics, saveText, ScreenSize.centerX, ScreenSize.height / 4 + 25, 17, 16631041, 16711680);
        }
    }

    public void checkScore() {
        // Collects the tile at the player's centre and applies its effect: 2 gives an extra life
        // with the life flash, 3 gives twenty health, and 4, 5 and 6 give 100, 500 and 300 points.
        // Points also feed stageScore; reaching 3000, then 8000, then 15000 more raises scoreStage
        // with the stage flash. For example, 2900 plus a 300-point pickup gives 3200, which
        // reaches stage 1 and carries 200 toward the 8000.
        this.collectItem(0, this.playerWidth / 2, this.playerHeight / 2);
        for (int i = 0; i < 1; ++i) {
            if (this.events[i] == 2) {
                ++this.lives;
                if (!this.flashing) {
                    this.flashing = true;
                    this.flashType = 1;
                }
                if (this.soundOn) {
                    this.sound.playSound();
                }
            }
            if (this.events[i] == 3) {
                this.health += 20;
                this.showEnergy = true;
                if (this.soundOn) {
                    this.sound.playSound();
                }
            }
            if (this.events[i] == 4) {
                score += 100;
                this.stageScore += 100;
                this.showPoints = true;
                if (this.soundOn) {
                    this.sound.playSound();
                }
            }
            if (this.events[i] == 5) {
                score += 500;
                this.stageScore += 500;
                this.showPoints = true;
                if (this.soundOn) {
                    this.sound.playSound();
                }
            }
            if (this.events[i] == 6) {
                score += 300;
                this.stageScore += 300;
                this.showPoints = true;
                if (this.soundOn) {
                    this.sound.playSound();
                }
            }
            // Clearing the slot makes each pickup apply once.
            this.events[i] = 0;
            // Stage 3 has no case, so points stop raising the stage once it is reached.
            switch (this.scoreStage) {
                case 0: {
                    if (this.stageScore >= this.scoreStage1) {
                        this.scoreStage = 1;
                        if (!this.flashing) {
                            this.flashing = true;
                            this.flashType = 0;
                        }
                        this.stageScore %= this.scoreStage1;
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.stageScore >= this.scoreStage2) {
                        this.scoreStage = 2;
                        if (!this.flashing) {
                            this.flashing = true;
                            this.flashType = 0;
                        }
                        this.stageScore %= this.scoreStage2;
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.stageScore >= this.scoreStage3) {
                        this.scoreStage = 3;
                        if (!this.flashing) {
                            this.flashing = true;
                            this.flashType = 0;
                        }
                        this.stageScore %= this.scoreStage3;
                        break;
                    }
                    break;
                }
            }
        }
    }

    public void collectItem(final int n, final int n2, final int n3) {
        // Reads the tile under a point offset by (n2, n3) from the player's top-left, with the
        // usual extra tileHeight. An item tile (2 to 6) is removed from the map, and a pop-up is
        // queued at the player with x in world pixels and y in screen pixels.
        this.events[0] = this.tileAt(this.scrollX + this.playerOffsetX + this.playerSubX + n2, this.scrollY + this.playerOffsetY + this.playerSubY + this.tileHeight + n3);
        if (this.events[n] >= 2 && this.events[n] <= 6) {
            this.tiles[(this.scrollX + this.playerOffsetX + this.playerSubX + n2) / this.tileWidth][(this.scrollY + this.playerOffsetY + this.playerSubY + this.tileHeight + n3) / this.tileHeight] = 0;
            if (this.effectIndex > 9) {
                this.effectIndex = 0;
            }
            this.effects[this.effectIndex][0] = this.events[n];
            this.effects[this.effectIndex][1] = this.scrollX + this.playerOffsetX + this.playerSubX + n2;
            this.effects[this.effectIndex][2] = this.playerOffsetY + this.playerSubY;
            ++this.effectIndex;
        }
    }

    public void drawBullet(final Graphics graphics) {
        // Draws the shot for the weapon stage: stage 0 one bullet, stage 1 two stacked 10 pixels
        // apart, stage 2 three in a row 10 pixels apart ahead of the shot, stage 3 a 2x2 block.
        // Hits are tested only at bulletX/bulletY, so the extra copies are visual. Left-facing
        // shots read bulletFrames backward, so frame 0 draws index 7.
        if (this.bulletActive) {
            if (this.isOnScreen(this.bulletX - this.scrollX, this.bulletY - this.scrollY)) {
                switch (this.scoreStage) {
                    case 0: {
                        if (this.bulletFacingRight) {
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                            break;
                        }
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                        break;
                    }
                    case 1: {
                        if (this.bulletFacingRight) {
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 5, 20);
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 5, 20);
                            break;
                        }
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 5, 20);
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 5, 20);
                        break;
                    }
                    case 2: {
                        if (this.bulletFacingRight) {
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX + 10, this.bulletY - this.scrollY, 20);
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX + 20, this.bulletY - this.scrollY, 20);
                            break;
                        }
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 10, this.bulletY - this.scrollY, 20);
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 20, this.bulletY - this.scrollY, 20);
                        break;
                    }
                    case 3: {
                        if (this.bulletFacingRight) {
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 5, 20);
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 5, 20);
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX + 10, this.bulletY - this.scrollY - 5, 20);
                            graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrame]], this.bulletX - this.scrollX + 10, this.bulletY - this.scrollY + 5, 20);
                            break;
                        }
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 5, 20);
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 5, 20);
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 10, this.bulletY - this.scrollY - 5, 20);
                        graphics.drawImage(this.sprites[this.bulletFrames[this.bulletFrames.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 10, this.bulletY - this.scrollY + 5, 20);
                        break;
                    }
                }
            } else {
                // Leaving the screen ends the shot.
                this.bulletActive = false;
                this.turnFrame = 0;
            }
            ++this.bulletFrame;
            if (this.bulletFrame >= this.bulletFrames.length) {
                this.bulletFrame = 0;
            }
        }
    }

    public void updateBullet() {
        // Moves an active bullet tileWidth/3 = 5 pixels per update. The range test runs before the
        // move, so travel reaches 125 after 25 moves and the shot ends on the following update.
        if (this.bulletTravel > 8 * this.tileWidth) {
            this.bulletActive = false;
            this.bulletTravel = 0;
        }
        if (this.bulletActive) {
            if (this.bulletFacingRight) {
                this.bulletX += this.tileWidth / 3;
            } else {
                this.bulletX -= this.tileWidth / 3;
            }
            this.bulletTravel += this.tileWidth / 3;
        }
    }

    public void updateSpecial() {
        // The projectile moves tileWidth/5 = 3 pixels per update and stops once travel passes 120,
        // at 123 after 41 moves.
        if (this.specialTravel > 8 * this.tileWidth) {
            this.specialFlying = false;
            this.specialTravel = 0;
        }
        if (this.specialFlying) {
            if (this.specialFacingRight) {
                this.specialX += this.tileWidth / 5;
            } else {
                this.specialX -= this.tileWidth / 5;
            }
            this.specialTravel += this.tileWidth / 5;
        }
    }

    public void drawSpecial(final Graphics graphics) {
        // Draws the projectile with sprite 194 and ends it once it leaves the loose screen area of
        // isOnScreen.
        if (this.specialFlying) {
            if (this.isOnScreen(this.specialX - this.scrollX, this.specialY - this.scrollY)) {
                graphics.drawImage(this.sprites[194], this.specialX - this.scrollX, this.specialY - this.scrollY, 20);
            } else {
                this.specialFlying = false;
            }
        }
    }

    public void drawEffects(final Graphics graphics) {
        // Draws pop-ups of types 4, 5 and 6 with sprites 186, 187 and 188 and lifts each one 10
        // pixels per paint; an entry at y 20 or above the top band clears. showPoints turns off
        // when the newest entry clears. Entries outside the screen horizontally neither move nor
        // expire.
        if (this.showPoints) {
            for (int i = 0; i < this.effectIndex; ++i) {
                if ((this.effects[i][0] == 4 || this.effects[i][0] == 5 || this.effects[i][0] == 6) && this.effects[i][1] - this.scrollX > 0 && this.effects[i][1] - this.scrollX < this.screenWidth) {
                    graphics.drawImage(this.sprites[182 + this.effects[i][0]], this.effects[i][1] - this.scrollX, this.effects[i][2], 20);
                    this.effects[i][2] -= 10;
                    if (this.effects[i][2] <= 20) {
                        this.effects[i][0] = 0;
                        if (i == this.effectIndex - 1) {
                            this.showPoints = false;
                        }
                    }
                }
            }
        }
    }

    public void checkBulletHits() {
        // Tests the bullet's single point against ground enemies first, then special enemies, and
        // the first hit consumes the bullet. A hit costs hitDamage * (scoreStage + 1): a 30-point
        // ground enemy needs 3 hits at stage 0 and 1 at stage 2, and a 40-point special enemy
        // needs 4 at stage 0 and 2 at stage 1. Enemies that are removed or dying let the shot
        // pass.
        if (!this.bulletActive) {
            return;
        }
        int i = 0;
        while (i < this.groundEnemyCount) {
            if (this.bulletX - this.scrollX > this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4] && this.bulletX - this.scrollX < this.groundEnemies[i][1] * this.tileWidth - this.scrollX + this.groundEnemies[i][4] + this.enemyWidthA / 2 && this.bulletY - this.scrollY > this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - 2 * this.enemyHeightA) + 10 && this.bulletY - this.scrollY < this.groundEnemies[i][2] * this.tileHeight - this.scrollY + this.groundEnemies[i][5] + this.groundEnemies[i][6] + (this.tileHeight - this.enemyHeightA) + 10 && this.groundEnemies[i][0] != 1 && this.groundEnemies[i][7] > 0) {
                final int[] array = this.groundEnemies[i];
                final int n = 7;
                array[n] -= this.hitDamage * (this.scoreStage + 1);
                // Starts the three-paint hit flash and counts the hit for accuracy.
                this.groundEnemies[i][8] = 1;
                this.groundEnemies[i][9] = 3;
                ++this.hitCount;
                // A kill restarts the shared death animation; drawEnemies removes the enemy when
                // it ends.
                if (this.groundEnemies[i][7] <= 0) {
                    ++this.killCount;
                    this.groundEnemyDeathIndex = 0;
                }
                this.bulletActive = false;
                break;
            }
            ++i;
        }
        if (!this.bulletActive) {
            return;
        }
        for (int j = 0; j < this.specialEnemyCount; ++j) {
            if (this.bulletX - this.scrollX > this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4] && this.bulletX - this.scrollX < this.specialEnemies[j][1] * this.tileWidth - this.scrollX + this.specialEnemies[j][4] + this.enemyWidthB / 2 && this.bulletY - this.scrollY > this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - 2 * this.enemyHeightB) + 10 && this.bulletY - this.scrollY < this.specialEnemies[j][2] * this.tileHeight - this.scrollY + this.specialEnemies[j][5] + this.specialEnemies[j][6] + (this.tileHeight - this.enemyHeightB) + 10 && this.specialEnemies[j][0] != 1 && this.specialEnemies[j][7] > 0) {
                final int[] array2 = this.specialEnemies[j];
                final int n2 = 7;
                array2[n2] -= this.hitDamageAlt * (this.scoreStage + 1);
                this.specialEnemies[j][8] = 1;
                this.specialEnemies[j][9] = 3;
                ++this.hitCount;
                if (this.specialEnemies[j][7] <= 0) {
                    ++this.specialKillCount;
                    this.specialEnemyDeathIndex = 0;
                }
                this.bulletActive = false;
                return;
            }
        }
    }

    public void checkSpecialHit() {
        // Tests the flying projectile against the left half of the player's box, with 10 pixels of
        // slack above. A hit costs hitLossAlt (10) health, shows the bar and ends the projectile.
        // The test does not use the loop index, so each pass repeats it and a hit stops the loop.
        if (!this.specialFlying) {
            return;
        }
        for (int i = 0; i < this.specialEnemyCount; ++i) {
            if (this.specialX - this.scrollX <= this.playerOffsetX + this.playerSubX + this.playerWidth / 2 && this.specialX - this.scrollX >= this.playerOffsetX + this.playerSubX && this.specialY - this.scrollY <= this.playerOffsetY + this.playerSubY + this.playerHeight && this.specialY - this.scrollY + 10 >= this.playerOffsetY + this.playerSubY) {
                this.hurt = true;
                this.hurtTimer = 3;
                this.health -= this.hitLossAlt;
                this.sound.vibrationEnabled = this.hitSoundFlag;
                this.sound.vibrate();
                this.showEnergy = true;
                this.specialFlying = false;
                break;
            }
        }
    }

    public void nextLevel() {
        // Advances levelNumber. Up to fixedLevelCount it resets the tallies, position and health
        // and restarts the staged load without reloading images, keeping lives. Past it, exiting
        // is set and the start image loaded; paint shows it, and update switches to the exit
        // splash 3000 ms later. An image loading failure is swallowed.
        ++this.levelNumber;
        // Clearing the hints makes the loading screen fetch the new level's text.
        this.hintLine1 = null;
        this.hintLine2 = null;
        this.hintLine3 = null;
        this.hintLine4 = null;
        try {
            if (this.levelNumber <= this.fixedLevelCount) {
                this.killCount = 0;
                this.specialKillCount = 0;
                this.shotCount = 0;
                this.hitCount = 0;
                this.resetLevel();
                this.loading = true;
                this.introPending = true;
                this.needsReload = false;
                this.loadProgress = 0;
                this.health = 62;
                System.gc();
            } else {
                if (this.soundOn) {}
                this.exiting = true;
                this.sprites[238] = Image.createImage("/start.png");
            }
        } catch (Exception ex) {}
    }

    public void drawStartScreen(final Graphics graphics) {
        try {
            // Drawn each paint while exiting; the image from nextLevel is centred with anchor 3.
            graphics.setColor(102, 44, 145);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.sprites[238], this.screenWidth / 2, this.screenHeight / 2, 3);
        } catch (Exception ex) {
            System.out.println("Load Image err!");
        }
    }

    public byte[] saveState() {
        // Serialises the level: 25 ints in this exact order, the tiles row by row as bytes, then
        // each enemy table as a count followed by ten ints per enemy. restoreState reads the same
        // order, so the two must change together. A 60x10 map with 8 ground and 2 special enemies
        // gives 100 + 600 + 4 + 320 + 4 + 80 = 1108 bytes.
        byte[] toByteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.levelNumber);
            dataOutputStream.writeInt(this.mapWidth);
            dataOutputStream.writeInt(this.mapHeight);
            dataOutputStream.writeInt(this.scrollX);
            dataOutputStream.writeInt(this.scrollY);
            dataOutputStream.writeInt(this.playerOffsetX);
            dataOutputStream.writeInt(this.playerOffsetY);
            dataOutputStream.writeInt(this.playerSubX);
            dataOutputStream.writeInt(this.playerSubY);
            dataOutputStream.writeInt(this.baseScrollY);
            dataOutputStream.writeInt(this.lives);
            dataOutputStream.writeInt(this.health);
            dataOutputStream.writeInt(this.horizontalSpeed);
            dataOutputStream.writeInt(this.jumpCounter);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeInt(this.timeLeft);
            dataOutputStream.writeInt(this.timeLimit);
            dataOutputStream.writeInt(this.facing);
            dataOutputStream.writeInt(this.mapVersion);
            dataOutputStream.writeInt(this.mapSubType);
            dataOutputStream.writeInt(this.bgScrollX1);
            dataOutputStream.writeInt(this.bgScrollX2);
            dataOutputStream.writeInt(this.jumpTimer);
            dataOutputStream.writeInt(this.scoreStage);
            dataOutputStream.writeInt(this.stageScore);
            // Row-major order, the same as the map resource, even though the array is indexed
            // [column][row].
            for (int i = 0; i < this.mapHeight; ++i) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    dataOutputStream.writeByte(this.tiles[j][i]);
                }
            }
            dataOutputStream.writeInt(this.groundEnemyCount);
            for (int k = 0; k < this.groundEnemyCount; ++k) {
                for (int l = 0; l < 10; ++l) {
                    dataOutputStream.writeInt(this.groundEnemies[k][l]);
                }
            }
            dataOutputStream.writeInt(this.specialEnemyCount);
            for (int n = 0; n < this.specialEnemyCount; ++n) {
                for (int n2 = 0; n2 < 10; ++n2) {
                    dataOutputStream.writeInt(this.specialEnemies[n][n2]);
                }
            }
            toByteArray = byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toByteArray;
    }

    public void restoreState(final byte[] array) {
        // Loads a saveState array and schedules a full reload. resetLevel first clears transient
        // state, then the saved fields overwrite it; the sprite slots are emptied so every image
        // loads again, and restoring makes loadStep keep the restored map. A short or malformed
        // array throws part way: the exception is discarded, fields read so far keep their new
        // values, and loading is not started.
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.resetLevel();
            this.hintLine1 = null;
            this.hintLine2 = null;
            this.hintLine3 = null;
            this.hintLine4 = null;
            this.sprites = null;
            this.sprites = new Image[240];
            this.restoring = true;
            this.levelDone = false;
            this.needsReload = true;
            this.levelNumber = dataInputStream.readInt();
            this.mapWidth = dataInputStream.readInt();
            this.mapHeight = dataInputStream.readInt();
            this.scrollX = dataInputStream.readInt();
            this.scrollY = dataInputStream.readInt();
            this.playerOffsetX = dataInputStream.readInt();
            this.playerOffsetY = dataInputStream.readInt();
            this.playerSubX = dataInputStream.readInt();
            this.playerSubY = dataInputStream.readInt();
            this.baseScrollY = dataInputStream.readInt();
            this.lives = dataInputStream.readInt();
            this.health = dataInputStream.readInt();
            this.horizontalSpeed = dataInputStream.readInt();
            this.jumpCounter = dataInputStream.readInt();
            score = dataInputStream.readInt();
            this.timeLeft = dataInputStream.readInt();
            this.timeLimit = dataInputStream.readInt();
            this.facing = dataInputStream.readInt();
            this.mapVersion = dataInputStream.readInt();
            this.mapSubType = dataInputStream.readInt();
            this.bgScrollX1 = dataInputStream.readInt();
            this.bgScrollX2 = dataInputStream.readInt();
            this.jumpTimer = dataInputStream.readInt();
            this.scoreStage = dataInputStream.readInt();
            this.stageScore = dataInputStream.readInt();
            this.tiles = null;
            this.tiles = new byte[this.mapWidth][this.mapHeight];
            this.groundEnemies = null;
            this.specialEnemies = null;
            this.groundEnemies = new int[20][10];
            this.specialEnemies = new int[20][10];
            this.spawnPoints = new int[5][2];
            this.spawnCount = 0;
            // Spawn points are not saved, so they are rebuilt from the tile-16 markers.
            for (int i = 0; i < this.mapHeight; ++i) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    this.tiles[j][i] = dataInputStream.readByte();
                    if (this.tiles[j][i] == 16) {
                        if (this.spawnCount < 5) {
                            this.spawnPoints[this.spawnCount][0] = j;
                            this.spawnPoints[this.spawnCount][1] = i;
                        }
                        if (this.spawnCount < 5) {
                            ++this.spawnCount;
                        }
                    }
                }
            }
            this.levelReady = true;
            this.groundEnemyCount = dataInputStream.readInt();
            for (int k = 0; k < this.groundEnemyCount; ++k) {
                for (int l = 0; l < 10; ++l) {
                    this.groundEnemies[k][l] = dataInputStream.readInt();
                }
            }
            this.specialEnemyCount = dataInputStream.readInt();
            for (int n = 0; n < this.specialEnemyCount; ++n) {
                for (int n2 = 0; n2 < 10; ++n2) {
                    this.specialEnemies[n][n2] = dataInputStream.readInt();
                }
            }
            this.loading = true;
            this.introPending = true;
            this.loadProgress = 0;
        } catch (Exception ex) {}
    }

    public int parseStoredScore(final String s) {
        // Parses token 1 of a bracketed record, the same token saveHighScore compares with the
        // score. Returns 0 when extraction or parsing throws.
        int value = 0;
        try {
            value = Integer.parseInt(GraphicsUtil.getBracketToken(s, 1));
        } catch (Exception ex) {}
        return value;
    }

    public void saveHighScore() {
        // Inserts score into high-score records 4 to 9, with record 4 highest, only when record 2
        // holds 1. Walking up from record 9, it finds the first entry the score beats without
        // beating the one above (record 4 only needs to be beaten). It shifts that entry and those
        // below it down one record and writes [score][date]. With 900, 800, 700, 600, 500, 400 in
        // records 4 to 9, a score of 650 lands in record 7. A score of 0, or one not above record
        // 9, is not stored.
        final byte[] flag = this.recordStore.getRecord(2);
        // Record 2 must hold a decimal integer; otherwise parseInt throws out of this method.
        if (Integer.parseInt(new String(flag, 0, flag.length)) == 1) {
            for (int i = 0; i < 6; ++i) {
                final byte[] current = this.recordStore.getRecord(9 - i);
                final String s = new String(current, 0, current.length);
                String s2;
                if (i < 5) {
                    final byte[] above = this.recordStore.getRecord(9 - i - 1);
                    s2 = new String(above, 0, above.length);
                } else {
                    s2 = s;
                }
                if (score != 0 && ((score <= Integer.parseInt(GraphicsUtil.getBracketToken(s2, 1)) && score > Integer.parseInt(GraphicsUtil.getBracketToken(s, 1))) || (i == 5 && score > Integer.parseInt(GraphicsUtil.getBracketToken(s, 1))))) {
                    for (int j = 0; j < i; ++j) {
                        final byte[] moved = this.recordStore.getRecord(9 - j - 1);
                        this.recordStore.setRecord(9 - j, moved, 0, moved.length);
                    }
                    final byte[] bytes = new StringBuffer().append("[").append(this.padZeros(new StringBuffer().append("").append(score).toString())).append("][").append(this.currentDate()).append("]").toString().getBytes();
                    this.recordStore.setRecord(9 - i, bytes, 0, bytes.length);
                    // Setting i to 6 ends the loop after the first insertion.
                    i = 6;
                }
            }
        }
    }

    public String currentDate() {
        // Formats the current day as year/MM/DD from Calendar fields 1, 2 and 5 (YEAR, MONTH,
        // DAY_OF_MONTH). MONTH is zero-based, so index 0 becomes 01, and a day of 7 becomes 07.
        String s = null;
        final Calendar instance = Calendar.getInstance();
        String s2 = new StringBuffer().append(instance.get(1)).append("/").toString();
        if (instance.get(2) + 1 < 10) {
            s2 = new StringBuffer().append(s2).append("0").append(instance.get(2) + 1).append("/").toString();
        } else {
            s2 = new StringBuffer().append(s2).append(instance.get(2) + 1).append("/").toString();
        }
        if (instance.get(5) < 10) {
            s = new StringBuffer().append(s2).append("0").append(instance.get(5)).toString();
        } else {
            s = new StringBuffer().append(s2).append(instance.get(5)).toString();
        }
        return s;
    }

    public String padZeros(final String s) {
        // Left-pads with zeros to six characters, so 4500 becomes 004500; strings of six or more
        // characters are returned unchanged.
        String s2 = "";
        for (int i = 0; i < 6 - s.length(); ++i) {
            s2 = new StringBuffer().append(s2).append("0").toString();
        }
        return new StringBuffer().append(s2).append(s).toString();
    }

    public void drawSpikes(final Graphics graphics) {
        // For map version 1, draws a sprite structure over each spawn marker whose x is within
        // three tiles left of the screen up to its right edge. Sprite 239 sits on the marker, and
        // tile sprites 19 to 30 stack up to four rows above it, two or three columns wide.
        // loadLevel cleared these tile values from the map, so they appear only here, anchored
        // bottom-left (36).
        if (this.mapVersion != 1) {
            return;
        }
        for (int i = 0; i < this.spawnCount; ++i) {
            final int n = this.spawnPoints[i][0] * this.tileWidth - this.scrollX;
            final int n2 = this.spawnPoints[i][1] * this.tileHeight - this.scrollY;
            if (n > -3 * this.tileWidth && n < this.screenWidth) {
                graphics.drawImage(this.sprites[239], n, n2, 36);
                graphics.drawImage(this.sprites[19], n, n2 - this.tileHeight, 36);
                graphics.drawImage(this.sprites[20], n + this.tileWidth, n2 - this.tileHeight, 36);
                graphics.drawImage(this.sprites[22], n, n2 - 2 * this.tileHeight, 36);
                graphics.drawImage(this.sprites[23], n + this.tileWidth, n2 - 2 * this.tileHeight, 36);
                graphics.drawImage(this.sprites[25], n, n2 - 3 * this.tileWidth, 36);
                graphics.drawImage(this.sprites[26], n + this.tileWidth, n2 - 3 * this.tileHeight, 36);
                graphics.drawImage(this.sprites[28], n, n2 - 4 * this.tileWidth, 36);
                graphics.drawImage(this.sprites[29], n + this.tileWidth, n2 - 4 * this.tileHeight, 36);
                graphics.drawImage(this.sprites[30], n + 2 * this.tileWidth, n2 - 4 * this.tileHeight, 36);
            }
        }
    }

    public void drawWinScreen(final Graphics graphics) {
        // Level summary with the score, kill counts and accuracy. Drawing it sets timedOut, which
        // stops gameplay updates and starts the 20-second wait in update; paint keeps calling it
        // while every enemy is removed. Accuracy uses integer division: 7 hits from 9 shots gives
        // 77%, and no shots at all shows 100%.
        this.timedOut = true;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255);
        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
        }
        graphics.setColor(65535);
        graphics.setFont(Font.getFont(0, 1, 8));
        final String line1 = this.strings.getString("MyGame.win1");
        graphics.drawString(line1, ScreenSize.centerX, this.screenHeight - 4, 33);
        graphics.setColor(16711680);
        final String line2 = this.strings.getString("MyGame.win2");
        graphics.drawString(line2, ScreenSize.centerX, 7, 17);
        graphics.setColor(16776960);
        final String scoreLine = new StringBuffer().append(this.strings.getString("MyGame.win3")).append(score).append(this.strings.getString("MyGame.win4")).toString();
        graphics.drawString(scoreLine, ScreenSize.centerX, 22, 17);
        final String killLine = new StringBuffer().append(this.strings.getString("MyGame.win5")).append("---").append(this.killCount).append(this.strings.getString("MyGame.win9")).toString();
        graphics.drawString(killLine, ScreenSize.centerX, 40, 17);
        final String specialKillLine = new StringBuffer().append(this.strings.getString("MyGame.win6")).append("---").append(this.specialKillCount).append(this.strings.getString("MyGame.win9")).toString();
        graphics.drawString(specialKillLine, ScreenSize.centerX, 55, 17);
        if (this.shotCount != 0) {
            final String accuracyLine = new StringBuffer().append(this.strings.getString("MyGame.win8")).append(this.hitCount * 100 / this.shotCount).append("%").toString();
            graphics.drawString(accuracyLine, ScreenSize.centerX, 70, 17);
        } else {
            final String accuracyLine = new StringBuffer().append(this.strings.getString("MyGame.win8")).append(100).append("%").toString();
            graphics.drawString(accuracyLine, ScreenSize.centerX, 70, 17);
        }
    }

    public void drawOverlay(final Graphics graphics, final int n) {
        // Centres one message image: 0 paused, 1 time-out, 2 game over, 3 and 4 the reward
        // flashes. Game over after the clock ran out is centred; otherwise it drops in at a
        // quarter height along menuOffsets. Drawing exceptions, such as from an empty image slot,
        // are printed and ignored.
        try {
            switch (n) {
                case 4: {
                    graphics.drawImage(this.messageImages[4], this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 0: {
                    graphics.drawImage(this.messageImages[0], this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 1: {
                    graphics.drawImage(this.messageImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 2: {
                    if (this.timeLeft == 0) {
                        graphics.drawImage(this.messageImages[2], this.screenWidth / 2, this.screenHeight / 2, 3);
                    } else {
                        graphics.drawImage(this.messageImages[2], this.screenWidth / 2, this.screenHeight / 4 + this.menuOffsets[this.menuBlinkIndex], 3);
                    }
                    break;
                }
                case 3: {
                    graphics.drawImage(this.messageImages[3], this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
            }
        } catch (Exception ex) {
            System.out.println("Load Image err!");
        }
    }

    // Draws the image flipped horizontally, one pixel column at a time.
    private void drawMirrored(final Graphics graphics, final Image image, int n, final int n2) {
        if (image == null) {
            return;
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Each pass clips to one column at n + i - 1 and draws the image so that its column width
        // - 1 - i lands there; destination column d past n therefore takes source column width - 2
        // - d. For an 18-pixel image, columns 0 to 16 receive source columns 16 down to 0, source
        // column 17 falls left of n, and column 17 is not drawn.
        for (int i = 0; i < width; ++i) {
            graphics.setClip(n + i - 1, n2, 1, height);
            graphics.drawImage(image, n - width + 2 * i, n2, 20);
        }
    }

    public boolean allEnemiesDead() {
        // True when every ground and special enemy has been removed ([0] == 1), including a map
        // with no enemies at all. A dying enemy still counts as present until its death animation
        // ends.
        boolean b = true;
        for (int i = 0; i < this.groundEnemyCount; ++i) {
            if (this.groundEnemies[i][0] != 1) {
                b = false;
                break;
            }
        }
        for (int j = 0; j < this.specialEnemyCount; ++j) {
            if (this.specialEnemies[j][0] != 1) {
                b = false;
                break;
            }
        }
        return b;
    }

    public int readUnlockedLevel() {
        // Maps a level above fixedLevelCount to a record position using the first five characters
        // of record 36, one flag per slot. For each level from fixedLevelCount + 1 up to
        // levelNumber, it moves to the next '1' after the previous one, and returns that 1-based
        // position. With flags 10110, level 5 gives 1 and level 6 gives 3. n keeps its last value
        // when no further '1' exists (0 if none at all), and a record shorter than five characters
        // makes substring throw.
        final byte[] unlocked = this.recordStore.getRecord(36);
        final String s = new String(unlocked, 0, unlocked.length);
        final String[] array = new String[5];
        for (int i = 0; i < 5; ++i) {
            array[i] = s.substring(i, 1 + i);
        }
        int n = 0;
        for (int j = 1 + this.fixedLevelCount; j < this.levelNumber + 1; ++j) {
            for (int k = n; k < 5; ++k) {
                if (array[k].equals("1")) {
                    n = k + 1;
                    // Setting k to 5 stops the scan at the first match.
                    k = 5;
                }
            }
        }
        return n;
    }
}
