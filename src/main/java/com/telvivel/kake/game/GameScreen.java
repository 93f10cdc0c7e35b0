/*
 * Runs one side-scrolling level at a time on a MIDP canvas. paint drives a staged loader, then
 * update advances the simulation each tick and paint draws it, while keyPressed turns keys into a
 * single held action. All methods share mutable fields: the byte tile map, three ten-int enemy
 * tables, the bossState array, and a position split into scrollX/scrollY (camera) plus playerX +
 * playerSubX and playerY + playerSubY (screen). Several animation counters advance inside the draw
 * methods, so paint also releases throws, ends kicks and runs the death sequence. saveState and
 * restoreState serialize this state in one fixed field order.
 */
package com.telvivel.kake.game;

import com.telvivel.framework.RecordStorage;
import com.telvivel.framework.SceneManager;
import com.telvivel.framework.Screen;
import com.telvivel.framework.util.GraphicsUtil;
import com.telvivel.framework.util.StringTable;
import com.telvivel.game.MusicPlayer;
import com.telvivel.game.ScreenSize;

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
 * Implements Screen for the framework's canvas, and AnimationTable for the frame-index tables the
 * animations read. update, paint, keyPressed and keyReleased are synchronized on this object, so a
 * key event and a tick cannot run at the same time.
 */
public class GameScreen implements Screen, AnimationTable
{
    /**
     * Levels numbered up to this value load from the bundled /levelN.map resources, and higher
     * levels come from recordStore records chosen by readLevelCount. advanceLevel also treats it
     * as the last level: passing it starts the ending screen instead of another load.
     */
    int firstRemoteLevel = 4;
    /**
     * Weapon tier from 0 to 3. A throw deals 10 × (powerLevel + 1) damage, and drawThrownItem
     * picks the bullet pattern from the tier. applyPickups raises it as powerProgress passes 3000,
     * 8000 and 15000, and both ways of losing a life drop it back to 0.
     */
    int powerLevel = 0;
    /**
     * Both flags are public and only read here. soundOn guards each soundPlayer.play call, and
     * vibrateOn guards each display.vibrate(100) on damage.
     */
    public boolean soundOn = false;
    public boolean vibrateOn = false;
    /**
     * Per-level tallies for drawWinScreen: kills by kind, shots (throws and kicks both count) and
     * hits, giving accuracy hitCount × 100 / shotCount. advanceLevel zeroes them before a new
     * level.
     */
    int enemyKills;
    int flyerKills;
    int spikerKills;
    int shotCount;
    int hitCount;
    MusicPlayer soundPlayer;

    /**
     * Values for keyAction. keyPressed stores one at a time and keyReleased puts NONE back on any
     * release, so a second held key replaces the first rather than combining with it.
     */
    public static final byte UP = 0;
    public static final byte DOWN = 1;
    public static final byte LEFT = 2;
    public static final byte RIGHT = 3;
    public static final byte NONE = 4;
    public static final byte FIRE = 5;
    byte keyAction = NONE;
    /**
     * Sprite table of 240 slots. Tile codes double as indices, because drawTiles draws
     * images[code]. Other ranges hold actors: 122 to 181 regular enemies, 199 to 227 the boss, 228
     * to 233 energy bar parts. The load methods fill slots in batches and the unload methods null
     * them, so a slot may be empty between levels.
     */
    Image[] images;
    /**
     * Digit sprites indexed by value 0 to 9. During the first load, the 36-slot array from the
     * constructor is replaced by the 10-slot array that loadDigitImages returns.
     */
    Image[] digitImages;

    private int screenHeight;
    private int screenWidth;
    private int level;
    /**
     * Time-out flag, set by updateTimer when the clock reaches 0 with lives left. update then
     * shows the timeout overlay for 3000 ms, takes a life and calls resetLevel.
     */
    private boolean dying;
    /**
     * Power-up banner. powerUpKind is 0 for a weapon tier and 1 for an extra life; the banner is
     * drawn through drawOverlay(powerUpKind + 3) and hidden by update after 3000 ms.
     */
    private boolean showingPowerUp;
    private int powerUpKind;
    /**
     * Set by drawWinScreen once the boss's death animation ends. While it is true the simulation
     * stops and levelEndTimer counts toward advanceLevel.
     */
    private boolean levelEnding;
    private long levelEndTimer;
    public boolean gameEnding;
    public boolean gameOver;
    private boolean paused;
    /**
     * loadingScreen makes paint run the staged loader (tickLoading) behind the level intro instead
     * of gameplay. paint clears it once loadProgress reaches its last stage.
     */
    private boolean loadingScreen;
    /**
     * Becomes true after loadLevel or restoreState has filled the map. update and paint skip
     * gameplay until then.
     */
    private boolean levelReady;
    /**
     * Set by restoreState so the loader's first stages skip resetLevel and loadLevel and keep the
     * restored map. resetLevel clears it.
     */
    private boolean skipLevelLoad = false;
    /**
     * Width of the black side curtains. resetLevel sets it to half the screen and drawFadeIn
     * shrinks it; the simulation waits until it reaches 0.
     */
    private int fadeWidth;
    private int loadWait;
    /**
     * Seconds left on the level clock. levelTime is the full allowance (the minutes byte × 60),
     * and resetLevel copies it into timeLeft, so each restart refills the clock. updateTimer takes
     * one second off per 1000 ms of secondTimer.
     */
    int timeLeft;
    int levelTime;
    int dyingTimer;
    int powerUpTimer;
    /**
     * While true, paint draws only the quit/save dialog and update's simulation is held.
     */
    private boolean quitDialog = false;

    private int score = 800000;
    /**
     * Points earned since the last tier change. It grows by the same amounts as score and keeps
     * the remainder after each threshold.
     */
    private int powerProgress;
    int lives;
    /**
     * energy runs from 0 to 62. drawHud clamps it to that range and draws energy / 2 pips, so 62
     * fills 31 pips. Reaching 0 starts the death sequence in update.
     */
    int energy;

    /**
     * Camera position in world pixels. scrollY rests at groundY when the view is at its lowest,
     * and there movePlayer moves the sprite instead of the camera.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Player position is split. playerX/playerY anchor the sprite on screen and
     * playerSubX/playerSubY offset it, so screen x is playerX + playerSubX and world x adds
     * scrollX (likewise for y). movePlayer trades pixels between anchor and camera without
     * changing the world position.
     */
    int playerX;
    int spareX;
    int playerY;
    int spareY;
    private int playerSubX;
    private int playerSubY;

    /**
     * Tiles are 24 × 24 pixels. letterboxHeight is 36, the height each black bar reaches in
     * drawBossIntro.
     */
    private int tileWidth = 24;
    private int tileHeight = 24;
    int letterboxHeight = this.tileHeight * 3 / 2;

    /**
     * Whole tiles across and down the screen, e.g. 240 / 24 = 10. drawTiles draws a margin of
     * extra columns and rows past these to cover partly scrolled tiles.
     */
    private int visibleTilesX;
    private int visibleTilesY;
    /**
     * Player sprite size, taken from slot 72 by loadHudImages. The player's collision boxes and
     * probe points are built from these.
     */
    private int playerWidth;
    private int playerHeight;
    int mapWidth;
    int mapHeight;
    /**
     * Map indexed [column][row], one byte per cell, with 0 for empty. Besides terrain, codes 2 to
     * 6 are pickups, 16 marks a spawn point, and 13/14 are floor the boss has broken. loadLevel
     * turns actor markers into table entries and clears them to 0.
     */
    private byte[][] tiles;
    private boolean loadingActive;
    private boolean introShown;
    /**
     * mapTheme is the level's first data byte and picks the sky colour. mapType is 1 for odd
     * themes and 2 for even ones; it selects the scene images, the boss kind and the pit tiles
     * that movePlayer checks.
     */
    int mapType;
    int mapTheme;
    /**
     * Width of the background strip image, and how many copies the parallax layers draw:
     * screenWidth / bgTileWidth + 2, e.g. 240 / 100 + 2 = 4.
     */
    private int bgTileWidth;
    private int spareC;
    private int bgCount;
    /**
     * Reference scroll positions for the two background layers. The draw methods move them to
     * scrollX whenever a layer has drifted far enough, which keeps each layer's offset within
     * about one strip width.
     */
    private int skyScrollX;
    private int farScrollX;
    /**
     * Lowest camera position, 216 − screenHeight; e.g. a 208-pixel screen gives 8. Both background
     * layers are shifted by scrollY − groundY.
     */
    private int groundY;
    /**
     * Ten ints per ground enemy. [0] is 1 once the death animation has finished, and [1], [2] are
     * the spawn column and row. [3] is the step per tick (+1 right, -1 left) and [4] the x offset
     * in pixels from the spawn column. [5] is a y offset (left at 0 by loadLevel) and [6] an extra
     * y shift for the bottom map row. [7] is health, [8] the hit flash flag and [9] the flash
     * frames left. flyers and spikers use the same layout.
     */
    int[][] enemies;
    int enemyCount;
    private int enemyWidth;
    private int enemyHeight;
    /**
     * Flying enemies, stored in the enemies layout. loadLevel gives them 40 health and a −19 shift
     * on the bottom row. Their shot uses the bossShot fields.
     */
    int[][] flyers;
    int flyerCount;
    private int flyerWidth;
    private int flyerHeight;
    /**
     * Spike enemies, also in the enemies layout, with 50 health and a −15 shift on the bottom row.
     * They alternate a close-range spit with a burst that fires the flyingShot projectile.
     */
    int[][] spikers;
    int spikerCount;
    private int spikerWidth;
    private int spikerHeight;
    /**
     * Ten ints for the boss: [0] and [1] spawn column and row, [2] facing (0 left, 1 right), [3]
     * walking or active flag, [4] attacking, [5] health (200 or 300 from the map marker), [6] x
     * offset in pixels, [7] attack cooldown, [8] hit flag and [9] its frame count. resetLevel
     * keeps [0], [1], [5] and [6] across a death in the boss arena.
     */
    int[] bossState;
    /**
     * Animation indices shared by every enemy of a kind. The AltFrame ones drive walking;
     * enemyFrame, flyerFrame and spikeFrame play deaths and are set to 0 when a hit kills; the
     * boss ones index the boss tables.
     */
    int enemyAltFrame;
    int flyerAltFrame;
    int spikeAltFrame;
    int enemyFrame;
    int flyerFrame;
    int spikeFrame;
    int bossFrame;
    int bossActionFrame;
    int bossIdleFrame;
    int bossHitFrame;
    /**
     * Patrol half-width in tiles around each enemy's spawn column. The constructor sets 5, so an
     * enemy turns at 120 pixels either side; a value of 0 stops all patrols.
     */
    int enemyRangeTiles = 4;
    /**
     * Flips every 500 ms of play. While it is true, drawTiles shows pickup codes 2 to 6 with
     * images 65 to 69, which animates them.
     */
    boolean altTiles;
    int altTilesTimer;
    /**
     * Extra downward draw offset per tile code. resetLevel sets 5 for codes 2 to 6 and 65 to 69 so
     * pickups sit lower in their cell; the rest stay 0.
     */
    private int[] tileHeights = new int[76];
    /**
     * Indices into the RUN and IDLE tables, advanced by drawPlayer. Turning or crouching rewinds
     * the run frames.
     */
    int runFrameRight = 0;
    int idleFrameRight = 0;
    int runFrameLeft = 0;
    int idleFrameLeft = 0;
    /**
     * fallFrame indexes the JUMP tables and advances only while a jump is rising.
     */
    int fallFrame = 0;
    /**
     * Falling speed in pixels per tick. movePlayer raises it each tick the player is airborne
     * without a jump, up to 8, and moves that many single pixels, so a fall speeds up from a pixel
     * or two per tick to 8.
     */
    int fallSteps;
    int spareD;
    /**
     * Jump countdown. updatePlayerState sets it to JUMP_HEIGHTS.length + 2 and applyVerticalMotion
     * decrements it each tick. While it is positive, movePlayer neither starts nor speeds up a
     * fall.
     */
    int bounceTimer;
    /**
     * Horizontal speed from −6 to 6. A held LEFT or RIGHT moves it one unit per tick and NONE
     * zeroes it; movePlayer takes |speed| steps per tick.
     */
    int speed;
    int facing;
    boolean falling;
    boolean crouching;
    boolean onGround;
    /**
     * Index into WOBBLE, shared by the game-over overlay and the quit dialog's prompt. Both
     * advance it once per frame and hold the last entry.
     */
    int gameOverFrame;
    int livesIconWidth;
    int digitWidth;
    int secondTimer = 0;
    /**
     * One slot holding the tile code that checkTileEvent finds under the player's centre.
     * applyPickups acts on it and resets it to 0 within the same tick.
     */
    int[] pickups;
    int kickFrame;
    boolean kicking;
    int spareE;
    /**
     * The player's throw, in world pixels. It moves tileWidth / 4 = 6 pixels per tick, and
     * bulletTravel counts the distance so the throw ends once past 8 tiles (192 pixels).
     */
    int bulletX;
    int bulletY;
    int bulletTravel;
    /**
     * Distance counters for the flyer shot and the spike burst shot. Both shots move tileWidth / 8
     * = 3 pixels per tick and stop past 192 pixels.
     */
    int bossShotTimer;
    int flyingShotTimer;
    boolean bulletRight;
    boolean bossShotRight;
    boolean flyingShotRight;
    /**
     * A throw animation is playing. drawPlayer turns the bullet live on the animation's last
     * frame, so the bullet leaves only after the wind-up is drawn.
     */
    boolean attacking;
    /**
     * One flag for all flyers. While it is set, no flyer patrols or starts another attack, and
     * drawEnemies plays the attack frames.
     */
    boolean flyerAttacking;
    boolean spikeBurstActive;
    int spikeBurstFrame;
    boolean bulletActive;
    /**
     * The shot fired by flyer enemies. updateEnemies sets its position when a flyer starts
     * attacking, and it goes live once drawEnemies reaches two-thirds of the attack animation.
     */
    int bossShotX;
    int bossShotY;
    boolean bossShotActive;
    int bulletFrame;
    int flyingShotFrame;
    int attackFrame;
    int flyerAttackFrame;
    int spikeSpitFrame;
    int spareF;
    /**
     * Position in SPIKE_ATTACKS. Each time a spiker turns to face the player, the entry picks 2
     * for a spit or 1 for a burst; then the index advances and wraps.
     */
    int spikeTypeIndex;
    boolean flyingShotActive;
    int flyingShotX;
    int flyingShotY;
    boolean spikeSpitActive;
    /**
     * Limits a spit to one 15-point hit. drawEnemies clears it when the spit animation wraps.
     */
    boolean spitHitDone;
    /**
     * Shared 0 to 4 index into the dust sprites 189 to 193, used by running, landing and kicking.
     */
    int sparkleFrame;
    /**
     * Ring of 10 popups, each [kind, world x, screen y]. popupIndex is the next slot and wraps to
     * 0 after 9. drawScorePopups draws kinds 4 to 6 and lifts them 10 pixels a frame.
     */
    private int[][] scorePopups;
    int popupIndex;
    boolean popupsActive;
    /**
     * Loading bar width in pixels, moved through fixed stages k × (screenWidth − 40) / 7. With a
     * 240-pixel screen the stages are 0, 28, 57, 85, 114, 142 and 171. Each stage is compared with
     * ==, so the field must only be set to these values.
     */
    int loadProgress;
    private Image[] unusedImages;
    /**
     * The energy bar shows for 3000 ms of play after any energy change, then hides until the next
     * one.
     */
    private boolean showEnergy;
    private int energyShowTimer;
    /**
     * Contact-damage latch. The first tick touching a ground enemy costs 5 energy and sets it;
     * updateEnemies clears it after a tick with no contact, so standing inside an enemy costs
     * energy only once.
     */
    boolean hitLatched;
    boolean touchingEnemy;
    /**
     * Hurt pose and its length in frames. drawPlayer counts hurtBlinkTimer down and also shifts
     * the pose by it, e.g. a value of 3 draws the pose 3, 2 and then 1 pixel up and back.
     */
    boolean hurt;
    int hurtBlinkTimer;
    /**
     * Death countdown in frames: 50 at the start, decremented by drawPlayer. The bounce animation
     * runs above 10, energy refills (or the game ends) at 2, and resetLevel runs at 1, which sets
     * the timer back to 0.
     */
    int deathTimer;
    /**
     * deathFrame and deathBounceStep index DEATH_BOUNCE. deathOffsetY and deathBounceY sum its
     * entries to move the falling sprites.
     */
    int deathFrame;
    int deathOffsetY;
    int deathBounceStep;
    int deathBounceY;
    boolean kickHitDone;
    boolean unusedFlagA;
    /**
     * Set by hazards in movePlayer. deathJumpSpeed 75 selects the two-part knocked-off death, and
     * deathShiftX moves it sideways (±15 from walls, 0 from pits).
     */
    int deathShiftX;
    int deathJumpSpeed;
    boolean bossLoaded;
    int endingTimer;
    /**
     * Boss intro phase. letterboxOffset tracks how open the bars are (letterboxHeight means no
     * bars, 0 means fully closed). letterboxTarget counts up to letterboxHeight + 4 once the boss
     * images are in, and introOffset counts the 48 pixels the camera then pans.
     */
    boolean bossIntro;
    int letterboxOffset;
    int introOffset;
    int letterboxTarget;
    /**
     * bossMode switches the level to the boss arena: no regular enemies, and the boss is drawn and
     * hit-tested. bossActive starts the boss's behaviour once the intro finishes.
     */
    boolean bossActive;
    public boolean bossMode;
    boolean unusedFlagB;
    int bossStateTimer;
    /**
     * Projectile thrown by the mapType 2 boss at its attack frame 2. It moves 4 pixels per tick
     * and ends off screen or on hitting the player. flyerLaunched allows one throw until update
     * clears the cooldown.
     */
    boolean flyerActive;
    boolean flyerLaunched;
    int flyerX;
    int flyerY;
    boolean flyerGoesRight;
    /**
     * Record storage for downloaded maps, the level flags in record 36 and the score table.
     */
    RecordStorage recordStore = null;
    boolean initialLoad;
    boolean bossShooting;
    /**
     * Set on the last frame of the type-1 boss's smash. The next updateBossLeftPosition rewrites
     * the floor tiles and clears it.
     */
    boolean canBreakWall;
    /**
     * Landing dust. movePlayer sets it on touchdown, and drawPlayer shows five dust frames under
     * an idle player, then clears it.
     */
    boolean dustActive;
    /**
     * Up to five [column, row] pairs of tile-16 cells, rebuilt by loadLevel and restoreState. On
     * mapType 1 levels drawSpawnPoints draws a multi-tile structure above each one.
     */
    int[][] spawnPoints;
    int spawnCount;
    /**
     * Screen position of the last hit on the type-1 boss, where drawBlast shows its three-frame
     * flash.
     */
    int impactX;
    int impactY;
    StringTable textSource = null;
    boolean bossTouching;
    /**
     * Cache for drawOverlay's picture. Each overlay case loads its file only while this is null,
     * so code that switches overlays must null it first, as the pause, power-up and death paths
     * do.
     */
    Image scratchImage = null;
    Graphics scratchGraphics = null;
    Image overlayImage = null;
    /**
     * Quit dialog state: 0 shows the quit prompt, 1 the save prompt.
     */
    int dialogChoice = 0;
    /**
     * Four lines of level intro text. drawLevelIntro refreshes them as loading progresses, and
     * they are nulled before each new level or restore.
     */
    String introLine1;
    String introLine2;
    String introLine3;
    String introLine4;

    /**
     * Starts a game at the given level with 3 lives and full energy. It only sizes arrays and
     * stops music; the map and images load later through the paint-driven loader. The loader
     * starts on the second paint, because the first paint draws the intro and sets loadingActive.
     */
    public GameScreen(int level, RecordStorage recordStore, StringTable textSource) {
        this.level = level;
        this.recordStore = recordStore;
        this.textSource = textSource;
        this.paused = false;
        this.score = 0;
        this.lives = 3;
        this.energy = 62;
        this.screenWidth = ScreenSize.width;
        this.screenHeight = ScreenSize.height;
        this.groundY = 216 - this.screenHeight;
        this.visibleTilesX = this.screenWidth / this.tileWidth;
        this.visibleTilesY = this.screenHeight / this.tileHeight;
        this.images = new Image[240];
        this.digitImages = new Image[36];
        this.loadingScreen = true;
        this.pickups = new int[1];
        this.scorePopups = new int[10][3];
        this.bossState = new int[10];
        this.initialLoad = true;
        // Overrides the field default of 4, so enemies patrol 5 tiles each way.
        this.enemyRangeTiles = 5;
        // Takes the shared player and silences whatever the previous screen left playing.
        this.soundPlayer = MusicPlayer.getInstance();
        this.soundPlayer.stopAll();
    }

    /**
     * Runs one loading stage per paint call while loadingScreen is set: a reset at 0, digits at
     * stage 1, the map at stage 2, then common, scene and HUD images through loadImagesStep. The
     * tests run from the highest stage down, so a stage set by a lower test is handled on the next
     * paint, and drawLevelIntro redraws the bar between stages. initialLoad selects the full path
     * (lives from the map, digits, HUD images); later levels skip those.
     */
    public void tickLoading(final Graphics g) {
        if (this.loadProgress >= (this.screenWidth - 40) * 3 / 7) {
            if (this.initialLoad) {
                this.loadImagesStep(0);
            }
            else {
                this.loadImagesStep(1);
            }
        }
        if (this.loadProgress == (this.screenWidth - 40) * 2 / 7) {
            if (this.initialLoad) {
                // After restoreState, skipping loadLevel keeps the restored map and actors, while
                // the stage still advances.
                if (!this.skipLevelLoad) {
                    this.loadLevel(0);
                }
            }
            else {
                this.loadLevel(1);
            }
            this.loadProgress = (this.screenWidth - 40) * 3 / 7;
        }
        if (this.loadProgress == (this.screenWidth - 40) / 7 && this.initialLoad) {
            if (this.digitImages[0] == null) {
                this.digitImages = this.loadDigitImages();
            }
            this.loadProgress = (this.screenWidth - 40) * 2 / 7;
        }
        else if (!this.initialLoad && this.loadProgress == (this.screenWidth - 40) / 7) {
            this.loadProgress = (this.screenWidth - 40) * 2 / 7;
        }
        // Stage 0 resets the player and flags, unless a restore has already placed them.
        if (this.loadProgress == 0) {
            if (!this.skipLevelLoad) {
                this.resetLevel();
            }
            this.loadProgress = (this.screenWidth - 40) / 7;
        }
    }

    /**
     * Puts the player and flags back for a fresh attempt at the current map. In the boss arena the
     * camera and player stay where they are, and the boss keeps its column, row, health and x
     * offset, so the fight resumes; the other boss fields ([2], [3], [4], [7], [8], [9]) clear.
     * Map tiles, enemy tables, score, lives and energy are left untouched.
     */
    public void resetLevel() {
        if (!this.bossMode) {
            this.scrollX = 0;
            this.scrollY = this.groundY;
            this.playerSubX = 0;
            this.playerSubY = 0;
            this.playerX = 0;
            // screenHeight − 48 is the standing line. movePlayer treats a sprite whose playerY +
            // playerSubY equals it as on the ground.
            this.playerY = this.screenHeight - 48;
            this.skyScrollX = 0;
            this.farScrollX = 0;
        }
        else {
            for (int i = 2; i < 10; ++i) {
                if (i != 5 && i != 6) {
                    this.bossState[i] = 0;
                }
            }
        }
        this.letterboxOffset = 0;
        this.letterboxTarget = 0;
        this.introOffset = 0;
        this.dying = false;
        this.levelEnding = false;
        this.showingPowerUp = false;
        this.overlayImage = null;
        this.gameEnding = false;
        this.gameOver = false;
        this.paused = false;
        this.skipLevelLoad = false;
        // The curtains start at half the screen width and drawFadeIn shrinks them; gameplay waits
        // for them to reach 0.
        this.fadeWidth = this.screenWidth / 2;
        this.altTiles = false;
        this.showEnergy = true;
        this.hurt = false;
        this.flyerActive = false;
        this.attacking = false;
        this.tileHeights[69] = (this.tileHeights[68] = (this.tileHeights[67] = (this.tileHeights[66] = (this.tileHeights[65] = (this.tileHeights[6] = (this.tileHeights[5] = (this.tileHeights[4] = (this.tileHeights[3] = (this.tileHeights[2] = 5)))))))));
        this.flyerAltFrame = 0;
        this.enemyAltFrame = 0;
        this.spikeAltFrame = 0;
        this.enemyFrame = 0;
        this.flyerFrame = 0;
        this.spikeFrame = 0;
        this.speed = 0;
        this.keyAction = NONE;
        this.bounceTimer = 0;
        this.facing = 1;
        this.falling = false;
        this.crouching = false;
        this.onGround = true;
        this.fallSteps = 0;
        this.kickFrame = 0;
        this.fallFrame = 0;
        this.runFrameLeft = 0;
        this.runFrameRight = 0;
        this.dyingTimer = 0;
        this.powerUpTimer = 0;
        // A restart refills the clock to the full level time.
        this.timeLeft = this.levelTime;
        this.secondTimer = 0;
        this.quitDialog = false;
        this.kicking = false;
        this.bulletTravel = 0;
        this.bulletActive = false;
        this.hitLatched = false;
        this.touchingEnemy = false;
        this.deathFrame = 0;
        this.deathOffsetY = 0;
        // Starting halfway through DEATH_BOUNCE puts the second falling sprite out of phase with
        // the first.
        this.deathBounceStep = AnimationTable.DEATH_BOUNCE.length / 2;
        this.deathBounceY = 0;
        this.kickHitDone = false;
        this.spikeSpitActive = false;
        this.flyingShotActive = false;
        this.dustActive = false;
        this.hurtBlinkTimer = 0;
        this.bossTouching = false;
        this.deathTimer = 0;
        this.dialogChoice = 0;
    }

    /**
     * Advances the game by elapsed milliseconds. The per-tick simulation runs only when the game
     * is not paused, not over, not dying, not ending a level or the whole game, and not showing
     * the quit dialog, and also needs a loaded map and finished curtains. The timed phases further
     * down (level end, power-up banner, time-out, ending) keep counting regardless. Many animation
     * steps happen in paint, so this method and paint together make one frame.
     */
    public synchronized void update(final long elapsed) {
        if (this.loadingScreen) {
            if (this.loadWait < 100) {}
        }
        else {
            if (!this.gameOver && !this.paused && !this.quitDialog && !this.gameEnding && !this.dying && !this.levelEnding && this.levelReady && this.fadeWidth == 0) {
                this.altTilesTimer += elapsed;
                // updateTimer reads secondTimer before this tick's time is added, so a full second
                // is noticed one tick late.
                this.updateTimer();
                this.secondTimer += elapsed;
                if (this.showEnergy) {
                    this.energyShowTimer += elapsed;
                    if (this.energyShowTimer > 3000) {
                        this.showEnergy = false;
                        this.energyShowTimer = 0;
                    }
                }
                if (this.altTilesTimer > 500) {
                    this.altTilesTimer = 0;
                    this.altTiles = !this.altTiles;
                }
                // bossState[7] is a cooldown set when a boss attack animation ends. It is cleared
                // once bossStateTimer is past 2000 ms (type 1) or 3000 ms (type 2). The timer is
                // not restarted when the flag is set, so the real wait can be shorter. Clearing
                // flyerLaunched lets the type-2 boss throw again.
                if (this.bossActive) {
                    this.bossStateTimer += elapsed;
                    if (this.mapType == 1) {
                        if (this.bossStateTimer > 2000 && this.bossState[7] > 0) {
                            this.bossState[7] = 0;
                            this.bossStateTimer = 0;
                            this.flyerLaunched = false;
                        }
                    }
                    else if (this.bossStateTimer > 3000 && this.bossState[7] > 0) {
                        this.bossState[7] = 0;
                        this.bossStateTimer = 0;
                        this.flyerLaunched = false;
                    }
                }
                // The order matters. Input sets speed and starts attacks, movePlayer applies it
                // with hazard checks, and enemies patrol and may fire. The bullet and the flyer
                // shot advance before the hit tests, while the spike burst shot moves after its
                // test and the boss's flyer before its own. Jump lift comes after the horizontal
                // moves, and pickups are read at the final position.
                this.updatePlayerState();
                this.movePlayer();
                this.updateEnemies();
                this.updateThrownItem();
                this.updateBossShot();
                this.checkThrowHits();
                this.checkKickHits();
                this.checkShotHit();
                this.checkSpikeHit();
                this.checkFlyingHit();
                this.updateFlyingShot();
                this.updateBoss();
                this.moveFlyer();
                this.checkFlyerHit();
                this.applyVerticalMotion();
                this.applyPickups();
                // Several damage sources can hit in one tick and push energy below 0; clamping to
                // 0 lets the death check below see exactly 0.
                if (this.energy < 0) {
                    this.energy = 0;
                }
                // deathTimer is 0 only between deaths. The sequence in drawPlayer keeps it
                // non-zero until resetLevel, so one life is taken even though energy stays 0 until
                // the timer reaches 2. keyPressed also refuses input while energy is 0.
                if (this.energy == 0 && this.deathTimer == 0) {
                    if (this.soundOn) {
                        this.soundPlayer.play(5);
                    }
                    --this.lives;
                    this.deathTimer = 50;
                    // A lost life also drops the weapon tier and its progress.
                    this.powerLevel = 0;
                    this.powerProgress = 0;
                    this.gameOverFrame = 0;
                    // With no lives left, clearing the cached overlay lets drawPlayer load the
                    // game-over picture instead of reusing another one.
                    if (this.lives <= 0) {
                        this.overlayImage = null;
                    }
                }
            }
            if (this.levelEnding) {
                this.levelEndTimer += elapsed;
                // 20 s, or at once after any key, because keyPressed sets the timer to 60000.
                if (this.levelEndTimer > 20000L) {
                    this.levelEndTimer = 0L;
                    // Boss and scene sprites are freed before advanceLevel. unloadSceneImages
                    // needs the old mapType, which advanceLevel and the next loadLevel will
                    // replace.
                    this.unloadBossImages();
                    this.unloadSceneImages(this.mapType);
                    System.gc();
                    Thread.yield();
                    this.levelEnding = false;
                    this.advanceLevel();
                }
            }
            // The banner clears itself and its cached picture after 3000 ms.
            if (this.showingPowerUp) {
                this.powerUpTimer += elapsed;
                if (this.powerUpTimer > 3000) {
                    this.powerUpTimer = 0;
                    this.showingPowerUp = false;
                    this.overlayImage = null;
                }
            }
            // Time-out death: after 3000 ms of the timeout overlay, a life is taken, energy is
            // refilled and the level restarts. resetLevel also refills timeLeft, so updateTimer
            // does not trigger again at once.
            if (this.dying) {
                this.dyingTimer += elapsed;
                if (this.dyingTimer > 3000) {
                    this.dyingTimer = 0;
                    this.dying = false;
                    --this.lives;
                    this.powerLevel = 0;
                    this.powerProgress = 0;
                    this.energy = 62;
                    this.resetLevel();
                    this.overlayImage = null;
                }
            }
            // After the final level's win picture has shown for 3000 ms, the level number resets
            // and control returns to the main menu.
            if (this.gameEnding) {
                this.endingTimer += elapsed;
                if (this.endingTimer > 3000) {
                    this.endingTimer = 0;
                    this.level = 1;
                    this.gameEnding = false;
                    this.images = null;
                    SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                }
            }
        }
    }

    /**
     * Draws one frame, and also steps the loader and several animations. With the quit dialog open
     * nothing else is drawn, and during loading only the intro is drawn. Otherwise the scene is
     * drawn in this order: tiles, enemies, player, HUD, projectiles, boss and curtains, then
     * overlays. The check at the bottom starts the boss intro when the player nears the map's end.
     */
    public synchronized void paint(final Graphics g) {
        if (this.quitDialog) {
            this.drawQuitDialog(g);
        }
        else if (this.loadingScreen) {
            if (this.loadingActive) {
                this.tickLoading(g);
                // The last stage, 6 × (screenWidth − 40) / 7, means every image group is in;
                // gameplay takes over on the next paint.
                if (this.loadProgress == (this.screenWidth - 40) * 6 / 7) {
                    this.loadingActive = false;
                    this.loadingScreen = false;
                }
            }
            this.drawLevelIntro(g);
        }
        else {
            if (!this.gameOver && !this.paused && !this.gameEnding && !this.dying && !this.levelEnding && this.levelReady) {
                this.drawTiles(g);
                if (!this.bossMode) {
                    this.drawEnemies(g);
                }
                this.drawPlayer(g);
                this.drawHud(g);
                this.drawThrownItem(g);
                this.drawBossShot(g);
                this.drawFlyingShot(g);
                this.drawScorePopups(g);
                this.drawBoss(g);
                this.drawSpawnPoints(g);
                this.drawFadeIn(g);
                // The boss's thrown projectile is drawn after the curtains, on type-2 maps only.
                if (this.mapType == 2) {
                    this.drawFlyer(g);
                }
            }
            if (this.gameEnding) {
                this.drawEndingScreen(g);
            }
            if (this.dying) {
                this.drawOverlay(g, 1);
            }
            if (this.paused && !this.bossIntro) {
                this.drawOverlay(g, 0);
            }
            if (this.showingPowerUp) {
                this.drawOverlay(g, this.powerUpKind + 3);
            }
            // The player's world column. E.g. with mapWidth 100, the boss sequence starts once the
            // player passes column 90.
            final int column = (this.scrollX + this.playerX + this.playerSubX) / this.tileWidth;
            if (!this.bossLoaded && column > this.mapWidth - 10) {
                // Boss images load only once the bars have fully closed (offset 0), hidden behind
                // them. bossLoaded then keeps this block from running for the rest of the level.
                if (this.bossIntro && this.letterboxOffset <= 0) {
                    this.loadBossImages();
                }
                // First frame of the sequence: the bars start open, regular enemy sprites are
                // freed, and bossMode stops enemy updates and drawing.
                if (this.letterboxOffset != this.letterboxHeight && !this.bossIntro) {
                    this.bossIntro = true;
                    this.letterboxOffset = this.letterboxHeight;
                    this.unloadLevelImages();
                    System.gc();
                    Thread.yield();
                    this.bossMode = true;
                }
            }
            this.drawBossIntro(g);
        }
    }

    /**
     * Turns a key code into keyAction; the action lasts until keyReleased sets NONE.
     */
    public synchronized void keyPressed(final int keyCode) {
        // Zeroing speed and bounceTimer as well freezes movement and cuts off a jump while the
        // player is dead.
        if (this.energy <= 0) {
            this.keyAction = NONE;
            this.speed = 0;
            this.bounceTimer = 0;
            return;
        }
        // Keys act only when not paused and not in the boss intro.
        if (!this.paused && !this.bossIntro) {
            if (this.levelEnding) {
                this.levelEndTimer = 60000L;
            }
            else {
                // Number keys arrive as 49..57 ('1'..'9'). 5 fires, 8 crouches, 4 and 7 go left, 6
                // and 9 go right, and 1, 2, 3 jump. The canvas sends -1 up, -2 down, -3 left,
                // -4 right, -5 fire, -6 left soft key and -7 right soft key.
                switch (keyCode) {
                    // With the dialog closed this pauses. With it open, choice 0 closes the dialog
                    // and resumes; choice 1 leaves to the main menu without saving.
                    case -7:
                    case 22: {
                        if (!this.quitDialog) {
                            this.paused = true;
                            break;
                        }
                        if (this.dialogChoice == 0) {
                            this.quitDialog = false;
                            SceneManager.gameCanvas.setScreen(this);
                            break;
                        }
                        this.quitDialog = false;
                        this.dialogChoice = 0;
                        // Dropping the image table before gc lets the level's sprites be freed
                        // when leaving without a save.
                        this.images = null;
                        System.gc();
                        SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                        break;
                    }
                    case -6:
                    // With the dialog closed this opens it and restarts the wobble of its text.
                    // With it open, the first press moves to choice 1 and a second press saves and
                    // leaves to the main menu.
                    case 21: {
                        if (!this.quitDialog) {
                            this.gameOverFrame = 0;
                            this.quitDialog = true;
                            break;
                        }
                        if (this.dialogChoice == 1) {
                            this.quitDialog = false;
                            this.dialogChoice = 0;
                            this.images = null;
                            System.gc();
                            SceneManager.instance.releaseResources();
                            SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                            break;
                        }
                        this.dialogChoice = 1;
                        break;
                    }
                    case -5:
                    case 20:
                    case 53: {
                        this.keyAction = FIRE;
                        break;
                    }
                    case -2:
                    case 6:
                    case 56: {
                        this.keyAction = DOWN;
                        break;
                    }
                    case -4:
                    case 5:
                    case 54:
                    case 57: {
                        this.keyAction = RIGHT;
                        break;
                    }
                    case -3:
                    case 2:
                    case 52:
                    case 55: {
                        this.keyAction = LEFT;
                        break;
                    }
                    case -1:
                    case 1:
                    case 49:
                    case 50:
                    case 51: {
                        this.keyAction = UP;
                        break;
                    }
                    default: {
                        // Any other key goes through the canvas's game-action mapping. A key
                        // without an action leaves keyAction as it was.
                        switch (SceneManager.gameCanvas.getGameAction(keyCode)) {
                            case Canvas.UP: {
                                this.keyAction = UP;
                                break;
                            }
                            case Canvas.LEFT: {
                                this.keyAction = LEFT;
                                break;
                            }
                            case Canvas.RIGHT: {
                                this.keyAction = RIGHT;
                                break;
                            }
                            case Canvas.DOWN: {
                                this.keyAction = DOWN;
                                break;
                            }
                            case Canvas.FIRE: {
                                this.keyAction = FIRE;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        else if (!this.bossIntro) {
            this.paused = false;
            this.overlayImage = null;
        }
    }

    /**
     * Clears the action on any release, even while another key is still down.
     */
    public synchronized void keyReleased(final int keyCode) {
        this.keyAction = NONE;
    }

    public synchronized void keyRepeated(final int keyCode) {
    }

    public void onEnter() {
        SceneManager.instance.restoreState();
    }

    /**
     * Reads the current level's map and fills tiles, the enemy tables, spawn points, the boss
     * marker, lives and the clock. Levels up to firstRemoteLevel come from a bundled resource;
     * later ones come from record (readLevelCount() − 1) × 2 + 37, e.g. slot 2 gives record 39. i1
     * is 0 on the first load, which takes lives from the file; any other value skips that byte.
     * Errors are printed and leave levelReady unchanged.
     */
    public void loadLevel(final int i1) {
        try {
            DataInputStream dataInputStream;
            if (this.level <= this.firstRemoteLevel) {
                final InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/level").append(this.level).append(".map").toString());
                dataInputStream = new DataInputStream(stream);
            }
            else {
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(this.recordStore.getRecord((this.readLevelCount() - 1) * 2 + 17 + 20));
                dataInputStream = new DataInputStream(inputStream);
            }
            // after a 182-byte header: theme, width, height, tiles (row by row), lives, time limit in minutes
            dataInputStream.skip(182L);
            this.mapTheme = dataInputStream.read();
            if (this.mapTheme % 2 != 0) {
                this.mapType = 1;
            }
            else {
                this.mapType = 2;
            }
            this.mapWidth = dataInputStream.read();
            this.mapHeight = dataInputStream.read();
            this.enemyCount = 0;
            this.flyerCount = 0;
            this.spikerCount = 0;
            this.spawnCount = 0;
            this.tiles = null;
            // Fresh tables on each load: 20 entries per enemy kind and 5 spawn points. Markers
            // beyond those limits are cleared from the map but not recorded.
            this.tiles = new byte[this.mapWidth][this.mapHeight];
            this.enemies = null;
            this.flyers = null;
            this.spikers = null;
            this.spawnPoints = null;
            this.enemies = new int[20][10];
            this.flyers = new int[20][10];
            this.spikers = new int[20][10];
            this.spawnPoints = new int[5][2];
            // The file stores rows in order, left to right, while tiles is indexed column first.
            for (int i3 = 0; i3 < this.mapHeight; ++i3) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    final int read = dataInputStream.read();
                    this.tiles[j][i3] = (byte)read;
                    // Spawn markers stay in the map; only the first five are remembered.
                    if (this.tiles[j][i3] == 16) {
                        if (this.spawnCount < 5) {
                            this.spawnPoints[this.spawnCount][0] = j;
                            this.spawnPoints[this.spawnCount][1] = i3;
                        }
                        if (this.spawnCount < 5) {
                            ++this.spawnCount;
                        }
                    }
                    // Codes 19, 20, 22, 23, 25, 26 and 28 to 30 are the parts that drawSpawnPoints
                    // draws itself above each spawn marker, so they are removed from the grid.
                    if (this.tiles[j][i3] == 19) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 20) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 22) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 23) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 25) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 26) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 28) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 29) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 30) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] >= 46 && this.tiles[j][i3] <= 58) {
                        this.tiles[j][i3] = 0;
                    }
                    if (this.tiles[j][i3] == 65) {
                        this.tiles[j][i3] = 0;
                    }
                    // Boss marker: 66 gives 200 health and 67 gives 300. A later marker overwrites
                    // an earlier one.
                    if (this.tiles[j][i3] == 66) {
                        this.tiles[j][i3] = 0;
                        this.bossState[0] = j;
                        this.bossState[1] = i3;
                        this.bossState[5] = 200;
                    }
                    if (this.tiles[j][i3] == 67) {
                        this.tiles[j][i3] = 0;
                        this.bossState[0] = j;
                        this.bossState[1] = i3;
                        this.bossState[5] = 300;
                    }
                    // Ground enemy marker. The enemy starts moving right with 30 health, and one
                    // on the bottom row is lifted 23 pixels.
                    if (this.tiles[j][i3] == 68) {
                        this.tiles[j][i3] = 0;
                        if (this.enemyCount < 20) {
                            this.enemies[this.enemyCount][0] = 0;
                            this.enemies[this.enemyCount][1] = j;
                            this.enemies[this.enemyCount][2] = i3;
                            this.enemies[this.enemyCount][3] = 1;
                            if (i3 == this.mapHeight - 1) {
                                this.enemies[this.enemyCount][6] = -23;
                            }
                            this.enemies[this.enemyCount][7] = 30;
                            ++this.enemyCount;
                        }
                    }
                    if (this.tiles[j][i3] == 69) {
                        this.tiles[j][i3] = 0;
                        if (this.flyerCount < 20) {
                            this.flyers[this.flyerCount][0] = 0;
                            this.flyers[this.flyerCount][1] = j;
                            this.flyers[this.flyerCount][2] = i3;
                            this.flyers[this.flyerCount][3] = 1;
                            if (i3 == this.mapHeight - 1) {
                                this.flyers[this.flyerCount][6] = -19;
                            }
                            this.flyers[this.flyerCount][7] = 40;
                            ++this.flyerCount;
                        }
                    }
                    if (this.tiles[j][i3] == 70) {
                        this.tiles[j][i3] = 0;
                        if (this.spikerCount < 20) {
                            this.spikers[this.spikerCount][0] = 0;
                            this.spikers[this.spikerCount][1] = j;
                            this.spikers[this.spikerCount][2] = i3;
                            this.spikers[this.spikerCount][3] = 1;
                            if (i3 == this.mapHeight - 1) {
                                this.spikers[this.spikerCount][6] = -15;
                            }
                            this.spikers[this.spikerCount][7] = 50;
                            ++this.spikerCount;
                        }
                    }
                }
            }
            if (i1 == 0) {
                this.lives = dataInputStream.read();
            }
            else {
                dataInputStream.read();
            }
            // The file stores minutes; e.g. 5 becomes 300 seconds.
            this.levelTime = dataInputStream.read() * 60;
            this.timeLeft = this.levelTime;
            dataInputStream.close();
            this.levelReady = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the visible map over both background layers. Anchor 36 is BOTTOM | LEFT and the y
     * passed is row × tileHeight − scrollY, so row r covers world y from (r − 1) × 24 to r × 24;
     * that is why tile probes elsewhere add tileHeight. Columns and rows are walked from the far
     * corner back, so upper and left tiles paint last.
     */
    public void drawTiles(final Graphics graphics) {
        final int firstColumn = this.scrollX / this.tileWidth;
        final int firstRow = this.scrollY / this.tileHeight;
        this.drawSkyBackground(graphics);
        this.drawFarBackground(graphics);
        for (int i = this.visibleTilesX + 1; i >= 0; --i) {
            for (int j = this.visibleTilesY + 2; j >= -1; --j) {
                if (firstRow + j < this.mapHeight && firstRow + j > -1 && firstColumn + i < this.mapWidth && this.tiles[firstColumn + i][firstRow + j] != 0) {
                    int n2 = this.tiles[firstColumn + i][firstRow + j];
                    // Every 500 ms pickups 2 to 6 swap to codes 65 to 69, and those images and
                    // offsets are drawn instead. Horizontally, e.g. with scrollX 50 column i lands
                    // at x = 24i − 2.
                    if (n2 >= 2 && n2 <= 6 && this.altTiles && n2 <= 6) {
                        n2 += 63;
                    }
                    graphics.drawImage(this.images[n2], i * this.tileWidth - this.scrollX % this.tileWidth, j * this.tileHeight - this.scrollY % this.tileHeight + this.tileHeights[n2], 36);
                }
            }
        }
    }

    /**
     * Fills the sky colour for mapTheme 1 to 4, then tiles the strip in slot 0 at half the scroll
     * speed. skyScrollX snaps to scrollX once the gap passes two strip widths, so the offset
     * −(scrollX − skyScrollX) / 2 stays within one strip; e.g. with a 100-pixel strip it runs from
     * 0 to −100. When scrollX is behind the reference the offset is positive, so copies start one
     * strip further left.
     */
    public void drawSkyBackground(final Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 16));
        if (this.mapTheme == 1) {
            graphics.setColor(240, 174, 93);
        }
        if (this.mapTheme == 3) {
            graphics.setColor(0, 208, 255);
        }
        if (this.mapTheme == 2) {
            graphics.setColor(4, 11, 19);
        }
        if (this.mapTheme == 4) {
            graphics.setColor(1, 0, 10);
        }
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.scrollX < this.skyScrollX && this.skyScrollX - this.scrollX > 2 * this.bgTileWidth) {
            this.skyScrollX = this.scrollX;
        }
        if (this.scrollX < this.skyScrollX) {
            for (int i = this.bgCount - 2; i > -2; --i) {
                graphics.drawImage(this.images[0], (0 - (this.scrollX - this.skyScrollX)) / 2 + i * this.bgTileWidth, this.screenHeight - 122 - (this.scrollY - this.groundY), 20);
            }
        }
        if (this.scrollX > this.skyScrollX && this.scrollX - this.skyScrollX > 2 * this.bgTileWidth) {
            this.skyScrollX = this.scrollX;
        }
        if (this.scrollX >= this.skyScrollX) {
            for (int j = 0; j < this.bgCount; ++j) {
                graphics.drawImage(this.images[0], (0 - (this.scrollX - this.skyScrollX)) / 2 + j * this.bgTileWidth, this.screenHeight - 122 - (this.scrollY - this.groundY), 20);
            }
        }
    }

    /**
     * Draws slot 1 along the bottom edge at full scroll speed. It snaps the same way as the sky
     * layer, but after one strip width. Anchor 36 (BOTTOM | LEFT) keeps it on the screen bottom,
     * shifted by scrollY − groundY.
     */
    public void drawFarBackground(final Graphics graphics) {
        if (this.scrollX < this.farScrollX && this.farScrollX - this.scrollX > this.bgTileWidth) {
            this.farScrollX = this.scrollX;
        }
        if (this.scrollX < this.farScrollX) {
            for (int i = this.bgCount - 2; i > -2; --i) {
                graphics.drawImage(this.images[1], 0 - (this.scrollX - this.farScrollX) + i * this.bgTileWidth, 0 - (this.scrollY - this.groundY) + this.screenHeight, 36);
            }
        }
        if (this.scrollX > this.farScrollX && this.scrollX - this.farScrollX > this.bgTileWidth) {
            this.farScrollX = this.scrollX;
        }
        if (this.scrollX >= this.farScrollX) {
            for (int j = 0; j < this.bgCount; ++j) {
                graphics.drawImage(this.images[1], 0 - (this.scrollX - this.farScrollX) + j * this.bgTileWidth, 0 - (this.scrollY - this.groundY) + this.screenHeight, 36);
            }
        }
    }

    /**
     * Applies the held action once per tick, so holding a key repeats it. LEFT and RIGHT add one
     * unit of speed up to 6, NONE stops at once, UP jumps or stands up, DOWN crouches, and FIRE
     * kicks or throws.
     */
    public void updatePlayerState() {
        switch (this.keyAction) {
            case UP: {
                if (this.onGround && !this.kicking && this.bounceTimer == 0 && !this.falling && !this.crouching) {
                    this.runFrameLeft = 0;
                    this.runFrameRight = 0;
                    this.fallFrame = 0;
                    // JUMP_HEIGHTS.length + 2 gives two still ticks before lift.
                    // applyVerticalMotion decrements first and lifts only below the table length,
                    // so with length 10 the timer goes 12 → 11 and 10 with no lift, then 9 down to
                    // 1 index the table backward.
                    this.bounceTimer = AnimationTable.JUMP_HEIGHTS.length + 2;
                    this.onGround = false;
                    break;
                }
                // UP while unable to jump only ends a crouch.
                this.crouching = false;
                break;
            }
            case DOWN: {
                if (!this.kicking) {
                    this.runFrameLeft = 0;
                    this.runFrameRight = 0;
                    // Crouching starts only once speed has fallen to 0.
                    if (this.speed == 0) {
                        this.crouching = true;
                    }
                    if (this.onGround) {}
                }
                break;
            }
            case LEFT: {
                if (!this.kicking) {
                    if (this.speed > -6) {
                        --this.speed;
                    }
                    this.facing = -1;
                    this.runFrameRight = 0;
                    if (this.onGround) {}
                    this.crouching = false;
                }
                // In the boss arena LEFT is refused once the camera is left of column mapWidth −
                // 16 (e.g. 2016 pixels on a 100-column map), which keeps the camera from panning
                // back.
                if (this.bossMode && this.scrollX < (this.mapWidth - 16) * this.tileHeight) {
                    this.speed = 0;
                    this.keyAction = NONE;
                }
                break;
            }
            case RIGHT: {
                if (!this.kicking) {
                    if (this.speed < 6) {
                        ++this.speed;
                    }
                    this.facing = 1;
                    this.runFrameLeft = 0;
                    if (this.onGround) {}
                    this.crouching = false;
                }
                break;
            }
            case NONE: {
                this.speed = 0;
                break;
            }
            case FIRE: {
                // A crouching, grounded FIRE is a kick costing 3 energy. Setting kicking first
                // makes the throw branch below skip this press.
                if (this.crouching && !this.kicking && this.onGround) {
                    this.kicking = true;
                    this.energy -= 3;
                    this.showEnergy = true;
                    ++this.shotCount;
                    if (this.soundOn) {
                        this.soundPlayer.play(0);
                    }
                }
                // A throw starts only with no kick, no bullet in flight and no throw playing. The
                // bullet starts at the sprite's leading edge, a third of a tile inside it, at
                // mid-height in world pixels. E.g. world x 130, playerWidth 30 and facing right
                // give 130 + 30 − 8 = 152.
                if (!this.kicking && !this.bulletActive && !this.attacking) {
                    this.attacking = true;
                    this.bulletFrame = 0;
                    this.attackFrame = 0;
                    this.bulletTravel = 0;
                    ++this.shotCount;
                    if (this.facing == 1) {
                        this.bulletX = this.playerX + this.playerSubX + this.scrollX + (this.playerWidth - this.tileWidth / 3);
                        this.bulletRight = true;
                    }
                    else {
                        this.bulletX = this.playerX + this.playerSubX + this.scrollX + -this.tileWidth / 3;
                        this.bulletRight = false;
                    }
                    if (this.crouching) {
                        this.bulletY = this.playerY + this.playerSubY + this.scrollY + this.playerHeight / 2;
                    }
                    else {
                        this.bulletY = this.playerY + this.playerSubY + this.scrollY + this.playerHeight / 2;
                    }
                    if (this.soundOn) {
                        this.soundPlayer.play(2);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws the player and advances its animations, so it also ends kicks, releases throws and
     * counts down hurt frames. While alive, each grounded pose (run, idle, throw, crouch, kick,
     * hurt) has its own test, and airborne poses are chosen between jump and throw. Once
     * deathTimer is set, it plays the death sequence instead and finally resets the level or ends
     * the game.
     */
    public void drawPlayer(final Graphics graphics) {
        if (this.deathTimer <= 0) {
            if (this.onGround && this.bounceTimer == 0 && !this.falling) {
                if (this.facing == 1) {
                    if (!this.hurt) {
                        if (this.speed != 0 && this.keyAction != NONE) {
                            graphics.drawImage(this.images[AnimationTable.RUN_RIGHT[this.runFrameRight]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                            // The dust trail behind the feet cycles the five sprites 189 to 193.
                            graphics.drawImage(this.images[189 + this.sparkleFrame++], this.playerX + this.playerSubX - 2, this.playerY + this.playerSubY + this.playerHeight - 9, 20);
                            if (this.sparkleFrame > 4) {
                                this.sparkleFrame = 0;
                            }
                            ++this.runFrameRight;
                            if (this.runFrameRight == AnimationTable.RUN_RIGHT.length) {
                                this.runFrameRight = 0;
                            }
                        }
                        if (this.speed == 0 && !this.crouching && !this.attacking) {
                            graphics.drawImage(this.images[AnimationTable.IDLE_RIGHT[this.idleFrameRight]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                            ++this.idleFrameRight;
                            if (this.idleFrameRight == AnimationTable.IDLE_RIGHT.length) {
                                this.idleFrameRight = 0;
                            }
                            if (this.dustActive) {
                                graphics.drawImage(this.images[189 + this.sparkleFrame++], this.playerX + this.playerSubX + 8, this.playerY + this.playerSubY + this.playerHeight - 13, 20);
                                if (this.sparkleFrame > 4) {
                                    this.sparkleFrame = 0;
                                    this.dustActive = false;
                                }
                            }
                        }
                        if (!this.crouching && this.attacking) {
                            ++this.attackFrame;
                            // The bullet goes live when the throw reaches its last frame, which is
                            // drawn this paint. attackFrame stays there until the next throw
                            // resets it.
                            if (this.attackFrame == AnimationTable.THROW_RIGHT.length - 1) {
                                this.bulletActive = true;
                                this.attacking = false;
                            }
                            graphics.drawImage(this.images[AnimationTable.THROW_RIGHT[this.attackFrame]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                        }
                        if (this.speed == 0 && this.crouching && !this.kicking) {
                            graphics.drawImage(this.images[103], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                        }
                        if (this.kicking && this.crouching) {
                            ++this.kickFrame;
                            // The kick ends after KICK_DX.length frames. Clearing kickHitDone lets
                            // the next kick land a hit.
                            if (this.kickFrame >= AnimationTable.KICK_DX.length) {
                                this.kickFrame = 0;
                                this.kicking = false;
                                this.kickHitDone = false;
                            }
                            else {
                                // KICK_DX and KICK_DY move the sprite along the kick, and dust
                                // shows on the frames that touch the ground (KICK_DY 0).
                                graphics.drawImage(this.images[AnimationTable.KICK_RIGHT[this.kickFrame]], this.playerX + this.playerSubX + AnimationTable.KICK_DX[this.kickFrame], this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame], 20);
                                if (AnimationTable.KICK_DY[this.kickFrame] == 0) {
                                    graphics.drawImage(this.images[189 + this.sparkleFrame++], this.playerX + this.playerSubX + AnimationTable.KICK_DX[this.kickFrame] - 2, this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight - 9, 20);
                                    if (this.sparkleFrame > 4) {
                                        this.sparkleFrame = 0;
                                    }
                                }
                            }
                        }
                    }
                    else {
                        graphics.drawImage(this.images[114], this.playerX + this.playerSubX - this.hurtBlinkTimer, this.playerY + this.playerSubY - this.hurtBlinkTimer, 20);
                        --this.hurtBlinkTimer;
                        if (this.hurtBlinkTimer <= 0) {
                            this.hurtBlinkTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
                if (this.facing == -1) {
                    if (!this.hurt) {
                        if (this.speed != 0 && this.keyAction != NONE) {
                            graphics.drawImage(this.images[AnimationTable.RUN_LEFT[this.runFrameLeft]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                            // Facing left, the dust sits at the right side of the feet.
                            graphics.drawImage(this.images[189 + this.sparkleFrame++], this.playerX + this.playerSubX + this.playerWidth - 17, this.playerY + this.playerSubY + this.playerHeight - 9, 20);
                            if (this.sparkleFrame > 4) {
                                this.sparkleFrame = 0;
                            }
                            ++this.runFrameLeft;
                            if (this.runFrameLeft == AnimationTable.RUN_LEFT.length) {
                                this.runFrameLeft = 0;
                            }
                        }
                        if (this.speed == 0 && !this.crouching && !this.attacking) {
                            graphics.drawImage(this.images[AnimationTable.IDLE_LEFT[this.idleFrameLeft]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                            ++this.idleFrameLeft;
                            if (this.idleFrameLeft == AnimationTable.IDLE_LEFT.length) {
                                this.idleFrameLeft = 0;
                            }
                            if (this.dustActive) {
                                graphics.drawImage(this.images[189 + this.sparkleFrame++], this.playerX + this.playerSubX + 10, this.playerY + this.playerSubY + this.playerHeight - 9, 20);
                                if (this.sparkleFrame > 4) {
                                    this.sparkleFrame = 0;
                                    this.dustActive = false;
                                }
                            }
                        }
                        if (!this.crouching && this.attacking) {
                            ++this.attackFrame;
                            if (this.attackFrame == AnimationTable.THROW_LEFT.length - 1) {
                                this.bulletActive = true;
                                this.attacking = false;
                            }
                            graphics.drawImage(this.images[AnimationTable.THROW_LEFT[this.attackFrame]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                        }
                        if (this.speed == 0 && this.crouching && !this.kicking) {
                            graphics.drawImage(this.images[78], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                        }
                        if (this.kicking && this.crouching) {
                            ++this.kickFrame;
                            if (this.kickFrame >= AnimationTable.KICK_DX.length) {
                                this.kickFrame = 0;
                                this.kicking = false;
                                this.kickHitDone = false;
                            }
                            else {
                                // Left-facing kick sprites sit 25 slots below the right-facing
                                // ones, and the horizontal offset is mirrored.
                                graphics.drawImage(this.images[AnimationTable.KICK_RIGHT[this.kickFrame] - 25], this.playerX + this.playerSubX - AnimationTable.KICK_DX[this.kickFrame], this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame], 20);
                                if (AnimationTable.KICK_DY[this.kickFrame] == 0) {
                                    graphics.drawImage(this.images[189 + this.sparkleFrame++], this.playerX + this.playerSubX - AnimationTable.KICK_DX[this.kickFrame], this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight - 9, 20);
                                    if (this.sparkleFrame > 4) {
                                        this.sparkleFrame = 0;
                                    }
                                }
                            }
                        }
                    }
                    else {
                        graphics.drawImage(this.images[89], this.playerX + this.playerSubX + this.hurtBlinkTimer, this.playerY + this.playerSubY - this.hurtBlinkTimer, 20);
                        --this.hurtBlinkTimer;
                        if (this.hurtBlinkTimer <= 0) {
                            this.hurtBlinkTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
            }
            else {
                if (this.facing == 1) {
                    if (this.attacking) {
                        ++this.attackFrame;
                        if (this.attackFrame == AnimationTable.JUMP_THROW_RIGHT.length - 1) {
                            this.bulletActive = true;
                            this.attacking = false;
                        }
                        graphics.drawImage(this.images[AnimationTable.JUMP_THROW_RIGHT[this.attackFrame]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                    }
                    else {
                        graphics.drawImage(this.images[AnimationTable.JUMP_RIGHT[this.fallFrame]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                    }
                    if (this.hurtBlinkTimer > 0) {
                        --this.hurtBlinkTimer;
                        if (this.hurtBlinkTimer <= 0) {
                            this.hurtBlinkTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
                if (this.facing == -1) {
                    if (this.attacking) {
                        ++this.attackFrame;
                        if (this.attackFrame == AnimationTable.JUMP_THROW_LEFT.length - 1) {
                            this.bulletActive = true;
                            this.attacking = false;
                        }
                        graphics.drawImage(this.images[AnimationTable.JUMP_THROW_LEFT[this.attackFrame]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                    }
                    else {
                        graphics.drawImage(this.images[AnimationTable.JUMP_LEFT[this.fallFrame]], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                    }
                    if (this.hurtBlinkTimer > 0) {
                        --this.hurtBlinkTimer;
                        if (this.hurtBlinkTimer <= 0) {
                            this.hurtBlinkTimer = 0;
                            this.hurt = false;
                        }
                    }
                }
            }
        }
        if (this.deathTimer > 0) {
            if (this.lives <= 0) {
                try {
                    // With no lives left, the game-over picture bobs along WOBBLE until the timer
                    // runs out. The sound plays on the first frame only.
                    if (this.soundOn && this.deathTimer == 50) {
                        this.soundPlayer.play(5);
                    }
                    this.drawOverlay(graphics, 2);
                    if (++this.gameOverFrame >= AnimationTable.WOBBLE.length) {
                        this.gameOverFrame = AnimationTable.WOBBLE.length - 1;
                    }
                }
                catch (Exception ex) {}
            }
            if (this.deathTimer > 10) {
                // Hazard deaths (deathJumpSpeed 75) use two sprites: one rises by twice
                // deathBounceY while the other drops from 75 pixels down. Other deaths collapse
                // through four images, e.g. deathFrame 12 picks 115 + 12 / 5 = 117.
                this.deathOffsetY += AnimationTable.DEATH_BOUNCE[this.deathFrame];
                if (this.facing == 1) {
                    if (this.deathJumpSpeed != 0) {
                        this.deathBounceY += AnimationTable.DEATH_BOUNCE[this.deathBounceStep];
                        graphics.drawImage(this.images[105], this.playerX + this.playerSubX + this.deathShiftX, this.playerY + this.playerSubY - this.deathBounceY * 2, 20);
                        graphics.drawImage(this.images[118], this.playerX + this.playerSubX + this.deathShiftX, this.playerY + this.playerSubY + this.deathJumpSpeed + this.deathOffsetY, 20);
                    }
                    else {
                        int n = this.deathFrame / 5;
                        if (n >= 3) {
                            n = 3;
                        }
                        graphics.drawImage(this.images[115 + n], this.playerX + this.playerSubX, this.playerY + this.playerSubY + this.deathOffsetY, 20);
                        if (this.deathFrame > 15) {
                            graphics.drawImage(this.images[117], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                        }
                    }
                }
                else if (this.deathJumpSpeed != 0) {
                    this.deathBounceY += AnimationTable.DEATH_BOUNCE[this.deathBounceStep];
                    graphics.drawImage(this.images[80], this.playerX + this.playerSubX + this.deathShiftX, this.playerY + this.playerSubY - this.deathBounceY * 2, 20);
                    graphics.drawImage(this.images[93], this.playerX + this.playerSubX + this.deathShiftX, this.playerY + this.playerSubY + this.deathJumpSpeed + this.deathOffsetY, 20);
                }
                else {
                    int n2 = this.deathFrame / 5;
                    if (n2 >= 3) {
                        n2 = 3;
                    }
                    graphics.drawImage(this.images[90 + n2], this.playerX + this.playerSubX, this.playerY + this.playerSubY + this.deathOffsetY, 20);
                    if (this.deathFrame > 15) {
                        graphics.drawImage(this.images[92], this.playerX + this.playerSubX, this.playerY + this.playerSubY, 20);
                    }
                }
                ++this.deathFrame;
                // The bounce stops when DEATH_BOUNCE is used up, dropping the timer to 9 so only
                // the final countdown remains.
                if (this.deathFrame > AnimationTable.DEATH_BOUNCE.length - 1) {
                    this.deathFrame = 0;
                    this.deathTimer = 9;
                    this.deathShiftX = 0;
                    this.deathJumpSpeed = 0;
                }
                ++this.deathBounceStep;
                if (this.deathBounceStep > AnimationTable.DEATH_BOUNCE.length - 1) {
                    this.deathBounceStep = 0;
                }
            }
            // At 2, energy is refilled. With no lives left, the game is over and the main menu
            // takes over.
            if (this.deathTimer == 2) {
                this.energy = 62;
                if (this.lives <= 0) {
                    this.gameOver = true;
                    this.level = 1;
                    if (this.soundOn) {}
                    SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
                }
            }
            --this.deathTimer;
            // resetLevel also sets deathTimer to 0, which re-arms the death check in update.
            if (this.deathTimer <= 1) {
                this.resetLevel();
            }
        }
    }

    /**
     * Moves the player one pixel at a time, interleaving one fall pixel with one horizontal step
     * per pass of the loop so every pixel is checked against the map. A fall moves the sprite when
     * the camera is at groundY, and moves the camera otherwise. Horizontal steps move the sprite
     * within a window or scroll the camera. Hazard tiles kill by setting energy to 0 with a death
     * jump.
     */
    public void movePlayer() {
        if (this.bounceTimer > 0) {
            this.falling = false;
        }
        // Probes the tile under the feet; adding tileHeight matches how drawTiles places rows.
        final int tileBelow = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth / 2, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight);
        // Starts or speeds up a fall over an empty tile, or over broken floor 13/14 in the type-1
        // boss arena. This never happens during a jump, and the speed goes up to 8 pixels per
        // tick.
        if (this.bounceTimer == 0 && this.fallSteps < 8 && (tileBelow == 0 || (this.bossMode && this.mapType == 1 && (tileBelow == 13 || tileBelow == 14)))) {
            this.onGround = false;
            this.falling = true;
            ++this.fallSteps;
        }
        // Feet that are off a tile boundary, with the player not grounded, also keep the fall
        // going.
        if (this.bounceTimer == 0 && this.fallSteps < 8 && (this.scrollY + this.playerY + this.playerSubY + this.playerHeight) % this.tileHeight != 0 && !this.onGround) {
            this.onGround = false;
            this.falling = true;
            ++this.fallSteps;
        }
        int fallSteps = this.fallSteps;
        // Reaching the standing line ends any fall at once.
        if (this.playerY + this.playerSubY == this.screenHeight - 48 && this.bounceTimer == 0) {
            fallSteps = 0;
            this.onGround = true;
            this.falling = false;
            this.fallSteps = 0;
        }
        int steps = Math.abs(this.speed);
        while (fallSteps > 0 || steps > 0) {
            if (fallSteps > 0) {
                // At the lowest camera position the sprite moves down; above it, the camera
                // scrolls instead.
                if (this.scrollY == this.groundY) {
                    ++this.playerSubY;
                    if (this.playerSubY > 0) {
                        if (this.playerY + this.playerSubY >= this.screenHeight - this.playerY) {
                            --this.playerSubY;
                            this.onGround = true;
                            this.dustActive = true;
                        }
                        // On type-2 maps, pit tiles 52, 53 and 60 under the leading foot kill. The
                        // probe sits at mid-width when facing left and at two-thirds width when
                        // facing right.
                        if (this.mapType == 2) {
                            if (this.facing < 0) {
                                final int tile = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth / 2, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight);
                                if (tile == 52 || tile == 53 || tile == 60) {
                                    this.speed = 0;
                                    fallSteps = 0;
                                    this.onGround = true;
                                    this.falling = false;
                                    this.fallSteps = 0;
                                    this.energy = 0;
                                    this.deathShiftX = 0;
                                    this.deathJumpSpeed = 75;
                                }
                            }
                            else {
                                final int tile = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth * 2 / 3, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight);
                                if (tile == 52 || tile == 53 || tile == 60) {
                                    this.speed = 0;
                                    fallSteps = 0;
                                    this.onGround = true;
                                    this.falling = false;
                                    this.fallSteps = 0;
                                    this.energy = 0;
                                    this.deathShiftX = 0;
                                    this.deathJumpSpeed = 75;
                                }
                            }
                        }
                    }
                    else if (this.facing < 0) {
                        if (this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight) == 41) {
                            this.speed = 0;
                            fallSteps = 0;
                            this.onGround = true;
                            this.falling = false;
                            this.fallSteps = 0;
                            this.energy = 0;
                            this.deathShiftX = 0;
                            this.deathJumpSpeed = 75;
                        }
                    }
                    else if (this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth / 6, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight) == 40) {
                        this.speed = 0;
                        fallSteps = 0;
                        this.onGround = true;
                        this.falling = false;
                        this.fallSteps = 0;
                        this.energy = 0;
                        this.deathShiftX = 0;
                        this.deathJumpSpeed = 75;
                    }
                }
                else {
                    ++this.scrollY;
                }
                --fallSteps;
                final int landing = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth / 2, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight);
                // Landing: feet 5 pixels into a solid tile (7 to 15, 31 to 33, 44 to 48) stop the
                // fall, e.g. feet at world y 125 give 125 % 24 = 5.
                if ((this.scrollY + this.playerY + this.playerSubY + this.playerHeight) % this.tileHeight == 5 && ((landing >= 7 && landing <= 15) || (landing >= 31 && landing <= 33) || (landing >= 44 && landing <= 48))) {
                    fallSteps = 0;
                    this.onGround = true;
                    this.falling = false;
                    this.fallSteps = 0;
                    this.dustActive = true;
                }
            }
            if (steps > 0) {
                if (this.speed > 0) {
                    // Moving right, tiles 40, 51 and 59 under the front probe are walls that kill,
                    // throwing the body 15 pixels sideways.
                    final int tile = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth / 6, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight);
                    if (tile != 40 && tile != 51 && tile != 59) {
                        // speed / speed is 1 for any non-zero speed, so each step moves one pixel.
                        // Until playerX equals tileWidth (with map still left to show), a smaller
                        // anchor walks up one pixel, while a larger one is pulled back 4 pixels as
                        // the camera moves 4 the other way, leaving the world position unchanged.
                        if (this.playerX != this.tileWidth && this.scrollX < this.mapWidth * this.tileWidth - this.screenWidth && this.playerX + this.playerSubX > 0) {
                            if (this.playerX < this.tileWidth) {
                                this.playerX += this.speed / this.speed;
                            }
                            else {
                                this.playerX -= 4;
                                this.scrollX += 4;
                            }
                        }
                        else if (this.playerSubX == AnimationTable.PLAYER_RANGE[0] * this.tileWidth / 2 && this.scrollX + this.screenWidth < this.mapWidth * this.tileWidth) {
                            ++this.scrollX;
                        }
                        else if (this.scrollX >= this.mapWidth * this.tileWidth - this.screenWidth) {
                            if (this.playerX + this.playerSubX + this.playerWidth < this.screenWidth) {
                                ++this.playerX;
                            }
                        }
                        else if (this.playerX + this.playerSubX + this.playerWidth < this.screenWidth) {
                            this.playerSubX += this.speed / this.speed;
                        }
                    }
                    else {
                        steps = 0;
                        this.speed = 0;
                        this.energy = 0;
                        this.deathShiftX = 15;
                        this.deathJumpSpeed = 75;
                    }
                }
                // Moving left works the same way, mirrored, with killing walls 41, 54 and 61 under
                // the right edge. The 4-pixel camera pan needs scrollX of at least 4.
                if (this.speed < 0 && (this.playerX + this.playerSubX > 0 || this.scrollX >= 4)) {
                    final int tile = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + this.playerWidth, this.scrollY + this.playerY + this.playerSubY + this.playerHeight + this.tileHeight);
                    if (tile != 41 && tile != 54 && tile != 61) {
                        if (this.playerX < this.screenWidth - this.playerWidth - this.tileWidth && this.scrollX >= 4) {
                            this.scrollX -= 4;
                            this.playerX += 4;
                        }
                        else if (this.scrollX == 0) {
                            if (this.playerSubX == -AnimationTable.PLAYER_RANGE[0] * this.tileWidth / 2) {
                                if (this.playerX + this.playerSubX > 0) {
                                    this.playerX -= this.speed / this.speed;
                                }
                            }
                            else if (this.playerX + this.playerSubX > 0) {
                                this.playerSubX -= this.speed / this.speed;
                            }
                        }
                        else if (this.playerSubX >= -AnimationTable.PLAYER_RANGE[0] * this.tileWidth / 2) {
                            this.playerSubX -= this.speed / this.speed;
                        }
                        else {
                            this.scrollX -= this.speed / this.speed;
                        }
                    }
                    else {
                        steps = 0;
                        this.speed = 0;
                        this.energy = 0;
                        this.deathShiftX = -15;
                        this.deathJumpSpeed = 75;
                    }
                }
                // One pass per unit of speed, so speed 6 covers 6 pixels a tick.
                --steps;
            }
        }
    }

    /**
     * Tile code at world pixel (x, y). Outside the map it returns 0, which callers treat as
     * empty. Division truncates toward zero, so x from -23 to -1 still reads column 0.
     */
    public int getTileAt(final int x, final int y) {
        byte tile = 0;
        final int column = x / this.tileWidth;
        final int row = y / this.tileHeight;
        if (column >= 0 && column < this.mapWidth && row >= 0 && row < this.mapHeight) {
            if (row < 0) {
                tile = -1;
            }
            else {
                tile = this.tiles[column][row];
            }
        }
        return tile;
    }

    /**
     * Applies the jump. Each tick lifts the player by JUMP_HEIGHTS[bounceTimer] pixels, reading
     * the table from its end toward index 1. The sprite rises until playerSubY reaches
     * −PLAYER_RANGE[1] × tileHeight, after which the camera scrolls up instead. fallFrame steps
     * the jump animation only while rising.
     */
    public void applyVerticalMotion() {
        int n = 0;
        if (this.bounceTimer > 0) {
            --this.bounceTimer;
        }
        if (this.bounceTimer > 0 && this.bounceTimer < AnimationTable.JUMP_HEIGHTS.length) {
            n = AnimationTable.JUMP_HEIGHTS[this.bounceTimer];
            ++this.fallFrame;
            if (this.fallFrame == AnimationTable.JUMP_RIGHT.length) {
                this.fallFrame = 0;
            }
        }
        for (int i = 0; i < n; ++i) {
            if (this.playerSubY > -AnimationTable.PLAYER_RANGE[1] * this.tileHeight) {
                --this.playerSubY;
            }
            else {
                --this.scrollY;
            }
        }
    }

    /**
     * Draws every live enemy of the three kinds in two passes by walking direction, because each
     * direction has its own frames and on-screen test. For each enemy the branches are dying
     * (health 0 or less), hit flash, attack, then walk. When a death animation shows its last
     * frame, the enemy is marked dead and its points (100, 300 or 500) go to score and
     * powerProgress with a popup. Shared frame counters make all enemies of a kind animate in
     * step.
     */
    public void drawEnemies(final Graphics graphics) {
        for (int i = 0; i < this.enemyCount; ++i) {
            // Left-walking enemies are tested by their right edge, x + width, so one partly on
            // screen still draws.
            if (this.enemies[i][0] != 1 && this.enemies[i][3] < 0 && this.isOnScreen(this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] + this.enemyWidth, this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6])) {
                if (this.enemies[i][7] <= 0) {
                    if (++this.enemyFrame >= AnimationTable.ENEMY_DIE_LEFT.length) {
                        this.enemyFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.ENEMY_DIE_LEFT[this.enemyFrame]], this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 5, 36);
                    if (this.enemyFrame == AnimationTable.ENEMY_DIE_LEFT.length - 1) {
                        this.enemies[i][0] = 1;
                        this.score += 100;
                        this.powerProgress += 100;
                        this.popupsActive = true;
                        if (this.popupIndex > 9) {
                            this.popupIndex = 0;
                        }
                        this.scorePopups[this.popupIndex][0] = 4;
                        this.scorePopups[this.popupIndex][1] = this.enemies[i][1] * this.tileWidth + this.enemies[i][4];
                        // Popup x is stored in world pixels and y in screen pixels, matching
                        // drawScorePopups.
                        this.scorePopups[this.popupIndex][2] = this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - 2 * this.enemyHeight) + 5;
                        ++this.popupIndex;
                    }
                }
                else if (this.enemies[i][8] == 1) {
                    graphics.drawImage(this.images[125], this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 5, 36);
                    --this.enemies[i][9];
                    // The hit flash lasts [9] frames, which a hit sets to 3.
                    if (this.enemies[i][9] == 0) {
                        this.enemies[i][8] = 0;
                    }
                }
                else {
                    if (++this.enemyAltFrame >= AnimationTable.ENEMY_WALK_LEFT.length) {
                        this.enemyAltFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.ENEMY_WALK_LEFT[this.enemyAltFrame]], this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 5, 36);
                }
            }
            if (this.enemies[i][0] != 1 && this.enemies[i][3] > 0 && this.isOnScreen(this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6])) {
                if (this.enemies[i][7] <= 0) {
                    if (++this.enemyFrame >= AnimationTable.ENEMY_DIE_RIGHT.length) {
                        this.enemyFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.ENEMY_DIE_RIGHT[this.enemyFrame]], this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 5, 36);
                    if (this.enemyFrame == AnimationTable.ENEMY_DIE_RIGHT.length - 1) {
                        this.enemies[i][0] = 1;
                        this.score += 100;
                        this.powerProgress += 100;
                        this.popupsActive = true;
                        if (this.popupIndex > 9) {
                            this.popupIndex = 0;
                        }
                        this.scorePopups[this.popupIndex][0] = 4;
                        this.scorePopups[this.popupIndex][1] = this.enemies[i][1] * this.tileWidth + this.enemies[i][4];
                        this.scorePopups[this.popupIndex][2] = this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - 2 * this.enemyHeight) + 5;
                        ++this.popupIndex;
                    }
                }
                else if (this.enemies[i][8] == 1) {
                    graphics.drawImage(this.images[129], this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 5, 36);
                    --this.enemies[i][9];
                    if (this.enemies[i][9] == 0) {
                        this.enemies[i][8] = 0;
                    }
                }
                else {
                    if (++this.enemyAltFrame >= AnimationTable.ENEMY_WALK_RIGHT.length) {
                        this.enemyAltFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.ENEMY_WALK_RIGHT[this.enemyAltFrame]], this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 5, 36);
                }
            }
        }
        for (int j = 0; j < this.flyerCount; ++j) {
            if (this.flyers[j][0] != 1 && this.flyers[j][3] < 0 && this.isOnScreen(this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] + this.flyerWidth, this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6])) {
                if (this.flyers[j][7] <= 0) {
                    if (++this.flyerFrame >= AnimationTable.FLYER_DIE_LEFT.length) {
                        this.flyerFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.FLYER_DIE_LEFT[this.flyerFrame]], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                    if (this.flyerFrame == AnimationTable.FLYER_DIE_LEFT.length - 1) {
                        this.flyers[j][0] = 1;
                        this.score += 300;
                        this.powerProgress += 300;
                        this.popupsActive = true;
                        if (this.popupIndex > 9) {
                            this.popupIndex = 0;
                        }
                        this.scorePopups[this.popupIndex][0] = 6;
                        this.scorePopups[this.popupIndex][1] = this.flyers[j][1] * this.tileWidth + this.flyers[j][4];
                        this.scorePopups[this.popupIndex][2] = this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 5;
                        ++this.popupIndex;
                    }
                }
                else if (this.flyers[j][8] == 1) {
                    graphics.drawImage(this.images[144], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                    --this.flyers[j][9];
                    // Ending a flyer's hit flash also cancels any flyer attack.
                    if (this.flyers[j][9] == 0) {
                        this.flyers[j][8] = 0;
                        this.flyerAttacking = false;
                    }
                }
                else if (!this.flyerAttacking) {
                    if (++this.flyerAltFrame >= AnimationTable.FLYER_WALK_LEFT.length) {
                        this.flyerAltFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.FLYER_WALK_LEFT[this.flyerAltFrame]], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                }
                else {
                    ++this.flyerAttackFrame;
                    if (this.flyerAttackFrame >= AnimationTable.FLYER_ATTACK_LEFT.length - 1) {
                        this.flyerAttacking = false;
                    }
                    // Two-thirds into the attack the flyer's shot goes live, e.g. frame 6 of a
                    // 9-frame table. Its position was set when the attack began.
                    if (this.flyerAttackFrame == AnimationTable.FLYER_ATTACK_LEFT.length * 2 / 3) {
                        this.bossShotActive = true;
                    }
                    graphics.drawImage(this.images[AnimationTable.FLYER_ATTACK_LEFT[this.flyerAttackFrame]], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                }
            }
            if (this.flyers[j][0] != 1 && this.flyers[j][3] > 0 && this.isOnScreen(this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6])) {
                if (this.flyers[j][7] <= 0) {
                    if (++this.flyerFrame >= AnimationTable.FLYER_DIE_RIGHT.length) {
                        this.flyerFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.FLYER_DIE_RIGHT[this.flyerFrame]], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                    if (this.flyerFrame == AnimationTable.FLYER_DIE_RIGHT.length - 1) {
                        this.flyers[j][0] = 1;
                        this.score += 300;
                        this.powerProgress += 300;
                        this.popupsActive = true;
                        if (this.popupIndex > 9) {
                            this.popupIndex = 0;
                        }
                        this.scorePopups[this.popupIndex][0] = 6;
                        this.scorePopups[this.popupIndex][1] = this.flyers[j][1] * this.tileWidth + this.flyers[j][4];
                        this.scorePopups[this.popupIndex][2] = this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 5;
                        ++this.popupIndex;
                    }
                }
                else if (this.flyers[j][8] == 1) {
                    graphics.drawImage(this.images[137], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                    --this.flyers[j][9];
                    if (this.flyers[j][9] == 0) {
                        this.flyers[j][8] = 0;
                        this.flyerAttacking = false;
                    }
                }
                else if (!this.flyerAttacking) {
                    if (++this.flyerAltFrame >= AnimationTable.FLYER_WALK_RIGHT.length) {
                        this.flyerAltFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.FLYER_WALK_RIGHT[this.flyerAltFrame]], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                }
                else {
                    ++this.flyerAttackFrame;
                    if (this.flyerAttackFrame >= AnimationTable.FLYER_ATTACK_RIGHT.length - 1) {
                        this.flyerAttacking = false;
                    }
                    if (this.flyerAttackFrame == AnimationTable.FLYER_ATTACK_RIGHT.length * 2 / 3) {
                        this.bossShotActive = true;
                    }
                    graphics.drawImage(this.images[AnimationTable.FLYER_ATTACK_RIGHT[this.flyerAttackFrame]], this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 5, 36);
                }
            }
        }
        for (int k = 0; k < this.spikerCount; ++k) {
            if (this.spikers[k][0] != 1 && this.spikers[k][3] < 0 && this.isOnScreen(this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] + this.spikerWidth, this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6])) {
                if (this.spikers[k][7] <= 0) {
                    if (++this.spikeFrame >= AnimationTable.SPIKE_DIE_LEFT.length) {
                        this.spikeFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_DIE_LEFT[this.spikeFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                    if (this.spikeFrame == AnimationTable.SPIKE_DIE_LEFT.length - 1) {
                        this.spikers[k][0] = 1;
                        this.score += 500;
                        this.powerProgress += 500;
                        this.popupsActive = true;
                        if (this.popupIndex > 9) {
                            this.popupIndex = 0;
                        }
                        this.scorePopups[this.popupIndex][0] = 5;
                        this.scorePopups[this.popupIndex][1] = this.spikers[k][1] * this.tileWidth + this.spikers[k][4];
                        this.scorePopups[this.popupIndex][2] = this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 5;
                        ++this.popupIndex;
                    }
                }
                else if (this.spikers[k][8] == 1) {
                    graphics.drawImage(this.images[164], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                    --this.spikers[k][9];
                    if (this.spikers[k][9] == 0) {
                        this.spikers[k][8] = 0;
                        // Once a spiker's hit flash ends, its burst and spit are cancelled.
                        this.spikeBurstActive = false;
                        this.spikeSpitActive = false;
                    }
                }
                else if (this.spikeBurstActive) {
                    ++this.spikeBurstFrame;
                    // The burst shot is released on the burst's last frame.
                    if (this.spikeBurstFrame == AnimationTable.SPIKE_BURST_LEFT.length - 1) {
                        this.spikeBurstActive = false;
                        this.flyingShotActive = true;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_BURST_LEFT[this.spikeBurstFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                }
                else if (this.spikeSpitActive) {
                    // The spit ends when its frames wrap, clearing spitHitDone so the next spit
                    // can hurt again. It is drawn 35 pixels left of the body, or 20 when facing
                    // right.
                    if (++this.spikeSpitFrame >= AnimationTable.SPIKE_SPIT_LEFT.length) {
                        this.spikeSpitFrame = 0;
                        this.spikeSpitActive = false;
                        this.spitHitDone = false;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_SPIT_LEFT[this.spikeSpitFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] - 35, this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                }
                else {
                    if (++this.spikeAltFrame >= AnimationTable.SPIKE_WALK_LEFT.length) {
                        this.spikeAltFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_WALK_LEFT[this.spikeAltFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                }
            }
            if (this.spikers[k][0] != 1 && this.spikers[k][3] > 0 && this.isOnScreen(this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6])) {
                if (this.spikers[k][7] <= 0) {
                    if (++this.spikeFrame >= AnimationTable.SPIKE_DIE_RIGHT.length) {
                        this.spikeFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_DIE_RIGHT[this.spikeFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                    if (this.spikeFrame == AnimationTable.SPIKE_DIE_RIGHT.length - 1) {
                        this.spikers[k][0] = 1;
                        this.score += 500;
                        this.powerProgress += 500;
                        this.popupsActive = true;
                        if (this.popupIndex > 9) {
                            this.popupIndex = 0;
                        }
                        this.scorePopups[this.popupIndex][0] = 5;
                        this.scorePopups[this.popupIndex][1] = this.spikers[k][1] * this.tileWidth + this.spikers[k][4];
                        this.scorePopups[this.popupIndex][2] = this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 5;
                        ++this.popupIndex;
                    }
                }
                else if (this.spikers[k][8] == 1) {
                    graphics.drawImage(this.images[154], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                    --this.spikers[k][9];
                    if (this.spikers[k][9] == 0) {
                        this.spikers[k][8] = 0;
                        this.spikeBurstActive = false;
                        this.spikeSpitActive = false;
                    }
                }
                else if (this.spikeBurstActive) {
                    ++this.spikeBurstFrame;
                    if (this.spikeBurstFrame == AnimationTable.SPIKE_BURST_RIGHT.length - 1) {
                        this.spikeBurstActive = false;
                        this.flyingShotActive = true;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_BURST_RIGHT[this.spikeBurstFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                }
                else if (this.spikeSpitActive) {
                    if (++this.spikeSpitFrame >= AnimationTable.SPIKE_SPIT_RIGHT.length) {
                        this.spikeSpitFrame = 0;
                        this.spikeSpitActive = false;
                        this.spitHitDone = false;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_SPIT_RIGHT[this.spikeSpitFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] - 20, this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                }
                else {
                    if (++this.spikeAltFrame >= AnimationTable.SPIKE_WALK_RIGHT.length) {
                        this.spikeAltFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.SPIKE_WALK_RIGHT[this.spikeAltFrame]], this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 5, 36);
                }
            }
        }
    }

    /**
     * True inside the screen widened by two tiles on each side and one tile above. E.g. on a
     * 240-pixel screen, x must lie strictly between −48 and 288.
     */
    public boolean isOnScreen(final int x, final int y) {
        if (x > -2 * this.tileWidth && x < this.screenWidth + 2 * this.tileWidth && y < this.screenHeight && y > -this.tileHeight) {
            return true;
        }
        return false;
    }

    /**
     * Moves enemies and starts their attacks outside the boss arena. Each live, on-screen enemy
     * within its patrol walks one pixel per tick along [3]. It turns at the patrol edge, over an
     * empty cell below either edge, over codes caught by the 27/31 bounds test below, or at tiles
     * 40 to 43 or 51 to 64 in its own row; each turn nudges it 5 pixels back. Ground enemies hurt
     * on contact, flyers shoot, and spikers spit or burst when the player is ahead.
     */
    public void updateEnemies() {
        if (!this.bossMode) {
            this.touchingEnemy = false;
            for (int i = 0; i < this.enemyCount; ++i) {
                // Entry tests: alive, health left, on screen, patrols enabled, and offset not past
                // the right limit.
                if (this.enemies[i][0] == 0 && this.enemies[i][7] > 0 && this.isOnScreen(this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4], this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - 2 * this.enemyHeight) + 5) && this.enemyRangeTiles != 0 && this.enemies[i][4] <= this.enemyRangeTiles * this.tileWidth) {
                    // With range 5, reaching an offset of ±120 flips the step and sets the enemy 5
                    // pixels back inside.
                    if (this.enemies[i][4] >= this.enemyRangeTiles * this.tileWidth || this.enemies[i][4] <= -this.enemyRangeTiles * this.tileWidth) {
                        this.enemies[i][3] = -this.enemies[i][3];
                        this.enemies[i][4] = this.enemies[i][4] + this.enemies[i][3] * 5;
                        break;
                    }
                    // The cells below are probed in the row under the spawn row, at y = row × 24 +
                    // 39.
                    if ((this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4] + this.enemyWidth, this.enemies[i][2] * this.tileHeight + this.tileHeight + 15) == 0 || this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4], this.enemies[i][2] * this.tileHeight + this.tileHeight + 15) == 0) && this.enemies[i][2] != 9) {
                        this.enemies[i][3] = -this.enemies[i][3];
                        this.enemies[i][4] = this.enemies[i][4] + this.enemies[i][3] * 5;
                        break;
                    }
                    if ((this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4] + this.enemyWidth, this.enemies[i][2] * this.tileHeight + this.tileHeight + 15) < 31 || this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4], this.enemies[i][2] * this.tileHeight + this.tileHeight + 15) < 31) && (this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4] + this.enemyWidth, this.enemies[i][2] * this.tileHeight + this.tileHeight + 15) > 27 || this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4], this.enemies[i][2] * this.tileHeight + this.tileHeight + 15) > 27) && this.enemies[i][2] != 9) {
                        this.enemies[i][3] = -this.enemies[i][3];
                        this.enemies[i][4] = this.enemies[i][4] + this.enemies[i][3] * 5;
                        break;
                    }
                    final int tileAt = this.getTileAt(this.enemies[i][1] * this.tileWidth + this.enemies[i][4] + this.enemyWidth / 2, this.enemies[i][2] * this.tileHeight);
                    if ((tileAt > 39 && tileAt < 44) || (tileAt > 50 && tileAt < 65)) {
                        this.enemies[i][3] = -this.enemies[i][3];
                        this.enemies[i][4] = this.enemies[i][4] + this.enemies[i][3] * 5;
                    }
                    this.enemies[i][4] = this.enemies[i][4] + this.enemies[i][3];
                    // Contact box: the enemy's left part overlaps the player horizontally and its
                    // top band overlaps vertically. A kick gives immunity.
                    if (this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] < this.playerX + this.playerSubX + this.playerWidth * 4 / 5 && this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] + this.enemyWidth / 3 > this.playerX + this.playerSubX && this.enemies[i][2] * this.tileHeight - this.scrollY + (this.tileHeight - 2 * this.enemyHeight) + 5 > this.playerY + this.playerSubY && this.enemies[i][2] * this.tileHeight - this.scrollY + (this.tileHeight - 2 * this.enemyHeight) < this.playerY + this.playerSubY + this.playerHeight && !this.kicking) {
                        if (!this.hitLatched) {
                            this.hurt = true;
                            this.hurtBlinkTimer = 3;
                            this.energy -= 5;
                            this.showEnergy = true;
                            this.hitLatched = true;
                            if (this.vibrateOn) {
                                SceneManager.instance.display.vibrate(100);
                            }
                        }
                        this.touchingEnemy = true;
                    }
                }
            }
            for (int j = 0; j < this.flyerCount; ++j) {
                // Flyers skip patrolling entirely while any flyer attack plays.
                if (!this.flyerAttacking && this.flyers[j][0] == 0 && this.flyers[j][7] > 0 && this.isOnScreen(this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4], this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 5) && this.enemyRangeTiles != 0 && this.flyers[j][4] <= this.enemyRangeTiles * this.tileWidth) {
                    if (this.flyers[j][4] >= this.enemyRangeTiles * this.tileWidth || this.flyers[j][4] <= -this.enemyRangeTiles * this.tileWidth) {
                        this.flyers[j][3] = -this.flyers[j][3];
                        this.flyers[j][4] = this.flyers[j][4] + this.flyers[j][3] * 5;
                        break;
                    }
                    if ((this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4] + this.flyerWidth, this.flyers[j][2] * this.tileHeight + this.tileHeight + 15) == 0 || this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4], this.flyers[j][2] * this.tileHeight + this.tileHeight + 15) == 0) && this.flyers[j][2] != 9) {
                        this.flyers[j][3] = -this.flyers[j][3];
                        this.flyers[j][4] = this.flyers[j][4] + this.flyers[j][3] * 5;
                        break;
                    }
                    if ((this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4] + this.flyerWidth, this.flyers[j][2] * this.tileHeight + this.tileHeight + 15) < 31 || this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4], this.flyers[j][2] * this.tileHeight + this.tileHeight + 15) < 31) && (this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4] + this.flyerWidth, this.flyers[j][2] * this.tileHeight + this.tileHeight + 15) > 27 || this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4], this.flyers[j][2] * this.tileHeight + this.tileHeight + 15) > 27) && this.flyers[j][2] != 9) {
                        this.flyers[j][3] = -this.flyers[j][3];
                        this.flyers[j][4] = this.flyers[j][4] + this.flyers[j][3] * 5;
                        break;
                    }
                    final int tileAt2 = this.getTileAt(this.flyers[j][1] * this.tileWidth + this.flyers[j][4] + this.flyerWidth / 2, this.flyers[j][2] * this.tileHeight);
                    if ((tileAt2 > 39 && tileAt2 < 44) || (tileAt2 > 50 && tileAt2 < 65)) {
                        this.flyers[j][3] = -this.flyers[j][3];
                        this.flyers[j][4] = this.flyers[j][4] + this.flyers[j][3] * 5;
                    }
                    this.flyers[j][4] = this.flyers[j][4] + this.flyers[j][3];
                    // A flyer attacks when the player is ahead of it and no flyer shot is in
                    // flight. The shot starts at the flyer's centre and flies the way the flyer
                    // walks.
                    if (!this.flyerAttacking && !this.bossShotActive) {
                        if (this.flyers[j][3] < 0) {
                            if (this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] > this.playerX + this.playerSubX) {
                                this.flyerAttacking = true;
                                this.flyerAttackFrame = 0;
                                this.bossShotX = this.flyers[j][1] * this.tileWidth + this.flyers[j][4] + this.flyerWidth / 2;
                                this.bossShotY = this.flyers[j][2] * this.tileHeight + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 5;
                                this.bossShotRight = false;
                            }
                        }
                        else if (this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] < this.playerX + this.playerSubX) {
                            this.flyerAttacking = true;
                            this.flyerAttackFrame = 0;
                            this.bossShotX = this.flyers[j][1] * this.tileWidth + this.flyers[j][4] + this.flyerWidth / 2;
                            this.bossShotY = this.flyers[j][2] * this.tileHeight + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 10;
                            this.bossShotRight = true;
                        }
                    }
                }
            }
            for (int k = 0; k < this.spikerCount; ++k) {
                // Spikers pause while any spiker spit, burst or burst shot is active, so only one
                // spike attack runs at a time.
                if (!this.spikeBurstActive && !this.spikeSpitActive && !this.flyingShotActive && this.spikers[k][0] == 0 && this.spikers[k][7] > 0 && this.isOnScreen(this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4], this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 5)) {
                    if (this.spikeTypeIndex >= AnimationTable.SPIKE_ATTACKS.length) {
                        this.spikeTypeIndex = 0;
                    }
                    if (this.enemyRangeTiles != 0 && this.spikers[k][4] <= this.enemyRangeTiles * this.tileWidth) {
                        if (this.spikers[k][4] >= this.enemyRangeTiles * this.tileWidth || this.spikers[k][4] <= -this.enemyRangeTiles * this.tileWidth) {
                            this.spikers[k][3] = -this.spikers[k][3];
                            this.spikers[k][4] = this.spikers[k][4] + this.spikers[k][3] * 5;
                            break;
                        }
                        if ((this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4] + this.flyerWidth, this.spikers[k][2] * this.tileHeight + this.tileHeight + 15) == 0 || this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4], this.spikers[k][2] * this.tileHeight + this.tileHeight + 15) == 0) && this.spikers[k][2] != 9) {
                            this.spikers[k][3] = -this.spikers[k][3];
                            this.spikers[k][4] = this.spikers[k][4] + this.spikers[k][3] * 5;
                            break;
                        }
                        if ((this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4] + this.spikerWidth, this.spikers[k][2] * this.tileHeight + this.tileHeight + 15) < 31 || this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4], this.spikers[k][2] * this.tileHeight + this.tileHeight + 15) < 31) && (this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4] + this.spikerWidth, this.spikers[k][2] * this.tileHeight + this.tileHeight + 15) > 27 || this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4], this.spikers[k][2] * this.tileHeight + this.tileHeight + 15) > 27) && this.spikers[k][2] != 9) {
                            this.spikers[k][3] = -this.spikers[k][3];
                            this.spikers[k][4] = this.spikers[k][4] + this.spikers[k][3] * 5;
                            break;
                        }
                        final int tileAt3 = this.getTileAt(this.spikers[k][1] * this.tileWidth + this.spikers[k][4] + this.spikerWidth / 2, this.spikers[k][2] * this.tileHeight);
                        if ((tileAt3 > 39 && tileAt3 < 44) || (tileAt3 > 50 && tileAt3 < 65)) {
                            this.spikers[k][3] = -this.spikers[k][3];
                            this.spikers[k][4] = this.spikers[k][4] + this.spikers[k][3] * 5;
                        }
                        this.spikers[k][4] = this.spikers[k][4] + this.spikers[k][3];
                        if (this.spikers[k][3] < 0) {
                            if (this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] > this.playerX + this.playerSubX) {
                                // The attack entry picks a spit (2) or a burst (1). The burst shot
                                // starts just ahead of the body.
                                if (AnimationTable.SPIKE_ATTACKS[this.spikeTypeIndex] == 2) {
                                    this.spikeSpitActive = true;
                                }
                                if (AnimationTable.SPIKE_ATTACKS[this.spikeTypeIndex] == 1) {
                                    this.spikeBurstActive = true;
                                    this.spikeBurstFrame = 0;
                                    this.flyingShotX = this.spikers[k][1] * this.tileWidth + this.spikers[k][4] - 20;
                                    this.flyingShotY = this.spikers[k][2] * this.tileHeight + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 20;
                                    this.flyingShotRight = false;
                                }
                                ++this.spikeTypeIndex;
                                if (this.spikeTypeIndex >= AnimationTable.SPIKE_ATTACKS.length) {
                                    this.spikeTypeIndex = 0;
                                }
                            }
                        }
                        else if (this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] < this.playerX + this.playerSubX) {
                            if (AnimationTable.SPIKE_ATTACKS[this.spikeTypeIndex] == 2) {
                                this.spikeSpitActive = true;
                            }
                            if (AnimationTable.SPIKE_ATTACKS[this.spikeTypeIndex] == 1) {
                                this.spikeBurstActive = true;
                                this.spikeBurstFrame = 0;
                                this.flyingShotX = this.spikers[k][1] * this.tileWidth + this.spikers[k][4] + this.spikerWidth;
                                this.flyingShotY = this.spikers[k][2] * this.tileHeight + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 20;
                                this.flyingShotRight = true;
                            }
                            ++this.spikeTypeIndex;
                            if (this.spikeTypeIndex >= AnimationTable.SPIKE_ATTACKS.length) {
                                this.spikeTypeIndex = 0;
                            }
                        }
                    }
                }
            }
            // A tick with no ground-enemy contact releases the latch.
            if (!this.touchingEnemy) {
                this.hitLatched = false;
            }
            return;
        }
    }

    /**
     * Draws the lives digit, a 3-digit clock and a 6-digit score, then the energy bar while
     * showEnergy is set, and the boss health bar in the boss arena. Digits are found by dividing
     * down, e.g. timeLeft 125 gives 1, 2, 5 and score 4230 gives 004230. Lives show only the units
     * digit.
     */
    public void drawHud(final Graphics graphics) {
        graphics.drawImage(this.images[70], 0, 2, 20);
        if (this.lives >= 0) {
            graphics.drawImage(this.digitImages[this.lives % 10], this.livesIconWidth + 4, 3, 20);
        }
        else {
            graphics.drawImage(this.digitImages[0], this.livesIconWidth + 4, 3, 20);
        }
        graphics.drawImage(this.images[71], this.screenWidth - this.digitWidth * 2 - 12, 2, 24);
        int timeDivisor = 100;
        int n = this.screenWidth - 26;
        for (int i = 3; i > 0; --i) {
            graphics.drawImage(this.digitImages[this.timeLeft / timeDivisor % 10], n, 3, 20);
            timeDivisor /= 10;
            n += this.digitWidth + 1;
        }
        int scoreDivisor = 100000;
        int n2 = 0;
        for (int j = 6; j > 0; --j) {
            graphics.drawImage(this.digitImages[this.score / scoreDivisor % 10], this.screenWidth / 2 - 30 + n2, 3, 20);
            scoreDivisor /= 10;
            n2 += this.digitWidth + 1;
        }
        if (this.showEnergy) {
            // Clamping here, while the bar shows, also writes the limits back into energy.
            if (this.energy > 62) {
                this.energy = 62;
            }
            if (this.energy < 0) {
                this.energy = 0;
            }
            if (this.energy > 0) {
                graphics.drawImage(this.images[228], 2, 32, 36);
                for (int k = 0; k < 9; ++k) {
                    graphics.drawImage(this.images[229], 8 + k * 6, 32, 36);
                }
                graphics.drawImage(this.images[230], 62, 32, 36);
            }
            // One 2-pixel pip per 2 energy, coloured by level: above 40, below 20, or in between.
            for (int l = 0; l < this.energy / 2; ++l) {
                if (this.energy > 40) {
                    graphics.drawImage(this.images[231], 4 + l * 2, 31, 36);
                }
                else if (this.energy < 20) {
                    graphics.drawImage(this.images[233], 4 + l * 2, 31, 36);
                }
                else {
                    graphics.drawImage(this.images[232], 4 + l * 2, 31, 36);
                }
            }
        }
        if (this.bossMode) {
            if (this.bossLoaded) {
                graphics.drawImage(this.images[234], this.screenWidth - 2, this.screenHeight, 40);
            }
            if (this.bossState[5] < 0) {
                this.bossState[5] = 0;
            }
            if (this.bossState[5] > 0) {
                graphics.drawImage(this.images[228], this.screenWidth / 2 - 50, this.screenHeight - 11, 36);
                for (int n3 = 0; n3 < 15; ++n3) {
                    graphics.drawImage(this.images[229], this.screenWidth / 2 - 44 + n3 * 6, this.screenHeight - 11, 36);
                }
                graphics.drawImage(this.images[230], this.screenWidth / 2 + 46, this.screenHeight - 11, 36);
            }
            // Pips = health / ((mapType + 1) × 2), so a full type-1 boss (200 / 4) and a full
            // type-2 boss (300 / 6) both fill 50 pips, matching the frame about 100 pixels wide.
            for (int n4 = 0; n4 < this.bossState[5] / ((this.mapType + 1) * 2); ++n4) {
                if (this.bossState[5] > 100) {
                    graphics.drawImage(this.images[231], this.screenWidth / 2 - 49 + n4 * 2, this.screenHeight - 12, 36);
                }
                else if (this.bossState[5] < 50) {
                    graphics.drawImage(this.images[233], this.screenWidth / 2 - 49 + n4 * 2, this.screenHeight - 12, 36);
                }
                else {
                    graphics.drawImage(this.images[232], this.screenWidth / 2 - 49 + n4 * 2, this.screenHeight - 12, 36);
                }
            }
        }
    }

    /**
     * Called from update once per simulated tick. At 0 seconds it ends the game if no lives
     * remain, and otherwise starts the time-out sequence. Each full second resets secondTimer to
     * 0, so leftover milliseconds are dropped.
     */
    public void updateTimer() {
        if (this.timeLeft == 0) {
            if (this.lives <= 0) {
                this.gameOver = true;
                this.level = 1;
                if (this.soundOn) {}
                SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
            }
            else {
                this.dying = true;
            }
        }
        if (this.timeLeft > 0 && this.secondTimer >= 1000) {
            --this.timeLeft;
            this.secondTimer = 0;
        }
    }

    /**
     * Draws the loading screen: level title, four lines of story text, the time allowance and a
     * progress bar one stage ahead of loadProgress. Level 1 changes its text page twice as loading
     * advances; other levels fetch one page when the lines are empty. Its first call starts the
     * loader.
     */
    public void drawLevelIntro(final Graphics graphics) {
        if (this.timeLeft == 0) {
            try {
                DataInputStream dataInputStream;
                if (this.level <= this.firstRemoteLevel) {
                    final InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/level").append(this.level).append(".map").toString());
                    dataInputStream = new DataInputStream(stream);
                }
                else {
                    final ByteArrayInputStream inputStream = new ByteArrayInputStream(this.recordStore.getRecord((this.readLevelCount() - 1) * 2 + 17 + 20));
                    dataInputStream = new DataInputStream(inputStream);
                }
                // The time byte is read straight from the map so the screen can show it before
                // loadLevel runs. Offset 1186 is 182 + 3 + 1000 + 1, the byte's place in a map of
                // 1000 tiles. A zero byte falls back to 300 seconds.
                dataInputStream.skip(1186L);
                this.timeLeft = dataInputStream.read();
                this.timeLeft *= 60;
                dataInputStream.close();
                if (this.timeLeft <= 0) {
                    this.timeLeft = 300;
                }
            }
            catch (Exception ex) {
                System.out.println("Read Time or LevelName is err!");
                ex.printStackTrace();
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255);
        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
        }
        graphics.setColor(16773120);
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.drawString(new StringBuffer().append(this.textSource.getString("MyGame.levelDis1")).append(" ").append(this.level).toString(), this.screenWidth / 2, 25, 17);
        if (this.loadProgress <= (this.screenWidth - 40) * 3 / 7 && (this.introLine1 == null || "".equals(this.introLine1))) {
            this.introLine1 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("1Gut").toString());
            this.introLine2 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("2Gut").toString());
            this.introLine3 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("3Gut").toString());
            this.introLine4 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("4Gut").toString());
        }
        if (this.loadProgress <= (this.screenWidth - 40) * 4 / 7 && this.loadProgress > (this.screenWidth - 40) * 3 / 7 && this.level == 1) {
            this.introLine1 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("5Gut").toString());
            this.introLine2 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("6Gut").toString());
            this.introLine3 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("7Gut").toString());
            this.introLine4 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("8Gut").toString());
        }
        if (this.loadProgress > (this.screenWidth - 40) * 4 / 7 && this.level == 1) {
            this.introLine1 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("9Gut").toString());
            this.introLine2 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("AGut").toString());
            this.introLine3 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("BGut").toString());
            this.introLine4 = this.textSource.getString(new StringBuffer().append("MyGame.level").append(this.level).append("CGut").toString());
        }
        graphics.drawString(this.introLine1, 10, 50, 20);
        graphics.drawString(this.introLine2, 10, 70, 20);
        graphics.drawString(this.introLine3, 10, 90, 20);
        graphics.drawString(this.introLine4, 10, 110, 20);
        final String s = new StringBuffer().append(this.textSource.getString("MyGame.levelDis2")).append(this.timeLeft).append(" ").append(this.textSource.getString("MyGame.levelDis3")).toString();
        graphics.setColor(8947848);
        graphics.fillRect(20, this.screenHeight - 20, this.screenWidth - 40, 10);
        graphics.setColor(255);
        // The bar is drawn one stage wider than loadProgress, so it is close to full at the last
        // stage.
        graphics.fillRect(20, this.screenHeight - 20, this.loadProgress + (this.screenWidth - 40) / 7, 10);
        graphics.setColor(16773120);
        graphics.drawString(s, this.screenWidth / 2, this.screenHeight - 40, 17);
        // introShown is only set here, so only the very first intro starts the loader this way.
        // advanceLevel and restoreState set loadingActive themselves.
        if (!this.introShown) {
            this.introShown = true;
            this.loadingActive = true;
        }
    }

    /**
     * Loads the type-1 scene. The background strip goes in slot 0 (bg1 for theme 1, otherwise
     * bgl1). Terrain tiles follow from one packed file in a fixed descending slot order, passing
     * true only on the last call, which fills slot 1, the bottom layer drawn by drawFarBackground.
     * Errors are printed and leave the later slots empty.
     */
    void loadScene1Images() {
        try {
            if (this.mapTheme == 1) {
                this.images[0] = GraphicsUtil.loadImage("/bg1.bin", true);
            }
            else {
                this.images[0] = GraphicsUtil.loadImage("/bgl1.bin", true);
            }
            this.bgTileWidth = this.images[0].getWidth();
            this.bgCount = this.screenWidth / this.bgTileWidth + 2;
            for (int n = 43; n >= 40; --n) {
                this.images[n] = GraphicsUtil.loadImage("/allScence1.bin", false);
            }
            for (int n2 = 36; n2 >= 31; --n2) {
                this.images[n2] = GraphicsUtil.loadImage("/allScence1.bin", false);
            }
            for (int n3 = 9; n3 >= 7; --n3) {
                this.images[n3] = GraphicsUtil.loadImage("/allScence1.bin", false);
            }
            for (int n4 = 12; n4 >= 10; --n4) {
                this.images[n4] = GraphicsUtil.loadImage("/allScence1.bin", false);
            }
            for (int n5 = 30; n5 >= 16; --n5) {
                this.images[n5] = GraphicsUtil.loadImage("/allScence1.bin", false);
            }
            this.images[239] = GraphicsUtil.loadImage("/allScence1.bin", false);
            this.images[1] = GraphicsUtil.loadImage("/allScence1.bin", true);
        }
        catch (Exception ex) {
            System.out.println("load Scene1 err!");
        }
    }

    /**
     * Loads the type-2 scene the same way: a strip picked by theme, then the terrain slots in a
     * fixed order, with slot 1 last.
     */
    void loadScene2Images() {
        try {
            if (this.mapTheme == 2) {
                this.images[0] = GraphicsUtil.loadImage("/bg3.bin", true);
            }
            else {
                this.images[0] = GraphicsUtil.loadImage("/bgl2.bin", true);
            }
            this.bgTileWidth = this.images[0].getWidth();
            this.bgCount = this.screenWidth / this.bgTileWidth + 2;
            this.images[45] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[44] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[15] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[14] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[13] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[64] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[63] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[62] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[61] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[60] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[59] = GraphicsUtil.loadImage("/allScence2.bin", false);
            this.images[1] = GraphicsUtil.loadImage("/allScence2.bin", true);
        }
        catch (Exception ex) {
            System.out.println("load Scene2 err!");
        }
    }

    /**
     * Loads the three enemy sprite sets, each from its own packed file and only while its sentinel
     * slot (122, 132 or 150) is empty. The sets therefore survive between levels until
     * unloadLevelImages frees them for the boss. Each set's width and height come from its
     * sentinel image, which is loaded last.
     */
    void loadCommonImages() {
        try {
            if (this.images[122] == null) {
                this.images[130] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[129] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[128] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[127] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[126] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[125] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[124] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[123] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[131] = GraphicsUtil.loadImage("/allc.bin", false);
                this.images[122] = GraphicsUtil.loadImage("/allc.bin", true);
                this.enemyWidth = this.images[122].getWidth();
                this.enemyHeight = this.images[122].getHeight();
            }
            if (this.images[132] == null) {
                for (int n = 9; n >= 2; --n) {
                    this.images[131 + n] = GraphicsUtil.loadImage("/alls.bin", false);
                }
                for (int n2 = 18; n2 >= 10; --n2) {
                    this.images[131 + n2] = GraphicsUtil.loadImage("/alls.bin", false);
                }
                this.images[132] = GraphicsUtil.loadImage("/alls.bin", true);
                this.flyerWidth = this.images[132].getWidth();
                this.flyerHeight = this.images[132].getHeight();
            }
            if (this.images[150] == null) {
                for (int n3 = 9; n3 >= 4; --n3) {
                    if (n3 != 6) {
                        this.images[149 + n3] = GraphicsUtil.loadImage("/ally.bin", false);
                    }
                }
                this.images[181] = GraphicsUtil.loadImage("/ally.bin", false);
                this.images[179] = GraphicsUtil.loadImage("/ally.bin", false);
                this.images[152] = GraphicsUtil.loadImage("/ally.bin", false);
                for (int n4 = 29; n4 >= 20; --n4) {
                    if (n4 != 6) {
                        this.images[149 + n4] = GraphicsUtil.loadImage("/ally.bin", false);
                    }
                }
                this.images[151] = GraphicsUtil.loadImage("/ally.bin", false);
                for (int n5 = 19; n5 >= 10; --n5) {
                    if (n5 != 16) {
                        this.images[149 + n5] = GraphicsUtil.loadImage("/ally.bin", false);
                    }
                }
                this.images[150] = GraphicsUtil.loadImage("/ally.bin", true);
                this.spikerWidth = this.images[150].getWidth();
                this.spikerHeight = this.images[150].getHeight();
            }
        }
        catch (Exception ex) {
            System.out.println("load backImage or monster image err!");
        }
    }

    /**
     * Loads HUD parts, pickups, dust and popup sprites, then the player's sprites. The player's
     * size is taken from slot 72, the last one loaded. loadImagesStep calls it only on the first
     * load of a game.
     */
    void loadHudImages() {
        try {
            for (int n = 4; n >= 1; --n) {
                this.images[194 + n] = GraphicsUtil.loadImage("/allzt.bin", false);
            }
            for (int n2 = 233; n2 >= 228; --n2) {
                this.images[n2] = GraphicsUtil.loadImage("/allzt.bin", false);
            }
            this.images[66] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[3] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[71] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[65] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[2] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[194] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[187] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[188] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[186] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[70] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[68] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[5] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[185] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[184] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[183] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[182] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[69] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[6] = GraphicsUtil.loadImage("/allzt.bin", false);
            for (int n3 = 5; n3 >= 1; --n3) {
                this.images[188 + n3] = GraphicsUtil.loadImage("/allzt.bin", false);
            }
            this.images[67] = GraphicsUtil.loadImage("/allzt.bin", false);
            this.images[4] = GraphicsUtil.loadImage("/allzt.bin", true);
            this.livesIconWidth = this.images[70].getWidth();
            for (int n4 = 9; n4 >= 6; --n4) {
                this.images[71 + n4] = GraphicsUtil.loadImage("/allz.bin", false);
            }
            this.images[121] = GraphicsUtil.loadImage("/allz.bin", false);
            this.images[76] = GraphicsUtil.loadImage("/allz.bin", false);
            for (int n5 = 49; n5 >= 40; --n5) {
                this.images[71 + n5] = GraphicsUtil.loadImage("/allz.bin", false);
            }
            this.images[75] = GraphicsUtil.loadImage("/allz.bin", false);
            for (int n6 = 39; n6 >= 30; --n6) {
                this.images[71 + n6] = GraphicsUtil.loadImage("/allz.bin", false);
            }
            this.images[74] = GraphicsUtil.loadImage("/allz.bin", false);
            for (int n7 = 29; n7 >= 20; --n7) {
                this.images[71 + n7] = GraphicsUtil.loadImage("/allz.bin", false);
            }
            this.images[73] = GraphicsUtil.loadImage("/allz.bin", false);
            for (int n8 = 19; n8 >= 10; --n8) {
                this.images[71 + n8] = GraphicsUtil.loadImage("/allz.bin", false);
            }
            this.images[72] = GraphicsUtil.loadImage("/allz.bin", true);
            this.playerWidth = this.images[72].getWidth();
            this.playerHeight = this.images[72].getHeight();
        }
        catch (Exception ex) {
            System.out.println("load all image err!");
        }
    }

    /**
     * Handles the three image stages: common enemy sprites at 3/7, scene sprites by mapType at
     * 4/7, and HUD and player sprites at 5/7 (only when i is 0), ending at 6/7. The tests run from
     * the highest stage down, so one call does one stage.
     */
    void loadImagesStep(final int i) {
        if (this.loadProgress == (this.screenWidth - 40) * 5 / 7) {
            if (i == 0) {
                this.loadHudImages();
            }
            this.loadProgress = (this.screenWidth - 40) * 6 / 7;
        }
        if (this.mapType == 2 && this.loadProgress == (this.screenWidth - 40) * 4 / 7) {
            this.loadScene2Images();
            this.loadProgress = (this.screenWidth - 40) * 5 / 7;
        }
        if (this.mapType == 1 && this.loadProgress == (this.screenWidth - 40) * 4 / 7) {
            this.loadScene1Images();
            this.loadProgress = (this.screenWidth - 40) * 5 / 7;
        }
        if (this.loadProgress == (this.screenWidth - 40) * 3 / 7) {
            this.loadCommonImages();
            this.loadProgress = (this.screenWidth - 40) * 4 / 7;
        }
        this.scratchImage = null;
    }

    /**
     * Loads ten digit sprites from one packed file, slot 9 first and with true only for slot 0. It
     * records digitWidth from digit 1 for the HUD spacing.
     */
    Image[] loadDigitImages() {
        final Image[] array = new Image[10];
        for (int n = 9; n >= 0; --n) {
            if (n > 0) {
                array[n] = GraphicsUtil.loadImage("/num.bin", false);
            }
            else {
                array[n] = GraphicsUtil.loadImage("/num.bin", true);
            }
        }
        this.digitWidth = array[1].getWidth();
        return array;
    }

    /**
     * Shrinks the black side curtains 10 pixels per frame from each edge, e.g. 120 on a 240-pixel
     * screen takes 12 frames. update's simulation starts when fadeWidth reaches 0.
     */
    public void drawFadeIn(final Graphics g) {
        if (this.fadeWidth > 0) {
            this.fadeWidth -= 10;
            if (this.fadeWidth <= 0) {
                this.fadeWidth = 0;
            }
            g.setColor(0);
            g.fillRect(0, 0, this.fadeWidth, this.screenHeight);
            g.fillRect(this.screenWidth - this.fadeWidth, 0, this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Draws the quit dialog over a black screen, with yes at bottom left and no at bottom right.
     * Choice 0 shows the quit prompt bobbing along WOBBLE; choice 1 shows the save prompt standing
     * still, 35 pixels below a quarter of the screen height.
     */
    public void drawQuitDialog(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255);
        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
        }
        GraphicsUtil.drawShadowString(graphics, this.textSource.getString("MyOption.no"), ScreenSize.width - 5, ScreenSize.height - 5, 40, 16631041, 5620993);
        GraphicsUtil.drawShadowString(graphics, this.textSource.getString("MyOption.yes"), 8, ScreenSize.height - 5, 36, 16631041, 5620993);
        graphics.setFont(Font.getFont(64, 1, 8));
        if (this.dialogChoice == 0) {
            final String text = this.textSource.getString("MyGame.quit");
            if (++this.gameOverFrame >= AnimationTable.WOBBLE.length) {
                this.gameOverFrame = AnimationTable.WOBBLE.length - 1;
            }
            GraphicsUtil.drawShadowString(graphics, text, ScreenSize.centerX, ScreenSize.height / 4 + AnimationTable.WOBBLE[this.gameOverFrame], 17, 16631041, 16711680);
        }
        else {
            final String text2 = this.textSource.getString("MyGame.save");
            GraphicsUtil.drawShadowString(graphics, text2, ScreenSize.centerX, ScreenSize.height / 4 + 35, 17, 16631041, 16711680);
        }
    }

    /**
     * Collects the pickup under the player's centre once per tick. Code 2 adds a life and its
     * banner, 3 adds 20 energy, and 4, 5 and 6 add 100, 500 and 300 points. It then checks the
     * tier threshold and keeps the remainder, e.g. 3200 progress at tier 0 becomes tier 1 with 200
     * left. A banner already showing is not replaced.
     */
    public void applyPickups() {
        this.checkTileEvent(0, this.playerWidth / 2, this.playerHeight / 2);
        for (int i = 0; i < 1; ++i) {
            if (this.pickups[i] == 2) {
                ++this.lives;
                if (!this.showingPowerUp) {
                    this.showingPowerUp = true;
                    this.powerUpKind = 1;
                }
                if (this.soundOn) {
                    this.soundPlayer.play(1);
                }
            }
            if (this.pickups[i] == 3) {
                this.energy += 20;
                this.showEnergy = true;
                if (this.soundOn) {
                    this.soundPlayer.play(1);
                }
            }
            if (this.pickups[i] == 4) {
                this.score += 100;
                this.powerProgress += 100;
                this.popupsActive = true;
                if (this.soundOn) {
                    this.soundPlayer.play(1);
                }
            }
            if (this.pickups[i] == 5) {
                this.score += 500;
                this.powerProgress += 500;
                this.popupsActive = true;
                if (this.soundOn) {
                    this.soundPlayer.play(1);
                }
            }
            if (this.pickups[i] == 6) {
                this.score += 300;
                this.powerProgress += 300;
                this.popupsActive = true;
                if (this.soundOn) {
                    this.soundPlayer.play(1);
                }
            }
            this.pickups[i] = 0;
            // At tier 3 progress keeps growing with no further change.
            switch (this.powerLevel) {
                case 0: {
                    if (this.powerProgress >= 3000) {
                        this.powerLevel = 1;
                        if (!this.showingPowerUp) {
                            this.showingPowerUp = true;
                            this.powerUpKind = 0;
                        }
                        this.powerProgress %= 3000;
                    }
                    break;
                }
                case 1: {
                    if (this.powerProgress >= 8000) {
                        this.powerLevel = 2;
                        if (!this.showingPowerUp) {
                            this.showingPowerUp = true;
                            this.powerUpKind = 0;
                        }
                        this.powerProgress %= 8000;
                    }
                    break;
                }
                case 2: {
                    if (this.powerProgress >= 15000) {
                        this.powerLevel = 3;
                        if (!this.showingPowerUp) {
                            this.showingPowerUp = true;
                            this.powerUpKind = 0;
                        }
                        this.powerProgress %= 15000;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Stores in pickups[0] the tile at offset (n2, n3) inside the player, shifted a tile down to
     * match the drawn rows. Codes 2 to 6 are removed from the map at once, so a pickup counts only
     * once, and each queues a popup at the player.
     */
    public void checkTileEvent(final int n, final int n2, final int n3) {
        this.pickups[0] = this.getTileAt(this.scrollX + this.playerX + this.playerSubX + n2, this.scrollY + this.playerY + this.playerSubY + this.tileHeight + n3);
        if (this.pickups[n] >= 2 && this.pickups[n] <= 6) {
            this.tiles[(this.scrollX + this.playerX + this.playerSubX + n2) / this.tileWidth][(this.scrollY + this.playerY + this.playerSubY + this.tileHeight + n3) / this.tileHeight] = 0;
            if (this.popupIndex > 9) {
                this.popupIndex = 0;
            }
            this.scorePopups[this.popupIndex][0] = this.pickups[n];
            this.scorePopups[this.popupIndex][1] = this.scrollX + this.playerX + this.playerSubX + n2;
            this.scorePopups[this.popupIndex][2] = this.playerY + this.playerSubY;
            ++this.popupIndex;
        }
    }

    /**
     * Draws the bullet pattern for the weapon tier: one sprite, two stacked 12 pixels apart, three
     * in a row 10 pixels apart, or a 2 × 2 block. Extra copies sit ahead in the direction of
     * travel, and left-moving bullets play BULLET backward. Leaving the screen, as widened by
     * isOnScreen, ends the throw. Hits are still tested at the single point bulletX, bulletY.
     */
    public void drawThrownItem(final Graphics graphics) {
        if (this.bulletActive) {
            if (this.isOnScreen(this.bulletX - this.scrollX, this.bulletY - this.scrollY)) {
                switch (this.powerLevel) {
                    case 0: {
                        if (this.bulletRight) {
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                            break;
                        }
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                        break;
                    }
                    case 1: {
                        if (this.bulletRight) {
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 6, 20);
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 6, 20);
                            break;
                        }
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 6, 20);
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 6, 20);
                        break;
                    }
                    case 2: {
                        if (this.bulletRight) {
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX + 10, this.bulletY - this.scrollY, 20);
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX + 20, this.bulletY - this.scrollY, 20);
                            break;
                        }
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY, 20);
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 10, this.bulletY - this.scrollY, 20);
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 20, this.bulletY - this.scrollY, 20);
                        break;
                    }
                    case 3: {
                        if (this.bulletRight) {
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 6, 20);
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 6, 20);
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX + 10, this.bulletY - this.scrollY - 6, 20);
                            graphics.drawImage(this.images[AnimationTable.BULLET[this.bulletFrame]], this.bulletX - this.scrollX + 10, this.bulletY - this.scrollY + 6, 20);
                            break;
                        }
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY - 6, 20);
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX, this.bulletY - this.scrollY + 6, 20);
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 10, this.bulletY - this.scrollY - 6, 20);
                        graphics.drawImage(this.images[AnimationTable.BULLET[AnimationTable.BULLET.length - this.bulletFrame - 1]], this.bulletX - this.scrollX - 10, this.bulletY - this.scrollY + 6, 20);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else {
                this.bulletActive = false;
                this.attackFrame = 0;
            }
            ++this.bulletFrame;
            if (this.bulletFrame >= AnimationTable.BULLET.length) {
                this.bulletFrame = 0;
            }
        }
    }

    /**
     * The range is checked before moving, so the bullet takes one more 6-pixel step after reaching
     * 192 pixels, then stops.
     */
    public void updateThrownItem() {
        if (this.bulletTravel > 8 * this.tileWidth) {
            this.bulletActive = false;
            this.bulletTravel = 0;
        }
        if (this.bulletActive) {
            if (this.bulletRight) {
                this.bulletX += this.tileWidth / 4;
            }
            else {
                this.bulletX -= this.tileWidth / 4;
            }
            this.bulletTravel += this.tileWidth / 4;
        }
    }

    /**
     * Moves the flyer enemies' shot 3 pixels per tick and ends it after about 8 tiles.
     */
    public void updateBossShot() {
        if (this.bossShotTimer > 8 * this.tileWidth) {
            this.bossShotActive = false;
            this.bossShotTimer = 0;
        }
        if (this.bossShotActive) {
            if (this.bossShotRight) {
                this.bossShotX += this.tileWidth / 8;
            }
            else {
                this.bossShotX -= this.tileWidth / 8;
            }
            this.bossShotTimer += this.tileWidth / 8;
        }
    }

    /**
     * Does the same for the spike burst shot, outside the boss arena only.
     */
    public void updateFlyingShot() {
        if (!this.bossMode) {
            if (this.flyingShotTimer > 8 * this.tileWidth) {
                this.flyingShotActive = false;
                this.flyingShotTimer = 0;
            }
            if (this.flyingShotActive) {
                if (this.flyingShotRight) {
                    this.flyingShotX += this.tileWidth / 8;
                }
                else {
                    this.flyingShotX -= this.tileWidth / 8;
                }
                this.flyingShotTimer += this.tileWidth / 8;
            }
        }
    }

    /**
     * Draws queued point popups that are within the screen's width, lifting each one 10 pixels per
     * frame. A popup reaching y 20 or less is retired by setting its kind to 0. Slots 186 to 188
     * hold the sprites for kinds 4 to 6.
     */
    public void drawScorePopups(final Graphics graphics) {
        if (this.popupsActive) {
            for (int i = 0; i < this.popupIndex; ++i) {
                if ((this.scorePopups[i][0] == 4 || this.scorePopups[i][0] == 5 || this.scorePopups[i][0] == 6) && this.scorePopups[i][1] - this.scrollX > 0 && this.scorePopups[i][1] - this.scrollX < this.screenWidth) {
                    graphics.drawImage(this.images[182 + this.scorePopups[i][0]], this.scorePopups[i][1] - this.scrollX, this.scorePopups[i][2], 20);
                    this.scorePopups[i][2] -= 10;
                    if (this.scorePopups[i][2] <= 20) {
                        this.scorePopups[i][0] = 0;
                        if (i == this.popupIndex) {
                            this.popupsActive = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws up to three rows of 8-pixel glyph images, 1 pixel apart and 10 pixels between rows,
     * centred in a box n wide whose top is n2 above mid-screen, with an optional outline. E.g. a
     * 100-pixel box with 5 glyphs starts them (100 − 40 − 5 + 1) / 2 = 28 pixels in.
     */
    public void drawImageRows(final Graphics graphics, final int[] array, final int n, final int n2, final Image[] array2, final Image[] array3, final Image[] array4, final boolean rect) {
        if (rect) {
            graphics.drawRect(this.screenWidth / 2 - n / 2, this.screenHeight / 2 - n2, n, n2);
        }
        if (array2 != null) {
            final int length = array2.length;
            final int n3 = (n - length * 8 - length + 1) / 2;
            for (int i = 0; i < length; ++i) {
                graphics.drawImage(array2[i], this.screenWidth / 2 - n / 2 + i * 8 + i + n3, this.screenHeight / 2 - n2 + 2, 20);
            }
        }
        if (array3 != null) {
            final int length2 = array3.length;
            final int n4 = (n - length2 * 8 - length2 + 1) / 2;
            for (int j = 0; j < length2; ++j) {
                graphics.drawImage(array3[j], this.screenWidth / 2 - n / 2 + j * 8 + j + n4, this.screenHeight / 2 - n2 + 12, 20);
            }
        }
        if (array4 != null) {
            final int length3 = array4.length;
            final int n5 = (n - length3 * 8 - length3 + 1) / 2;
            for (int k = 0; k < length3; ++k) {
                graphics.drawImage(array4[k], this.screenWidth / 2 - n / 2 + k * 8 + k + n5, this.screenHeight / 2 - n2 + 22, 20);
            }
        }
    }

    /**
     * Draws the flyer shot with sprite 194 and ends it once it is off screen.
     */
    public void drawBossShot(final Graphics graphics) {
        if (this.bossShotActive) {
            if (this.isOnScreen(this.bossShotX - this.scrollX, this.bossShotY - this.scrollY)) {
                graphics.drawImage(this.images[194], this.bossShotX - this.scrollX, this.bossShotY - this.scrollY, 20);
            }
            else {
                this.bossShotActive = false;
            }
        }
    }

    /**
     * Draws the spike burst shot, cycling the SPIKE_SHOT frames for its direction, and ends it off
     * screen.
     */
    public void drawFlyingShot(final Graphics graphics) {
        if (this.flyingShotActive && !this.bossMode) {
            if (this.isOnScreen(this.flyingShotX - this.scrollX, this.flyingShotY - this.scrollY)) {
                ++this.flyingShotFrame;
                if (this.flyingShotFrame >= AnimationTable.SPIKE_SHOT_RIGHT.length) {
                    this.flyingShotFrame = 0;
                }
                if (this.flyingShotRight) {
                    graphics.drawImage(this.images[AnimationTable.SPIKE_SHOT_RIGHT[this.flyingShotFrame]], this.flyingShotX - this.scrollX, this.flyingShotY - this.scrollY, 20);
                }
                else {
                    graphics.drawImage(this.images[AnimationTable.SPIKE_SHOT_LEFT[this.flyingShotFrame]], this.flyingShotX - this.scrollX, this.flyingShotY - this.scrollY, 20);
                }
            }
            else {
                this.flyingShotActive = false;
            }
        }
    }

    /**
     * Tests the bullet point against enemies, flyers, spikers and then the boss, stopping at the
     * first hit. The point must fall in the left half of the body and inside a band about one
     * sprite high. Damage is 10 × (powerLevel + 1), e.g. tier 2 deals 30, enough for a ground
     * enemy. A kill resets that kind's death frame and is counted.
     */
    public void checkThrowHits() {
        if (this.bulletActive) {
            for (int i = 0; i < this.enemyCount; ++i) {
                if (this.bulletX - this.scrollX > this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] && this.bulletX - this.scrollX < this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] + this.enemyWidth / 2 && this.bulletY - this.scrollY > this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - 2 * this.enemyHeight) + 10 && this.bulletY - this.scrollY < this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 10 && this.enemies[i][0] != 1 && this.enemies[i][7] > 0) {
                    this.enemies[i][7] -= 10 * (this.powerLevel + 1);
                    this.enemies[i][8] = 1;
                    this.enemies[i][9] = 3;
                    ++this.hitCount;
                    if (this.enemies[i][7] <= 0) {
                        ++this.enemyKills;
                        this.enemyFrame = 0;
                    }
                    this.bulletActive = false;
                    break;
                }
            }
            if (this.bulletActive) {
                for (int j = 0; j < this.flyerCount; ++j) {
                    if (this.bulletX - this.scrollX > this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] && this.bulletX - this.scrollX < this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] + this.flyerWidth / 2 && this.bulletY - this.scrollY > this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 10 && this.bulletY - this.scrollY < this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 10 && this.flyers[j][0] != 1 && this.flyers[j][7] > 0) {
                        this.flyers[j][7] -= 10 * (this.powerLevel + 1);
                        this.flyers[j][8] = 1;
                        this.flyers[j][9] = 3;
                        ++this.hitCount;
                        if (this.flyers[j][7] <= 0) {
                            ++this.flyerKills;
                            this.flyerFrame = 0;
                        }
                        this.bulletActive = false;
                        break;
                    }
                }
            }
        }
        if (this.bulletActive) {
            for (int k = 0; k < this.spikerCount; ++k) {
                if (this.bulletX - this.scrollX > this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] && this.bulletX - this.scrollX < this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] + this.spikerWidth / 2 && this.bulletY - this.scrollY > this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 10 && this.bulletY - this.scrollY < this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 10 && this.spikers[k][0] != 1 && this.spikers[k][7] > 0) {
                    this.spikers[k][7] -= 10 * (this.powerLevel + 1);
                    this.spikers[k][8] = 1;
                    this.spikers[k][9] = 3;
                    ++this.hitCount;
                    if (this.spikers[k][7] <= 0) {
                        ++this.spikerKills;
                        this.spikeFrame = 0;
                    }
                    this.bulletActive = false;
                    break;
                }
            }
        }
        if (this.bulletActive && this.bossMode && this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] + 20 < this.bulletX - this.scrollX && this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] + 40 > this.bulletX - this.scrollX && this.bulletY - this.scrollY > this.bossState[1] * this.tileHeight - this.scrollY - 17 - (3 - this.mapType) * 40 && this.bossState[5] > 0) {
            if (this.mapType == 1) {
                this.bossState[5] -= 10 * (this.powerLevel + 1);
                this.impactX = this.bulletX - this.scrollX;
                this.impactY = this.bulletY - this.scrollY;
            }
            else {
                this.bossState[5] -= 10 * (this.powerLevel + 1);
            }
            ++this.hitCount;
            this.bossState[8] = 1;
            this.bossState[9] = 3;
            // Setting [3] to 1 on a type-2 kill skips drawBossRight's idle branch so the death
            // animation plays. Type 1 clears [3] and [4] for the same reason in drawBossLeft.
            if (this.mapType == 2 && this.bossState[5] <= 0) {
                this.bossState[3] = 1;
                this.bossState[4] = 0;
            }
            if (this.mapType == 1 && this.bossState[5] <= 0) {
                this.bossState[3] = 0;
                this.bossState[4] = 0;
                this.bossTouching = false;
            }
            this.bulletActive = false;
        }
    }

    /**
     * Tests the kicking foot against enemies, flyers, spikers and the boss, allowing at most one
     * hit per kick through kickHitDone. The foot is the sprite box shifted by facing × KICK_DX and
     * KICK_DY for the current frame. A hit deals a flat 20 damage.
     */
    public void checkKickHits() {
        if (this.kicking && !this.kickHitDone && this.kickFrame < AnimationTable.KICK_DX.length) {
            for (int i = 0; i < this.enemyCount; ++i) {
                if (this.enemies[i][0] != 1 && this.playerX + this.playerSubX + this.playerWidth + this.facing * AnimationTable.KICK_DX[this.kickFrame] > this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] && this.playerX + this.playerSubX + this.facing * AnimationTable.KICK_DX[this.kickFrame] < this.enemies[i][1] * this.tileWidth - this.scrollX + this.enemies[i][4] + this.enemyWidth / 2 && this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight > this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - 2 * this.enemyHeight) + 10 && this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight < this.enemies[i][2] * this.tileHeight - this.scrollY + this.enemies[i][5] + this.enemies[i][6] + (this.tileHeight - this.enemyHeight) + 10 && this.enemies[i][7] > 0) {
                    this.enemies[i][7] -= 20;
                    this.kickHitDone = true;
                    this.enemies[i][8] = 1;
                    this.enemies[i][9] = 3;
                    ++this.hitCount;
                    if (this.enemies[i][7] <= 0) {
                        this.enemyFrame = 0;
                        ++this.enemyKills;
                    }
                    break;
                }
            }
            if (this.kicking && !this.kickHitDone && this.kickFrame < AnimationTable.KICK_DX.length) {
                for (int j = 0; j < this.flyerCount; ++j) {
                    if (this.flyers[j][0] != 1 && this.playerX + this.playerSubX + this.playerWidth + this.facing * AnimationTable.KICK_DX[this.kickFrame] > this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] && this.playerX + this.playerSubX + this.facing * AnimationTable.KICK_DX[this.kickFrame] < this.flyers[j][1] * this.tileWidth - this.scrollX + this.flyers[j][4] + this.flyerWidth / 2 && this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight > this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - 2 * this.flyerHeight) + 10 && this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight < this.flyers[j][2] * this.tileHeight - this.scrollY + this.flyers[j][5] + this.flyers[j][6] + (this.tileHeight - this.flyerHeight) + 10 && this.flyers[j][7] > 0) {
                        this.flyers[j][7] -= 20;
                        this.kickHitDone = true;
                        this.flyers[j][8] = 1;
                        this.flyers[j][9] = 3;
                        ++this.hitCount;
                        if (this.flyers[j][7] <= 0) {
                            this.flyerFrame = 0;
                            ++this.flyerKills;
                        }
                        break;
                    }
                }
            }
        }
        if (this.kicking && !this.kickHitDone && this.kickFrame < AnimationTable.KICK_DX.length) {
            for (int k = 0; k < this.spikerCount; ++k) {
                if (this.spikers[k][0] != 1 && this.playerX + this.playerSubX + this.playerWidth + this.facing * AnimationTable.KICK_DX[this.kickFrame] > this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] && this.playerX + this.playerSubX + this.facing * AnimationTable.KICK_DX[this.kickFrame] < this.spikers[k][1] * this.tileWidth - this.scrollX + this.spikers[k][4] + this.spikerWidth / 2 && this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight > this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - 2 * this.spikerHeight) + 10 && this.playerY + this.playerSubY + AnimationTable.KICK_DY[this.kickFrame] + this.playerHeight < this.spikers[k][2] * this.tileHeight - this.scrollY + this.spikers[k][5] + this.spikers[k][6] + (this.tileHeight - this.spikerHeight) + 10 && this.spikers[k][7] > 0) {
                    this.spikers[k][7] -= 20;
                    this.kickHitDone = true;
                    this.spikers[k][8] = 1;
                    this.spikers[k][9] = 3;
                    ++this.hitCount;
                    if (this.spikers[k][7] <= 0) {
                        this.spikeFrame = 0;
                        ++this.spikerKills;
                    }
                    break;
                }
            }
        }
        if (this.kicking && this.bossMode && !this.kickHitDone && this.kickFrame < AnimationTable.KICK_DX.length && this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] < this.playerX + this.playerSubX + this.playerWidth + this.facing * AnimationTable.KICK_DX[this.kickFrame] && this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] + 85 > this.playerX + this.playerSubX + this.playerWidth + this.facing * AnimationTable.KICK_DX[this.kickFrame] && this.bossState[5] > 0 && this.playerY + this.playerSubY > this.bossState[1] * this.tileHeight - this.scrollY - 17 - (3 - this.mapType) * 50) {
            if (this.mapType == 1) {
                this.bossState[5] -= 20;
                this.impactX = this.playerX + this.playerSubX + this.facing * AnimationTable.KICK_DX[this.kickFrame];
                this.impactY = this.playerY + this.playerSubY;
            }
            else {
                this.bossState[5] -= 20;
            }
            ++this.hitCount;
            this.kickHitDone = true;
            this.bossState[8] = 1;
            this.bossState[9] = 3;
            if (this.mapType == 2 && this.bossState[5] <= 0) {
                this.bossState[3] = 1;
                this.bossState[4] = 0;
            }
            if (this.mapType == 1 && this.bossState[5] <= 0) {
                this.bossState[3] = 0;
                this.bossState[4] = 0;
                this.bossTouching = false;
            }
        }
    }

    /**
     * Hurts the player for 10 when the flyer shot point is inside the left half of the player's
     * box, except while kicking, and ends the shot. It takes effect only while flyerCount is above
     * 0.
     */
    public void checkShotHit() {
        if (this.bossShotActive) {
            for (int i = 0; i < this.flyerCount; ++i) {
                if (this.bossShotX - this.scrollX <= this.playerX + this.playerSubX + this.playerWidth / 2 && this.bossShotX - this.scrollX >= this.playerX + this.playerSubX && this.bossShotY - this.scrollY <= this.playerY + this.playerSubY + this.playerHeight && this.bossShotY - this.scrollY >= this.playerY + this.playerSubY && !this.kicking) {
                    this.hurt = true;
                    this.hurtBlinkTimer = 3;
                    this.energy -= 10;
                    if (this.vibrateOn) {
                        SceneManager.instance.display.vibrate(100);
                    }
                    this.showEnergy = true;
                    this.bossShotActive = false;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Burst shot, same rules; takes effect only while spikerCount is above 0.
     */
    public void checkFlyingHit() {
        if (this.flyingShotActive) {
            for (int i = 0; i < this.spikerCount; ++i) {
                if (this.flyingShotX - this.scrollX <= this.playerX + this.playerSubX + this.playerWidth / 2 && this.flyingShotX - this.scrollX >= this.playerX + this.playerSubX && this.flyingShotY - this.scrollY <= this.playerY + this.playerSubY + this.playerHeight && this.flyingShotY - this.scrollY >= this.playerY + this.playerSubY && !this.kicking) {
                    this.hurt = true;
                    this.hurtBlinkTimer = 3;
                    this.energy -= 10;
                    this.showEnergy = true;
                    this.flyingShotActive = false;
                    if (this.vibrateOn) {
                        SceneManager.instance.display.vibrate(100);
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * Spit damage. While a spit plays, a player whose x lies between one player width left of a
     * spiker and 100 pixels right of it, at a height inside a band two spiker heights tall, loses
     * 15 energy once per spit unless kicking.
     */
    public void checkSpikeHit() {
        if (this.spikeSpitActive) {
            for (int i = 0; i < this.spikerCount; ++i) {
                if (this.playerX + this.playerSubX <= this.spikers[i][1] * this.tileWidth - this.scrollX + this.spikers[i][4] + 100 && this.playerX + this.playerSubX >= this.spikers[i][1] * this.tileWidth - this.scrollX + this.spikers[i][4] - this.playerWidth && this.playerY + this.playerSubY <= this.spikers[i][2] * this.tileHeight - this.scrollY + this.spikers[i][5] + this.spikers[i][6] + (this.tileHeight - this.spikerHeight) + 10 && this.playerY + this.playerSubY >= this.spikers[i][2] * this.tileHeight - this.scrollY + this.spikers[i][5] + this.spikers[i][6] + (this.tileHeight - 3 * this.spikerHeight) + 10 && !this.kicking && !this.spitHitDone) {
                    this.spitHitDone = true;
                    this.hurt = true;
                    this.hurtBlinkTimer = 3;
                    this.energy -= 15;
                    this.showEnergy = true;
                    if (this.vibrateOn) {
                        SceneManager.instance.display.vibrate(100);
                    }
                }
            }
        }
    }

    /**
     * Plays the boss intro as two black bars meeting at mid-screen. They grow 4 pixels a frame
     * until closed (offset 0), then hold with the boss text while paint loads the boss images.
     * After that letterboxTarget counts up by 4 and the bars reopen. Once they are fully open, the
     * camera pans 2 pixels a frame for two tiles (48 pixels, 24 frames), and then the boss becomes
     * active.
     */
    public void drawBossIntro(final Graphics graphics) {
        if (this.bossIntro) {
            graphics.setColor(0);
            graphics.fillRect(0, this.screenHeight / 2 - this.letterboxHeight + this.letterboxOffset, this.screenWidth, this.letterboxHeight - this.letterboxOffset);
            graphics.fillRect(0, this.screenHeight / 2, this.screenWidth, this.letterboxHeight - this.letterboxOffset);
            if (this.letterboxOffset >= 4 && this.letterboxTarget != this.letterboxHeight + 4) {
                this.letterboxOffset -= 4;
            }
            else {
                if (this.letterboxTarget < this.letterboxHeight + 4) {
                    if (this.bossLoaded) {
                        this.letterboxTarget += 4;
                    }
                    if (!this.bossIntro) {
                        this.letterboxTarget += 4;
                    }
                }
                if (this.letterboxTarget == this.letterboxHeight + 4 && this.letterboxOffset < this.letterboxHeight) {
                    this.letterboxOffset += 4;
                }
            }
            if (this.letterboxOffset <= 0 && this.letterboxTarget != this.letterboxHeight) {
                graphics.setColor(16776960);
                graphics.setFont(Font.getFont(0, 1, 8));
                if (this.bossIntro) {
                    graphics.drawString(this.textSource.getString("MyGame.bossInfo1"), 5, this.screenHeight / 2 - 20, 20);
                    graphics.drawString(this.textSource.getString("MyGame.bossInfo2"), 5, this.screenHeight / 2, 20);
                }
            }
            // The pan moves camera and anchor in opposite directions, so the player stays put in
            // the world.
            if (this.bossLoaded && this.letterboxTarget == this.letterboxHeight + 4 && this.letterboxOffset == this.letterboxHeight && this.introOffset < this.tileWidth * 2) {
                this.scrollX += 2;
                this.playerX -= 2;
                this.introOffset += 2;
            }
            else if (this.bossLoaded && this.introOffset == this.tileWidth * 2) {
                this.bossIntro = false;
                this.bossActive = true;
            }
        }
    }

    /**
     * Draws the mapType-1 boss. State priority: walking ([3] = 1), attacking ([4] = 1, sets the
     * [7] cooldown when done), dead ([5] <= 0), standing, then the smash that breaks floor tiles.
     * bossState[2] selects the left (0) or right (1) image set.
     */
    public void drawBossLeft(final Graphics graphics) {
        if (this.bossLoaded) {
            if (this.bossState[2] == 0) {
                if (this.bossState[3] == 1) {
                    if (++this.bossFrame >= AnimationTable.BOSS1_WALK_LEFT.length) {
                        this.bossFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS1_WALK_LEFT[this.bossFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else if (this.bossState[4] == 1) {
                    if (++this.bossActionFrame >= AnimationTable.BOSS1_ATTACK_LEFT.length - 1) {
                        this.bossActionFrame = 0;
                        // Finishing an attack arms the cooldown, and a boss that is still alive
                        // stops attacking.
                        this.bossState[7] = 1;
                        if (this.bossState[5] > 0) {
                            this.bossState[4] = 0;
                            this.bossTouching = false;
                        }
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS1_ATTACK_LEFT[this.bossActionFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else if (this.bossState[5] <= 0) {
                    if (++this.bossIdleFrame >= AnimationTable.BOSS1_DIE.length) {
                        this.bossIdleFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS1_DIE[this.bossIdleFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    // The final death frame shows the win screen, which sets levelEnding and so
                    // stops the simulation.
                    if (this.bossIdleFrame == AnimationTable.BOSS1_DIE.length - 1) {
                        this.drawWinScreen(graphics);
                        if (this.soundOn) {
                            this.soundPlayer.play(3);
                        }
                    }
                }
                else if (!this.bossShooting) {
                    graphics.drawImage(this.images[199], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else {
                    graphics.drawImage(this.images[AnimationTable.BOSS1_SMASH_LEFT[this.bossHitFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    ++this.bossHitFrame;
                    if (this.bossHitFrame >= AnimationTable.BOSS1_SMASH_LEFT.length) {
                        this.bossHitFrame = 0;
                        this.bossShooting = false;
                    }
                    // From a third of the way into the smash, slot 225 + bossHitFrame / (length /
                    // 3) shows above the boss, e.g. a 9-frame smash shows 226 on frames 3 to 5 and
                    // 227 on frames 6 to 8.
                    if (this.bossHitFrame >= AnimationTable.BOSS1_SMASH_LEFT.length / 3) {
                        this.drawDigitImage(graphics, this.bossHitFrame / (AnimationTable.BOSS1_SMASH_LEFT.length / 3), this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 90);
                    }
                    // The smash's final frame lets updateBossLeftPosition break the floor.
                    if (this.bossHitFrame >= AnimationTable.BOSS1_SMASH_LEFT.length - 1) {
                        this.canBreakWall = true;
                    }
                }
                if (this.bossState[8] == 1) {
                    this.drawBlast(graphics);
                }
            }
            else {
                if (this.bossState[3] == 1) {
                    if (++this.bossFrame >= AnimationTable.BOSS1_WALK_RIGHT.length) {
                        this.bossFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS1_WALK_RIGHT[this.bossFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else if (this.bossState[4] == 1) {
                    if (++this.bossActionFrame >= AnimationTable.BOSS1_ATTACK_RIGHT.length - 1) {
                        this.bossActionFrame = 0;
                        this.bossState[7] = 1;
                        if (this.bossState[5] > 0) {
                            this.bossState[4] = 0;
                            this.bossTouching = false;
                        }
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS1_ATTACK_RIGHT[this.bossActionFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else if (this.bossState[5] <= 0) {
                    if (++this.bossIdleFrame >= AnimationTable.BOSS1_DIE.length) {
                        this.bossIdleFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS1_DIE[this.bossIdleFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    if (this.bossIdleFrame == AnimationTable.BOSS1_DIE.length - 1) {
                        this.drawWinScreen(graphics);
                        if (this.soundOn) {
                            this.soundPlayer.play(3);
                        }
                    }
                }
                else if (!this.bossShooting) {
                    graphics.drawImage(this.images[211], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else {
                    graphics.drawImage(this.images[AnimationTable.BOSS1_SMASH_RIGHT[this.bossHitFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    ++this.bossHitFrame;
                    if (this.bossHitFrame >= AnimationTable.BOSS1_SMASH_RIGHT.length) {
                        this.bossHitFrame = 0;
                        this.bossShooting = false;
                    }
                    if (this.bossHitFrame >= AnimationTable.BOSS1_SMASH_RIGHT.length / 3) {
                        this.drawDigitImage(graphics, this.bossHitFrame / (AnimationTable.BOSS1_SMASH_LEFT.length / 3), this.bossState[0] * this.tileWidth - this.scrollX + this.bossState[6] + this.tileWidth / 2, this.bossState[1] * this.tileHeight - this.scrollY - 90);
                    }
                    if (this.bossHitFrame == AnimationTable.BOSS1_SMASH_RIGHT.length - 1) {
                        this.canBreakWall = true;
                    }
                }
                if (this.bossState[8] == 1) {
                    this.drawBlast(graphics);
                }
            }
        }
    }

    /**
     * Draws the mapType-2 boss, using the image set for the side given by bossState[2]. Priority:
     * hit flash ([8]), idle ([3] = 0), attacking ([4] = 1, which throws the flyer at frame 2 and
     * sets the [7] cooldown at the end), then dead ([5] <= 0), whose last frame opens the win
     * screen.
     */
    public void drawBossRight(final Graphics graphics) {
        if (this.bossLoaded) {
            if (this.bossState[2] == 0) {
                if (this.bossState[8] == 1) {
                    graphics.drawImage(this.images[206], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    --this.bossState[9];
                    if (this.bossState[9] == 0) {
                        this.bossState[8] = 0;
                    }
                }
                else if (this.bossState[3] == 0) {
                    if (++this.bossFrame >= AnimationTable.BOSS2_IDLE_LEFT.length) {
                        this.bossFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS2_IDLE_LEFT[this.bossFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                }
                else if (this.bossState[4] == 1) {
                    if (++this.bossActionFrame >= AnimationTable.BOSS2_ATTACK_LEFT.length - 1) {
                        this.bossActionFrame = 0;
                        this.bossState[7] = 1;
                        this.bossState[4] = 0;
                        if (this.bossState[5] > 0) {
                            this.bossState[3] = 0;
                        }
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS2_ATTACK_LEFT[this.bossActionFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    // The flyer is thrown once per cooldown, because flyerLaunched blocks a second
                    // throw until update clears it. It starts 30 pixels left of the boss box (90
                    // right when facing right) and 50 pixels above its top line.
                    if (this.bossActionFrame == 2 && !this.flyerActive && !this.flyerLaunched) {
                        this.flyerX = this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] - 30;
                        this.flyerY = this.bossState[1] * this.tileHeight - 17 - 50;
                        this.flyerActive = true;
                        this.flyerGoesRight = false;
                        this.flyerLaunched = true;
                    }
                }
                else if (this.bossState[5] <= 0) {
                    if (++this.bossIdleFrame >= AnimationTable.BOSS2_DIE.length) {
                        this.bossIdleFrame = 0;
                    }
                    graphics.drawImage(this.images[AnimationTable.BOSS2_DIE[this.bossIdleFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                    if (this.bossIdleFrame == AnimationTable.BOSS2_DIE.length - 1) {
                        this.drawWinScreen(graphics);
                        if (this.soundOn) {
                            this.soundPlayer.play(3);
                        }
                    }
                }
            }
            else if (this.bossState[8] == 1) {
                graphics.drawImage(this.images[214], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                --this.bossState[9];
                if (this.bossState[9] == 0) {
                    this.bossState[8] = 0;
                }
            }
            else if (this.bossState[3] == 0) {
                if (++this.bossFrame >= AnimationTable.BOSS2_IDLE_RIGHT.length) {
                    this.bossFrame = 0;
                }
                graphics.drawImage(this.images[AnimationTable.BOSS2_IDLE_RIGHT[this.bossFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
            }
            else if (this.bossState[4] == 1) {
                if (++this.bossActionFrame >= AnimationTable.BOSS2_ATTACK_RIGHT.length - 1) {
                    this.bossActionFrame = 0;
                    this.bossState[7] = 1;
                    this.bossState[4] = 0;
                    if (this.bossState[5] > 0) {
                        this.bossState[3] = 0;
                    }
                }
                graphics.drawImage(this.images[AnimationTable.BOSS2_ATTACK_RIGHT[this.bossActionFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                if (this.bossActionFrame == 2 && !this.flyerActive && !this.flyerLaunched) {
                    this.flyerX = this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 90;
                    this.flyerY = this.bossState[1] * this.tileHeight - 17 - 50;
                    this.flyerActive = true;
                    this.flyerGoesRight = true;
                    this.flyerLaunched = true;
                }
            }
            else if (this.bossState[5] <= 0) {
                if (++this.bossIdleFrame >= AnimationTable.BOSS2_DIE.length) {
                    this.bossIdleFrame = 0;
                }
                graphics.drawImage(this.images[AnimationTable.BOSS2_DIE[this.bossIdleFrame]], this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6], this.bossState[1] * this.tileHeight - this.scrollY - 17, 36);
                if (this.bossIdleFrame == AnimationTable.BOSS2_DIE.length - 1) {
                    this.drawWinScreen(graphics);
                    if (this.soundOn) {
                        this.soundPlayer.play(3);
                    }
                }
            }
        }
    }

    public void drawBoss(final Graphics graphics) {
        if (this.bossMode) {
            if (this.mapType == 1) {
                this.drawBossLeft(graphics);
            }
            else {
                this.drawBossRight(graphics);
            }
        }
    }

    /**
     * Type-1 boss behaviour, run each tick while the boss is alive. It walks 3 pixels toward the
     * player, pausing on walk frames that show images 202 and 205, within columns mapWidth − 16 to
     * mapWidth − 1. It attacks a low player within reach on either side when the cooldown is
     * clear, costing 10 energy once per contact. When the player stands still high up, it smashes
     * floor row 7 beneath itself.
     */
    public void updateBossLeftPosition() {
        if (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] > this.playerX + this.playerSubX + this.tileWidth / 3) {
            this.bossState[3] = 1;
            if (this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] > this.tileWidth * (this.mapWidth - 16)) {
                if (AnimationTable.BOSS1_WALK_LEFT[this.bossFrame] != 202 && AnimationTable.BOSS1_WALK_LEFT[this.bossFrame] != 205) {
                    this.bossState[6] -= 3;
                }
                this.bossState[2] = 0;
            }
            else {
                this.bossState[3] = 0;
            }
        }
        else if (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] + 50 < this.playerX + this.playerSubX + this.tileWidth / 3) {
            this.bossState[3] = 1;
            if (this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] < this.tileWidth * (this.mapWidth - 1)) {
                if (AnimationTable.BOSS1_WALK_RIGHT[this.bossFrame] != 202 && AnimationTable.BOSS1_WALK_RIGHT[this.bossFrame] != 205) {
                    this.bossState[6] += 3;
                }
                this.bossState[2] = 1;
            }
            else {
                this.bossState[3] = 0;
            }
        }
        else {
            this.bossState[3] = 0;
        }
        // Reach: the boss's left edge 0 to 24 pixels right of the player's x, or the player 35 to
        // 65 pixels right of that edge, with the player low on screen (below screenHeight − 80).
        if (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] <= this.playerX + this.playerSubX + this.tileWidth && this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] >= this.playerX + this.playerSubX && this.playerY + this.playerSubY > this.screenHeight - 80 && this.bossState[7] == 0) {
            this.bossState[2] = 0;
            this.bossState[4] = 1;
            if (!this.bossTouching) {
                this.bossTouching = true;
                this.energy -= 10;
                this.showEnergy = true;
            }
        }
        else if (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] + 35 <= this.playerX + this.playerSubX && this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] + 65 >= this.playerX + this.playerSubX && this.playerY + this.playerSubY > this.screenHeight - 80 && this.bossState[7] == 0) {
            this.bossState[2] = 1;
            this.bossState[4] = 1;
            if (!this.bossTouching) {
                this.bossTouching = true;
                this.energy -= 10;
                this.showEnergy = true;
            }
        }
        else {
            this.bossState[4] = 0;
            this.bossTouching = false;
        }
        // Smash: the player is above y 110 and not moving, and floor 7, 8 or 9 sits in row 7 under
        // the boss's centre (facing left) or 60 pixels in (facing right).
        if (this.playerY + this.playerSubY < 110 && this.speed == 0) {
            if (this.bossState[2] == 0) {
                final int tileAt = this.getTileAt(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2, 7 * this.tileHeight);
                if ((tileAt == 7 || tileAt == 8 || tileAt == 9) && this.bossState[3] != 1) {
                    if (!this.bossShooting) {
                        this.bossShooting = true;
                        this.bossHitFrame = 0;
                    }
                    if (this.canBreakWall) {
                        // On the smash's last frame the floor is rewritten. If the cell on the
                        // side the boss faces is intact, the cell under the boss becomes broken
                        // floor (14 facing left, 13 facing right) and up to three cells behind it
                        // clear; otherwise the whole run clears. Column indexes are capped at 99,
                        // and movePlayer lets the player fall through 13 and 14 here.
                        if (this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth - 1][7] != 0 && this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth - 1][7] != 13 && this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth - 1][7] != 14) {
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth][7] = 14;
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 1 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 1][7] = 0;
                            }
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 2 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 2][7] = 0;
                            }
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 3 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 3][7] = 0;
                            }
                        }
                        else {
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth - 1][7] = 0;
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth][7] = 0;
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 1 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 1][7] = 0;
                            }
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 2 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 2][7] = 0;
                            }
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 3 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + this.tileWidth / 2) / this.tileWidth + 3][7] = 0;
                            }
                        }
                        this.canBreakWall = false;
                    }
                }
            }
            if (this.bossState[2] == 1) {
                final int tileAt2 = this.getTileAt(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60, 7 * this.tileHeight);
                if ((tileAt2 == 7 || tileAt2 == 8 || tileAt2 == 9) && this.bossState[3] != 1) {
                    if (!this.bossShooting) {
                        this.bossShooting = true;
                        this.bossHitFrame = 0;
                    }
                    if (this.canBreakWall) {
                        if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth + 1 <= 99 && this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth + 1][7] != 0 && this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth + 1][7] != 13 && this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth + 1][7] != 14) {
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth][7] = 13;
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 1][7] = 0;
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 2][7] = 0;
                            if (this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 3][7] < 15) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 3][7] = 0;
                            }
                        }
                        else {
                            if ((this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth + 1 <= 99) {
                                this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth + 1][7] = 0;
                            }
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth][7] = 0;
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 1][7] = 0;
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 2][7] = 0;
                            this.tiles[(this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] + 60) / this.tileWidth - 3][7] = 0;
                        }
                        this.canBreakWall = false;
                    }
                }
            }
        }
    }

    /**
     * Type-2 boss behaviour. When neither active nor attacking, it patrols 2 pixels per tick
     * between mapWidth − 10 and mapWidth − 3 tiles, e.g. world x 2160 to 2328 on a 100-column map.
     * It turns toward the player while a bullet or kick is live. It attacks when the player is 3
     * to 4 tiles in front facing right, or 2 to 3 tiles in front facing left. A low player within
     * 2 tiles to its right loses 5 energy and gets 20 hurt frames.
     */
    public void updateBossRight() {
        if (this.bossState[3] != 1 && this.bossState[4] != 1) {
            if (this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] > (this.mapWidth - 10) * this.tileWidth && this.bossState[2] == 0) {
                this.bossState[6] -= 2;
                this.bossState[2] = 0;
            }
            else if (this.bossState[0] * this.tileWidth - this.tileWidth + this.bossState[6] < (this.mapWidth - 3) * this.tileWidth) {
                this.bossState[6] += 2;
                this.bossState[2] = 1;
            }
            else {
                this.bossState[2] = 0;
            }
        }
        if (this.bulletActive || this.kicking) {
            if (this.playerX + this.playerSubX > this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] && this.bossState[2] == 0) {
                this.bossState[2] = 1;
            }
            else if (this.playerX + this.playerSubX < this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6] && this.bossState[2] == 1) {
                this.bossState[2] = 0;
            }
        }
        if (this.playerX + this.playerSubX - (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6]) < 4 * this.tileWidth && this.playerX + this.playerSubX - (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6]) > 3 * this.tileWidth && this.bossState[2] == 1 && this.bossState[7] == 0 && this.bossState[4] == 0) {
            this.bossState[3] = 1;
            this.bossState[4] = 1;
        }
        else if (this.playerX + this.playerSubX - (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6]) < -2 * this.tileWidth && this.playerX + this.playerSubX - (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6]) > -3 * this.tileWidth && this.bossState[2] == 0 && this.bossState[7] == 0 && this.bossState[4] == 0) {
            this.bossState[3] = 1;
            this.bossState[4] = 1;
        }
        if (this.playerX + this.playerSubX - (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6]) < 2 * this.tileWidth && this.playerX + this.playerSubX - (this.bossState[0] * this.tileWidth - this.scrollX - this.tileWidth + this.bossState[6]) > 0 && this.playerY + this.playerSubY > 100 && this.playerY + this.playerSubY > this.screenHeight - 50) {
            if (!this.hurt) {
                this.hurtBlinkTimer = 20;
                this.hurt = true;
                this.energy -= 5;
                this.showEnergy = true;
            }
            if (this.hurtBlinkTimer == 0) {
                this.hurt = false;
            }
        }
    }

    /**
     * Runs the boss only after the intro and while it has health.
     */
    public void updateBoss() {
        if (this.bossActive && this.bossState[5] > 0) {
            if (this.mapType == 1) {
                this.updateBossLeftPosition();
            }
            else {
                this.updateBossRight();
            }
        }
    }

    /**
     * Loads the boss set for the map type and sets bossLoaded. Type 1 also reloads slots 13 and
     * 14, the broken floor codes. On failure the message includes the loop index reached.
     */
    public void loadBossImages() {
        int n = 0;
        try {
            if (this.mapType == 1) {
                for (n = 238; n >= 234; --n) {
                    this.images[n] = GraphicsUtil.loadImage("/allst.bin", false);
                }
                for (n = 9; n >= 3; --n) {
                    this.images[198 + n] = GraphicsUtil.loadImage("/allst.bin", false);
                }
                for (n = 27; n >= 20; --n) {
                    this.images[198 + n] = GraphicsUtil.loadImage("/allst.bin", false);
                }
                this.images[200] = GraphicsUtil.loadImage("/allst.bin", false);
                for (n = 19; n >= 10; --n) {
                    this.images[198 + n] = GraphicsUtil.loadImage("/allst.bin", false);
                }
                this.images[199] = GraphicsUtil.loadImage("/allst.bin", false);
                this.images[227] = GraphicsUtil.loadImage("/allst.bin", false);
                this.images[226] = GraphicsUtil.loadImage("/allst.bin", false);
                this.images[14] = GraphicsUtil.loadImage("/allst.bin", false);
                this.images[13] = GraphicsUtil.loadImage("/allst.bin", true);
                this.bossLoaded = true;
            }
            else {
                this.images[234] = GraphicsUtil.loadImage("/alldc.bin", false);
                for (n = 9; n >= 2; --n) {
                    this.images[198 + n] = GraphicsUtil.loadImage("/alldc.bin", false);
                }
                for (n = 16; n >= 10; --n) {
                    this.images[198 + n] = GraphicsUtil.loadImage("/alldc.bin", false);
                }
                this.images[199] = GraphicsUtil.loadImage("/alldc.bin", false);
                this.images[216] = GraphicsUtil.loadImage("/alldc.bin", false);
                this.images[215] = GraphicsUtil.loadImage("/alldc.bin", false);
                this.images[220] = GraphicsUtil.loadImage("/alldc.bin", false);
                this.images[219] = GraphicsUtil.loadImage("/alldc.bin", false);
                this.images[218] = GraphicsUtil.loadImage("/alldc.bin", false);
                this.images[217] = GraphicsUtil.loadImage("/alldc.bin", true);
                this.bossLoaded = true;
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("load boss image err!").append(n).toString());
        }
    }

    /**
     * Moves to the next level. Up to firstRemoteLevel it clears the tallies and boss state,
     * refills energy and restarts the paint-driven loader on its shorter path (initialLoad false
     * keeps lives and the HUD sprites). Past that level the ending starts, with win.png in slot
     * 238. Exceptions are ignored.
     */
    public void advanceLevel() {
        ++this.level;
        this.introLine1 = null;
        this.introLine2 = null;
        this.introLine3 = null;
        this.introLine4 = null;
        try {
            if (this.level <= this.firstRemoteLevel) {
                this.enemyKills = 0;
                this.flyerKills = 0;
                this.spikerKills = 0;
                this.shotCount = 0;
                this.hitCount = 0;
                this.bossMode = false;
                this.resetLevel();
                this.loadingScreen = true;
                this.loadingActive = true;
                this.bossLoaded = false;
                this.initialLoad = false;
                this.bossActive = false;
                this.bossIntro = false;
                this.loadProgress = 0;
                for (int i = 0; i < 10; ++i) {
                    this.bossState[i] = 0;
                }
                this.energy = 62;
            }
            else {
                if (this.soundOn) {
                    this.soundPlayer.play(3);
                }
                this.gameEnding = true;
                this.images[238] = Image.createImage("/win.png");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Frees the regular enemy sprites (slots 122 to 181) before the boss loads.
     */
    public void unloadLevelImages() {
        for (int i = 0; i < 60; ++i) {
            this.images[122 + i] = null;
        }
    }

    /**
     * Frees boss slots 199 to 227.
     */
    public void unloadBossImages() {
        for (int i = 0; i < 29; ++i) {
            this.images[199 + i] = null;
        }
    }

    /**
     * Frees both background slots and the terrain range for scene type n.
     */
    public void unloadSceneImages(final int n) {
        this.images[0] = null;
        this.images[1] = null;
        if (n == 1) {
            for (int i = 7; i < 13; ++i) {
                this.images[i] = null;
            }
            for (int j = 16; j < 44; ++j) {
                this.images[j] = null;
            }
        }
        else {
            for (int k = 13; k < 16; ++k) {
                this.images[k] = null;
            }
            for (int l = 44; l < 65; ++l) {
                this.images[l] = null;
            }
        }
    }

    /**
     * Draws the boss's flyer facing its direction, and ends it once it is off screen.
     */
    public void drawFlyer(final Graphics graphics) {
        if (this.flyerActive) {
            if (this.isOnScreen(this.flyerX - this.scrollX, this.flyerY - this.scrollY)) {
                if (this.flyerGoesRight) {
                    graphics.drawImage(this.images[215], this.flyerX - this.scrollX, this.flyerY - this.scrollY, 20);
                }
                else {
                    graphics.drawImage(this.images[216], this.flyerX - this.scrollX, this.flyerY - this.scrollY, 20);
                }
            }
            else {
                this.flyerActive = false;
            }
        }
    }

    public void moveFlyer() {
        if (this.flyerActive) {
            if (this.flyerGoesRight) {
                this.flyerX += 4;
            }
            else {
                this.flyerX -= 4;
            }
        }
    }

    /**
     * Centres the win picture (anchor 3, HCENTER | VCENTER) on a solid colour.
     */
    public void drawEndingScreen(final Graphics graphics) {
        try {
            graphics.setColor(102, 44, 145);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.images[238], this.screenWidth / 2, this.screenHeight / 2, 3);
        }
        catch (Exception ex) {
            System.out.println("Load Image err!");
        }
    }

    /**
     * The boss's flyer costs 10 energy when its point enters the left half of the player's box,
     * between one player height above the top and 10 pixels below it. It has no effect while the
     * player is kicking, and is used up by a hit.
     */
    public void checkFlyerHit() {
        if (this.flyerActive && this.flyerX - this.scrollX <= this.playerX + this.playerSubX + this.playerWidth / 2 && this.flyerX - this.scrollX >= this.playerX + this.playerSubX && this.flyerY - this.scrollY <= this.playerY + this.playerSubY + 10 && this.flyerY - this.scrollY >= this.playerY + this.playerSubY - this.playerHeight && !this.kicking) {
            this.hurt = true;
            this.hurtBlinkTimer = 3;
            this.energy -= 10;
            this.showEnergy = true;
            this.flyerActive = false;
        }
    }

    /**
     * Writes the level state for a save. restoreState must read the layout in the same order:
     * bossMode (1 byte), then 25 ints, then mapWidth × mapHeight tile bytes row by row. Next, for
     * enemies, flyers and spike enemies, a count followed by 10 ints per record; last, the 10
     * bossState ints. A 100 × 10 map with 10 enemies in all gives 101 + 1000 + 12 + 400 + 40 =
     * 1553 bytes. Returns null if writing fails.
     */
    public byte[] saveState() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(this.bossMode);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.mapWidth);
            dataOutputStream.writeInt(this.mapHeight);
            dataOutputStream.writeInt(this.scrollX);
            dataOutputStream.writeInt(this.scrollY);
            dataOutputStream.writeInt(this.playerX);
            dataOutputStream.writeInt(this.playerY);
            dataOutputStream.writeInt(this.playerSubX);
            dataOutputStream.writeInt(this.playerSubY);
            dataOutputStream.writeInt(this.groundY);
            dataOutputStream.writeInt(this.lives);
            dataOutputStream.writeInt(this.energy);
            dataOutputStream.writeInt(this.speed);
            dataOutputStream.writeInt(this.fallSteps);
            dataOutputStream.writeInt(this.score);
            dataOutputStream.writeInt(this.timeLeft);
            dataOutputStream.writeInt(this.levelTime);
            dataOutputStream.writeInt(this.facing);
            dataOutputStream.writeInt(this.mapType);
            dataOutputStream.writeInt(this.mapTheme);
            dataOutputStream.writeInt(this.skyScrollX);
            dataOutputStream.writeInt(this.farScrollX);
            dataOutputStream.writeInt(this.bounceTimer);
            dataOutputStream.writeInt(this.powerLevel);
            dataOutputStream.writeInt(this.powerProgress);
            for (int i = 0; i < this.mapHeight; ++i) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    dataOutputStream.writeByte(this.tiles[j][i]);
                }
            }
            dataOutputStream.writeInt(this.enemyCount);
            for (int k = 0; k < this.enemyCount; ++k) {
                for (int l = 0; l < 10; ++l) {
                    dataOutputStream.writeInt(this.enemies[k][l]);
                }
            }
            dataOutputStream.writeInt(this.flyerCount);
            for (int n = 0; n < this.flyerCount; ++n) {
                for (int n2 = 0; n2 < 10; ++n2) {
                    dataOutputStream.writeInt(this.flyers[n][n2]);
                }
            }
            dataOutputStream.writeInt(this.spikerCount);
            for (int n3 = 0; n3 < this.spikerCount; ++n3) {
                for (int n4 = 0; n4 < 10; ++n4) {
                    dataOutputStream.writeInt(this.spikers[n3][n4]);
                }
            }
            for (int n5 = 0; n5 < 10; ++n5) {
                dataOutputStream.writeInt(this.bossState[n5]);
            }
            byteArray = byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Rebuilds a game from saveState's bytes, read in the same order. bossMode is read but forced
     * false, and bossLoaded, bossIntro and bossActive start false, so a save from the boss arena
     * replays the boss intro once paint sees the player past column mapWidth − 10. The loader then
     * restarts with skipLevelLoad set, which keeps this map, and initialLoad set, which reloads
     * the HUD sprites. Exceptions are ignored.
     */
    public void restoreState(final byte[] array) {
        try {
            if (this.soundOn) {
                this.soundPlayer = MusicPlayer.getInstance();
                this.soundPlayer.stopAll();
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.bossMode = dataInputStream.readBoolean();
            this.bossMode = false;
            // resetLevel runs before the fields are read, so the restored values overwrite its
            // defaults.
            this.resetLevel();
            this.introLine1 = null;
            this.introLine2 = null;
            this.introLine3 = null;
            this.introLine4 = null;
            this.images = new Image[240];
            this.skipLevelLoad = true;
            this.gameOver = false;
            this.initialLoad = true;
            this.level = dataInputStream.readInt();
            this.mapWidth = dataInputStream.readInt();
            this.mapHeight = dataInputStream.readInt();
            this.scrollX = dataInputStream.readInt();
            this.scrollY = dataInputStream.readInt();
            this.playerX = dataInputStream.readInt();
            this.playerY = dataInputStream.readInt();
            this.playerSubX = dataInputStream.readInt();
            this.playerSubY = dataInputStream.readInt();
            this.groundY = dataInputStream.readInt();
            this.lives = dataInputStream.readInt();
            this.energy = dataInputStream.readInt();
            this.speed = dataInputStream.readInt();
            this.fallSteps = dataInputStream.readInt();
            this.score = dataInputStream.readInt();
            this.timeLeft = dataInputStream.readInt();
            this.levelTime = dataInputStream.readInt();
            this.facing = dataInputStream.readInt();
            this.mapType = dataInputStream.readInt();
            this.mapTheme = dataInputStream.readInt();
            this.skyScrollX = dataInputStream.readInt();
            this.farScrollX = dataInputStream.readInt();
            this.bounceTimer = dataInputStream.readInt();
            this.powerLevel = dataInputStream.readInt();
            this.powerProgress = dataInputStream.readInt();
            this.tiles = null;
            this.tiles = new byte[this.mapWidth][this.mapHeight];
            this.enemies = null;
            this.flyers = null;
            this.spikers = null;
            this.enemies = new int[20][10];
            this.flyers = new int[20][10];
            this.spikers = new int[20][10];
            this.spawnPoints = new int[5][2];
            this.spawnCount = 0;
            // Spawn points are rebuilt from tile 16; the structure parts were already cleared when
            // the map was first loaded.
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
            this.enemyCount = dataInputStream.readInt();
            for (int k = 0; k < this.enemyCount; ++k) {
                for (int l = 0; l < 10; ++l) {
                    this.enemies[k][l] = dataInputStream.readInt();
                }
            }
            this.flyerCount = dataInputStream.readInt();
            for (int n = 0; n < this.flyerCount; ++n) {
                for (int n2 = 0; n2 < 10; ++n2) {
                    this.flyers[n][n2] = dataInputStream.readInt();
                }
            }
            this.spikerCount = dataInputStream.readInt();
            for (int n3 = 0; n3 < this.spikerCount; ++n3) {
                for (int n4 = 0; n4 < 10; ++n4) {
                    this.spikers[n3][n4] = dataInputStream.readInt();
                }
            }
            for (int n5 = 0; n5 < 10; ++n5) {
                this.bossState[n5] = dataInputStream.readInt();
            }
            this.loadingScreen = true;
            this.loadingActive = true;
            this.bossLoaded = false;
            this.bossMode = false;
            this.bossActive = false;
            this.bossIntro = false;
            this.loadProgress = 0;
        }
        catch (Exception ex) {}
    }

    /**
     * Reads the number from bracket token 1 of a score entry; a failure gives 0.
     */
    public int parseScore(final String s) {
        int value;
        try {
            value = Integer.parseInt(GraphicsUtil.getBracketToken(s, 1));
        }
        catch (Exception ex) {
            value = 0;
        }
        return value;
    }

    /**
     * Inserts score into the six-entry table when record 2 holds 1. Scanning from the lowest entry
     * (record 9) upward, it stops at the first slot whose entry is lower than the score and whose
     * better neighbour is not. Entries below that slot shift down one and record 9 drops off; a
     * score above record 4 takes the top. Entries read "[score padded to 6][yyyy/MM/dd]", and a
     * score of 0 is not saved.
     */
    public void saveHighScores() {
        final byte[] flag = this.recordStore.getRecord(2);
        if (Integer.parseInt(new String(flag, 0, flag.length)) == 1) {
            // records 4..9 hold the score table, best score in record 4
            for (int i = 0; i < 6; ++i) {
                final byte[] current = this.recordStore.getRecord(9 - i);
                final String s = new String(current, 0, current.length);
                String s2;
                if (i < 5) {
                    final byte[] better = this.recordStore.getRecord(9 - i - 1);
                    s2 = new String(better, 0, better.length);
                }
                else {
                    s2 = s;
                }
                if (this.score != 0 && (this.score <= Integer.parseInt(GraphicsUtil.getBracketToken(s2, 1)) && this.score > Integer.parseInt(GraphicsUtil.getBracketToken(s, 1)) || (i == 5 && this.score > Integer.parseInt(GraphicsUtil.getBracketToken(s, 1))))) {
                    for (int j = 0; j < i; ++j) {
                        final byte[] moved = this.recordStore.getRecord(9 - j - 1);
                        this.recordStore.setRecord(9 - j, moved, 0, moved.length);
                    }
                    final byte[] bytes = new StringBuffer().append("[").append(this.padScore(new StringBuffer().append("").append(this.score).toString())).append("][").append(this.todayDate()).append("]").toString().getBytes();
                    this.recordStore.setRecord(9 - i, bytes, 0, bytes.length);
                    i = 6;
                }
            }
        }
    }

    /**
     * Formats today as yyyy/MM/dd. Calendar.MONTH (2) counts from 0, hence the + 1, and the day
     * (5) is zero-padded.
     */
    public String todayDate() {
        final Calendar instance = Calendar.getInstance();
        final String year = new StringBuffer().append(instance.get(1)).append("/").toString();
        String month;
        if (instance.get(2) + 1 < 10) {
            month = new StringBuffer().append(year).append("0").append(instance.get(2) + 1).append("/").toString();
        }
        else {
            month = new StringBuffer().append(year).append(instance.get(2) + 1).append("/").toString();
        }
        String date;
        if (instance.get(5) < 10) {
            date = new StringBuffer().append(month).append("0").append(instance.get(5)).toString();
        }
        else {
            date = new StringBuffer().append(month).append(instance.get(5)).toString();
        }
        return date;
    }

    /**
     * Left-pads with zeros to six characters, e.g. 4230 becomes 004230; longer strings are
     * unchanged.
     */
    public String padScore(final String s) {
        String string = "";
        for (int i = 0; i < 6 - s.length(); ++i) {
            string = new StringBuffer().append(string).append("0").toString();
        }
        return new StringBuffer().append(string).append(s).toString();
    }

    /**
     * Draws slot 225 + n with its top-left at (x, y); drawBossLeft uses it above the smash.
     */
    public void drawDigitImage(final Graphics graphics, final int n, final int x, final int y) {
        graphics.drawImage(this.images[225 + n], x, y, 20);
    }

    /**
     * On type-1 maps, draws the structure over each spawn marker visible from three tiles left of
     * the screen: slot 239 at the marker cell, and parts 19 to 30 stacked up to four tiles above
     * and two tiles right. These are the codes that loadLevel cleared from the grid.
     */
    public void drawSpawnPoints(final Graphics graphics) {
        if (this.mapType == 1) {
            for (int i = 0; i < this.spawnCount; ++i) {
                final int n = this.spawnPoints[i][0] * this.tileWidth - this.scrollX;
                final int n2 = this.spawnPoints[i][1] * this.tileHeight - this.scrollY;
                if (n > -3 * this.tileWidth && n < this.screenWidth) {
                    graphics.drawImage(this.images[239], n, n2, 36);
                    graphics.drawImage(this.images[19], n, n2 - this.tileHeight, 36);
                    graphics.drawImage(this.images[20], n + this.tileWidth, n2 - this.tileHeight, 36);
                    graphics.drawImage(this.images[22], n, n2 - 2 * this.tileHeight, 36);
                    graphics.drawImage(this.images[23], n + this.tileWidth, n2 - 2 * this.tileHeight, 36);
                    graphics.drawImage(this.images[25], n, n2 - 3 * this.tileWidth, 36);
                    graphics.drawImage(this.images[26], n + this.tileWidth, n2 - 3 * this.tileHeight, 36);
                    graphics.drawImage(this.images[28], n, n2 - 4 * this.tileWidth, 36);
                    graphics.drawImage(this.images[29], n + this.tileWidth, n2 - 4 * this.tileHeight, 36);
                    graphics.drawImage(this.images[30], n + 2 * this.tileWidth, n2 - 4 * this.tileHeight, 36);
                }
            }
        }
    }

    /**
     * Called while bossState[8] is set on type-1 maps. It clears the flag and the impact point
     * when the flash is done.
     */
    public void drawBlast(final Graphics graphics) {
        // bossState[9] counts 3, 2, 1, drawing images 236, 237 and 238 in turn.
        graphics.drawImage(this.images[239 - this.bossState[9]], this.impactX, this.impactY, 20);
        --this.bossState[9];
        if (this.bossState[9] == 0) {
            this.bossState[8] = 0;
            this.impactX = 0;
            this.impactY = 0;
        }
    }

    /**
     * Draws the level-complete stats and sets levelEnding, which freezes the simulation and starts
     * update's 20-second countdown. Accuracy is hitCount × 100 / shotCount, e.g. 12 hits from 20
     * shots show 60%; the line is skipped when there were no shots.
     */
    public void drawWinScreen(final Graphics graphics) {
        this.levelEnding = true;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(255);
        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
        }
        graphics.setColor(65535);
        graphics.setFont(Font.getFont(0, 1, 8));
        final String text = this.textSource.getString("MyGame.win1");
        graphics.drawString(text, ScreenSize.centerX, this.screenHeight - 4, 33);
        graphics.setColor(16711680);
        final String text2 = this.textSource.getString("MyGame.win2");
        graphics.drawString(text2, ScreenSize.centerX, 7, 17);
        graphics.setColor(16776960);
        final String string = new StringBuffer().append(this.textSource.getString("MyGame.win3")).append(this.score).append(this.textSource.getString("MyGame.win4")).toString();
        graphics.drawString(string, ScreenSize.centerX, 40, 17);
        final String string2 = new StringBuffer().append(this.textSource.getString("MyGame.win5")).append("---").append(this.enemyKills).append(this.textSource.getString("MyGame.win9")).toString();
        graphics.drawString(string2, ScreenSize.centerX, 65, 17);
        final String string3 = new StringBuffer().append(this.textSource.getString("MyGame.win6")).append("---").append(this.flyerKills).append(this.textSource.getString("MyGame.win9")).toString();
        graphics.drawString(string3, ScreenSize.centerX, 90, 17);
        final String string4 = new StringBuffer().append(this.textSource.getString("MyGame.win7")).append("---").append(this.spikerKills).append(this.textSource.getString("MyGame.win9")).toString();
        graphics.drawString(string4, ScreenSize.centerX, 115, 17);
        if (this.shotCount > 0) {
            final String string5 = new StringBuffer().append(this.textSource.getString("MyGame.win8")).append(this.hitCount * 100 / this.shotCount).append("%").toString();
            graphics.drawString(string5, ScreenSize.centerX, 142, 17);
        }
    }

    /**
     * Draws overlay n: 0 paused, 1 time-out, 2 game over, 3 weapon power-up, 4 extra life (the
     * last two via powerUpKind + 3). The picture is loaded into overlayImage only while that is
     * null and is reused afterwards. Game over is centred after a time-out and otherwise bobs
     * along WOBBLE at a quarter of the screen height.
     */
    public void drawOverlay(final Graphics graphics, final int n) {
        try {
            switch (n) {
                case 0: {
                    if (this.overlayImage == null) {
                        this.overlayImage = Image.createImage("/paused.png");
                    }
                    graphics.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 1: {
                    if (this.overlayImage == null) {
                        this.overlayImage = Image.createImage("/timeout.png");
                    }
                    graphics.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 2: {
                    if (this.overlayImage == null) {
                        this.overlayImage = Image.createImage("/gameover.png");
                    }
                    if (this.timeLeft == 0) {
                        graphics.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        break;
                    }
                    graphics.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 4 + AnimationTable.WOBBLE[this.gameOverFrame], 3);
                    break;
                }
                case 3: {
                    if (this.overlayImage == null) {
                        this.overlayImage = Image.createImage("/showroll.png");
                    }
                    graphics.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 4: {
                    if (this.overlayImage == null) {
                        this.overlayImage = Image.createImage("/showlife.png");
                    }
                    graphics.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println("Load Image err!");
        }
    }

    /**
     * Maps the current level to a download slot. For each level past firstRemoteLevel, it takes
     * the next slot flagged 1 in the first five characters and returns that slot's 1-based number.
     * E.g. flags 01100 at level 6 give slot 2 for level 5 and slot 3 for level 6, so loadLevel
     * reads record (3 − 1) × 2 + 37 = 41.
     */
    public int readLevelCount() {
        // record 36 holds one "1"/"0" flag per downloadable level slot
        final byte[] a = this.recordStore.getRecord(36);
        final String s = new String(a, 0, a.length);
        final String[] array = new String[5];
        for (int i = 0; i < 5; ++i) {
            array[i] = s.substring(i, 1 + i);
        }
        int n = 0;
        for (int j = 1 + this.firstRemoteLevel; j < this.level + 1; ++j) {
            for (int k = n; k < 5; ++k) {
                if (array[k].equals("1")) {
                    n = k + 1;
                    k = 5;
                }
            }
        }
        return n;
    }
}
