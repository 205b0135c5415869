/*
 * Overrides the image-export hooks of JudeToImageCommand to produce PNG files. createImage makes
 * an ARGB BufferedImage sized by the zoom scale, and createGraphics draws straight into that
 * image. writeImage then encodes the image with an ImageIO PNG writer and adds a pHYs metadata
 * node that records the resolution taken from dpi. Output names gain a .png suffix when needed.
 * When defaultSchemaOnly is set and the selected element is a default-schema package,
 * resolveExportPackage climbs two namespace levels instead of using the inherited choice.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class JudeToPngCommand extends JudeToImageCommand{
	
	/**
	 * Stays false until setDefaultSchemaOnly is called, and only resolveExportPackage reads it.
	 */
	private boolean defaultSchemaOnly;

	/**
	 * defaultSchemaOnly のセッタです。
	 * @param defaultSchemaOnly
	 */
	public void setDefaultSchemaOnly(boolean defaultSchemaOnly) {
		this.defaultSchemaOnly = defaultSchemaOnly;
	}

	/**
	 * フォーマット名を返します。
	 * <p>
	 * 生成するイメージのフォーマットに応じて
	 * サブクラスで実装します。
	 * </p>
	 *
	 * @return フォーマット名
	 */
	@Override
    protected String getFormatName() {
		return "png";
	}

	/**
	 *
	 * @param image BufferedImage
	 * @param g Graphics2D
	 * @param os イメージを書き込むファイルの出力ストリーム
	 * @throws IOException エクスポートに失敗した場合
	 */
	@Override
    protected void writeImage(BufferedImage image, Graphics g, FileOutputStream os) throws IOException{
		// The finally block closes this stream on every path, including when no writer is found or
		// the write throws.
		ImageOutputStream ios = ImageIO.createImageOutputStream(os);
		try{
			ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
 			// Writers are matched to both the image's actual type and the "png" format name, and
 			// the first match is used.
 			Iterator<ImageWriter> writers = ImageIO.getImageWriters(
			    type, getFormatName());

			// A missing writer is reported as an unchecked IllegalStateException rather than the
			// declared IOException.
			if (!writers.hasNext()){
 				throw new IllegalStateException();
			}
			ImageWriter writer = writers.next();

			// The writer's default metadata for this image type is read as its native tree, so a
			// pHYs node can be appended to it.
			IIOMetadata metadata = writer.getDefaultImageMetadata(type, null);
			String formatName = metadata.getNativeMetadataFormatName();
			IIOMetadataNode  root = (IIOMetadataNode) metadata.getAsTree(formatName);

			IIOMetadataNode physNode = new IIOMetadataNode("pHYs");
			// Converts dots per inch to pixels per metre and rounds half up, e.g. 96 dpi gives
			// 96*100/2.54 = 3779.53, plus 0.5, truncated to 3780; 72 dpi gives 2835. Both axes get
			// the same value.
			physNode.setAttribute("pixelsPerUnitXAxis", Integer.toString(
					(int)(dpi * 100.00 / 2.54 + 0.5)));
			physNode.setAttribute("pixelsPerUnitYAxis", Integer.toString(
					(int)(dpi * 100.00 / 2.54 + 0.5)));
			physNode.setAttribute("unitSpecifier", "meter");

			root.appendChild(physNode);
			// Changes to the tree take effect only once it is set back, so without this call the
			// pHYs node would not reach the file.
			metadata.setFromTree(formatName, root);



  			writer.setOutput(ios);
			// No thumbnails and no write parameters are given, so the writer's defaults apply
			// apart from the edited metadata.
			writer.write(null, new IIOImage(image, null, metadata), null);


		} finally {
			ios.close();
		}
	}


	/**
	 * ファイル名を出力用のものに変換します。
	 * ファイル名を変換しない場合は引数のファイル名をそのまま返します。
	 * @param old ファイル名
	 * @return 出力用のファイル名
	 */
	@Override
    protected String toFilePath(String old){
		// Only the exact spellings .png and .PNG are recognised, so "diagram.Png" becomes
		// "diagram.Png.png".
		if(!old.endsWith(".png") && !old.endsWith(".PNG")) {
			old = old + ".png";
		}
		return old;
	}


	/**
	 * 背景を白にして出力する場合はtrueを返します。
	 * <p>
	 * サブクラスでオーバーライドして使用します。
	 * </p>
	 * @return 背景を白にする場合はtrue
	 */
	@Override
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
    @Override
    protected int getImageType() {
    	// ARGB keeps an alpha channel, so anything left undrawn stays transparent in the file.
    	return BufferedImage.TYPE_INT_ARGB;
    }

	/**
	 * ダイアログのファイルフィルタを返します。
	 *
	 * @return ファイルフィルタ
	 */
	@Override
    protected JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter getFileFilter() {
		return new JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter(
				new String[]{"png"}, "PNG image file");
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
	@Override
    protected Graphics2D createGraphics(Rectangle2D imageBounds,
			Rectangle2D pageBounds, BufferedImage image, OutputStream file) {
		// The graphics come from the image itself; the bounds and stream arguments are ignored.
		return image.createGraphics();
	}

	/**
	 * 指定された幅・高さに縮尺を掛けた大きさのBufferedImageを生成します。
	 *
	 * @param width 幅
	 * @param height 高さ
	 * @param scale 縮尺
	 * @return 生成したBufferedImageのオブジェクト
	 *
	 */
	@Override
    protected BufferedImage createImage(int width, int height, double scale) {
		// Each dimension is scaled and then truncated, e.g. width 101 at scale 0.5 gives 50, and
		// 100 at 1.5 gives 150.
		return new BufferedImage((int) ((double)width*scale),
				(int) ((double)height * scale), getImageType());
	}

    /**
     * BufferedImageをgに描き出します。
     *
     * <p>
     * <code>scale</code> の倍率を考慮した描き出しを行います。<br />
     * 必要に応じて座標や <code>g</code> を変換します。
     * </p>
     * @param image BufferedImage
     * @param g Graphics2D
     * @param scale 出力イメージのZoom倍率
     */
	@Override
    protected void drawImageScaled(BufferedImage image, Graphics2D g, double scale) {
		// ImageIO.writeの場合はスケーリング不要。
	}
	
    /**
     * The grandparent namespace is used only when both conditions hold; every other case keeps the
     * inherited choice.
     */
    @Override
    protected UModelElement resolveExportPackage(UModelElement _selectedElement) {
        UModelElement exportPackage;
        if (this.defaultSchemaOnly && this.directoryPath(_selectedElement)) {
            // For a default-schema package this is its owner's owner, i.e. two getNamespace steps
            // up.
            exportPackage = _selectedElement.getNamespace().getNamespace();
        } else {
            exportPackage = super.resolveExportPackage(_selectedElement);
        }
        return exportPackage;
    }
    
    /**
     * The instanceof test runs first and short-circuits, so the SimplePackage cast is applied only
     * to UPackage elements.
     */
    private boolean directoryPath(UModelElement _selectedElement) {
        if ((_selectedElement instanceof UPackage) 
        && ((SimplePackage)SimpleUmlUtil.getSimpleUml(_selectedElement)).isDefaultSchema()) {
            return true;
        }
        return false;
    }
    
}
