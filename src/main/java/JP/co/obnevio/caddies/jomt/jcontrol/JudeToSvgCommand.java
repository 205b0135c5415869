package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import unnamed.IconRenderer;

/**
 * SVG形式のエクスポートコマンドクラスです。
 */
public class JudeToSvgCommand extends JudeToImageCommand {
	
	/**
	 * Always true here, so fonts are embedded through an SVGGeneratorContext.
	 */
	private boolean embedFonts = true;
	/**
	 * Set by createGraphics and read by writeImage, so createGraphics must run first.
	 */
	private Rectangle2D exportBounds = null;

	/**
	 * フォーマット名を返します。
	 * @return フォーマット名
	 */
	protected String getFormatName() {
		return "svg";
	}
	
	protected String toFilePath(String old) {
		if(!old.endsWith(".svg") && !old.endsWith(".SVG")) {
			old += ".svg";
		}
		return old;
	}

    /**
     * ダイアログのファイルフィルタを返します。
     *
     * @return ファイルフィルタ
     */
	protected ExtensionFileFilter getFileFilter() {
		return new ExtensionFileFilter(new String[] { "svg" },
			"SVG image file");
	}

	/**
	 * エクスポート中は IconRenderer.useTransform を有効にし、
	 * 終了後に元の値へ戻します。
	 */
    public void execute() {

    	// The previous useTransform value is kept so the global flag is restored after export.
    	boolean old = IconRenderer.useTransform;

		IconRenderer.useTransform = true;
		super.execute();
		IconRenderer.useTransform = old;
	}
    
    /**
     * BufferedImageに描画するためのGraphics2Dを生成して返します。
     *
     * @param imageBounds 描画される要素の座標情報
     * @param pageBounds ページの座標情報
     * @param image BufferedImage
     * @param file ファイル
     * @return 生成したGraphics2Dのオブジェクト
     */
    protected Graphics2D createGraphics(Rectangle2D imageBounds,
			Rectangle2D pageBounds, BufferedImage image, OutputStream file) {
    	exportBounds = imageBounds;
    	SVGGraphics2D g2 = null;
		try{
			// Get a DOMImplementation
			DOMImplementation domImpl =
			    GenericDOMImplementation.getDOMImplementation();

			// Create an instance of org.w3c.dom.Document
			String svgNS = "http://www.w3.org/2000/svg";
			// The root element is "svg" in the SVG namespace.
			Document document = domImpl.createDocument(svgNS, "svg", null);

			//Embed Fonts
			if(embedFonts){
				SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
				ctx.setEmbeddedFontsOn(true);

				// The second argument makes Batik draw text as shapes.
				g2 = new SVGGraphics2D(ctx, true);
			}else{
				// Create an instance of the SVG Generator.
				g2 = new SVGGraphics2D(document);
			}
			// The clip is the bounds times scale, truncated; a width of 400.7 at scale 2 gives
			// 801.
			g2.setClip(0, 0, ((int) (exportBounds.getWidth() * scale)),
					((int) (exportBounds.getHeight() * scale)));
		}catch (IllegalArgumentException ex){
			logger4.error("error has occurred.", ex);
		}

		// Null if the failure happens before the generator is created.
		return g2;
	}
    
    /**
	 * サブクラスがこのフォーマットをサポートしているか
	 * 返します。継承クラスはこのメソッドをオーバーライドします。
	 *
	 * @return 純粋にサブクラス毎の処理で現在使用できる場合はtrue
	 */
	protected boolean isFormatSupported() {
		return true;
	}

	/**
	 *
	 * @param image BufferedImage
	 * @param g Graphics2D
	 * @param os イメージを書き込むファイルの出力ストリーム
	 * @throws IOException エクスポートに失敗した場合
	 */
	protected void writeImage(BufferedImage image, Graphics g, FileOutputStream os) throws IOException{
		SVGGraphics2D g2 = (SVGGraphics2D) g;

		// Uses the same scaled, truncated size as the clip so the canvas and the clip match.
		try{
            // ディスプレイサイズではなく、出力サイズ (精細度) に
            // 合わせてキャンバスをリサイズします。
            g2.setSVGCanvasSize(
                    new Dimension(((int) (exportBounds.getWidth() * scale)),
                            ((int) (exportBounds.getHeight() * scale))));
		}catch (IllegalArgumentException ex){
			logger4.error("error has occurred.", ex);
		}

		// Finally, stream out SVG to the standard output using
		// UTF-8 character to byte encoding.
		Writer out = new OutputStreamWriter(os, "UTF-8");

		try{
			// true writes styles as CSS style attributes.
			g2.stream(out, true);
		}catch (IllegalArgumentException ex){
			logger4.error("error has occurred.", ex);
		}

		try {
			// Closing the writer flushes the UTF-8 encoder and also closes os.
			out.close();
		} catch (FileNotFoundException ex) {
			logger4.error("error has occurred.", ex);
		} catch (IOException ex) {
			logger4.error("error has occurred.", ex);
		}
	}

	

	/**
	 * 背景を白にして出力する場合はtrueを返します。
	 * <p>
	 * サブクラスでオーバーライドして使用します。
	 * </p>
	 * @return 背景を白にする場合はtrue
	 */
	protected boolean isWhiteBackground() {
		return true;
	}

	/**
	 * ファイル書き込み時のBufferedImageのタイプを返します。
	 * <p>
	 * サブクラスでオーバーライドして使用します。
	 * </p>
	 * @return イメージタイプ
	 */
    protected int getImageType() {
		// -1 is not a BufferedImage type; it is unused because createImage returns null.
		return -1;
    }
	
	/**
	 * SVGではBufferedImageを使用しないため、nullを返します。
	 *
	 * @param width 幅
	 * @param height 高さ
	 * @param scale 縮尺
	 * @return null
	 */
	protected BufferedImage createImage(int width, int height, double scale) {
		return null;

	}
		
	private static final Logger logger4 = LoggerFactory.getLogger(JudeToSvgCommand.class);

}
