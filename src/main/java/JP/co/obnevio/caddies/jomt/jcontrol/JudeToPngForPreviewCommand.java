/*
 * Builds a preview image of the command's first diagram without writing any file. execute creates
 * a view for that diagram, runs exportDiagram on it and disposes the view. exportDiagram measures
 * the visible presentations, creates an image at scale 1, hides hyperlink and mini icons, fills
 * the background and draws the clipped region, then restores icons and grid. The result is kept in
 * previewImage and read back through applyDpiSettings.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import unnamed.DiagramCanvas;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ViewLayer;
import unnamed.EditorPane;
import unnamed.GraphicsWrapper;

/**
 * PNG用のエクスポートコマンドクラスです。( プレビュー表示用 )
 */
public class JudeToPngForPreviewCommand extends JudeToPngCommand {
    
    /**
     * Stays null until exportDiagram runs and is replaced on each run.
     */
    private BufferedImage previewImage;

    public JudeToPngForPreviewCommand() {
        super();
    }

    /**
     * プレビュー表示で使用するBufferedImage
     * @return previewImage イメージ
     */
    public BufferedImage applyDpiSettings() {
        // Returns null if execute returned early because the format was unsupported or never ran.
        return this.previewImage;
    }
    
    @Override
    public void execute() {
        if (!isFormatSupported()) {
            return;
        }
        // Only the first entry of diagrams is rendered; an empty list makes get(0) throw.
        DiagramView diagramView = createDiagramView((UDiagram) diagrams.get(0));
        // outputPath is passed on but not used, because the overriding exportDiagram never writes
        // a file.
        exportDiagram(diagramView, outputPath);
        diagramView.dispose();
    }
    
    /**
     * ひとつの diagram のイメージをプレビュー用に生成します。
     * ファイルへの保存は行いません。
     *
     * @param diagramView ダイアグラム表示
     * @param path 保存先 (プレビューでは使用しない)
     */
    @Override
    protected void exportDiagram(DiagramView diagramView, String path) {
        final EditorPane tep =
            diagramView.getEditor();
        final DiagramCanvas te = tep.getCanvas();
        
        // The image covers only the visible presentations; their union gives the origin and the
        // integer size used below.
        UPresentation[] visiblePresentations = getVisiblePresentations(diagramView, te);
        Rectangle2D imageBounds = PresentationBounds.getBounds(visiblePresentations);
        double startX = PresentationBounds.getX(imageBounds);
        double startY = PresentationBounds.getY(imageBounds);
        int width = PresentationBounds.getWidth(imageBounds);
        int height = PresentationBounds.getHeight(imageBounds);
        try {
            // 画像＆Graphicsの生成
            double scale = 1;
            // Preview has no paging, so the page is the same rectangle as the image.
            Rectangle2D pageBounds = imageBounds;
            this.previewImage = createImage(width, height, scale);
            // A null stream is fine here because the inherited PNG createGraphics ignores it and
            // draws into previewImage.
            Graphics2D g = createGraphics(imageBounds, pageBounds, previewImage, null);

            // 描画設定の準備
            restoreGridVisibility(diagramView);
            // Icons hidden here are restored after drawing, so they stay out of the preview only.
            hideHyperlinkIcons(diagramView);
            hideMiniIcons(diagramView);
            // The same sheet is used for the background fill and for the later icon restore.
            ViewLayer sheet = diagramView.getEditor().getCanvas().getSheet();
            // 背景を白で塗りつぶす
            fillBackground(sheet, g, width, height, scale);
            // 描画の実行
            Rectangle2d clip = new Rectangle2d(startX, startY, width, height);
            try {
                // On HiDPI displays the drawing is halved, and the finally block multiplies by 2,
                // so g ends at 0.5 × 2 = 1 even if draw throws.
                if (JP.co.obnevio.caddies.golf.util.DisplayScaling.isHiDpi()) {
                    g.scale(0.5, 0.5);
                }
                // The viewport and the clip use the same origin and size, so only the measured
                // region lands in the image.
                te.draw(new GraphicsWrapper(g),
                	DiagramCanvas.createViewport(
                        startX,
                        startY,
                        width, height), clip);
            } finally {
                if (JP.co.obnevio.caddies.golf.util.DisplayScaling.isHiDpi()) {
                    g.scale(2, 2);
                }
            }

            restoreHyperlinkIcons(diagramView, sheet);
            restoreMiniIcons(diagramView, sheet);
            applyGridVisibility(diagramView);
            // イメージの書き出しはプレビュー表示では不要
        } catch (Exception ex) {
            // Failures are only logged; previewImage may then be blank or partly drawn.
            logger3.error("error has occurred.", ex);
        }
    }
    
    private static final Logger logger3 = LoggerFactory.getLogger(JudeToPngForPreviewCommand.class);

}
