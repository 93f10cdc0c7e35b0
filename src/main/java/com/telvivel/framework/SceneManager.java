package com.telvivel.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.telvivel.game.ScreenSize;

/**
 * This is the app-wide state machine. Subclasses supply each screen through the create methods and
 * handle resources in releaseResources and restoreState.
 */
public abstract class SceneManager {
	private MIDlet midlet;

	public static SceneManager instance = null;
	public static final byte STATE_NONE = 0;
	public static final byte STATE_INTRO = 1;
	public static final byte STATE_MAIN_MENU = 2;
	public static final byte STATE_RESUME = 12;
	public static final byte STATE_SUBMENU = 3;
	public static final byte STATE_SPLASH = 4;
	public static final byte STATE_LOADING = 5;
	public static final byte STATE_OPTIONS = 6;
	public static final byte STATE_LOAD_GAME = 7;
	public static final byte STATE_HELP = 11;
	public static final byte STATE_HIGH_SCORES = 8;
	public static final byte STATE_EXIT = 9;
	public static final byte STATE_GAME_OVER = 10;


	private MainMenu mainMenu;
	private Screen introScreen;
	private Screen optionsScreen;
	private Screen helpScreen;
	private Screen gameOverScreen;
	private Screen gameScreen;
	private Screen splashScreen;
	public Display display = null;
	private int state;

	public static GameCanvas gameCanvas;
	private Thread gameThread;
	protected int frameRate = 18;

	public static ScreenSize layout;

	public SceneManager(MIDlet midlet) {
		this.midlet = midlet;

		// There is one shared GameCanvas, which screens reach through the static gameCanvas field.
		gameCanvas = new GameCanvas();
		layout = new ScreenSize(gameCanvas);

		// instance is static, so the most recently constructed manager receives every changeState
		// call made by screens.
		instance = this;
		state = STATE_NONE;
	}

	public final void exit() {
		midlet.notifyDestroyed();
	}

	public void start() {
		// display doubles as the first-start flag. When it is null, the loop thread starts and the
		// canvas is shown; otherwise restoreState runs before the canvas is shown again.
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

	/**
	 * Only subclass resources are released; the screen references and the loop thread stay.
	 */
	public void onPause() {
		releaseResources();
	}

	/**
	 * Drops all screens and the display reference.
	 */
	public void clearScreens(boolean flagLib) {
		mainMenu = null;

		splashScreen = null;
		gameScreen = null;
		gameOverScreen = null;
		helpScreen = null;
		optionsScreen = null;
		introScreen = null;
		// Clearing display makes the next start behave as a first start.
		display = null;
	}

	public void showDisplayable(Displayable displayable) {
		display.setCurrent(displayable);
	}

	public void changeState(final int state) {
		this.state = state;
		switch (state) {

		case STATE_INTRO:
			introScreen = createIntro();
			gameCanvas.setScreen(introScreen);
			break;

		// This falls through into STATE_MAIN_MENU after closing the submenu, so resuming shows the
		// plain item list.
		case STATE_RESUME:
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
			// Screens other than the menu are dropped so they can be collected; splashScreen is
			// kept.
			gameScreen = null;
			gameOverScreen = null;
			helpScreen = null;
			optionsScreen = null;
			introScreen = null;
			break;
		case STATE_SUBMENU:
			// Open the mainMenu submenu
			mainMenu.openSubmenu();
			
			gameScreen = null;
			gameOverScreen = null;
			helpScreen = null;
			optionsScreen = null;
			introScreen = null;
			
			mainMenu = null;
			// References are cleared before System.gc() so the old screens' memory can be
			// reclaimed before the next screen loads its images.
			System.gc();
			
			splashScreen = null;
			// This case always builds a new splash, whereas STATE_SPLASH reuses an existing one.
			splashScreen = createSplash();
			gameCanvas.setScreen(splashScreen);
			break;
			
		case STATE_SPLASH:
			gameScreen = null;
			gameOverScreen = null;
			helpScreen = null;
			optionsScreen = null;
			introScreen = null;

			mainMenu = null;
			System.gc();
			

			if (splashScreen == null) {
				splashScreen = createSplash();
				splashScreen.onEnter();
				gameCanvas.setScreen(splashScreen);
			}else{
				splashScreen.onEnter();
				gameCanvas.setScreen(splashScreen);
			}

			break;
		case STATE_LOADING:
			helpScreen = createHelp();
			gameCanvas.setScreen(helpScreen);
			gameScreen = null;
			gameOverScreen = null;
			optionsScreen = null;
			introScreen = null;
			break;

		case STATE_OPTIONS:
			gameScreen = null;
			helpScreen = null;
			optionsScreen = null;
			introScreen = null;

			splashScreen = null;
			System.gc();
			
			
		
		gameOverScreen = createGameOver();
			gameCanvas.setScreen(gameOverScreen);

			break;
		case STATE_LOAD_GAME:
			gameScreen = null;
			gameOverScreen = null;
			helpScreen = null;
			optionsScreen = null;
			introScreen = null;

			splashScreen = null;

			mainMenu = null;
			System.gc();
			
		
		gameScreen = createGame();
			gameCanvas.setScreen(gameScreen);
			break;
		case STATE_HIGH_SCORES:
			gameScreen = null;
			gameOverScreen = null;
			helpScreen = null;
			introScreen = null;

			splashScreen = null;
			

			System.gc();
			
		
		optionsScreen = createHighScores();
			gameCanvas.setScreen(optionsScreen);
			break;
		case STATE_EXIT:
			// Subclass resources are released, the canvas is detached from any screen and its loop
			// is stopped before the MIDlet is destroyed.
			releaseResources();

			gameCanvas.setScreen(null);
			gameCanvas.stopped = true;
			
			gameThread = null;

			splashScreen = null;
			exit();
			break;
		case STATE_GAME_OVER:
			introScreen = createOptions();
			gameCanvas.setScreen(introScreen);
			break;
		case STATE_HELP:
			gameScreen = createGame();
			gameCanvas.setScreen(gameScreen);
			break;
		// Unknown values, including STATE_NONE, are ignored.
		default:
			break;
		}

	}

	abstract public MainMenu createMainMenu();

	abstract public Screen createIntro();

	abstract public Screen createOptions();

	abstract public Screen createHelp();

	abstract public Screen createHighScores();

	abstract public Screen createGameOver();

	abstract public Screen createGame();

	abstract public Screen createSettings();

	abstract public Screen createSplash();

	abstract public void releaseResources();

	abstract public void restoreState();
}
