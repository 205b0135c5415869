/*
 * Reuses the PNG export steps, but draws into an RGB image with no alpha channel and writes it
 * with ImageIO under the "jpg" format name.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JPEG形式のエクスポートコマンドクラスです (透明色を持たない画像に描き、ImageIO で書き出します)。
 */
public class JudeToJpegCommand extends JudeToPngCommand {

	@Override
	protected String getFormatName() {
		return "jpg";
	}

	@Override
	protected void writeImage(BufferedImage image, Graphics g, FileOutputStream os) throws IOException {
		// ImageIO.write returns false when it finds no writer for the format, and that is raised
		// as an IllegalStateException.
		if (!ImageIO.write(image, getFormatName(), os)) {
			throw new IllegalStateException();
		}
	}

	@Override
	protected String toFilePath(String old) {
		// A ".jpeg" ending is not matched, so "x.jpeg" becomes "x.jpeg.jpg".
		if (!old.endsWith(".jpg") && !old.endsWith(".JPG")) {
			old = old + ".jpg";
		}
		return old;
	}

	@Override
	protected int getImageType() {
		return BufferedImage.TYPE_INT_RGB;
	}

	@Override
	protected ExtensionFileFilter getFileFilter() {
		return new ExtensionFileFilter(new String[] { "jpg" }, "JPEG image file");
	}
}
