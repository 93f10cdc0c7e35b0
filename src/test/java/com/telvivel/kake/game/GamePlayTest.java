/*
 * Plays the game through key presses and GameScreen's fields: loading, moving and fighting, the
 * HUD, pause and quit dialogs, saving and continuing, lost lives, the boss-to-next-level path, the
 * win ending, top scores and host pause. The loop runs on its own thread, so most tests poll a
 * field with Emulator.waitFor, and fields that must change together are written under the game's
 * lock.
 */
package com.telvivel.kake.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telvivel.framework.Emulator;
import com.telvivel.framework.MainMenu;
import com.telvivel.game.ListScreen;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GamePlayTest {
	@Test
	public void newGameLoadsLevelOne() throws Exception {
		Emulator.pick(0);
		Emulator.waitForScreen(GameScreen.class);
		GameScreen game = (GameScreen) Emulator.screen();
		// The GameScreen becomes current while loadingScreen is still set, so the flag is read
		// before Game.ready waits it out.
		assertTrue(Game.flag(game, "loadingScreen"));
		game = Game.ready();
		assertEquals(1, Game.number(game, "level"));
		assertEquals(1, game.mapType);
		assertEquals(100, game.mapWidth);
		assertEquals(3, game.lives);
		assertEquals(116, game.loadProgress);
		assertEquals("Pick up the bonuses", Emulator.field(game, "introLine1"));
	}

	@Test
	public void walkJumpCrouchThrowAndKick() throws Exception {
		final GameScreen game = Game.newGame();
		int x = Game.worldX(game);
		// Here -4 walks right, -3 turns to face -1, -1 jumps, -2 crouches, and -5 kicks from a
		// crouch but throws after a jump.
		Emulator.hold(-4, 400);
		assertTrue(Game.worldX(game) > x);
		Emulator.hold(-3, 200);
		assertEquals(-1, game.facing);
		Emulator.press(-1);
		assertTrue(game.bounceTimer > 0 || !game.onGround);
		Game.waitUntil(game, "onGround");
		Emulator.press(-2);
		assertTrue(game.crouching);
		Emulator.press(-5);
		assertTrue(game.kicking);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !game.kicking;
			}
		});
		Emulator.press(-1);
		Emulator.press(-5);
		// The throw may be caught before or after its bullet goes live, so either flag passes.
		assertTrue(game.attacking || game.bulletActive);
	}

	@Test
	public void aThrowWhileJumpingLeftGoesOffInTheAir() throws Exception {
		final GameScreen game = Game.newGame();
		Emulator.hold(-4, 400);
		// Keys go straight to the screen and stay down, so the player faces left, jumps and throws
		// together; only fire is released.
		game.keyPressed(-3);
		Thread.sleep(200);
		game.keyPressed(-1);
		Thread.sleep(150);
		game.keyPressed(-5);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.bulletActive || game.onGround;
			}
		});
		assertTrue(game.bulletActive);
		assertFalse(game.onGround);
		game.keyReleased(-5);
	}

	@Test
	public void throwsKillAnEnemyForScore() throws Exception {
		final GameScreen game = Game.newGame();
		Emulator.hold(-4, 300);
		// Throws repeat, at most 60, only until the first kill is counted.
		for (int i = 0; i < 60 && game.enemyKills == 0; i++) {
			Emulator.press(-5);
		}
		assertEquals(1, game.enemyKills);
		// the score comes when its death sequence has played on screen
		Emulator.hold(-4, 300);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return Game.number(game, "score") >= 100;
			}
		});
	}

	@Test
	public void aPickupIsTaken() throws Exception {
		GameScreen game = Game.newGame();
		byte[][] tiles = (byte[][]) Emulator.field(game, "tiles");
		// tiles is indexed [column][row]; column 3, row 8 holds tile 4 at the start and 0 once it
		// is taken.
		assertEquals(4, tiles[3][8]);
		for (int i = 0; i < 20 && tiles[3][8] != 0; i++) {
			Emulator.hold(-4, 100);
		}
		assertEquals(0, tiles[3][8]);
		assertTrue(Game.number(game, "score") >= 100);
	}

	private int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	private void assertDigits(Image screen, GameScreen game, String digits, int x) {
		for (int k = 0; k < digits.length(); k++) {
			Image digit = game.digitImages[digits.charAt(k) - '0'];
			// One pixel per digit: the digit image's (4, 4) against screen row 7 at x + k *
			// (digitWidth + 1) + 4; for "089" at 150 the 9 is sampled at 150 + 2 * (digitWidth +
			// 1) + 4.
			assertEquals(digits + " at " + k, pixel(digit, 4, 4), pixel(screen, x + k * (game.digitWidth + 1) + 4, 7));
		}
	}

	@Test
	public void hudShowsScoreLivesTimeAndEnergy() throws Exception {
		GameScreen game = Game.newGame();
		Image screen = Image.createImage(176, 204);
		// Set and painted under the game's lock so the loop cannot update or repaint in between.
		synchronized (game) {
			Game.set(game, "score", Integer.valueOf(123456));
			Game.set(game, "showEnergy", Boolean.TRUE);
			game.lives = 7;
			game.timeLeft = 89;
			game.energy = 30;
			game.paint(screen.getGraphics());
		}
		// The score shows six digits at x 58 and time left is padded to three at x 150.
		assertDigits(screen, game, "123456", 58);
		assertDigits(screen, game, "089", 150);
		assertDigits(screen, game, "7", game.livesIconWidth + 4);
		// 30 energy: 15 two-pixel segments in the middle colour
		int segment = pixel(game.images[232], 0, 3);
		// Segment 14 starts at 4 + 14 * 2 = 32 and is the last lit one; segment 15, at 34, is not.
		assertEquals(segment, pixel(screen, 4 + 14 * 2, 28));
		assertNotEquals(segment, pixel(screen, 4 + 15 * 2, 28));
	}

	/** Checks that the clock stands still for 1.5 s and returns its time. */
	private int clockStandsStill(GameScreen game) throws Exception {
		int time = game.timeLeft;
		Thread.sleep(1500);
		assertEquals(time, game.timeLeft);
		return time;
	}

	@Test
	public void pauseStopsTheClockAndAnyKeyResumes() throws Exception {
		GameScreen game = Game.newGame();
		Emulator.press(-7);
		assertTrue(Game.flag(game, "paused"));
		int time = clockStandsStill(game);
		Emulator.press(-1);
		assertFalse(Game.flag(game, "paused"));
		Thread.sleep(1500);
		assertTrue(game.timeLeft < time);
	}

	@Test
	public void quitDialogResumesLeavesOrSaves() throws Exception {
		// A marker in record 35 shows whether a quit wrote the saved game.
		Emulator.setRecord(35, "000000");
		GameScreen game = Game.newGame();
		Emulator.press(-6);
		assertTrue(Game.flag(game, "quitDialog"));
		clockStandsStill(game);
		Emulator.press(-7);
		assertFalse(Game.flag(game, "quitDialog"));
		assertTrue(Emulator.screen() == game);
		Emulator.press(-6);
		Emulator.press(-6);
		// A second -6 moves the choice to 1; -7 then leaves for the menu without writing record
		// 35.
		assertEquals(1, game.dialogChoice);
		Emulator.press(-7);
		Emulator.waitForScreen(MainMenu.class);
		assertEquals("000000", Emulator.record(35));

		game = Game.newGame();
		Emulator.hold(-4, 300);
		// Three presses: open the dialog, move to choice 1, then leave, writing the save.
		Emulator.press(-6);
		Emulator.press(-6);
		Emulator.press(-6);
		Emulator.waitForScreen(MainMenu.class);
		assertNotEquals("000000", Emulator.record(35));
	}

	@Test
	public void continueResumesTheSavedGame() throws Exception {
		GameScreen game = Game.newGame();
		Emulator.hold(-4, 500);
		Game.set(game, "score", Integer.valueOf(4321));
		int x = Game.worldX(game);
		Emulator.press(-6);
		Emulator.press(-6);
		Emulator.press(-6);
		Emulator.waitForScreen(MainMenu.class);
		Emulator.pick(1);
		GameScreen resumed = Game.ready();
		assertEquals(x, Game.worldX(resumed));
		assertEquals(4321, Game.number(resumed, "score"));
	}

	@Test
	public void timeOutCostsALife() throws Exception {
		final GameScreen game = Game.newGame();
		Game.set(game, "timeLeft", Integer.valueOf(1));
		Game.waitUntil(game, "dying");
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return !Game.flag(game, "dying");
			}
		});
		assertEquals(2, game.lives);
		// The clock is back to levelTime, or one less if a second has already ticked.
		assertEquals(game.levelTime, game.timeLeft + (game.timeLeft < game.levelTime ? 1 : 0));
	}

	@Test
	public void lastLifeLostShowsGameOverThenTheMenu() throws Exception {
		GameScreen game = Game.newGame();
		// Set under one lock so the loop sees the last life and empty energy together.
		synchronized (game) {
			game.lives = 1;
			game.energy = 0;
		}
		Emulator.waitForScreen(MainMenu.class);
		assertEquals(0, game.lives);
	}

	@Test
	public void bossSectionThenSummaryThenLevelTwo() throws Exception {
		final GameScreen game = Game.newGame();
		Game.set(game, "levelTime", Integer.valueOf(60)); // level one as if its limit were a minute
		// Scrolls to 9 tiles of 24 px before the map's end, 91 * 24 = 2184 px on the 100-tile
		// first map, which starts the boss section.
		Game.set(game, "scrollX", Integer.valueOf((game.mapWidth - 9) * 24));
		Game.waitUntil(game, "bossLoaded");
		assertTrue(game.bossMode);
		Game.waitUntil(game, "bossActive");
		assertEquals(200, game.bossState[5]);
		// bossState[5] starts at 200; lowered to 10, throws can bring it to 0 within the 100
		// presses.
		game.bossState[5] = 10;
		for (int i = 0; i < 100 && game.bossState[5] > 0; i++) {
			Emulator.press(-5);
		}
		Game.waitUntil(game, "levelEnding");
		// Fire on the summary moves on, and the same GameScreen loads level 2 with a restarted 180
		// s clock.
		Emulator.press(-5);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return Game.number(game, "level") == 2;
			}
		});
		assertTrue(Game.ready() == game);
		assertEquals(2, game.mapType);
		assertEquals(180, game.levelTime);
		assertTrue(game.timeLeft > 170);
	}

	@Test
	public void afterLevelFourTheWinPictureThenTheMenu() throws Exception {
		GameScreen game = Game.newGame();
		synchronized (game) {
			// Set together so no update sees the ending of a level other than the fourth.
			Game.set(game, "level", Integer.valueOf(4));
			Game.set(game, "levelEnding", Boolean.TRUE);
		}
		Emulator.press(-5);
		assertTrue(game.gameEnding);
		assertTrue(game.images[238] != null);
		Emulator.waitForScreen(MainMenu.class);
	}

	@Test
	public void savedScoreEntersTopScores() throws Exception {
		// A low score in record 4, so a saving quit with 987654 replaces it and tops the list.
		Emulator.setRecord(4, "[000000][2006/01/02]");
		GameScreen game = Game.newGame();
		Game.set(game, "score", Integer.valueOf(987654));
		Emulator.press(-6);
		Emulator.press(-6);
		Emulator.press(-6);
		Emulator.waitForScreen(MainMenu.class);
		assertTrue(Emulator.record(4).startsWith("[987654]["));
		Emulator.pick(2);
		Emulator.press(-1);
		Emulator.press(-5);
		Emulator.waitForScreen(ListScreen.class);
		String[] rows = (String[]) Emulator.field(Emulator.screen(), "items");
		assertTrue(rows[2].startsWith("987654     "));
	}

	@Test
	public void hostPauseSavesAndResumeRestores() throws Exception {
		Emulator.setRecord(4, "[000000][2006/01/02]");
		GameScreen game = Game.newGame();
		MIDletAccess host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		Emulator.hold(-4, 500);
		Game.set(game, "score", Integer.valueOf(876543));
		int x = Game.worldX(game);
		// pauseApp writes the save, over 1000 characters, to record 35 and the score to record 4.
		host.pauseApp();
		assertTrue(Emulator.record(35).length() > 1000);
		assertTrue(Emulator.record(4).startsWith("[876543]["));
		// Walking during the pause must leave no trace: after startApp, world x and score are the
		// saved ones.
		Emulator.hold(-4, 500);
		host.startApp();
		game = Game.ready();
		assertEquals(x, Game.worldX(game));
		assertEquals(876543, Game.number(game, "score"));
	}
}

