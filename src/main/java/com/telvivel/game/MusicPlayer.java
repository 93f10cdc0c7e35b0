/*
 * Plays MIDI sound effects and music through a shared instance that is created on first use. It
 * keeps one Player per sound, each built from a /music resource, then realized and started when
 * needed. play takes a sound number, and every number except 4 first runs stopAll. stopAll stops
 * the effects, closes the roll, complete, start and game-over players, and reloads the shot and
 * eat players. Number 4 starts the looping start music without stopping anything. release closes
 * all players and clears the shared instance.
 */
package com.telvivel.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * MIDI音乐播放播放类
 * 注意在退出游戏时要调用其release方法释放所有播放器资源
 */
public class MusicPlayer {

	/** 音乐播放器 */
    public Player rollPlayer = null;
    public Player eatPlayer = null;
    public Player shotPlayer = null;
    public Player completePlayer = null;
    public Player startPlayer = null;
    public Player gameOverPlayer = null;

    public static MusicPlayer instance = null;  //声音管理器(单例)
    public boolean initialized = false;        //初始化标志
    public boolean enabled = true;
    /**
     * Set to 0 after play(4) and to 1 after any other number.
     */
    int lastCommand;

    /**
     * Creates the instance on the first call, and again after release has cleared it.
     */
    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

	/**
	 * Only the start music is prepared here; the other players are created by play or stopAll. A
	 * MediaException is printed and an IOException is ignored, and if createPlayer itself fails,
	 * startPlayer stays null.
	 */
	public MusicPlayer() {
		DataInputStream dataInputstart = new DataInputStream(
				this.getClass().getResourceAsStream("/music/start.mid"));
		try {
			startPlayer = Manager.createPlayer(dataInputstart, "audio/midi");

			startPlayer.realize();
		} catch (MediaException e) {
			System.out.println("加载声音文件失败");
			e.printStackTrace();
		} catch (IOException e) {
		}
	}

    /**
     * 停止播放所有
     */
    public void stopAll() {
        // A single try covers every step, so the first exception prints a message and skips the
        // remaining players.
        try {
            // Closing the roll player also replaces the shot player with a newly loaded, realized
            // one.
            if (rollPlayer != null) {
                rollPlayer.stop();
            
                rollPlayer.close();

                rollPlayer = null;
                // 重新装载shot声
                DataInputStream dataInputshot = new DataInputStream(this.getClass()
            		 .getResourceAsStream("/music/shot.mid"));

                 shotPlayer = null;
                 shotPlayer = Manager.createPlayer(dataInputshot, "audio/midi");

                 shotPlayer.realize();
            }
            
            // Eat and shot players are only stopped, not closed, so they can be started again.
            if (eatPlayer != null) {
                eatPlayer.stop();
            }
            if (shotPlayer != null) {
                shotPlayer.stop();
            }
            
            if (completePlayer != null) {
                completePlayer.stop();
             
                completePlayer.close();

                completePlayer = null;
                // 重新装载shot声
                DataInputStream dataInputshot = new DataInputStream(this.getClass()
             		 .getResourceAsStream("/music/shot.mid"));

                  shotPlayer = null;
                  shotPlayer = Manager.createPlayer(dataInputshot, "audio/midi");

                  shotPlayer.realize();
            }
            
    	
            // Once the start music is closed, eat and shot are loaded if they are absent, so
            // effects work after the title music ends.
            if (startPlayer != null) {
                startPlayer.stop();
             
                startPlayer.close();

                startPlayer = null;
                
                // 重新装载eat声
                if (eatPlayer == null) {
                	DataInputStream dataIneat = new DataInputStream(this.getClass()
	           		 .getResourceAsStream("/music/eat.mid"));
	                eatPlayer = Manager.createPlayer(dataIneat, "audio/midi");
	                eatPlayer.realize();
                }
                if(shotPlayer == null) {
                	 // 重新装载shot声
                	DataInputStream dataInputshot = new DataInputStream(this.getClass()
	           		 .getResourceAsStream("/music/shot.mid"));

	                 shotPlayer = Manager.createPlayer(dataInputshot, "audio/midi");

	                 shotPlayer.realize();
                }
            }
         
            if (gameOverPlayer != null) {
                gameOverPlayer.stop();
                
                gameOverPlayer.close();

                gameOverPlayer = null;
                // 重新装载shot声
                DataInputStream dataInputshot = new DataInputStream(this.getClass()
            		 .getResourceAsStream("/music/shot.mid"));

                 shotPlayer = null;
                 shotPlayer = Manager.createPlayer(dataInputshot, "audio/midi");

                 shotPlayer.realize();
            }
            
            
        } catch (Exception e) {
        	System.out.println("stop all of player  error");
        }
    }

    /**
     * 播放指定编号的声音信息
     *
     * @param n 声音编号
     */
    public void play(int n) {
        //对播放进行异常捕获，防止因为播放错误影响程序
        try {

            // Only the start music skips stopAll, so play(4) leaves a running sound playing, while
            // any other number ends the looping start music.
            if (n == 4) {
                lastCommand = 0;
            } else {
                lastCommand = 1;
                stopAll();
            }

            // Numbers outside 0 to 5 match no case, so for them play only runs stopAll. Any
            // exception, such as a missing resource or a null player, is swallowed by the empty
            // catch, and the rest of that command is skipped.
            switch (n) {
                case 0://移动声
                    if (shotPlayer != null) {
                        shotPlayer.stop();
                        shotPlayer.close();
                        shotPlayer = null;
                    }
                    // Roll replaces the shot player and stops a playing eat sound; if eatPlayer is
                    // null, getState throws before roll starts.
                    if (rollPlayer == null) {
                    	DataInputStream dataInput = new DataInputStream(this.getClass()
                              		 .getResourceAsStream("/music/roll.mid"));
                        rollPlayer = Manager.createPlayer(dataInput, "audio/midi");
                        rollPlayer.realize();
                    }
                    if (rollPlayer != null) {
                        if (eatPlayer.getState() == Player.STARTED) {
                            eatPlayer.stop();
                        }

                        rollPlayer.start();
                    }
                    break;
                case 1://吃礼包声
                    // Eat and shot reuse an existing player and only load from the resource when
                    // the player is null.
                    if (eatPlayer != null) {
                        eatPlayer.start();
                    } else {
                    	DataInputStream dataInput = new DataInputStream(this.getClass()
                            		 .getResourceAsStream("/music/eat.mid"));
                        eatPlayer = Manager.createPlayer(dataInput, "audio/midi");
                        eatPlayer.realize();
                        eatPlayer.start();
                    }
                    break;
                case 2://射击声
                    if (shotPlayer != null) {
                        shotPlayer.start();
                    } else {
                    	DataInputStream dataInput = new DataInputStream(this.getClass()
		            		 .getResourceAsStream("/music/shot.mid"));

	                     shotPlayer = Manager.createPlayer(dataInput, "audio/midi");

	                     shotPlayer.realize();
	                     shotPlayer.start();
                    }
                    break;
                case 3://通关声
                    // Completion closes the shot player, loads gamecomeplete.mid again each time,
                    // and stops a playing eat sound before it starts.
                    shotPlayer.stop();
                    shotPlayer.close();
                    shotPlayer = null;
                	DataInputStream dataInput = new DataInputStream(this.getClass()
		            		 .getResourceAsStream("/music/gamecomeplete.mid"));
            		completePlayer = Manager.createPlayer(dataInput, "audio/midi");
            		completePlayer.realize();
                    if (completePlayer != null) {//播放过程中停掉吸收物品的声音
                        if (eatPlayer.getState() == Player.STARTED) {
                            eatPlayer.stop();
                        }

                        completePlayer.start();
                    }                  
                    break;
                case 4://启动声
                    // An existing start player is simply started again; a new one is loaded, after
                    // closing the shot player, only when stopAll has cleared it.
                    if (startPlayer == null) {
                        if (shotPlayer != null) {
                            shotPlayer.stop();
                            shotPlayer.close();
                            shotPlayer = null;
                        }
                	DataInputStream dataInputstart = new DataInputStream(this.getClass()
	            		 .getResourceAsStream("/music/start.mid"));
	               	startPlayer = Manager.createPlayer(dataInputstart, "audio/midi");

	              	startPlayer.realize();
	              	if (eatPlayer.getState() == Player.STARTED) {
                        eatPlayer.stop();
                    }
                   
                    }
                    if (startPlayer != null) {
                        startPlayer.setLoopCount(-1);//无限次循环
                        startPlayer.start();
                    }
                    break;

                case 5://游戏失败声
                    // Game over works the same way as completion, using gameover.mid.
                    shotPlayer.stop();
                    shotPlayer.close();
                    shotPlayer = null;
                    gameOverPlayer = null;
                	DataInputStream dataInputover = new DataInputStream(this.getClass()
		            		 .getResourceAsStream("/music/gameover.mid"));
                   	gameOverPlayer = Manager.createPlayer(dataInputover, "audio/midi");
                   	gameOverPlayer.realize();


                    if (gameOverPlayer != null) {//播放过程中停掉吸收物品的声音
                        if (eatPlayer.getState() == Player.STARTED) {
                            eatPlayer.stop();
                        }
                        gameOverPlayer.start();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 释放所有播放器资源
     */
    public void release() {
        // Players are closed but the fields keep their references; clearing instance makes the
        // next getInstance build a new object, which loads the start music again.
        if (rollPlayer != null) {
            rollPlayer.close();
        }
        if (eatPlayer != null) {
            eatPlayer.close();
        }
        if (shotPlayer != null) {
            shotPlayer.close();
        }
        if (completePlayer != null) {
            completePlayer.close();
        }
        if (startPlayer != null) {
            startPlayer.close();
        }
        if (gameOverPlayer != null) {
            gameOverPlayer.close();
        }
        
        instance = null;
        initialized = false;
    }
}
