package com.telvivel.kake.game;

import com.telvivel.framework.Emulator;

import java.lang.reflect.Field;

/**
 * Starts a game from the main menu and reads or sets GameScreen's state for the game tests. State
 * is changed under the screen's lock, as update and paint hold it.
 */
public class Game {
	public static GameScreen newGame() throws Exception {
		Emulator.pick(0);
		return ready();
	}

	/** Waits until the current screen is a GameScreen whose level has loaded. */
	public static GameScreen ready() throws Exception {
		Emulator.waitForScreen(GameScreen.class);
		final GameScreen game = (GameScreen) Emulator.screen();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return flag(game, "levelReady") && !flag(game, "loadingScreen") && number(game, "fadeWidth") == 0;
			}
		});
		return game;
	}

	public static boolean flag(GameScreen game, String name) throws Exception {
		return ((Boolean) Emulator.field(game, name)).booleanValue();
	}

	public static int number(GameScreen game, String name) throws Exception {
		return ((Integer) Emulator.field(game, name)).intValue();
	}

	public static void set(GameScreen game, String name, Object value) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		synchronized (game) {
			field.set(game, value);
		}
	}

	/** The player's world x. */
	public static int worldX(GameScreen game) throws Exception {
		return number(game, "scrollX") + game.playerX + number(game, "playerSubX");
	}

	public static void waitUntil(final GameScreen game, final String flagName) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return flag(game, flagName);
			}
		});
	}
}
