package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound (not served by any registry), a tone player of the
 * handset: it keeps the tone data it is given and plays nothing.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int type;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loop) {
	}
}
