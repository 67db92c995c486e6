/*
 * Interface that GameCanvas drives: update on each tick, render on paint, key callbacks with
 * action bit flags, pointer presses, and show or hide as visibility changes.
 */
package engineModule;

import javax.microedition.lcdui.Graphics;

public interface Scene {
	
	/** 进入隐藏状态 */
	void hide();
	
	/** 键盘检测键按下：传入按键码 */
	void keyPressed(int keyCode);
	
	/** 按键松开 */
	void keyReleased(int keyCode);
	
	/** 图形绘制 */
	void render(Graphics graphics);
	
	/** 触屏按压坐标传参 */
	void pointerPressed(int x, int y);
	
	/** 调度心跳 */
	void update();
	
	/** 进入显示 */
	void show();
}
