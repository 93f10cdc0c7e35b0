/*
 * Runs the options screen, whose three items toggle sound, toggle vibration and open the top
 * scores. init draws a bordered background into an off-screen image and loads record 1 into the
 * item labels. keyPressed only sets flags; update consumes them once per frame and acts on the
 * chosen item, and paint draws the buffer, titles and items. The right soft key writes the labels
 * back to record 1, mirrors them onto the gameplay screen if one was given, and returns to the
 * main menu.
 */
package com.telvivel.kake.game;

import com.telvivel.framework.RecordStorage;
import com.telvivel.framework.Screen;
import com.telvivel.framework.SceneManager;
import com.telvivel.framework.util.GraphicsUtil;
import com.telvivel.framework.util.StringTable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionScreen implements Screen {
	/**
	 * Index 0 is the "on" label and index 1 the "off" label, matching the digits stored in record
	 * 1.
	 */
	private final String[] soundLabels = new String[2];
	private final String[] vibrateLabels = new String[2];
	
	/**
	 * Set by keyPressed and cleared at the end of every update, so one press moves or selects
	 * once.
	 */
	boolean upHeld;
	boolean downHeld;
	boolean fireHeld;
	private int cursor;
	private final int highlightColor = 0xfdc501;
	private final int normalColor = 0x55c501;
	private final int selectedColor = 0xff0000;
	private String[] itemLabels;
	/**
	 * -1 while no item is pending; update sets it from the cursor on fire and resets it after
	 * acting.
	 */
	private int selectedItem;
	private Image buffer;
	Graphics bufferGraphics;
	SceneManager owner;
	RecordStorage storage;
	StringTable strings;
	GameScreen settings;
	
	public void init(RecordStorage recordStorage, StringTable stringTable,
		GameScreen ls) {
		storage = recordStorage;
		strings = stringTable;
		// A null argument keeps any earlier reference, so saveSettings mirrors only to a screen
		// that was passed in.
		if (ls != null) {
	    	settings = ls;
		}
		soundLabels[0] = strings.getString("MyOption.soundOn");
    	soundLabels[1] = strings.getString("MyOption.soundOff");
    	vibrateLabels[0] = strings.getString("MyOption.vibrateOn");
    	vibrateLabels[1] = strings.getString("MyOption.vibrateOff");
	    cursor = 0;
        // The buffer is made once per instance; a later init reuses it and repaints the
        // background.
        if (buffer==null) {
        	buffer = Image.createImage(SceneManager.layout.width,
            		SceneManager.layout.height);
	    }
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, 0, SceneManager.layout.width,
        SceneManager.layout.height);
        bufferGraphics.setColor(0x0000ff);
        // four nested rectangles form the border
        for (int b = 0; b < 4; b++) {           
            bufferGraphics.drawRect(b, b, SceneManager.layout.width - b * 2,
                SceneManager.layout.height - b * 2);
            }
        selectedItem = -1;
        itemLabels = new String[3];
        fireHeld = false;
        downHeld = false;
        upHeld = false;
        owner = SceneManager.instance;
        // These "on" defaults are overwritten by loadSettings, which must run after the label
        // arrays are filled because it indexes them.
        itemLabels[0] = soundLabels[0];
        itemLabels[1] = vibrateLabels[0];
        itemLabels[2] = strings.getString("MyOption.topScore");
        loadSettings();
	}

	public void update(long elapsedTime) {
		if (selectedItem < 0) {
	    	if (upHeld) {
	    		// The cursor wraps: with three items, up from 0 goes to 2 and down from 2 goes to
	    		// 0.
	    		cursor = cursor <= 0 ? itemLabels.length - 1 : cursor - 1;
	    	}
	    	if (downHeld) {
	    		cursor = cursor >= itemLabels.length - 1 ? 0 : cursor + 1;
	    	}
	    	if (fireHeld) {
	    		selectedItem = cursor;
	    	}
		}
		fireHeld = false;
		downHeld = false;
		upHeld = false;
    
		switch (selectedItem) {
			case 0: 
	    		selectedItem = -1;
	    		// Reference comparison works because itemLabels[0] and [1] are only ever assigned
	    		// elements of soundLabels and vibrateLabels.
	    		itemLabels[0] = itemLabels[0] == soundLabels[0] ?
	        		soundLabels[1] : soundLabels[0];
    			break;
    		case 1: 
	    		selectedItem = -1;
	    		itemLabels[1] = itemLabels[1] == vibrateLabels[0] ?
	        		vibrateLabels[1] : vibrateLabels[0];
	    		break;
	    	case 2:
	    		selectedItem = -1;
	    		// Toggles only change labels. Nothing is stored until the right soft key, and
	    		// opening top scores leaves without saving.
	    		owner.changeState(SceneManager.STATE_OPTIONS_TOP_SCORES);
	    		break;
	    	default:
	    		break;
		}
	}

	public void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(highlightColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(strings.getString("MyOption.set"),
        SceneManager.layout.centerX, 5, Graphics.TOP | Graphics.HCENTER);
        GraphicsUtil.drawShadowString(g, strings.getString("MyOption.back"),
                SceneManager.layout.width - 5, SceneManager.layout.height - 5,
                Graphics.BOTTOM | Graphics.RIGHT,
                highlightColor, normalColor);
        GraphicsUtil.drawShadowString(g, strings.getString("MyOption.set"),
        		8, SceneManager.layout.height - 5,
                Graphics.BOTTOM | Graphics.LEFT,
                highlightColor, normalColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 
            Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Items are spaced a fifth of three quarters of the height apart: for height 320, 240 / 5
        // = 48, placing items at y = 70, 118 and 166.
        int vertSpacing = (SceneManager.layout.height * 3 / 4) / (5);
        for (int i = 0; i < itemLabels.length; i++) {
        	String str = itemLabels[i];
        	GraphicsUtil.drawShadowString(g, str,
        		SceneManager.layout.centerX,
        		SceneManager.layout.height / 4 + vertSpacing * i - 10,
        		Graphics.TOP | Graphics.HCENTER,
        		i == cursor ? selectedColor : highlightColor,
        		normalColor);
     	}
	}

	public void keyPressed(int keyCode) {
		// Both switches run for every key, so one code can set a movement flag and also act as a
		// soft key.
		switch (SceneManager.gameCanvas.getGameAction(keyCode)) {
	    	case Canvas.UP:
	    	case Canvas.LEFT:
	    		upHeld = true;
			break;
	    	case Canvas.DOWN:
	    	case Canvas.RIGHT:
	    		downHeld = true;
	    		break;
	    	case Canvas.FIRE:
	    		fireHeld = true;
	    	break;
	    	default:
	    	break;
		}
		switch (keyCode) {
			case -7:		// right soft key
	    		saveSettings();
	    		owner.changeState(SceneManager.STATE_MAIN_MENU);
	    		break;
	    	case -6:		// left soft key
	    		// The left soft key acts as FIRE, selecting the item under the cursor on the next
	    		// update.
	    		fireHeld = true;
	    		break;
	    	default:
	    		break;
		}
	}

	public void keyReleased(int keyCode) {		
	}
	public void hideNotify() {		
	}
	public void showNotify() {		
	}
	public void onEnter() {
	}

	public void keyRepeated(int keyCode) {				
	}
    
	/**
	 * Stores the sound and vibration settings in record 1 as "[s][v]",
	 * where "0" means on and "1" means off.
	 */
	public void saveSettings() {
    	String sound = null;
    	String vibrate = null;
    	byte[] content = null;
    	if (itemLabels[0].equals(soundLabels[0])) {
    		sound = "0";
    		// Mirroring lets an already created game pick up the change without rereading record
    		// 1.
    		if (settings != null) {
    			settings.soundOn = true;
    		}
    	} else {
    		sound = "1";
    		if (settings != null) {
    			settings.soundOn = false;
    		}
    	}
    	if (itemLabels[1].equals(vibrateLabels[0])) {
    		vibrate = "0";
    		if (settings != null) {
    			// The vibration choice is carried by vibrateOn on the gameplay screen.
    			settings.vibrateOn = true;
    		}
    	} else {
    		vibrate = "1";
    		if (settings != null) {
    			settings.vibrateOn = false;
    		}
    	}
    	content = ("[" + sound + "][" + vibrate + "]").getBytes();
    	storage.setRecord(1, content, 0, content.length);
    }
	
    public void loadSettings() {
    	String temp = null;
    	byte[] content = null;
    	content = storage.getRecord(1);
    	temp = new String(content, 0, content.length);
    	// Each token serves directly as an index, so record 1 must hold "0" or "1" in both
    	// brackets; the seeded "[0][0]" selects both "on" labels.
    	itemLabels[0] = soundLabels[Integer.parseInt(
    				GraphicsUtil.getBracketToken(temp, 1))];
    	itemLabels[1] = vibrateLabels[Integer.parseInt(
    				GraphicsUtil.getBracketToken(temp, 2))];
    }

}
