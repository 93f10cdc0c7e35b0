/*
 * Holds screen size in static fields that stay zero until the constructor sets them to a fixed 176
 * by 204, with centre 88, 102.
 */
package com.telvivel.game;

import com.telvivel.framework.GameCanvas;

public class ScreenSize {
	
	  public static int width;
	  public static int height;
	  public static int centerX;
	  public static int centerY;
	  
	  /**
	   * 使用固定的屏幕尺寸 176x204
	   */
	  public ScreenSize(GameCanvas g) {
		  width =  176;
		  centerX = width >> 1;
		  height = 204;
		  centerY =  height >> 1;
	  }

}
