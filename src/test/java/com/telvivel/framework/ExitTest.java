/*
 * Picking main menu item 5 must first show the splash while GameMidlet is still current. After
 * that, the MIDlet must stop being current, the canvas must hold no screen and no thread may still
 * be inside GameCanvas.run.
 */
package com.telvivel.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivel.game.GameMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitShowsTheSplashThenEndsTheMidlet() throws Exception {
		Emulator.pick(5);
		Emulator.waitForScreen(AnimatedSplash.class);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
			}
		});
		assertFalse((Boolean) Emulator.field(SceneManager.gameCanvas, "hasScreen"));
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Every live thread's stack is scanned, so the wait ends only once the canvas loop
				// has returned on all of them.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}
}
