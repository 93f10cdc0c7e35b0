package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectUtils (not served by any registry): createImage hands on
 * to MIDP 2.0's RGB images.
 */
public class DirectUtils {
	/**
	 * A mutable-sized image of w x h pixels, every pixel the given 0xAARRGGBB colour.
	 */
	public static Image createImage(int width, int height, int argb) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
