/*
 * Menu screen that draws a background and one item image at a time, cycles the selection with the
 * arrow keys and turns fire into a SceneManager state change. keyPressed only records flags;
 * update consumes them once per frame, so one press moves the selection one step. There are two
 * item lists: five images while the submenu is closed and all six once openSubmenu runs. The
 * chosen index becomes pendingAction, which is shifted to fit the list in use and then dispatched.
 */
package com.telvivel.framework;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telvivel.game.ScreenSize;

public class MainMenu implements Screen {
	private boolean upPressed;
	private boolean downPressed;
	private boolean firePressed;

	private final int zeroIndex = 0;
	private final int oneIndex = 1;

	// Background image, or a drawn frame when no image path is given.
	private Image background;

	private int selected;
	private int pendingAction;

	private int blinkOffset;
	private int tick;
	private final int highlightColor = 0xFF0000;
	private final int textColor = 0xFF0000;

	private Image[] unselectedItems;

	private Image[] allItems;

	private int submenuState;

	private Image[] currentItems;

	public MainMenu(String imagePath) {
		try {
			if (imagePath != null) {
				background = Image.createImage(imagePath);
			} else {
				// Without an image path, a screen-sized image is drawn instead: a black fill with
				// four nested rectangles in colour 255.
				background = Image.createImage(ScreenSize.width, ScreenSize.height);
				Graphics g = background.getGraphics();
				g.setColor(0);
				g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
				g.setColor(255);
				for (int s = 0; s < 4; s++)
					g.drawRect(s, s, ScreenSize.width - s * 2, ScreenSize.height - s
							* 2);
			}
		} catch (IOException e) {
			System.out.println(getClass().getName());
			e.printStackTrace();
		}

		allItems = new Image[6];
		try {
			for (int i = 0; i < allItems.length; i++) {
				// Loads "/zimu1.png" through "/zimu6.png"; after a failure the remaining entries
				// stay null.
				allItems[i] = Image.createImage("/zimu" + (i + 1) + ".png");
			}
		} catch (Exception e) {
			System.out.println("Load menu image err!");
		}

		// The closed list leaves out allItems[1], so its indices 1 to 4 show allItems 2 to 5.
		unselectedItems = new Image[5];
		unselectedItems[0] = allItems[0];
		unselectedItems[1] = allItems[2];
		unselectedItems[2] = allItems[3];
		unselectedItems[3] = allItems[4];
		unselectedItems[4] = allItems[5];

		selected = zeroIndex;
		pendingAction = -1;
		submenuState = 0;
		currentItems = unselectedItems;
		firePressed = downPressed = upPressed = false;
	}

	public void onResume() {
	}

	public void openSubmenu() {
		submenuState = 1;
		currentItems = allItems;
		// The submenu opens with index 1 selected rather than 0.
		selected = oneIndex;
	}

	public void closeSubmenu() {
		submenuState = 0;
		currentItems = unselectedItems;
		selected = zeroIndex;
	}

	public void update(final long time) {
		// While an action is pending, further key flags are discarded.
		if (pendingAction < 0) {
			if (upPressed) {
				// Wraps around: pressing up at index 0 in the five-item list selects index 4, and
				// down at index 4 selects 0.
				selected = selected <= 0 ? currentItems.length - 1
						: selected - 1;

			}
			if (downPressed) {
				selected = selected >= currentItems.length - 1 ? 0
						: selected + 1;
			}
			if (firePressed) {
				pendingAction = selected;
			}
		}
		firePressed = downPressed = upPressed = false;

		final SceneManager state = SceneManager.instance;
		// Without the submenu, item 1 and later map to the actions one step on.
		if (submenuState == 0 && pendingAction > 0) {
			pendingAction += 1;
		}
		// Example with the submenu closed: index 0 stays 0 and starts a new game, while index 2
		// becomes 3 and opens help. With the submenu open, the index is the action.
		switch (pendingAction) {
		case 0:
			// Only the two game-starting actions release the menu images; actions 2 to 5 keep them
			// so the menu can be drawn again.
			background = null;
			allItems = null;
			unselectedItems = null;

			selected = oneIndex;
			pendingAction = -1;
			state.changeState(SceneManager.STATE_NEW_GAME);
			break;
		case 1:
			background = null;
			allItems = null;
			unselectedItems = null;
			pendingAction = -1;
			state.changeState(SceneManager.STATE_CONTINUE);
			break;

		case 2:
			pendingAction = -1;
			state.changeState(SceneManager.STATE_OPTIONS);
			break;
		case 3:
			pendingAction = -1;
			state.changeState(SceneManager.STATE_HELP);
			break;
		case 4:
			pendingAction = -1;
			state.changeState(SceneManager.STATE_ABOUT);
			break;
		case 5:
			pendingAction = -1;
			state.changeState(SceneManager.STATE_EXIT_SPLASH);
			break;
		default:
			break;
		}
	}

	protected void quit() {
		final SceneManager sceneManager = SceneManager.instance;
		// Goes to STATE_EXIT directly, without the exit splash.
		sceneManager.changeState(SceneManager.STATE_EXIT);
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		g.drawImage(background, ScreenSize.centerX, ScreenSize.centerY, Graphics.HCENTER
				| Graphics.VCENTER);
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_LARGE));

		// The item sits a third of the background's height below the centre, plus the bob offset,
		// minus 5; centerY 104 and height 208 give 104 + 69 + 0 - 5 = 168.
		int menuY = ScreenSize.centerY + background.getHeight() / 3
				+ blinkOffset - 5;
		g.drawImage(currentItems[selected], ScreenSize.centerX, menuY, Graphics.HCENTER
				| Graphics.TOP);

		// Every eighth paint, blinkOffset goes 0 to 2, then 4, which is past 3 and resets to 0;
		// tick resets once it passes 1000.
		tick++;
		if (tick % 8 == 0) {
			blinkOffset += 2;
			if (blinkOffset > 3)
				blinkOffset = 0;
			if (tick > 1000)
				tick = 0;
		}
	}

	public void keyPressed(int keyCode) {
		// LEFT acts like UP and RIGHT like DOWN; each key clears the other flags so only one is
		// set at a time.
		final int action = SceneManager.gameCanvas.getGameAction(keyCode);
		switch (action) {
		case Canvas.FIRE:
			upPressed = downPressed = false;
			firePressed = true;
			break;
		case Canvas.UP:
		case Canvas.LEFT:
			upPressed = true;
			firePressed = downPressed = false;
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			downPressed = true;
			firePressed = upPressed = false;
			break;
		default:
			break;
		}
	}

	public void keyReleased(int keyCode) {

	}

	public void keyRepeated(int keyCode) {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

}
