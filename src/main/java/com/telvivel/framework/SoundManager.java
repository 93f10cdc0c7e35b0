/*
 * Singleton wrapper around a one-shot tone and the vibra motor. The tone is built once in the
 * constructor. Every call swallows exceptions, so a device without sound or vibra support just
 * skips the effect.
 */
package com.telvivel.framework;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class SoundManager {
	public static SoundManager instance;

	public boolean muted = false;
	/**
	 * Indicate if the device will vibrate.
	 */
	public boolean vibrationEnabled = true;

	Sound sound = null;

	/**
	 * Get the global SoundManager instance.
	 * 
	 * @return the singleton SoundManager
	 */
	public static SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	public SoundManager() {
		try {
			byte[] soundData = { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27,
					24, 70, 5, 96, 98, 0, 0 };
			// If building the tone fails, sound stays null and playSound does nothing.
			sound = new Sound(soundData, Sound.FORMAT_TONE);
			sound.init(soundData, Sound.FORMAT_TONE);
		} catch (Exception e) {
		}
	}

	public void playSound() {
		try {
			if (sound != null)
				sound.play(1);
		} catch (Exception e) {
		}
	}

	public void vibrate() {
		try {
			if (vibrationEnabled) {
				// Arguments are intensity 100 and a 200 ms duration; only vibrationEnabled is
				// checked.
				DeviceControl.startVibra(100, 200);
			}
		} catch (Exception e) {
		}
	}
}
