/*
 * Scene built from groups of layers kept in static state: stacks is a vector of groups, layers is
 * the top group and current is that group's top layer. push adds or pops a layer within the top
 * group. navigate opens a new group on top, optionally snapshotting the old group into the
 * backdrop image, or returns to the group below; resetTo replaces the top group. Only the top
 * group is rendered and updated, bottom layer first and over the backdrop. Input reaches only the
 * current layer, and only once its transition has finished.
 */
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
	
	/**
	 * The constructor replaces the static stack, so creating a second SceneStack discards the
	 * groups of the first.
	 */
	public SceneStack(Layer layer) {
		stacks = new Vector();
		initStack(layer);
	}
	
	/** 还原至基础图层 */
	public static final void resetTo(Layer layer) {
		// Every layer in the top group is exited before the group is dropped; a fresh group then
		// starts with the given layer.
		for (Enumeration e = layers.elements(); e.hasMoreElements();) {
			((Layer) e.nextElement()).exit();
		}
		stacks.removeElement(layers);
		layers = null;
		System.gc();
		initStack(layer);
	}

	private static final void initStack(Layer layer) {
		layers = new Vector();
		stacks.addElement(layers);
		// The layer is entered before it is added, so a parentless layer has finished entering
		// before its first update or render.
		enterLayer(layer);
		current = layer;
		layers.addElement(layer);
	}
	
	/** 合并图层栈 */
	public static final void navigate(Layer layer) {
		// navigate(null) closes the top group and goes back to the one below, and it does nothing
		// when only one group is left. The backdrop is dropped because the group below is drawn
		// live again.
		if (layer == null) {
			if (stacks.size() > 1) {
				for (Enumeration e = layers.elements(); e.hasMoreElements();) {
					((Layer) e.nextElement()).exit();
				}
				stacks.removeElement(layers);
				backdrop = null;
				System.gc();
				layers = (Vector) stacks.lastElement();
				current = (Layer) layers.lastElement();
			}
			return;
		} else if (backdrop != null) {
			// Before a new group opens, the current group is drawn once into the backdrop so that
			// it stays visible beneath the new group; a layer still in transition is drawn as its
			// parent.
			for (Enumeration e = layers.elements(); e.hasMoreElements();) {
				Layer next, parent;
				if ((parent = (next = (Layer) e.nextElement()).parent) == null) {
					Graphics graphics;
					(graphics = backdrop.getGraphics()).setFont(GameCanvas.font);
					next.render(graphics);
				} else {
					parent.render(backdrop.getGraphics());
					
				}
			}
		}
		// The old group stays in stacks; only the reference is dropped before initStack opens the
		// new group.
		layers = null;
		initStack(layer);
	}

	
	/** 进入隐藏状态 */
	public abstract void hide();

	
	public final void keyPressed(int keyCode) {
		// Input is withheld from a layer that is still in transition.
		if (current.parent == null) {
			current.onKeyPressed(keyCode);
		}
	}

	
	public final void keyReleased(int keyCode) {
		if (current.parent == null) {
			current.onKeyReleased(keyCode);
		}
	}

	public static final void push(Layer layer) {
		if (layer == null) {
			// push(null) pops the top layer but never the last layer of a group.
			if (layers.size() > 1) {
				Layer top;
				(top = (Layer) layers.lastElement()).exit();
				layers.removeElement(top);
				System.gc();
				current = (Layer) layers.lastElement();
			}
			return;
		}
		enterLayer(layer);
		layers.addElement(layer);
		current = layer;
	}

	private static final void enterLayer(Layer layer) {
		// A layer with a parent is entered on a LayerCleaner thread, which then exits the parent
		// and clears the link.
		if (layer.parent == null) {
			layer.enter();
		} else { (new LayerCleaner(layer, null)).start();
		
		}
	}

	
	/** 刷新渲染 */
	public final void render(Graphics g) {
		if (backdrop != null) {
			g.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			Layer layer, parent;
			if ((parent = (layer = (Layer) e.nextElement()).parent) == null) {
				layer.render(g);
			} else {
				parent.render(g);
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
		// createBackdrop(0, 0) only removes the backdrop.
		if (width > 0 || height > 0) {
			backdrop = Image.createImage(width, height);
		}
	}

	
	/** 逐帧更新 */
	public final void update() {
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			Layer layer, parent;
			if ((parent = (layer = (Layer) e.nextElement()).parent) == null) {
				layer.update();
			} else {
				parent.update();
			}
		}
	}

	
	/** 进入显示画面 */
	public abstract void show();
}
