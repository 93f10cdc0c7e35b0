package com.telvivel.framework;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCanvas forwards the loop's updates, painting and key events to the
 * current screen; SceneManager calls onEnter when it shows a screen again.
 */
public interface Screen {
	public void update(long delta);

	public void paint(Graphics g);

	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);

	public void keyRepeated(int keyCode);

	public void onEnter();
}
