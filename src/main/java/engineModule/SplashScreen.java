/*
 * Boot scene that reads /res/logo.png as a data stream: a version string, an expiry time in
 * milliseconds, the screen width and height, and the two soft key codes, followed by records of a
 * background colour and a length-prefixed image. Each record is shown centred on its colour for
 * fadeDelay, or until a tap or the left soft key advances it. When the records run out, or the
 * right soft key is pressed, the scene is replaced by unnamed.SplashScreen. A version mismatch, a
 * past expiry time or a read error ends the MIDlet.
 */
package engineModule;

import java.io.EOFException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen implements Scene {
	
	/** 背景颜色 */
	private int bgColor;
	
	/** 每张Logo的显示时长(毫秒) */
	private int fadeDelay;
	
	/** 流对象封装 */
	private LogoStream stream;
	
	/** 绘制图片引用 */
	private Image logo;
	
	/** 当前Logo开始显示的时刻 */
	private long shownAt;

	public SplashScreen(MIDlet midlet) {
		fadeDelay = 2000;
		stream = new LogoStream(getClass().getResourceAsStream("/res/logo.png")); 
		try {
			if ("1.0.0".equals(stream.readUTF())) {
				if (System.currentTimeMillis() < stream.readLong()) {
					GameCanvas.screenWidth = stream.readShort();
					GameCanvas.screenHeight = stream.readShort();
					GameCanvas.softKeyLeft = stream.readByte();
					GameCanvas.softKeyRight = stream.readByte();
					loadLogo(stream);
				} else {
					System.out.println("授权过期");
					midlet.notifyDestroyed();
				}
			} else {
				System.out.println("<logo.key>与引擎版本不匹配");
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			System.out.println("载入启动键" + e.toString());
			midlet.notifyDestroyed();
		}
	}

	private void loadLogo(LogoStream stream) {
		logo = null;
		System.gc();
		try {
			bgColor = stream.readInt();
			logo = stream.readImage();
		} catch (EOFException e) {
			try {
				stream.close();
			} catch (Exception ignored) { }
			GameCanvas.setScene(new unnamed.SplashScreen());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		shownAt = System.currentTimeMillis();
	}
	
	
	public final void hide() { }

	
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case 4096:
			loadLogo(stream);
			break;
		case 8192:
			GameCanvas.setScene(new unnamed.SplashScreen());
			break;
		default:
			break;
		}
	}

	
	public final void keyReleased(int arg0) { }

	
	public final void render(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		if (logo != null) {
			g.drawImage(logo, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, 3);
		}
	}

	
	public final void pointerPressed(int arg0, int arg1) {
		loadLogo(stream);
	}

	
	public final void update() {
		// With shownAt 5000 and fadeDelay 2000, the next record loads on the first tick after
		// 7000.
		if (System.currentTimeMillis() - (long) fadeDelay > shownAt) {
			loadLogo(stream);
		}
	}

	
	public final void show() { }
}
