/*
 * Runs a menu that shows one option image at a time: a main list of five images, or a submenu list
 * of all six. keyPressed only records one pending flag. The next update uses that flag to wrap the
 * selection, turn a fire into an action number and play its sound. paint draws the background and
 * the selected image, which bobs up and down in time with a frame counter.
 */
package com.telvivel.game;

import com.telvivel.framework.SceneManager;
import com.telvivel.framework.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuState implements Screen {
  private boolean upPressed;
  private boolean downPressed;
  private boolean firePressed;
  private Image background;
  private int selectedIndex;
  /**
   * Chosen action, or -1 when none; the same update that sets it also resets it.
   */
  private int pendingAction = -1;
  private int bobOffset;
  private int frameCount;
  // 主菜单文字图片(不含第二张)
  private Image[] mainItems;
  // 全部文字图片 zimu1..zimu6
  private Image[] allImages ;
  private final int firstItem = 0;
  private final int step = 1;
  private int submenuMode = 0; /* 0:not in submenu; 1: in submenu */
  private Image[] currentItems;
  
  private final int borderColor = 0xFF0000;
  private final int highlightColor = 0xFF0000;

  public MenuState(String bgImgPath) {
	
	
    try {
    	
		// With no path, a black screen with a 4-pixel blue border is drawn instead; a failed load
		// is printed and leaves background null.
		if (bgImgPath != null) {
			background = Image.createImage(bgImgPath); // 加载背景图片
		} else {
			background = Image.createImage(ScreenSize.width, ScreenSize.height);
			Graphics g = background.getGraphics();
			g.setColor(0);		
			g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        
			g.setColor(255);
			for (int i = 0; i < 4; i++) {
				g.drawRect(i, i, ScreenSize.width - i * 2, ScreenSize.height-i*2);
			}

		}
		         
    } catch (IOException ex) {
    	System.out.println(this.getClass().getName());
		ex.printStackTrace();
    }
	
	allImages = new Image[6];
	try {
		// A missing image ends the loop early, so the later entries stay null.
		for ( int i=0; i<6; i++ ) {
			 allImages[i] = Image.createImage( "/zimu"+((i+1))+".png" );
		}
	} catch (Exception ex) {
		System.out.println("Load menu image err!");
	}

	mainItems = new Image[ 5 ];
	mainItems[0] = allImages[0];
	mainItems[1] = allImages[2];
	mainItems[2] = allImages[3];
	mainItems[3] = allImages[4];
	mainItems[4] = allImages[5];

    selectedIndex = 0;
    pendingAction = -1;
    
    /* 主菜单 */
	submenuMode = 0;
	currentItems = mainItems;
	this.firePressed = false;
	this.downPressed = false;
	this.upPressed = false;
  }
  
  public void onEnter() {
	  
  }
  
  public void enterSubmenu() {
	  submenuMode = 1;
	  currentItems = allImages;
	  // Submenu selection starts on the second image, which is the one the main list leaves out.
	  selectedIndex = 1;
  }
  
  public void exitSubmenu() {
	  submenuMode = 0;
	  currentItems = mainItems;
	  selectedIndex = firstItem;
  }

  public void update(long delta) {
    if (pendingAction < 0) {
      if (upPressed) {
    	// Selection wraps at both ends; for example, up from 0 in the five-item main list goes to
    	// 4, and down from 4 goes to 0.
    	selectedIndex = (selectedIndex <= 0) ? currentItems.length-1 : selectedIndex-1;
      }
      if (downPressed) {
    	  selectedIndex = (selectedIndex >= (currentItems.length-1)) ? 0 : selectedIndex+1;
      }
      if (firePressed) {
    	  pendingAction = selectedIndex; 
      }
    }
    // Flags are cleared on every update, so one key press moves the selection or fires only once.
    firePressed = false;
    downPressed = false;
    upPressed = false;
    
    MusicPlayer mp = MusicPlayer.getInstance();
    // 主菜单缺少第二项，换算成全部菜单的序号
    if ( submenuMode == 0 && pendingAction > 0 )
    	pendingAction += 1;
    
    // Example: main-menu index 1 becomes action 2 and index 4 becomes 5, while index 0 stays 0, so
    // action 1 can only be reached from the submenu.
    switch ( pendingAction ) {
    case 0:
    	selectedIndex = 1;
    	pendingAction = -1;
    	mp.play(3);
    	// Actions 0 and 1 drop the references to the background and item images after their sound
    	// plays.
    	background = null;
    	mainItems = null;
    	allImages = null;
    	currentItems = null;
        break;
    case 1:
    	pendingAction = -1;
    	mp.play(4);
    	background = null;
    	mainItems = null;
    	allImages = null;
    	currentItems = null;
        break;
    case 2:
    	pendingAction = -1;
    	// Sound numbers 6, 8 and 10 match no case in MusicPlayer.play, so these calls only run its
    	// stopAll.
    	mp.play(6);
        break;
    case 3:
    	pendingAction = -1;
    	mp.play(5);
        break;
    case 4:
    	pendingAction = -1;
    	mp.play(8);
        break;  
    case 5:
    	pendingAction = -1;
    	// Closes every player and clears the shared instance; mp still points to the released
    	// object for the call that follows.
    	MusicPlayer.getInstance().release();
    	mp.play(10);
        break;  
    }
  }

  protected void onFire() {
	  MusicPlayer.getInstance().play(9); 
  }

  public void paint(Graphics g) {
	 
	g.setColor(0);
	g.fillRect(0, 0, ScreenSize.width, ScreenSize.height); // 填背景块
    // 保持图像居中
	g.drawImage(background, ScreenSize.centerX, ScreenSize.centerY, g.HCENTER | g.VCENTER); // 绘制背景图片
	Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	g.setFont(f); 
	
	// The image's top sits a third of the background height below the screen centre, shifted down
	// by bobOffset and raised 5 px.
	g.drawImage(currentItems[selectedIndex], ScreenSize.centerX, (ScreenSize.centerY + background.getHeight()/3 + bobOffset) - 5, g.HCENTER | g.TOP);
		
	frameCount++;
    // bobOffset goes 0, then 2, then 4, which resets to 0, so it switches between 0 and 2 every 8
    // frames; frameCount resets at 1008, the first multiple of 8 above 1000.
    if (frameCount % 8 == 0) { // 每8帧移动一次文字
      bobOffset += 2;
      if (bobOffset > 3) {
        bobOffset = 0;
      }
      if (frameCount > 1000) {
    	frameCount = 0;    	  
      }
    }

  }

  public void keyPressed(int keyCode) {

    // LEFT acts as UP and RIGHT as DOWN; each key sets exactly one flag and clears the others, so
    // only the last press before an update counts.
    switch (SceneManager.gameCanvas.getGameAction(keyCode)) {
    case Canvas.LEFT:
    case Canvas.UP:
    	upPressed = true;
    	downPressed = false;
    	firePressed = false;
        break;
    case Canvas.RIGHT:
    case Canvas.DOWN:
    	upPressed = false;
    	downPressed = true;
    	firePressed = false;
        break;
    case Canvas.FIRE:
    	upPressed = false;
    	downPressed = false;
    	firePressed = true;
        break;
    }
  }
  
  public void keyRepeated(int keyCode) {}

  public void onShow() {
	
  }
  
  public void onHide() {
	  
  }
  
  public void keyReleased(int keyCode) {}  
  
}
