package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound (not served by any registry), a tone player of the
 * handset: it plays nothing.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void play(int loop) {
	}
}
