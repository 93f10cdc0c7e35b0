package com.telvivel.kake.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telvivel.framework.Emulator;
import com.telvivel.framework.util.GraphicsUtil;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** Maps and image packs loaded by GameScreen's own loading stages. */
public class ResourcesTest {
	// The image slots each pack fills, as pairs of first and last slot.
	private static final int[] SCENE1 = { 1, 1, 7, 12, 16, 36, 40, 43, 239, 239 }; // allScence1.bin
	private static final int[] SCENE2 = { 1, 1, 13, 15, 44, 45, 59, 64 }; // allScence2.bin
	private static final int[] LEVEL = { 0, 0, 122, 131, 132, 149, // bg*.bin, allc.bin, alls.bin,
			150, 154, 156, 164, 166, 179, 181, 181 }; // ally.bin (155, 165, 180 are never loaded)
	private static final int[] HUD = { 2, 6, 65, 71, 182, 198, 228, 233, 72, 121 }; // allzt, allz
	private static final int[] BOSS1 = { 13, 14, 199, 227, 234, 238 }; // allst.bin
	private static final int[] BOSS2 = { 199, 220, 234, 234 }; // alldc.bin

	@Test
	public void eachLevelLoadsItsMapAndItsPacks() throws Exception {
		GameScreen game = Game.newGame();
		slots(game, HUD, true);
		assertFalse("num.bin", Arrays.asList(game.digitImages).subList(0, 10).contains(null));
		for (int level = 1; level <= 4; level++) {
			if (level > 1) {
				synchronized (game) { // the next level, with every slot its packs fill emptied
					slots(game, SCENE1, false);
					slots(game, SCENE2, false);
					slots(game, LEVEL, false);
					Game.set(game, "levelReady", Boolean.FALSE);
					game.advanceLevel();
				}
				Game.ready(); // waits for levelReady, which loadLevel sets once the map is read
			}
			byte[] map = Files.readAllBytes(Paths.get(getClass().getResource("/level" + level + ".map").toURI()));
			int[] count = new int[256];
			for (int i = 185; i < 185 + (map[183] & 0xff) * (map[184] & 0xff); i++) {
				count[map[i] & 0xff]++; // header, theme, width, height, then the tiles
			}
			assertEquals(level, Game.number(game, "level"));
			assertEquals(map[182] & 0xff, game.mapTheme);
			assertEquals(map[182] % 2 != 0 ? 1 : 2, game.mapType);
			assertEquals(map[183] & 0xff, game.mapWidth);
			assertEquals(map[184] & 0xff, game.mapHeight);
			assertEquals(count[68], game.enemyCount);
			assertEquals(count[69], game.flyerCount);
			assertEquals(count[70], game.bossCount);
			slots(game, game.mapType == 1 ? SCENE1 : SCENE2, true);
			slots(game, LEVEL, true);
		}
	}

	@Test
	public void eachBossSectionLoadsItsPack() throws Exception {
		final GameScreen game = Game.newGame();
		for (int[] pack : new int[][] { BOSS1, BOSS2 }) {
			synchronized (game) {
				slots(game, pack, false);
				Game.set(game, "scrollX", Integer.valueOf((game.mapWidth - 9) * 24));
			}
			Game.waitUntil(game, "bossLoaded");
			slots(game, pack, true);
			Game.waitUntil(game, "bossActive");
			final int next = Game.number(game, "level") + 1;
			synchronized (game) { // as a killing hit leaves the boss
				game.bonusState[5] = 0;
				game.bonusState[3] = game.mapType == 2 ? 1 : 0;
				game.bonusState[4] = 0;
			}
			Game.waitUntil(game, "levelEnding");
			game.keyPressed(-5); // any key ends the summary
			Emulator.waitFor(() -> {
				synchronized (game) {
					return Game.number(game, "level") == next && !Game.flag(game, "loadingScreen");
				}
			});
		}
	}

	/** Checks that every slot in the ranges holds an image and no pack is left open, or empties them. */
	private static void slots(GameScreen game, int[] ranges, boolean check) throws Exception {
		synchronized (game) {
			for (int i = 0; i < ranges.length; i += 2) {
				for (int slot = ranges[i]; slot <= ranges[i + 1]; slot++) {
					if (check) {
						assertNotNull("slot " + slot, game.images[slot]);
					} else {
						game.images[slot] = null;
					}
				}
			}
		}
		Field stream = GraphicsUtil.class.getDeclaredField("resourceStream");
		stream.setAccessible(true);
		assertNull("a pack left open", stream.get(null));
	}
}
