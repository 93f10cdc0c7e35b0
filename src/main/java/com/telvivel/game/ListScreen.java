/*
 * Shows a fixed, centred text list under a shadowed title on a bordered background, and goes back
 * to the main menu on any key press. Digit, direction and fire keys also play a click first. The
 * background is drawn once in the constructor, and paint works out the title height and row layout
 * from the current fonts on each call.
 */
package com.telvivel.game;

import com.telvivel.framework.SceneManager;
import com.telvivel.framework.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListScreen implements Screen {

	private String[] items;
	private String title;
	private volatile int scrollOffset = 0;
	private volatile int maxScroll = 0;
	private int titleBottom = 0;
	private long timestamp = 0;

	private Image background;

	public ListScreen(String title, String[] items) {
		this.items = items;
		this.title = title;
		this.scrollOffset = 0;

		// A black, screen-sized image with four nested 1-pixel rectangles in 0x0000FF blue, which
		// together form a 4-pixel border.
		background = Image.createImage(ScreenSize.width, ScreenSize.height);
		Graphics g = background.getGraphics();
		g.setColor(0);		
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        
		g.setColor(255);
		for (int i = 0; i < 4; i++) {
			g.drawRect(i, i, ScreenSize.width - i * 2, ScreenSize.height-i*2);
		}

		timestamp = 0;

	}

	public void onEnter() {
	}

	public final void paint(Graphics g) {
		g.drawImage(background, 0, 0, g.LEFT|g.TOP);
		// 显示标题
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		drawShadowedText(g, title, ScreenSize.centerX, 0 + 5,
				g.HCENTER | g.TOP, 0xFDC501);

		// Title band height is a 5 px margin, the font height and another 5 px; the list is
		// clipped so it starts below this band.
		titleBottom = 5 + g.getFont().getHeight() + 5;

		g.setClip(0, titleBottom, ScreenSize.width,
				ScreenSize.height - titleBottom);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		int drawY = titleBottom - scrollOffset;
		int fontHeight = g.getFont().getHeight() + 2;
		int totalHeight = items.length * fontHeight;

		// Example: 20 items with an 18 px row (16 + 2) make 360 px, and with a 30 px title band
		// maxScroll = 360 - 204 + 30 = 186.
		maxScroll = (totalHeight - ScreenSize.height) + titleBottom;

		for (int i = 0; i < items.length; i++) {
			 // Rows whose drawY is 0 or less are skipped, and the loop stops once a row would
			 // start below the screen.
			 if (drawY > ScreenSize.height){
			 break; }
			 
			 if (drawY > 0) {
			 drawShadowedText(g, items[i], ScreenSize.centerX, drawY, g.TOP
					 | g.HCENTER, 0xFFFFFF);
			 }
			 drawY += fontHeight;
			  
		}

		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

	}

	private void drawShadowedText(Graphics g, String text, int x, int y,
			int anchor, int color) {
		// 绘制阴影
		g.setColor(0x000000);
		g.drawString(text, x + 1, y + 1, anchor);
		// 绘制前景
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public void update(long elapsedMillis) {
	}

	public void keyPressed(int keyCode) {
		// 数字键和方向键都只播放声音
		switch (keyCode) {
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			MusicPlayer.getInstance().play(2);
			break;
		default:
			// Keys other than digits 1–9, including 0, star and pound, are mapped to a game
			// action, and only directions and fire click.
			switch (SceneManager.gameCanvas.getGameAction(keyCode)) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			case Canvas.FIRE:
				MusicPlayer.getInstance().play(2);
				break;
			default:
			}
		}
		afterKey();

	}
	
	public void afterKey() {
		SceneManager.instance.changeState(SceneManager.STATE_MAIN_MENU);
	}

	public void keyReleased(int keyCode) {
	}

	public void keyRepeated(int keyCode) {
	}

}
