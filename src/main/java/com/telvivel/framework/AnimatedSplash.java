package com.telvivel.framework;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telvivel.game.ScreenSize;

/**
 * Shows each frame for frameDuration ms in turn, then hands control to SceneManager once the total
 * time runs out or a key arrives.
 */
public class AnimatedSplash implements Screen {
	private Image[] frames;
	private Image currentFrame;
	private long totalDuration = 0;
	private long remainingTime;
	private int frameCount;
	private int frameIndex = 0;
	private final long frameDuration = 2000;
	private long frameElapsed;
	private int lastKey;
	private int retries;
	private int flags;

	private boolean autoAdvance;

	/**
	 * Each frame is shown for frameDuration ms; the splash ends once every
	 * frame has been shown or a key is pressed.
	 * 
	 * @param fileNames
	 *            resource names of all frames to load
	 * @param autoAdvance
	 *            if true, exit when the splash ends; otherwise go to the main
	 *            menu
	 */
	public AnimatedSplash(String[] fileNames, boolean autoAdvance) {
		try {
			if (fileNames != null) {
				this.frameCount = fileNames.length;
				// Total time is one frameDuration per frame, so three frames give 2000 * 3 = 6000
				// ms.
				long duration = frameDuration * frameCount;
				this.totalDuration = duration;
				this.remainingTime = totalDuration;
				this.frameElapsed = 0;
				this.autoAdvance = autoAdvance;
				this.frames = new Image[frameCount];
				for (int i = 0; i < frameCount; i++) {
					frames[i] = Image.createImage(fileNames[i]);
				}
			} else
				finish();
		} catch (IOException e) {
			System.out.println(getClass().getName());
			e.printStackTrace();
		}
		if (frames != null)
			currentFrame = frames[0];
	}

	public void update(long delta) {
		remainingTime -= delta;
		frameElapsed += delta;
		// On a frame switch frameElapsed is reset to 0, so any time past 2000 ms is dropped.
		if (frameElapsed >= frameDuration) {
			frameIndex++;
			if (frameIndex >= frameCount)
				frameIndex = 0;

			// A null slot leaves the previous frame on screen.
			if (frames[frameIndex] != null)
				currentFrame = frames[frameIndex];
			frameElapsed = 0;
		}

		if (remainingTime <= 0) {
			finish();
		}
	}

	public void paint(Graphics g) {
		g.setColor(0x050902);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		g.drawImage(currentFrame, ScreenSize.centerX, ScreenSize.centerY,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Any key ends the splash at the next update, and so does a repeated key, so finish runs on
	 * the loop thread only.
	 */
	public void keyPressed(final int keyCode) {
		remainingTime = 0;
	}

	public void keyRepeated(int keyCode) {
		remainingTime = 0;
	}

	public void keyReleased(final int keyCode) {
	}

	/**
	 * The images are released before the state change. autoAdvance true leads to exit, false to
	 * the main menu.
	 */
	public void finish() {
		frames = null;
		currentFrame = null;

		if (autoAdvance)
			SceneManager.instance.changeState(SceneManager.STATE_EXIT);
		else
			SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
	}

	public void onEnter() {
	}
}
