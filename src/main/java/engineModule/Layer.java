/*
 * Base class for the layers that SceneStack stacks; every callback is empty by default, so a
 * subclass overrides only the ones it needs.
 */
package engineModule;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
	
	/** 父图层引用 */
	Layer parent;
	
	public Layer() {}
	
	/** 指定父图层 */
	public Layer(Layer parent) {
		// While parent is set, SceneStack renders and updates the parent in this layer's place and
		// routes no input to it; LayerCleaner clears the link.
		this.parent = parent;
	}
	
	
	/** 回调函数：导航进入 */
	public void enter() {}
	
	/** 回调函数：导航退出 */
	public void exit() {}
	
	/** 按键按下 */
	public void onKeyPressed(int keyCode) {}
	
	/** 按键松开 */
	public void onKeyReleased(int keyCode) {}
	
	/** 刷新绘制 */
	public void render(Graphics g) {}
	
	/** 触屏按下 */
	public void onPointerPressed(int x, int y) {}
	
	/** 逐帧更新 */
	public void update() {}
}
