package com.telvivel.kake.game;

import static com.telvivel.kake.game.AnimationTable.*;
import static org.junit.Assert.assertEquals;

import com.telvivel.framework.Emulator;
import com.telvivel.framework.SceneManager;
import com.telvivel.framework.Screen;

import java.util.Arrays;
import java.util.TreeSet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Sequences whose end ties frame tables together; the test stands in as the canvas's screen. */
public class AnimationTableTest extends Graphics implements Screen {
	private GameScreen game;
	private RuntimeException error;
	private final TreeSet<Integer> digits = new TreeSet<Integer>(); // slots drawn at digitY
	private int digitY = Integer.MIN_VALUE;
	private int[] from = { 0, 0, 0 }; // a throw's pose: facing, in the air, length of its table
	private int[] to; // the pose taken just before that table's last frame
	private boolean bulletSeen;

	@Test
	public void throwsEndAndTheBulletGoesLive() throws Exception {
		int[][] poses = { { 1, 0, THROW_RIGHT.length }, { 1, 1, JUMP_THROW_RIGHT.length },
				{ -1, 1, JUMP_THROW_LEFT.length }, { -1, 0, THROW_LEFT.length } };
		for (int i = 0; i < 4; i++) { // each throw turns, jumps or lands before its last frame
			synchronized (game) {
				pose(from = poses[i]);
				to = poses[(i + 1) % 4];
				game.bulletActive = false; // no need to wait for the last bullet
				bulletSeen = false;
			}
			hold(-5, () -> game.attacking || bulletSeen);
			until(() -> !game.attacking && bulletSeen);
		}
	}

	@Test
	public void boss1SmashCountsDownAndBreaksThePlatform() throws Exception {
		Game.set(game, "scrollX", Integer.valueOf((game.mapWidth - 9) * 24));
		Game.waitUntil(game, "bossActive");
		final byte[][] tiles = (byte[][]) Emulator.field(game, "tiles");
		for (int[] side : new int[][] { { 0, 12, 14 }, { 1, 60, 13 } }) { // facing, probe, edge tile
			final int column;
			synchronized (game) { // the player stands still up on the platform, above the boss
				int left = game.bossState[0] * 24 - 24 + game.bossState[6];
				column = (left + side[1]) / 24;
				for (int c = column - 3; c <= Math.min(99, column + 2); c++) {
					tiles[c][7] = 8; // a row-7 platform, which the boss breaks
				}
				game.playerX = left - Game.number(game, "scrollX") + 12 - Game.number(game, "playerSubX");
				Game.set(game, "playerSubY", Integer.valueOf(-48));
				pose(new int[] { game.facing, 0 });
				game.bossState[2] = side[0];
				digits.clear();
				digitY = game.bossState[1] * 24 - Game.number(game, "scrollY") - 90;
			}
			until(() -> !game.bossShooting && tiles[column][7] != 8);
			assertEquals(side[2], tiles[column][7]);
			assertEquals(new TreeSet<Integer>(Arrays.asList(226, 227)), digits);
		}
	}

	@Test
	public void deathSequencesEndAndResetTheLevel() throws Exception {
		final int lives = game.lives;
		hold(-4, () -> Game.worldX(game) > 30);
		synchronized (game) { // a fatal floor tile under the back foot
			((byte[][]) Emulator.field(game, "tiles"))[(Game.worldX(game) + 4) / 24][9] = 40;
		}
		hold(-4, () -> game.energy == 0);
		until(() -> game.lives == lives - 1 && game.deathTimer == 0);
		assertEquals(0, Game.worldX(game));
		assertEquals(62, game.energy);
		assertEquals(0, game.deathShiftX); // only the end of DEATH_BOUNCE clears it
	}

	@Before
	public void start() throws Exception {
		game = Game.newGame();
		SceneManager.gameCanvas.setScreen(this);
	}

	private void pose(int[] pose) {
		synchronized (game) {
			game.facing = pose[0];
			game.bounceTimer = pose[1] * 1000; // holds the player up, as early in a jump
			game.onGround = pose[1] == 0;
			game.fallSteps = 0;
		}
	}

	private void hold(int key, Emulator.Condition condition) throws Exception {
		keyPressed(key);
		until(condition);
		keyReleased(key);
	}

	private void until(final Emulator.Condition condition) throws Exception {
		Emulator.waitFor(() -> {
			synchronized (game) {
				assertEquals("paint failed", null, error);
				return condition.holds();
			}
		});
	}

	/** Paints the game into this stand-in Graphics, keeping what it threw. */
	public void paint(Graphics g) {
		synchronized (game) {
			if (game.attacking && game.attackFrame == from[2] - 2) {
				pose(to);
			}
			try {
				game.paint(this);
			} catch (RuntimeException e) {
				error = e;
			}
			bulletSeen |= game.bulletActive;
		}
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		image.getWidth(); // an empty slot throws, as drawing it does
		if (y == digitY) {
			digits.add(Arrays.asList(game.images).indexOf(image));
		}
	}

	public void update(long delta) { game.update(delta); }
	public void keyPressed(int key) { game.keyPressed(key); }
	public void keyReleased(int key) { game.keyReleased(key); }
	public void keyRepeated(int key) {}
	public void onEnter() {}
	public void setColor(int rgb) {}
	public void setColor(int r, int g, int b) {}
	public void setFont(Font font) {}
	public void fillRect(int x, int y, int w, int h) {}
	public void drawRect(int x, int y, int w, int h) {}
	public void drawString(String s, int x, int y, int anchor) {}
}
