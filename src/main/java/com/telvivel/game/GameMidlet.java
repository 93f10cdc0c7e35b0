package com.telvivel.game;

import com.telvivel.kake.game.MainGamelet;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it makes the MainGamelet state machine once and hands the
 * host's start and pause calls on to it.
 */
public class GameMidlet extends MIDlet {
	private MainGamelet gamelet = null;

	protected void startApp() {
		if (gamelet == null) {
			gamelet = new MainGamelet(this);
		}
		gamelet.start();
	}

	protected void pauseApp() {
		gamelet.onPause();
	}

	protected void destroyApp(boolean unconditional) {
	}
}
