/*
 * Runs a fixed-rate game loop on its own thread and forwards update, paint and key events to
 * whichever Screen is current. run() keeps looping until stopped is set: on each unpaused pass it
 * updates the screen with the time between frame starts, asks for a repaint, then sleeps for the
 * rest of the frame interval. setScreen raises paused while it swaps the screen under the canvas
 * lock, and clears it afterwards. setFrameRate sets the interval; left at zero, every sleep is
 * clamped to 3 ms.
 */
package com.telvivel.framework;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Target time in ms between frame updates.
	 * 
	 * frameInterval = 1s / frameRate
	 */
	private long frameInterval = 0;

	private long lastFrameTime = 0;
	/**
	 * Time in ms between the starts of the last two frames, passed to the
	 * screen's update.
	 */
	private long deltaTime = 0;

	/**
	 * The time Thread spends sleeping.
	 */
	private long sleepTime = 0;

	private Screen currentScreen;

	private boolean hasScreen;

	protected volatile boolean paused;

	protected boolean stopped = false;

	protected boolean busy;

	public GameCanvas() {
		// The canvas starts paused, so the loop only calls idle() until setScreen or resume clears
		// the flag.
		paused = true;
		hasScreen = false;
		busy = false;
	}

	public void setFrameRate(final int frameRateInHertz) {
		// Integer division: 18 Hz gives 1000 / 18 = 55 ms; a rate of 0 throws ArithmeticException.
		frameInterval = 1000 / frameRateInHertz;
	}

	public void setScreen(final Screen screen) {
		paused = true;
		synchronized (this) {
			if (screen != null) {
				currentScreen = screen;
				hasScreen = true;
			} else {
				// A null screen only clears hasScreen and keeps the old reference; every
				// forwarding method checks hasScreen first.
				hasScreen = false;
			}
		}
		paused = false;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	protected void update(final long delta) {
		if (hasScreen) {
			currentScreen.update(delta);
		}
	}

	protected void paint(final Graphics g) {
		if (hasScreen) {
			currentScreen.paint(g);
		}
	}

	protected void keyPressed(final int keyCode) {
		if (hasScreen) {
			currentScreen.keyPressed(keyCode);
		}
	}

	protected void keyRepeated(final int keyCode) {
		if (hasScreen) {
			currentScreen.keyRepeated(keyCode);
		}
	}

	protected void keyReleased(final int keyCode) {
		if (hasScreen) {
			currentScreen.keyReleased(keyCode);
		}
	}

	protected void idle() {
	}

	public void run() {
		long oldTime = System.currentTimeMillis();
		long midTime = 0;

		lastFrameTime = 0;
		deltaTime = 0;
		sleepTime = 0;
		while (!stopped) {

			try {
				if (!paused) {
					midTime = System.currentTimeMillis();
					update(deltaTime);
					// Repaint is requested only while the canvas is visible.
					if (!stopped && isShown()) {
						repaint();
					}

					lastFrameTime = System.currentTimeMillis() - midTime;
					// Example with a 55 ms interval: an update taking 10 ms leaves 45 ms of sleep;
					// one taking 60 ms gives -5, which is clamped to 3.
					sleepTime = frameInterval - (lastFrameTime);
					if (sleepTime < 3) {
						sleepTime = 3;
					}

					Thread.sleep(sleepTime);
					// The delta is the gap between the starts of this frame and the previous one,
					// so the first update receives 0.
					deltaTime = midTime - oldTime;
					oldTime = midTime;
				} else {
					// Each pass while paused calls idle(), an empty hook here.
					idle();
				}
			} catch (final Exception e) {
				// Any exception is logged and the loop goes on with the next pass.
				System.out.println(getClass().getName());
				e.printStackTrace();
			}
		}

	}
}
