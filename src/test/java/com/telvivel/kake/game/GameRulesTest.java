/*
 * Tests GameScreen's high-score table, saved state, settings and key handling through the
 * Emulator's record store and input. The helpers seed records 4 to 9 with six scores and read them
 * back as six-digit strings. They also set a final score before calling saveHighScores. Each test
 * starts from Game.newGame and drives the game either by direct calls under its lock or by
 * emulated key presses.
 */
package com.telvivel.kake.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivel.framework.Emulator;

import org.junit.Test;

public class GameRulesTest {
	private void scores(int... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			// With three-digit values, 900 becomes "[000900][2006/01/02]".
			Emulator.setRecord(4 + i, "[000" + values[i] + "][2006/01/02]");
		}
	}

	private String table() throws Exception {
		StringBuffer table = new StringBuffer();
		for (int i = 4; i <= 9; i++) {
			// Characters 1 to 6 are the score digits after the opening bracket.
			table.append(Emulator.record(i).substring(1, 7)).append(' ');
		}
		return table.toString().trim();
	}

	private void finish(GameScreen game, int score) throws Exception {
		Game.set(game, "score", Integer.valueOf(score));
		synchronized (game) {
			game.saveHighScores();
		}
	}

	@Test
	public void highScoresInsertInOrderAndTiesGoBelow() throws Exception {
		GameScreen game = Game.newGame();
		scores(900, 800, 700, 600, 500, 400);
		finish(game, 650);
		assertEquals("000900 000800 000700 000650 000600 000500", table());
		// 650 takes record 7, the fourth place, and is stamped with today's date.
		assertTrue(Emulator.record(7).endsWith("][" + game.todayDate() + "]"));
		finish(game, 700);
		assertEquals("000900 000800 000700 000700 000650 000600", table());
		// A tied 700 goes below the existing one, so record 6 keeps the seeded date.
		assertTrue(Emulator.record(6).endsWith("[2006/01/02]"));
		finish(game, 950);
		assertEquals("000950 000900 000800 000700 000700 000650", table());
		// Scores below the lowest entry, 650, leave the table unchanged.
		finish(game, 100);
		finish(game, 0);
		assertEquals("000950 000900 000800 000700 000700 000650", table());
		// With record 2 set to "00", even 999 is not stored; the test sets record 2 back to "01"
		// at its end.
		Emulator.setRecord(2, "00");
		finish(game, 999);
		assertEquals("000950 000900 000800 000700 000700 000650", table());
		Emulator.setRecord(2, "01");
	}

	@Test
	public void savedStateRestoresToTheSameState() throws Exception {
		GameScreen game = Game.newGame();
		Emulator.hold(-4, 600);
		Emulator.press(-5);
		byte[] saved;
		synchronized (game) {
			saved = game.saveState();
		}
		Emulator.hold(-4, 600);
		synchronized (game) {
			game.restoreState(saved);
			// Saving straight after a restore must give the same bytes.
			assertArrayEquals(saved, game.saveState());
		}
		assertEquals(game, Game.ready());
	}

	@Test
	public void settingsApplyToTheRunningGame() throws Exception {
		// Starts the game with sound off and vibration on; after the menu change both are on and
		// the record reads "[0][0]".
		Emulator.setRecord(1, "[1][0]");
		GameScreen game = Game.newGame();
		assertFalse(game.soundOn);
		assertTrue(game.vibrateOn);
		Emulator.pick(2);
		Emulator.press(-5);
		Emulator.press(-7);
		assertEquals("[0][0]", Emulator.record(1));
		assertTrue(game.soundOn);
		assertTrue(game.vibrateOn);
	}

	@Test
	public void keysMapToTheirActions() throws Exception {
		GameScreen game = Game.newGame();
		// Pairs of key code and expected keyAction; after each release keyAction is 4.
		int[][] keys = { { -1, 0 }, { -2, 1 }, { -3, 2 }, { -4, 3 }, { -5, 5 }, { 50, 0 }, { 56, 1 },
				{ 52, 2 }, { 55, 2 }, { 54, 3 }, { 57, 3 }, { 53, 5 } };
		synchronized (game) {
			for (int i = 0; i < keys.length; i++) {
				game.keyPressed(keys[i][0]);
				assertEquals("key " + keys[i][0], keys[i][1], game.keyAction);
				game.keyReleased(keys[i][0]);
				assertEquals(4, game.keyAction);
			}
			// -7 pauses, -6 resumes, a second -6 opens the quit dialog, and a third sets
			// dialogChoice to 1.
			game.keyPressed(-7);
			assertTrue(Game.flag(game, "paused"));
			game.keyPressed(-6);
			assertTrue(!Game.flag(game, "paused"));
			game.keyPressed(-6);
			assertTrue(Game.flag(game, "quitDialog"));
			game.keyPressed(-6);
			assertEquals(1, game.dialogChoice);
		}
	}
}
