/*
 * Builds the game's screens on SceneManager, with each create method making a fresh screen for one
 * state from /game.properties texts and the "superkake" record store. The constructor creates and
 * seeds that store on first run. Later calls read records by number: record 1 holds the "[s][v]"
 * sound and vibration flags, and record 35 holds a saved game. createGame keeps the gameplay
 * screen in a field. createOptions, releaseResources and restoreState act on that field, and
 * before any game exists they either skip it or pass null.
 */
package com.telvivel.kake.game;

import com.telvivel.framework.AnimatedSplash;
import com.telvivel.framework.MainMenu;
import com.telvivel.framework.RecordStorage;
import com.telvivel.framework.Screen;
import com.telvivel.framework.SceneManager;
import com.telvivel.framework.util.GraphicsUtil;
import com.telvivel.framework.util.StringTable;
import com.telvivel.game.ListScreen;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The <code>MainGamelet</code> class is a concrete subclass of 
 * <code>SceneManager</code> that implements the screens of the game.
 * 
 */
public class MainGamelet extends SceneManager {
	/**
	 * Null until createGame runs; until then createOptions hands null to OptionScreen.
	 */
	GameScreen gameplayScreen = null;
	RecordStorage recordStore = null;
	MainMenu startScreen = null;
	StringTable strings = new StringTable("/game.properties");
    public static int gameMode;
    public static int lastScore;  
    
	/**
	 * Creates a new <code>MainGamelet</code>.
	 */
	public MainGamelet(MIDlet parent) {
		super(parent);
		// Static, so the mode persists across screens; it is passed to every new GameScreen.
		gameMode = 1;
		// On first run the store is created and opened before initRecordStore seeds it, because
		// seeding adds records through recordStore. An existing store is opened unchanged.
		if (recordStoreExists("superkake")) {
			recordStore = new RecordStorage("superkake");
		} else {
			RecordStorage.create("superkake");
			recordStore = new RecordStorage("superkake");
			initRecordStore();
		}
		frameRate = 18;
	}

	/**
	 * Not quite a splash screen. This is actually the title screen.
	 */
	public Screen createIntro() {
		return new AnimatedSplash(new String[] { "/title.png" } , false);
	}

	public Screen createExitSplash() {
		return new AnimatedSplash(new String[] { "/title.png" } , true);
	}

	public MainMenu createMainMenu() {
		startScreen = new MainMenu("/start.png");
		// Any content other than exactly "00" opens the submenu. In a freshly seeded store, record
		// 8 is one of the bracketed score entries, so the submenu starts open.
		byte[] content = recordStore.getRecord(8);
		String temp = new String(content, 0, content.length);
		if (!temp.equals("00")) {
			startScreen.openSubmenu();
			} else {
				startScreen.closeSubmenu();
			}
		recordStore.getRecord(1);
		return startScreen;
	}

	public Screen createHelp() {
		String[] textLines = new String[] { 
				strings.getString("MyGamelet.help1"),
				strings.getString("MyGamelet.help2"),
				strings.getString("MyGamelet.help3"),
				strings.getString("MyGamelet.help4"),
				strings.getString("MyGamelet.help5"),
				strings.getString("MyGamelet.help6")};
			return new ListScreen(strings.getString("MyGamelet.helpTitle"),
					textLines);
	}

	public Screen createAbout() {
		String[] textLines = new String[] { 
				strings.getString("MyGamelet.about1"),
				strings.getString("MyGamelet.about2"),
				strings.getString("MyGamelet.about3"),
				strings.getString("MyGamelet.about6"),
				strings.getString("MyGamelet.about4"),
				strings.getString("MyGamelet.about5"),
			};
		return new ListScreen(strings.getString("MyGamelet.aboutTitle"), textLines);
	}
	
	public Screen createOptions() {
		// The menu is dropped and a collection requested before the option screen allocates its
		// full-screen buffer image.
		startScreen = null;
		System.gc();
		OptionScreen os = new OptionScreen();
		os.init(recordStore, strings, gameplayScreen);
		return os;
	}

	public Screen createTopScores() {
		// Only entries 2 to 6 of textLines are filled. outLines holds a header, a separator and
		// five score rows.
		String[] textLines = new String[12];
		String[] outLines = new String[7];
		String tempScore = null, 
		tempDate = null;
		// top scores are kept in records 4 to 8
		for (int i = 0; i < 5; i++) {
			byte[] content = recordStore.getRecord(i + 4);
			textLines[i + 2] = new String(content, 0, content.length);
		}
		outLines[0] = "  " + strings.getString("MyGamelet.score") + "        "
		+ strings.getString("MyGamelet.date");
		outLines[1] = "---------------------";
		for (int i = 0; i < 5; i++) {
			// Each record reads "[score][date]", so token 1 is the score and token 2 the date; a
			// seeded record shows 000000 and its date placeholder.
			tempScore = GraphicsUtil.getBracketToken(textLines[i + 2], 1);
			tempDate = GraphicsUtil.getBracketToken(textLines[i + 2], 2);
			outLines[i + 2] = tempScore + "     " + tempDate;
		}
		
		return new ListScreen(strings.getString("MyGamelet.topScore"), outLines);
	}


	public Screen createSettings() {
		return null;
	}

	/**
	 * Create and initialize the gameplay screen.
	 */
	public Screen createGame() {
	    // Each call replaces the gameplay screen, so options, saving and restoring act on the
	    // latest game.
	    gameplayScreen = new GameScreen(gameMode, recordStore, strings);
	    byte[] content = recordStore.getRecord(1);
	    String temp = new String(content, 0, content.length);
	    // Only "0" turns a flag on; any other value leaves the GameScreen default.
	    if (GraphicsUtil.getBracketToken(temp, 1).equals("0")) {
    		gameplayScreen.soundOn = true;
    	}
    	if (GraphicsUtil.getBracketToken(temp, 2).equals("0")) {
    		gameplayScreen.vibrateOn = true;
    	}
	    return gameplayScreen;
	}
	
	/**
	 * Saves the running game to record 35 and stores the high score.
	 */
	public void releaseResources() {	
		if (gameplayScreen != null) {
			// A game that is ending or over is not written, so record 35 keeps what was stored
			// before; high scores are saved either way.
			if (!gameplayScreen.gameEnding && !gameplayScreen.gameOver) {
			byte[] content = gameplayScreen.saveState();
			recordStore.setRecord(35,content, 0, content.length );
			}
			gameplayScreen.saveHighScores();
		}
	}

    public void restoreState(){
    	// As in releaseResources, there is nothing to restore before a game has been started.
    	if (gameplayScreen != null) {
    		// On a freshly seeded store, record 35 still holds "000000".
    		byte[] content = recordStore.getRecord(35);
    		gameplayScreen.restoreState(content);
    	}
    }
	
	public boolean recordStoreExists(String rsName) {
		RecordStore rs = null;
		// Starts true, so only RecordStoreNotFoundException reports a missing store; any other
		// failure to open counts as existing.
		boolean result = true;
		try {
			rs = RecordStore.openRecordStore(rsName, false);
		} catch (RecordStoreNotFoundException rsnfe) {
			result = false;
		} catch (Exception e) {
		} finally {
			// When the open failed, rs is null and the resulting exception is swallowed here.
			try {
				rs.closeRecordStore();
			} catch (Exception e) {}
		}
		return result;
	}
	
	public void initRecordStore() {
	    // Seeds records in a fixed order that the record numbers used elsewhere depend on. First
	    // comes "[0][0]" (sound and vibration on), then two other records, then 31 score entries
	    // occupying records 4 to 34, then "000000" as record 35, "00000", and five record pairs,
	    // 46 in all.
	    String content = new String();
	    content = "[0][0]";
	    byte[] buttons = content.getBytes();
	    recordStore.addRecord(buttons, 0, buttons.length);
	    content = "01";
	    byte[] difficulty = content.getBytes();
	    recordStore.addRecord(difficulty, 0, difficulty.length);
	    content = "[bf][][000000000][A02.01.09.10]";
	    byte[] logo = content.getBytes();
	    recordStore.addRecord(logo, 0, logo.length);
	    for (int i = 0; i < 31; i++) {
	    	content = "[000000][2006/01/02]";
	    	byte[] changes = content.getBytes();
	    	recordStore.addRecord(changes, 0, changes.length);
		}
	    content = "000000";
	    byte[] scores = content.getBytes();
	    recordStore.addRecord(scores, 0, scores.length);
	    content = "00000";
	    byte[] date = content.getBytes();
        recordStore.addRecord(date, 0, date.length);
        for (int i = 0; i < 5; i++) {
	        content = "00000";
	        byte[] raw = content.getBytes();
	        recordStore.addRecord(raw, 0, raw.length);
	        content = "[0][0][0][0][0]";
	        byte[] details = content.getBytes();
	        recordStore.addRecord(details, 0, details.length);
		}
        System.out.println("The DataBase Inited!");
	}
}
