/*
 * Exports a diagram as an EMF file by drawing directly into a FreeHEP EMFGraphics2D on the output
 * stream, with no raster image in between. createImage only records the scaled page size,
 * createGraphics starts the EMF export at that size, and writeImage ends it. exportSize is the
 * state these steps share, so they have to run in that order on the same instance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * EMF形式のエクスポートコマンドクラスです (FreeHEP の EMFGraphics2D に描きます)。
 */
public class JudeToEmfCommand extends JudeToImageCommand {

	/** createImage が記録した、縮尺を掛けた出力サイズ。 */
	private Dimension exportSize;

	protected String getFormatName() {
		return "emf";
	}

	/**
	 * Only an exact ".emf" or ".EMF" ending counts, so "chart" becomes "chart.emf" and "chart.Emf"
	 * becomes "chart.Emf.emf".
	 */
	protected String toFilePath(String old) {
		if (!old.endsWith(".emf") && !old.endsWith(".EMF")) {
			old += ".emf";
		}
		return old;
	}

	protected ExtensionFileFilter getFileFilter() {
		return new ExtensionFileFilter(new String[] { "emf" }, "EMF image file");
	}

	/**
	 * ImageIO を使わずに FreeHEP で書くので、常に書き出せます。
	 */
	protected boolean isFormatSupported() {
		return true;
	}

	/**
	 * 出力サイズを記録します。EMFではBufferedImageを使用しないため、nullを返します。
	 */
	protected BufferedImage createImage(int width, int height, double scale) {
		// The cast truncates: a width of 201 at scale 1.5 gives 301.5, which is recorded as 301.
		exportSize = new Dimension((int) (width * scale), (int) (height * scale));
		return null;
	}

	protected Graphics2D createGraphics(Rectangle2D imageBounds, Rectangle2D pageBounds,
			BufferedImage image, OutputStream file) {
		// exportSize must already be set by createImage, or the EMF document gets no page size.
		EMFGraphics2D g2 = new EMFGraphics2D(file, exportSize);
		g2.startExport();
		return g2;
	}

	/**
	 * endExport finishes the EMF document on the stream; the image argument is the null returned
	 * by createImage and is not read.
	 */
	protected void writeImage(BufferedImage image, Graphics g, FileOutputStream os) throws IOException {
		((EMFGraphics2D) g).endExport();
	}

	protected int getImageType() {
		return -1;
	}

	protected boolean isWhiteBackground() {
		return true;
	}
}
