package com.telvivel.framework;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless mode, in-process, and drives
 * keys into SceneManager.gameCanvas. The game keeps its record store open, so the record helpers
 * open it again and never close it.
 */
public class Emulator {
	private static boolean started = false;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--appclassloader", "system", "com.telvivel.game.GameMidlet" });
		}
		waitFor(new Condition() {
			public boolean holds() {
				return SceneManager.gameCanvas != null && screen() != null;
			}
		});
	}

	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public static Screen screen() {
		try {
			Field field = GameCanvas.class.getDeclaredField("currentScreen");
			field.setAccessible(true);
			return (Screen) field.get(SceneManager.gameCanvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitForScreen(final Class type) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return type.isInstance(screen());
			}
		});
	}

	/** Presses a key for a few frames, as a finger does, then lets the loop run a few more. */
	public static void press(int keyCode) throws Exception {
		hold(keyCode, 120);
		Thread.sleep(150);
	}

	/** Reads a field of a screen, whatever its access. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Shows the main menu through the state machine, as a screen leaving for it does. */
	public static MainMenu menu() throws Exception {
		start();
		SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
		waitForScreen(MainMenu.class);
		return (MainMenu) screen();
	}

	/** Moves the main menu's selection down to the item and picks it with Fire. */
	public static void pick(int item) throws Exception {
		MainMenu menu = menu();
		while (((Integer) field(menu, "selected")).intValue() != item) {
			press(-2);
		}
		press(-5);
	}

	/** Holds a key down for the given time, then releases it. */
	public static void hold(int keyCode, long millis) throws Exception {
		SceneManager.gameCanvas.keyPressed(keyCode);
		Thread.sleep(millis);
		SceneManager.gameCanvas.keyReleased(keyCode);
	}

	public static String record(int id) throws Exception {
		start();
		return new String(RecordStore.openRecordStore("superkake", false).getRecord(id));
	}

	public static void setRecord(int id, String value) throws Exception {
		start();
		RecordStore.openRecordStore("superkake", false).setRecord(id, value.getBytes(), 0, value.length());
	}
}
