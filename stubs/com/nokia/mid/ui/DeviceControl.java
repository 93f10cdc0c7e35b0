package com.nokia.mid.ui;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the Nokia UI API's DeviceControl (not served by any registry): the vibrator is
 * handed on to MIDP's Display.vibrate of the running MIDlet. The strength is not used.
 */
public class DeviceControl {
	public static void startVibra(int frequency, long duration) {
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).vibrate((int) duration);
	}
}
