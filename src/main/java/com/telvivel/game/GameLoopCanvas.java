/*
 * Runs a game loop on a full-screen canvas and passes paint and key events to the current Screen.
 * Each frame, run calls update, asks for a repaint if the canvas is shown, then sleeps out the
 * rest of the frame interval. The loop starts paused and only advances after setState or resume,
 * and it ends once stopped is set.
 */
package com.telvivel.game;

import com.telvivel.framework.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameLoopCanvas extends Canvas implements Runnable {
	private long frameInterval = 0;
	private long frameCost = 0;
	private long frameDelta = 0L;
	private long sleepTime = 0L;
	
  private Screen currentState;
  private boolean hasState;
  protected boolean paused;
  protected boolean stopped = false;
  protected boolean ready ;

  public GameLoopCanvas() {
  paused = true;
  hasState = false;
  ready = false;
  setFullScreenMode(true); 
  }
  
  /**
   * 设置帧频率
   * @param frameRate 帧频率
   */
  public void setFrameRate(int frameRate) {
	  // Integer milliseconds per frame, e.g. 20 fps gives 50; a rate of 0 throws
	  // ArithmeticException, and without a call the interval stays 0.
	  frameInterval = 1000 / frameRate;
  }

  /**
   * Pauses the loop while swapping and always unpauses afterwards; a null state only clears
   * hasState, which stops events from being passed on.
   */
  public void setState(Screen state) {
  paused = true;
  synchronized (this) {
	if (state != null) {
		currentState = state;
		hasState = true;
	} else {
		hasState = false;
	}
  }
  paused = false;
  }

  public void resume() {
  paused = false;
  }
  
  public boolean isPaused() {
	return paused;
  }

  protected void update(long delta) {
  if (hasState) {
  currentState.update(delta);
  }
  }

  protected void paint(Graphics g) {
  if (hasState) {
  currentState.paint(g);
  }
  }

  protected void keyPressed(int keyCode) {
  if (hasState) {
  currentState.keyPressed(keyCode);
  }
  }
  
  protected void keyRepeated(int keyCode) {
	  if (hasState) {
		  currentState.keyRepeated(keyCode);
	  }
  }

  protected void keyReleased(int keyCode) {
  if (hasState) {  
  currentState.keyReleased(keyCode);
  }
  }
  
  protected void onPaused() {
  }

  public void run() {
	  long lastTime = 0;
	  long lastNow = System.currentTimeMillis();
	  long now = 0;
	  frameCost = 0;
	  frameDelta = 0;
	  sleepTime = 0;
	  while (!stopped) {
		  try {
			  if (paused) {
				  onPaused();
			  } else {
				  now = System.currentTimeMillis();
				  update(frameDelta);
				  if(!stopped && this.isShown()) {
					  this.repaint();
				  }  
				  lastTime = now;
				  frameCost = System.currentTimeMillis() - now;
				  // With a 50 ms interval and a 12 ms frame the loop sleeps 38 ms.
				  sleepTime = frameInterval - frameCost;
				  // 至少休眠3毫秒
				  if(sleepTime < 3){
					  sleepTime = 3;
				  }
				  Thread.sleep(sleepTime);
				  // Each update gets the gap between the starts of the two frames before it, so
				  // the first frame receives 0.
				  frameDelta = lastTime - lastNow;
				  lastNow = lastTime;
			  }
		  } catch (Exception e) {
			  // Any exception, including an interrupted sleep, is printed and the loop keeps
			  // running.
			  System.out.println(this.getClass().getName());
			  e.printStackTrace();
		  }
	  }
  }
}
