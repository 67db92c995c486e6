package engineModule;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneStack implements Scene {
	
	/** 当前图层组 */
	private static Vector layers;
	
	/** 当前栈顶图层 */
	private static Layer current;
	
	/** 栈结构 */
	private static Vector stacks;
	
	/** 绘制缓冲 */
	private static Image backdrop;
	
	public SceneStack(Layer stackBG) {
		stacks = new Vector();
		initStack(stackBG);
	}
	
	/** 还原至基础图层 */
	public static final void resetTo(Layer stackBG) {
		for (Enumeration e = layers.elements(); e.hasMoreElements();) {
			Layer myLayer;
			(myLayer = (Layer) e.nextElement()).exit();
		}
		stacks.removeElement(layers);
		layers = null;
		System.gc();
		initStack(stackBG);
	}

	private static final void initStack(Layer stackBG) {
		layers = new Vector();
		stacks.addElement(layers);
		enterLayer(stackBG);
		current = stackBG;
		layers.addElement(stackBG);
		layers.lastIndexOf(stackBG);
	}
	
	/** 合并图层栈 */
	public static final void navigate(Layer nextBG) {
		if (nextBG == null) {
			if (stacks.size() > 1) {
				for (Enumeration e = layers.elements(); e.hasMoreElements();) {
					Layer myLayer = (Layer) e.nextElement();
					myLayer.exit();
				}
				stacks.removeElement(layers);
				backdrop = null;
				System.gc();
				layers = (Vector) stacks.lastElement();
				current = (Layer) layers.lastElement();
			}
			return;
		} else if (backdrop != null) {
			for (Enumeration e = layers.elements(); e.hasMoreElements();) {
				Layer pl, pp;
				if ((pp = (pl = (Layer) e.nextElement()).parent) == null) {
					Graphics graphics;
					(graphics = backdrop.getGraphics()).setFont(GameCanvas.font);
					pl.render(graphics);
				} else {
					pp.render(backdrop.getGraphics());
					
				}
			}
		}
		layers = null;
		initStack(nextBG);
	}

	
	/** 进入隐藏状态 */
	public abstract void hide();

	
	public final void keyPressed(int arg0) {
		if (current.parent == null) {
			current.onKeyPressed(arg0);
		}
	}

	
	public final void keyReleased(int arg0) {
		if (current.parent == null) {
			current.onKeyReleased(arg0);
		}
	}

	public static final void push(Layer stackBG) {
		if (stackBG == null) {
			if (layers.size() > 1) {
				Layer myLayer;
				(myLayer = (Layer) layers.lastElement()).exit();
				layers.removeElement(myLayer);
				System.gc();
				current = (Layer) layers.lastElement();
			}
			return;
		}
		enterLayer(stackBG);
		layers.addElement(stackBG);
		current = stackBG;
	}

	private static final void enterLayer(Layer layer) {
		if (layer.parent == null) {
			layer.enter();
		} else { (new LayerCleaner(layer, null)).start();
		
		}
	}

	
	/** 刷新渲染 */
	public final void render(Graphics g) {
		if (backdrop != null) {
			g.drawImage(backdrop, 0, 0, 20);
		}
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			Layer sL, sp;
			if ((sp = (sL = (Layer) e.nextElement()).parent) == null) {
				sL.render(g);
			} else {
				sp.render(g);
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		if (current.parent == null) {
			current.onPointerPressed(x, y);
		}
	}

	public static final void createBackdrop(int width, int height) {
		backdrop = null;
		if (width > 0 || height > 0) {
			backdrop = Image.createImage(width, height);
		}
	}

	
	/** 逐帧更新 */
	public final void update() {
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			Layer pb, pp;
			if ((pp = (pb = (Layer) e.nextElement()).parent) == null) {
				pb.update();
			} else {
				pp.update();
			}
		}
	}

	
	/** 进入显示画面 */
	public abstract void show();
}
