/*
 * Exports diagrams as SWF by calling the FreeHEP SWFGraphics2D class through reflection. execute
 * first runs applyDpiSettings, which looks up the class, its constructor and its export methods
 * and sets images to be written with ZLIB. It then runs the inherited export and finally resets
 * ExportScale. createImage only records the size, createGraphics builds an SWFGraphics2D over the
 * stream with that size and calls startExport, and writeImage calls endExport. identityBounds
 * shrinks large diagrams through the shared ExportScale factor, and paintDiagram scales
 * activity-diagram arrows by that factor while drawing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;
import JP.co.obnevio.caddies.jomt.jutil.LayoutScaler;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ArrowDecoration;
import unnamed.Decoration;
import unnamed.DiagramCanvas;
import unnamed.ExportScale;

/**
 * SWF形式のエクスポートコマンドクラスです。
 *
 */
public class JudeToSwfCommand extends JudeToImageCommand {
	
	/**
	 * Set by createImage and read by createGraphics, so createImage has to run before
	 * createGraphics for the graphics to get a size.
	 */
	private Dimension exportSize;
	
	/**
	 * The reflective handles below stay null if applyDpiSettings fails; createGraphics then logs
	 * the resulting exception and returns null.
	 */
	private Class swfGraphicsClass;
	private Class imageConstantsClass;
	private String writeImagesKey;
	private String zlibValue;
	private Method getDefaultPropertiesMethod;
	private Constructor swfConstructor;
	private Method startExportMethod;


	/**
	 * フォーマット名を返します。
	 * @return フォーマット名
	 */
	protected String getFormatName() {
		return "swf";
	}

	protected String toFilePath(String old) {
		if(!old.endsWith(".swf") && !old.endsWith(".SWF")) {
			old += ".swf";
		}
		return old;
	}

    /**
     * ダイアログのファイルフィルタを返します。
     *
     * @return ファイルフィルタ
     */
	protected ExtensionFileFilter getFileFilter() {
		return new ExtensionFileFilter(new String[] { "swf" },
			"SWF image file");
	}

	public void execute() {
		// The handles must be looked up before super.execute, because createGraphics and
		// writeImage use them during the export.
		applyDpiSettings();

		super.execute();
		
		// The shared scale factor set by identityBounds is reset, so it does not carry over to a
		// later export.
		ExportScale.reset();

	}

	private void applyDpiSettings(){
	try {
		swfGraphicsClass = Class.forName("org.freehep.graphicsio.swf.SWFGraphics2D");
		imageConstantsClass = Class.forName("org.freehep.graphicsio.ImageConstants");
		// Both constants are static fields, so they are read with a null target.
		writeImagesKey = (String) swfGraphicsClass.getField("WRITE_IMAGES_AS").get(null);
		zlibValue = (String) imageConstantsClass.getField("ZLIB").get(null);
		// The static default Properties object is changed in place, so every SWFGraphics2D created
		// afterwards writes images as ZLIB.
		getDefaultPropertiesMethod = swfGraphicsClass.getMethod("getDefaultProperties");
		swfConstructor = swfGraphicsClass.getConstructor(
				new Class[] { OutputStream.class,
						      Dimension.class });
		// startExport is looked up on the superclass of SWFGraphics2D.
		startExportMethod = swfGraphicsClass.getSuperclass().getMethod("startExport");

		((Properties) getDefaultPropertiesMethod.invoke(null)).setProperty(writeImagesKey, zlibValue);
	} catch (Exception ex) {
		// Any lookup failure is only logged, and execute still goes on with the export.
		logger5.error("error has occurred.", ex);
	}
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
	protected Graphics2D createGraphics(Rectangle2D imageBounds, Rectangle2D pageBounds, BufferedImage image, OutputStream file){
		Object g2 = null;
		try {
			// Only the stream and exportSize are used; the bounds and the image are ignored.
			g2 = swfConstructor.newInstance(file, exportSize);
			startExportMethod.invoke(g2);

		} catch (Exception ex) {
			logger5.error("error has occurred.", ex);
		}
		// On failure the null reference is returned, since casting null does not throw.
		return (Graphics2D)g2;
	}


	protected UPresentation[] getVisiblePresentations(DiagramView diagramView, DiagramCanvas editor){
		UPresentation[] visiblePresentations = diagramView.getVisiblePresentations();

		// When nothing is visible (null or empty), every presentation of the diagram is exported,
		// and the editor's view area is widened to the whole diagram area to match.
		if (visiblePresentations == null || visiblePresentations.length == 0) {
			List ps = diagramView.getDiagram().getPresentations();

			visiblePresentations = (UPresentation[])ps.toArray(new UPresentation[0]);
			editor.setViewArea(editor.getDiagramArea());

		}
		return visiblePresentations;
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
		try {
			// Looked up on the runtime class. A null g throws, and the exception is logged and
			// passed on as an IOException.
			Method m = g.getClass().getMethod("endExport");
			m.invoke(g);

		} catch (Exception ex) {
			logger5.error("error has occurred.", ex);
			// The logged exception is rethrown as an IOException whose message is its toString,
			// with the original kept as the cause.
			throw (IOException) new IOException(String.valueOf(ex)).initCause(ex);
		}
	}
	
	/**
	 * 出力サイズを記録します。
	 * SWFではBufferedImageを使用しないため、nullを返します。
	 *
	 * @param width 幅
	 * @param height 高さ
	 * @param scale 縮尺
	 * @return null
	 *
	 */
	protected BufferedImage createImage(int width, int height, double scale){
		// The size is stored unscaled; the scale argument is ignored.
		exportSize = new Dimension(width, height);
		return null;
	}


	/**
	 * ファイル書き込み時のBufferedImageのタイプを返します。
	 * <p>
	 * サブクラスでオーバーライドして使用します。
	 * </p>
	 * @return イメージタイプ
	 */
    protected int getImageType() {
		return -1;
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
	 * 内部scaleを調整した出力イメージの矩形を返します。
	 * <p>
	 * サブクラスでオーバーライドして使用します。
	 * </p>
	 * @return 内部scaleを設定し、出力イメージの矩形を調整した矩形
	 */
	protected Rectangle2D identityBounds(Rectangle2D bounds) {
		// The longer side of the bounds decides whether the diagram is shrunk.
		double area = Math.max(bounds.getWidth(), bounds.getHeight());;
   
		//長辺に余白20を加えて1500を超える場合は縮小する
   		if(area + 20 > 1500){
   			// Example: a longer side of 2980 gives 1500 / (2980 + 20) = 0.5, so x, y, width and
   			// height are all halved and the result fits in 1500.
   			double s = 1500.0 / (area + 20.00);
   			ExportScale.setFactor(s);
   			// scale is forced to 1.0 in both branches, so any shrinking comes only from the
   			// ExportScale factor.
   			scale = 1.0;
   			return new Rectangle2D.Double(bounds.getX() * s, bounds.getY() * s, bounds.getWidth() * s, bounds.getHeight() * s);
   		}else{
   			// Diagrams of up to 1480 on the longer side keep their original bounds object.
   			ExportScale.reset();
   			Rectangle2D result = bounds;
   			scale = 1.0;
   			return result;
   		}
	}
	/**
	 * ExportScale.factor を取得します。
	 * <p>
	 * サブクラスでオーバーライドして使用します。
	 * </p>
	 * @return 拡大率
	 */
	protected double getScale() {
		// Reads the shared factor that identityBounds sets or resets.
		return ExportScale.factor;
	}

	protected void paintDiagram(DiagramView diagramView, double scale, double ratio,
								int width, int height, Rectangle2d clip, Graphics2D g){

		// The factor is read once, so the restore divides by exactly the value it multiplied by.
		double scale1 = getScale();
		List oldArrows = new ArrayList();

		try{
			// Arrows are rescaled only for activity diagrams, and only when the factor is not
			// -1.0.
			if(scale1 != -1.0 && diagramView.getDiagram() instanceof UActivityDiagram){
				List presentations = diagramView.getElementViews();
				Iterator ite =  presentations.iterator();
				while(ite.hasNext()){
					Object p = ite.next();
					if(p instanceof DiagramElementView){
						DiagramElementView ap = (DiagramElementView)p;

						if(!ap.getDecorations().isEmpty()){

							// Only the first decoration of each element view is checked.
							Decoration asso = (Decoration)ap.getDecorations().get(0);
							if(asso instanceof ArrowDecoration){
								ArrowDecoration arrow = (ArrowDecoration) asso;
								oldArrows.add(arrow);
								// Example: with factor 0.5, a 10×6 arrow is drawn at 5×3 and the
								// finally block sets it back to 10×6.
								arrow.setSize(arrow.getWidth() * scale1,
									arrow.getHeight() * scale1);
							}
						}
					}
				}
			}

			// The arrows keep their changed size only for the duration of this inherited paint.
			super.paintDiagram(diagramView, scale, ratio, width, height, clip, g);
		} finally {
			// The restore runs in finally, so the arrow sizes return even if painting throws.
			Iterator ite =  oldArrows.iterator();
			while(ite.hasNext()){
				ArrowDecoration arrow = (ArrowDecoration) ite.next();
				arrow.setSize(arrow.getWidth() / scale1,
					arrow.getHeight() / scale1);
			}
		}
	}


	/**
	 * SWF出力ように視覚サイズを文字のサイズに比例させます。
	 */
	protected void fitDiagramsToText() {
		// Label fitting runs only in a headless environment; otherwise this method does nothing.
		if (GraphicsEnvironment.isHeadless()) {
			JomtEntityStore jude = AppContext.projectManager.getCurrentProject().doc;
			Iterator iter = jude.entityIterator();
			double ratio = 1.00;
			// Every label is resized inside one transaction so its width can be compared before
			// and after.
			jude.beginTransaction();

			while (iter.hasNext()) {

				Object obj = iter.next();
				if (obj instanceof LabelPresentation) {
					LabelPresentation p = (LabelPresentation) obj;

					// 変更前の大きさ
					Rectangle2d preOpt = p.getBoundsRect();

					// サイズ変更
					p.resize();

					// 変更後の大きさ
					Rectangle2d opt = p.getBoundsRect();

					// 4%のマージンをとる
					double r = (preOpt.width / (opt.width * 1.04));

					// ratio starts at 1.0 and keeps the smallest value, so only labels that grew
					// can lower it. Example: width 100 before and 125 after gives 100 / (125 ×
					// 1.04) ≈ 0.769.
					if (r < ratio) {
						ratio = r;
					}
				}
			}

			jude.commitTransaction();

			// An UndoCommand runs right after the measuring transaction is committed and before
			// the scaling transaction starts.
			executeCommand(new UndoCommand());

			jude.beginTransaction();

			//リサイズ
			LayoutScaler.ratio = ratio;
			// The whole layout is scaled by the smallest ratio found, and the labels are then
			// resized in the same transaction.
			LayoutScaler.scaleAll();
			resizeLabels(jude);
			jude.commitTransaction();
		}
	}
	
	private static final Logger logger5 = LoggerFactory.getLogger(JudeToSwfCommand.class);
}
