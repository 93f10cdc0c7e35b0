/*
 * Checks start-up: the splash is the first screen and gives way to the menu.
 */
package com.telvivel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void showsTitleThenMainMenu() throws Exception {
		Emulator.start();
		assertTrue(Emulator.screen() instanceof AnimatedSplash);
		Emulator.waitForScreen(MainMenu.class);
		// with record 8 as initialised the six-item list opens on Continue
		assertEquals(1, ((Integer) Emulator.field(Emulator.screen(), "selected")).intValue());
	}

	@Test
	public void aSplashWithNoFramesGoesStraightToTheMenu() throws Exception {
		Emulator.start();
		// A splash built with no frames hands straight to the main menu, as the unwaited check
		// shows.
		new AnimatedSplash(null, false);
		assertTrue(Emulator.screen() instanceof MainMenu);
	}
}
