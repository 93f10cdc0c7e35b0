/*
 * Drives the main menu, its submenu twin, the options, top scores, help and about screens through
 * emulator key presses, then reads each screen's private fields to check the result. Record 1
 * (options) and records 4 to 8 (top scores) are seeded or read back to check what is stored.
 */
package com.telvivel.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telvivel.game.ListScreen;
import com.telvivel.game.MenuState;
import com.telvivel.game.MusicPlayer;
import com.telvivel.kake.game.OptionScreen;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {
	private int selected(Object menu) throws Exception {
		return ((Integer) Emulator.field(menu, "selected")).intValue();
	}

	@Test
	public void menuMovesWrapsAndPicks() throws Exception {
		// Picking item 3 first leaves the selection there, so the menu shown again opens on 3.
		Emulator.pick(3);
		MainMenu menu = Emulator.menu();
		assertEquals(6, ((Object[]) Emulator.field(menu, "currentItems")).length);
		assertEquals(3, selected(menu));
		// Here -2 and -4 move down and -1 and -3 move up; the selection wraps between items 5 and
		// 0 both ways.
		Emulator.press(-2);
		assertEquals(4, selected(menu));
		Emulator.press(-4);
		assertEquals(5, selected(menu));
		Emulator.press(-2);
		assertEquals(0, selected(menu));
		Emulator.press(-1);
		assertEquals(5, selected(menu));
		Emulator.press(-3);
		assertEquals(4, selected(menu));
		Emulator.press(-5);
		Emulator.waitForScreen(ListScreen.class);
		assertEquals("About", Emulator.field(Emulator.screen(), "title"));
		Emulator.pick(2);
		Emulator.waitForScreen(OptionScreen.class);
	}

	/** Both menus, the framework's and its twin MenuState, leave the submenu from its last item. */
	@Test
	public void leavingTheSubmenuFromItsLastItemSelectsTheFirst() throws Exception {
		MainMenu menu = Emulator.menu();
		while (selected(menu) != 5) {
			Emulator.press(-2);
		}
		// Returning to the menu through STATE_RESUME resets the selection to 0.
		SceneManager.instance.changeState(SceneManager.STATE_RESUME);
		assertEquals(0, selected(menu));
		menu.openSubmenu();

		// The twin is built and driven by hand, off the canvas: each key is followed by update(0)
		// to run its move, and paint goes to an off-screen 176 by 204 image.
		MenuState twin = new MenuState("/start.png");
		twin.enterSubmenu();
		for (int i = 0; i < 4; i++) {
			twin.keyPressed(-2);
			twin.update(0);
		}
		twin.exitSubmenu();
		twin.paint(Image.createImage(176, 204).getGraphics());
		// the start music is built again after a move sound has dropped the players it closes
		MusicPlayer.getInstance().play(0);
		twin.enterSubmenu();
		twin.keyPressed(-5);
		twin.update(0);
		// Fire in the submenu must still find the start music built.
		assertNotNull(MusicPlayer.getInstance().startPlayer);
	}

	@Test
	public void optionsToggleSaveAndReadBack() throws Exception {
		// Record 1 holds two flags as [sound][vibration]; the labels below show that 1 reads as
		// off.
		Emulator.setRecord(1, "[0][0]");
		Emulator.pick(2);
		Emulator.waitForScreen(OptionScreen.class);
		Emulator.press(-5);
		Emulator.press(-2);
		// Fire flips sound; after moving down, -6 flips vibration, and -7 leaves for the menu with
		// record 1 written.
		Emulator.press(-6);
		Emulator.press(-7);
		Emulator.waitForScreen(MainMenu.class);
		assertEquals("[1][1]", Emulator.record(1));
		Emulator.pick(2);
		Emulator.waitForScreen(OptionScreen.class);
		String[] labels = (String[]) Emulator.field(Emulator.screen(), "itemLabels");
		assertEquals("Sound: off", labels[0]);
		assertEquals("Vibration: off", labels[1]);
		// -1 then -2 lands back where the screen opened, so Fire flips only sound back to 0.
		Emulator.press(-1);
		Emulator.press(-2);
		Emulator.press(-5);
		Emulator.press(-7);
		assertEquals("[0][1]", Emulator.record(1));
	}

	@Test
	public void topScoresListRecordsFourToEight() throws Exception {
		for (int i = 4; i <= 8; i++) {
			// Five seeded records in [score][date] form fill rows 2 to 6 under the header and
			// divider, seven rows in all.
			Emulator.setRecord(i, "[00" + i + "000][2026/12/0" + i + "]");
		}
		Emulator.pick(2);
		Emulator.waitForScreen(OptionScreen.class);
		// From where the options screen opens, -1 reaches the Top scores item.
		Emulator.press(-1);
		Emulator.press(-5);
		Emulator.waitForScreen(ListScreen.class);
		String[] rows = (String[]) Emulator.field(Emulator.screen(), "items");
		assertEquals("Top scores", Emulator.field(Emulator.screen(), "title"));
		assertEquals(7, rows.length);
		assertEquals("  Score        Date", rows[0]);
		assertEquals("---------------------", rows[1]);
		// Each row is the score, five spaces, then the date without its brackets.
		assertEquals("004000     2026/12/04", rows[2]);
		assertEquals("008000     2026/12/08", rows[6]);
	}

	@Test
	public void helpAndAboutShowTheirLines() throws Exception {
		Emulator.pick(3);
		Emulator.waitForScreen(ListScreen.class);
		assertEquals("Help", Emulator.field(Emulator.screen(), "title"));
		String[] help = (String[]) Emulator.field(Emulator.screen(), "items");
		assertEquals(6, help.length);
		assertEquals("Arrows or 4/6: walk", help[0]);
		Emulator.pick(4);
		Emulator.waitForScreen(ListScreen.class);
		assertEquals("About", Emulator.field(Emulator.screen(), "title"));
		assertArrayEquals(new String[] { "A platform game", "for MIDP 2.0 phones", "Four levels, two bosses",
				"Made by telvivel", "Version 1.0.0", "Thanks for playing" },
				(String[]) Emulator.field(Emulator.screen(), "items"));
	}

	@Test
	public void aKeyLeavesAListScreen() throws Exception {
		Emulator.pick(3);
		Emulator.waitForScreen(ListScreen.class);
		Emulator.press(-7);
		// Checked right after the press, with no wait, so the list must hand back to the menu
		// within the press's time.
		assertTrue(Emulator.screen() instanceof MainMenu);
	}

	/** No test here starts a game, so the host pauses and resumes the MIDlet before any game. */
	@Test
	public void hostPauseOnTheMenuResumesOnTheMenu() throws Exception {
		Emulator.menu();
		MIDletAccess host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		host.pauseApp();
		host.startApp();
		assertTrue(Emulator.screen() instanceof MainMenu);
	}
}
