/*
 * Abstract controller that owns the GameCanvas and its loop thread, maps state codes to screens
 * and leaves building each screen to the subclass's create methods. The constructor publishes
 * itself as the static instance and creates the canvas and layout. start() launches the loop and
 * shows the canvas on its first call, otherwise calls restoreState, and enters the intro while no
 * state has been set. changeState records the code, puts the matching screen on the canvas and
 * nulls references to other screens, calling System.gc in several cases.
 */
package com.telvivel.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.telvivel.game.ScreenSize;

public abstract class SceneManager {
	private MIDlet midlet;

	public static SceneManager instance = null;
	public static final byte STATE_NONE = 0;
	public static final byte STATE_INTRO = 1;
	public static final byte STATE_MAIN_MENU = 2;
	public static final byte STATE_RESUME = 12;
	public static final byte STATE_NEW_GAME = 3;
	public static final byte STATE_CONTINUE = 4;
	public static final byte STATE_HELP = 5;
	public static final byte STATE_OPTIONS = 6;
	public static final byte STATE_OPTIONS_TOP_SCORES = 7;
	public static final byte STATE_TOP_SCORES = 11;
	public static final byte STATE_ABOUT = 8;
	public static final byte STATE_EXIT = 9;
	public static final byte STATE_EXIT_SPLASH = 10;


	private MainMenu mainMenu;
	private Screen introScreen;
	private Screen aboutScreen;
	private Screen helpScreen;
	private Screen optionsScreen;
	private Screen topScoreScreen;
	private Screen gameScreen;
	public Display display = null;
	private int state;

	public static GameCanvas gameCanvas;
	private Thread gameThread;
	/**
	 * Passed to setFrameRate on the first start; 18 gives a 55 ms frame interval.
	 */
	protected int frameRate = 18;

	public static ScreenSize layout;

	public SceneManager(MIDlet midlet) {
		this.midlet = midlet;

		gameCanvas = new GameCanvas();
		layout = new ScreenSize(gameCanvas);

		// Screens reach the manager through this static field, so it is only usable once a
		// subclass has been constructed.
		instance = this;
		state = STATE_NONE;
	}

	public final void exit() {
		midlet.notifyDestroyed();
	}

	public void start() {
		// display doubles as a first-start flag; clearScreens nulls it, after which start takes
		// this branch again and starts another loop thread.
		if (display == null) {
			gameCanvas.setFrameRate(frameRate);
			gameThread = new Thread(gameCanvas);
			gameThread.start();
			display = Display.getDisplay(midlet);
			display.setCurrent(gameCanvas);
		} else {
			restoreState();

			display.setCurrent(gameCanvas);
		}
		if (state == STATE_NONE) {
			changeState(STATE_INTRO);
		}
	}

	public void onPause() {
		// Only the subclass's resources are released here; the canvas loop keeps its paused state.
		releaseResources();
	}

	/**
	 * Drops all screens and the display reference.
	 */
	public void clearScreens(boolean flagLib) {
		mainMenu = null;

		gameScreen = null;
		topScoreScreen = null;
		optionsScreen = null;
		helpScreen = null;
		aboutScreen = null;
		introScreen = null;
		display = null;
	}

	public void showDisplayable(Displayable displayable) {
		display.setCurrent(displayable);
	}

	public void changeState(final int state) {
		// The code is stored even when it matches no case below.
		this.state = state;
		switch (state) {

		case STATE_INTRO:
			introScreen = createIntro();
			gameCanvas.setScreen(introScreen);
			break;

		case STATE_RESUME:
			// RESUME closes the submenu and then falls through to the MAIN_MENU case.
			if(mainMenu != null) {
				mainMenu.closeSubmenu();
			}
		case STATE_MAIN_MENU:
			if (mainMenu == null) {
				mainMenu = createMainMenu();
				gameCanvas.setScreen(mainMenu);
			} else {
				mainMenu.onResume();
				gameCanvas.setScreen(mainMenu);
			}
			// Screens other than the menu are dropped so they can be collected; gameScreen is
			// kept.
			topScoreScreen = null;
			optionsScreen = null;
			helpScreen = null;
			aboutScreen = null;
			introScreen = null;
			break;
		case STATE_NEW_GAME:
			// Open the mainMenu submenu
			mainMenu.openSubmenu();
			
			topScoreScreen = null;
			optionsScreen = null;
			helpScreen = null;
			aboutScreen = null;
			introScreen = null;
			
			// The menu is dropped, so the next MAIN_MENU change builds a fresh one with
			// createMainMenu.
			mainMenu = null;
			System.gc();
			
			gameScreen = null;
			// This case always builds a new game, whereas STATE_CONTINUE reuses an existing one.
			gameScreen = createGame();
			gameCanvas.setScreen(gameScreen);
			break;
			
		case STATE_CONTINUE:
			topScoreScreen = null;
			optionsScreen = null;
			helpScreen = null;
			aboutScreen = null;
			introScreen = null;

			mainMenu = null;
			System.gc();
			

			if (gameScreen == null) {
				gameScreen = createGame();
				// Both branches call onEnter before handing the screen to the canvas; NEW_GAME
				// does not call it.
				gameScreen.onEnter();
				gameCanvas.setScreen(gameScreen);
			}else{
				gameScreen.onEnter();
				gameCanvas.setScreen(gameScreen);
			}

			break;
		case STATE_HELP:
			helpScreen = createHelp();
			gameCanvas.setScreen(helpScreen);
			topScoreScreen = null;
			optionsScreen = null;
			aboutScreen = null;
			introScreen = null;
			break;

		case STATE_OPTIONS:
			topScoreScreen = null;
			helpScreen = null;
			aboutScreen = null;
			introScreen = null;

			// Options also drops the game, so a later CONTINUE builds a new one.
			gameScreen = null;
			System.gc();
			
			
		
		optionsScreen = createOptions();
			gameCanvas.setScreen(optionsScreen);

			break;
		case STATE_OPTIONS_TOP_SCORES:
			topScoreScreen = null;
			optionsScreen = null;
			helpScreen = null;
			aboutScreen = null;
			introScreen = null;

			// This state drops every screen, the menu included, before building the score screen.
			gameScreen = null;

			mainMenu = null;
			System.gc();
			
		
		topScoreScreen = createTopScores();
			gameCanvas.setScreen(topScoreScreen);
			break;
		case STATE_ABOUT:
			topScoreScreen = null;
			optionsScreen = null;
			helpScreen = null;
			introScreen = null;

			// About drops the game but keeps the menu.
			gameScreen = null;
			

			System.gc();
			
		
		aboutScreen = createAbout();
			gameCanvas.setScreen(aboutScreen);
			break;
		case STATE_EXIT:
			// Subclass resources are released, the canvas is detached from any screen and its loop
			// is stopped before the MIDlet is destroyed.
			releaseResources();

			gameCanvas.setScreen(null);
			// The loop leaves its while loop after the current pass ends.
			gameCanvas.stopped = true;
			
			gameThread = null;

			gameScreen = null;
			exit();
			break;
		case STATE_EXIT_SPLASH:
			// The exit splash is kept in the introScreen field, so the next MAIN_MENU change
			// clears it.
			introScreen = createExitSplash();
			gameCanvas.setScreen(introScreen);
			break;
		case STATE_TOP_SCORES:
			topScoreScreen = createTopScores();
			gameCanvas.setScreen(topScoreScreen);
			break;
		default:
			break;
		}

	}

	abstract public MainMenu createMainMenu();

	abstract public Screen createIntro();

	abstract public Screen createExitSplash();

	abstract public Screen createHelp();

	abstract public Screen createAbout();

	abstract public Screen createOptions();

	abstract public Screen createTopScores();

	abstract public Screen createSettings();

	abstract public Screen createGame();

	abstract public void releaseResources();

	abstract public void restoreState();
}
