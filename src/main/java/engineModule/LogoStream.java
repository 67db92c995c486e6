/*
 * DataInputStream that can also decode length-prefixed images.
 */
package engineModule;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class LogoStream extends DataInputStream {
	
	/** 包装输入流 */
    public LogoStream(InputStream in) {
        super(in);
    }
    
	/** 读取一张带长度前缀的图片，失败时返回 null */
	public final Image readImage() {
		try {
			byte[] logo;
			// Reads a four-byte big-endian length, then exactly that many bytes, so a length of
			// 1200 consumes 1204 bytes of the stream.
			readFully(logo = new byte[readInt()], 0, logo.length);
			return Image.createImage(logo, 0, logo.length);
		} catch (Exception e) {
			return null;
		}
	}
}
