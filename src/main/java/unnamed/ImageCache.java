/*
 * Keeps a static Hashtable of Images keyed by resource path, filled by loadImage and emptied path
 * by path or all at once, and draws an image clipped and optionally transformed.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCache {
	private static Hashtable imageCache;

	public static void releaseImages(String[] paths) {
		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			imageCache.remove(path);
		}
	}

	/**
	 * A path that was never loaded gives null; the catch also covers a table that has not been
	 * created yet.
	 */
	public static Image getImage(String path) {
		try {
			return (Image) imageCache.get(path);
		} catch (Exception e) {
		}

		return null;
	}

	public static void loadImage(String path) {
		if (imageCache == null) {
			imageCache = new Hashtable();
		}

		// A cached path is not reloaded; a failed load is only printed, so getImage later returns
		// null for that path.
		if (!imageCache.containsKey(path)) {
			try {
				imageCache.put(path, Image.createImage(path));
			} catch (Exception e) {
				System.out.println(new StringBuffer(String.valueOf(path)).append(" is not found").toString());
			}
		}
	}

	public static void loadImages(String[] paths) {
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null) {
				loadImage(paths[i]);
			}
		}
	}
	
	public static void drawFlipped(Graphics g, Image image, 
			int x, int y, int deltaX, int deltaY, 
			int clipX, int clipY, 
			int clipWidth, int clipHeight, int anchor, int flip) {
		// Flip 0 draws the whole image at the offset position; other codes mirror deltaX and draw
		// through drawRegion.
		if (flip == 0) {
			g.setClip(x + deltaX + clipX, y + deltaY + clipY, clipWidth, clipHeight);
			g.drawImage(image, x + deltaX, y + deltaY, anchor);
			return;
		}
		
		g.setClip(x - deltaX + clipX, y + deltaY + clipY, clipWidth, clipHeight);
		// 转换为 drawRegion 的变换参数
		if (flip == 1) {
			flip = Sprite.TRANS_MIRROR;
		} else if (flip == 2) {
			flip = Sprite.TRANS_ROT90;
		} else if (flip == 3) {
			flip = Sprite.TRANS_ROT180;
		} else if (flip == 4) {
			flip = Sprite.TRANS_ROT270;
		} else if (flip == 5) {
			flip = Sprite.TRANS_MIRROR_ROT90;
		} else if (flip == 6) {
			flip = Sprite.TRANS_MIRROR_ROT180;
		} else if (flip == 7) {
			flip = Sprite.TRANS_MIRROR_ROT270;
		}
		g.drawRegion(
				image, 
				0, 0, 
				image.getWidth(), image.getHeight(), 
				flip, 
				x - deltaX, 
				y + deltaY, 
				anchor);
	}
	
	public static void clear() {
	    if (imageCache != null) {
	        imageCache.clear();
	    }
	}
}
