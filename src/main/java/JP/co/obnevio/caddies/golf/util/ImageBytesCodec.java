/*
 * Encodes an ImageIcon as PNG by painting it onto an ARGB buffer and writing that buffer with
 * ImageIO. Decodes bytes back into an AWT Image through the default Toolkit.
 */
package JP.co.obnevio.caddies.golf.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * 画像とバイト列 (PNG) の変換.
 */
public final class ImageBytesCodec {

	private ImageBytesCodec() {
	}

	/**
	 * 画像を PNG のバイト列にする.
	 */
	public static byte[] encodeImage(ImageIcon icon) {
		// Sizes are clamped to at least 1 because BufferedImage rejects non-positive sizes, for
		// example an icon reporting -1.
		int w = Math.max(1, icon.getIconWidth());
		int h = Math.max(1, icon.getIconHeight());
		BufferedImage buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffer.createGraphics();
		try {
			g.drawImage(icon.getImage(), 0, 0, null);
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(buffer, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * 画像のバイト列 (PNG, GIF, JPEG) から画像を作る.
	 */
	public static Image decodeImage(byte[] data) {
		// Toolkit image creation is asynchronous, so the returned Image may not be fully loaded
		// yet.
		return Toolkit.getDefaultToolkit().createImage(data);
	}
}
