package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static Hashtable imageCache;

	public static void releaseImages(String[] paths) {
		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			imageCache.remove(path);
		}
	}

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
			int sw, int sh, int anchor, int flag) {
		if (flag == 0) {
			g.setClip(x + deltaX + clipX, y + deltaY + clipY, sw, sh);
			g.drawImage(image, x + deltaX, y + deltaY, anchor);
			return;
		}
		
		g.setClip(x - deltaX + clipX, y + deltaY + clipY, sw, sh);
		// 转换为 drawRegion 的变换参数
		if (flag == 1) {
			flag = 2;
		} else if (flag == 2) {
			flag = 5;
		} else if (flag == 3) {
			flag = 3;
		} else if (flag == 4) {
			flag = 6;
		} else if (flag == 5) {
			flag = 7;
		} else if (flag == 6) {
			flag = 1;
		} else if (flag == 7) {
			flag = 4;
		}
		g.drawRegion(
				image, 
				0, 0, 
				image.getWidth(), image.getHeight(), 
				flag, 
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
