package com.telvivel.kake.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telvivel.framework.Emulator;
import com.telvivel.framework.RecordStorage;
import com.telvivel.framework.util.GraphicsUtil;
import com.telvivel.framework.util.StringTable;

import java.io.ByteArrayInputStream;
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
			assertEquals(count[70], game.spikerCount);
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
				game.bossState[5] = 0;
				game.bossState[3] = game.mapType == 2 ? 1 : 0;
				game.bossState[4] = 0;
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

	/** A downloaded map with 25 of each enemy kind keeps the first 20 of each, in both game screens. */
	@Test
	public void aMapWithMoreThanTwentyOfAKindKeepsTwenty() throws Exception {
		GameScreen game = Game.newGame();
		byte[] map = new byte[185 + 30 * 10 + 2];
		map[182] = 1;
		map[183] = 30;
		map[184] = 10;
		for (int i = 0; i < 75; i++) {
			map[185 + 90 + i] = (byte) (68 + i % 3);
		}
		map[map.length - 2] = 3;
		map[map.length - 1] = 3;
		RecordStorage store = new RecordStorage("superkake");
		store.setRecord(36, "10000".getBytes(), 0, 5);
		store.setRecord(37, map, 0, map.length);
		synchronized (game) {
			Game.set(game, "level", Integer.valueOf(5));
			game.loadLevel(1);
			assertEquals(20, game.enemyCount);
			assertEquals(20, game.flyerCount);
			assertEquals(20, game.spikerCount);
			game.saveState();
		}
		LevelScreen older = new LevelScreen(5, store, new StringTable("/game.properties"));
		older.loadLevel(0);
		assertEquals(20, Emulator.field(older, "groundEnemyCount"));
		assertEquals(20, Emulator.field(older, "specialEnemyCount"));
		older.saveState();
	}

	/** A stream that hands over an image in several short reads still yields every image. */
	@Test
	public void aPackReadInShortPiecesLoadsEachImage() throws Exception {
		Emulator.start();
		byte[] pack = Files.readAllBytes(Paths.get(getClass().getResource("/num.bin").toURI()));
		Field stream = GraphicsUtil.class.getDeclaredField("resourceStream");
		stream.setAccessible(true);
		stream.set(null, new ByteArrayInputStream(pack) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 10));
			}
		});
		for (int i = 0; i < 3; i++) {
			assertNotNull(GraphicsUtil.loadImage("/num.bin", i == 2));
		}
		assertNull(stream.get(null));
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
