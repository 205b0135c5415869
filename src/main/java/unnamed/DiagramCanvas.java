/*
 * Paints a diagram editor's view elements and routes mouse and key input to the editor's modes.
 * refresh pulls the children of the editor's DiagramViewElement and sorts them deepest first; that
 * list is the painting order and, read backwards, the hit-test order. Move and resize outlines,
 * the feedback layer and overlay maps are kept in fields and drawn over the elements on each
 * repaint. draw renders the same list onto another target for image export, honouring the grid
 * layer, a clip and ExportScale. Every model/view mapping goes through the view's
 * CoordinateConverter.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.OverlayMapMode;
import JP.co.obnevio.caddies.jomt.jutil.ExportState;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ModeManager;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

/**
 * 図を描くキャンバス。図エディタの図の要素 (DiagramViewElement の子: プレゼンテーションごとの要素、枠、格子)
 * を奥から順に描き、マウスとキーの入力を図エディタのモードに渡します。
 */
public class DiagramCanvas extends JComponent implements MouseListener, MouseMotionListener, KeyListener {

    /**
     * Owner that supplies the converter, selection, modes, editor pane and the element tree.
     */
    private final DiagramView view;

    /**
     * Sorted back to front; refresh and clear replace the list rather than edit it, so copies
     * handed out earlier are not affected.
     */
    private List elements = new ArrayList();

    /** 移動中の選択要素を描く位置のずれ (モデル座標)。移動中でなければ null。 */
    private double[] moveFeedback;

    /** 大きさを変えている要素。変えていなければ null。 */
    private DiagramElement resizeTarget;

    /** 大きさを変えている要素の新しい幅と高さ (モデル座標)。 */
    private double[] resizeFeedback;

    /** ドラッグ中の線や枠を図の要素より手前に描く層。 */
    private final FeedbackLayer feedbackLayer = new FeedbackLayer();

    /** 一時的な図形の層を描くなら true。 */
    private boolean feedbackShown = true;

    /** 背景と図の要素の層、格子の層。 */
    private final ViewLayers layers = new ViewLayers();

    /**
     * @param view このキャンバスを持つ図エディタ
     */
    public DiagramCanvas(DiagramView view) {
        this.view = view;
        // Opaque tells Swing this component fills every pixel, which paintComponent does with the
        // background colour.
        setOpaque(true);
        setBackground(Color.WHITE);
        // Focusable so the key listener below actually receives key events.
        setFocusable(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
    }

    /**
     * @return 描いている要素 (描く順: 奥から手前へ)
     */
    public List getElements() {
        // A copy, so callers can't reorder the painting list.
        return new ArrayList(elements);
    }

    /**
     * 図の要素を読み直し、深さの大きい (奥の) ものから並べ、選択を反映して描き直します。
     */
    public void refresh() {
        List next = new ArrayList(getDiagramViewElement().getChildren());
        // Descending depth: depths 3, 1, 2 become 3, 2, 1, so the deepest element is painted first
        // and the shallowest ends on top.
        Collections.sort(next, new Comparator() {
            public int compare(Object a, Object b) {
                return Integer.compare(depthOf(b), depthOf(a));
            }
        });
        elements = next;
        // Re-binds the element tree to the editor's edit controller on every refresh.
        getDiagramViewElement().setEditorHost(view.getEditController());
        // Selection marks are recomputed because the new list may hold different element objects.
        updateSelection();
        // revalidate makes the parent re-ask getPreferredSize, since the diagram's extent may have
        // changed.
        revalidate();
        repaint();
    }

    /**
     * @return 図エディタの図の要素をまとめる要素
     */
    public DiagramViewElement getDiagramViewElement() {
        return view.getViewer();
    }

    /**
     * @return このキャンバスを持つ図エディタ (格子点モードなどを持ちます)
     */
    public DiagramView getContext() {
        return view;
    }

    /**
     * Assumes every child of the view element is a DiagramElement; anything else fails the cast.
     */
    private static int depthOf(Object element) {
        return ((DiagramElement) element).getDepth();
    }

    /**
     * 選択されている要素を、ずらした位置に枠だけで描かせます (移動中の表示)。
     *
     * @param dx x 方向のずれ (モデル座標)
     * @param dy y 方向のずれ (モデル座標)
     */
    public void showMoveFeedback(double dx, double dy) {
        // Offset in model units; paintComponent adds it to each selected element's top-left.
        moveFeedback = new double[] {dx, dy};
        repaint();
    }

    /**
     * 大きさを変えている要素を、新しい大きさの枠で描かせます。
     *
     * @param element 大きさを変えている要素
     * @param width 新しい幅 (モデル座標)
     * @param height 新しい高さ (モデル座標)
     */
    public void showResizeFeedback(DiagramElement element, double width, double height) {
        resizeTarget = element;
        resizeFeedback = new double[] {width, height};
        repaint();
    }

    /**
     * 移動中、大きさの変更中の表示を消します。
     */
    public void clearFeedback() {
        // Repaints only when a move or resize outline was showing, avoiding useless repaints on
        // repeated calls.
        if (moveFeedback != null || resizeTarget != null) {
            moveFeedback = null;
            resizeTarget = null;
            resizeFeedback = null;
            repaint();
        }
    }

    /**
     * @param x 画面の x 座標
     * @param y 画面の y 座標
     * @return その点に大きさを変えるつまみがある選択要素 (一番上のもの)、なければ null
     */
    public DiagramElement getHandleAt(int x, int y) {
        CoordinateConverter converter = view.getCoordinateConverter();
        // Walks from the end of the list, so the front-most element with a handle under the point
        // wins.
        for (int i = elements.size() - 1; i >= 0; i--) {
            DiagramElement element = (DiagramElement) elements.get(i);
            // Passes screen coordinates straight through; the element does its own mapping with
            // the converter.
            if (element.isOnHandle(x, y, converter)) {
                return element;
            }
        }
        return null;
    }

    /**
     * 要素をすべて取り除きます。次の refresh で図から作り直します。
     */
    public void clear() {
        elements = new ArrayList();
        repaint();
    }

    /**
     * 要素の選択の印を図エディタの選択に合わせます。
     */
    public void updateSelection() {
        // Elements with no presentation, such as the frame or grid, are always left unselected.
        SelectionModel selection = view.getSelectionManager();
        for (Object element : elements) {
            DiagramElement diagramElement = (DiagramElement) element;
            diagramElement.setSelected(diagramElement.getPresentation() != null
                    && selection.isSelected(diagramElement.getPresentation()));
        }
        repaint();
    }

    /**
     * @param x 画面の x 座標
     * @param y 画面の y 座標
     * @return その点で一番上に描かれている、プレゼンテーションを表す選択できる要素。なければ null
     */
    public DiagramElement getElementAt(int x, int y) {
        CoordinateConverter converter = view.getCoordinateConverter();
        // Maps through toModelX/toModelY: with scale 2 and origin x 10, point x 40 becomes model x
        // 30.
        double modelX = converter.toModelX(x);
        double modelY = converter.toModelY(y);
        for (int i = elements.size() - 1; i >= 0; i--) {
            DiagramElement element = (DiagramElement) elements.get(i);
            // The front-most match wins; elements without a presentation or not selectable are
            // passed over so clicks fall through to what lies below.
            if (element.getPresentation() != null && element.isSelectable() && element.contains(modelX, modelY)) {
                return element;
            }
        }
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        CoordinateConverter converter = view.getCoordinateConverter();
        // Starts at zero, so an empty diagram yields 20 by 20 and parts left of or above the
        // origin never shrink the size.
        double width = 0;
        double height = 0;
        for (Object element : elements) {
            Rectangle2D bounds = ((DiagramElement) element).getBounds();
            if (bounds != null) {
                // Right edge in view pixels: maxX 100 at scale 1.5 and origin 0 gives 150, then
                // 170 after the 20-pixel margin.
                width = Math.max(width, converter.toViewX(bounds.getMaxX()));
                height = Math.max(height, converter.toViewY(bounds.getMaxY()));
            }
        }
        return new Dimension((int) Math.ceil(width) + 20, (int) Math.ceil(height) + 20);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Works on a copy so the rendering hint and colour changes don't leak into Swing's shared
        // Graphics; the copy is disposed in finally.
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            CoordinateConverter converter = view.getCoordinateConverter();
            // Elements first, in depth order; every overlay drawn after them sits on top.
            for (Object element : elements) {
                ((DiagramElement) element).paint(g, converter);
            }
            if (moveFeedback != null) {
                paintMoveFeedback(g, converter);
            }
            if (feedbackShown) {
                feedbackLayer.paint(g, converter);
            }
            // Overlay maps come from whichever mode manager currently takes mouse input.
            for (Object mode : getModeManager().getModes()) {
                if (mode instanceof OverlayMapMode) {
                    ((OverlayMapMode) mode).paintMap(g);
                }
            }
            // Drawn last; the outline keeps the element's current top-left and scales the new
            // size, so width 50 at scale 2 is 100 pixels wide.
            if (resizeTarget != null && resizeTarget.getBounds() != null) {
                Rectangle2D bounds = resizeTarget.getBounds();
                g.setColor(Color.GRAY);
                g.drawRect((int) Math.round(converter.toViewX(bounds.getX())),
                        (int) Math.round(converter.toViewY(bounds.getY())),
                        (int) Math.round(resizeFeedback[0] * converter.getScale()),
                        (int) Math.round(resizeFeedback[1] * converter.getScale()));
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * @return 背景と図の要素の層、格子の層
     */
    public ViewLayers getLayers() {
        return layers;
    }

    /**
     * 図の要素を、画面とは別の描画先に描きます (画像への書き出し)。主の層の背景を不透明度に応じて塗り、
     * 格子は格子の層が表示されているときだけ、範囲に掛かる要素だけを奥から順に描きます。
     * 書き出し中 ({@link ExportState#isExporting()}) は選択の印を描きません。
     *
     * @param graphics 描く先
     * @param converter モデル座標から描画先の座標への変換
     * @param clip 描く範囲 (モデル座標)
     */
    public void draw(GraphicsWrapper graphics, CoordinateConverter converter, Rectangle2d clip) {
        double f = ExportScale.factor;
        // When exporting with a positive factor f, origin and clip arrive in shrunk coordinates;
        // dividing by f and multiplying the scale by f restores them. With f 0.5, origin (20, 40)
        // at scale 1 becomes (40, 80) at scale 0.5.
        if (ExportState.isExporting() && f > 0) {
            // 縮めて書き出すとき、変換の原点と clip は縮めた座標で渡されます
            converter = new CoordinateConverter(converter.toModelX(0) / f, converter.toModelY(0) / f,
                    converter.getScale() * f);
            clip = new Rectangle2d(clip.getX() / f, clip.getY() / f, clip.getWidth() / f, clip.getHeight() / f);
        }
        Graphics2D g = (Graphics2D) graphics.getGraphics().create();
        try {
            ViewLayer main = layers.getMainLayer();
            // Floor on the top-left and ceil on the bottom-right cover any partly touched pixel.
            int left = (int) Math.floor(converter.toViewX(clip.getX()));
            int top = (int) Math.floor(converter.toViewY(clip.getY()));
            int right = (int) Math.ceil(converter.toViewX(clip.getMaxX()));
            int bottom = (int) Math.ceil(converter.toViewY(clip.getMaxY()));
            // Background alpha is scaled by the main layer's opacity: an opaque white at opacity
            // 0.5 becomes alpha 128; at opacity 0 nothing is filled.
            if (main.getOpacity() > 0) {
                Color background = getBackground();
                g.setColor(new Color(background.getRed(), background.getGreen(), background.getBlue(),
                        Math.round(background.getAlpha() * main.getOpacity())));
                // Filled before g.scale because these edges are already in scaled view pixels; the
                // +1 includes the right and bottom edge pixels.
                g.fillRect(left, top, right - left + 1, bottom - top + 1);
            }
            // Keeps any antialiasing choice the target already reports; the hint is set only when
            // none is reported.
            if (g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == null) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            g.scale(converter.getScale(), converter.getScale());
            // After g.scale the Graphics does the zooming, so elements are painted with an
            // origin-only converter at scale 1; passing the scaled converter would zoom twice.
            CoordinateConverter unscaled = new CoordinateConverter(converter.toModelX(0), converter.toModelY(0), 1.0);
            boolean exporting = ExportState.isExporting();
            for (Object element : elements) {
                DiagramElement diagramElement = (DiagramElement) element;
                // Grid elements are skipped entirely unless the grid layer is shown, and are never
                // clipped.
                if (diagramElement instanceof GridElement && !layers.getGridLayer().isShown()) {
                    continue;
                }
                Rectangle2D bounds = diagramElement.getBounds();
                // Elements with no bounds are always drawn; others are skipped only if they
                // neither intersect the clip nor have their top-left inside it.
                if (bounds != null && !(diagramElement instanceof GridElement)
                        && !bounds.intersects(clip) && !clip.contains(bounds.getX(), bounds.getY())) {
                    continue;
                }
                boolean selected = diagramElement.isSelected();
                // Selection marks are cleared while exporting; the finally block restores them
                // even if paint throws.
                if (exporting && selected) {
                    diagramElement.setSelected(false);
                }
                try {
                    diagramElement.paint(g, unscaled);
                } finally {
                    if (exporting && selected) {
                        diagramElement.setSelected(true);
                    }
                }
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * @return 図を描く紙 (背景と図の要素の主の層)
     */
    public ViewLayer getSheet() {
        return layers.getMainLayer();
    }

    /**
     * 図の範囲を描画先の左上 (0, 0) から等倍で描く変換を作ります。
     *
     * @param x 範囲の左端 (モデル座標)
     * @param y 範囲の上端 (モデル座標)
     * @param width 範囲の幅 (モデル座標)
     * @param height 範囲の高さ (モデル座標)
     * @return 変換
     */
    public static CoordinateConverter createViewport(double x, double y, double width, double height) {
        // Scale 1, so the range maps pixel for pixel.
        return createConverter(x, y, width, height, 1.0);
    }

    /**
     * 図の範囲を描画先の左上 (0, 0) から描く変換を作ります。
     *
     * @param x 範囲の左端 (モデル座標)
     * @param y 範囲の上端 (モデル座標)
     * @param width 範囲の幅 (モデル座標)
     * @param height 範囲の高さ (モデル座標)
     * @param scale 倍率
     * @return 変換
     */
    public static CoordinateConverter createConverter(double x, double y, double width, double height,
            double scale) {
        // The result depends only on x, y and scale: model point (x, y) lands at (0, 0) of the
        // target.
        return new CoordinateConverter(x, y, scale);
    }

    private void paintMoveFeedback(Graphics2D g, CoordinateConverter converter) {
        g.setColor(Color.GRAY);
        for (Object element : elements) {
            DiagramElement diagramElement = (DiagramElement) element;
            Rectangle2D bounds = diagramElement.getBounds();
            // Only selected elements with bounds get an outline.
            if (!diagramElement.isSelected() || bounds == null) {
                continue;
            }
            // Outline at the offset position, same size as the element scaled to view pixels.
            g.drawRect((int) Math.round(converter.toViewX(bounds.getX() + moveFeedback[0])),
                    (int) Math.round(converter.toViewY(bounds.getY() + moveFeedback[1])),
                    (int) Math.round(bounds.getWidth() * converter.getScale()),
                    (int) Math.round(bounds.getHeight() * converter.getScale()));
        }
    }

    /**
     * キーの入力を処理します (図エディタからも渡されます)。
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        // Declared public, widening JComponent's protected method, so the diagram editor can
        // forward key events here.
        super.processKeyEvent(e);
    }

    /**
     * 図の座標と画面の座標の変換に、今見えている範囲の左上の位置を伝えます (スクロールしたあとなど)。
     */
    public void syncViewport() {
        java.awt.Rectangle visible = getVisibleRect();
        // toScreenX/toScreenY subtract this offset: with the visible rectangle at x 200, a view x
        // of 250 becomes screen x 50.
        view.getCoordinateConverter().setScreenOffset(visible.x, visible.y);
    }

    /**
     * キャンバスに入力を向けます (直接編集を取りやめたあとなど)。
     */
    public void activate() {
        requestFocusInWindow();
    }

    /**
     * @return マウスの入力を渡すモード: 道具として選んだモード (モードの登録) があればそれ、なければ図エディタの通常のモード。
     *         キーは道具のモードでも図エディタの通常のモード (キーの割り当て、Escape で選択のモードに戻るなど) に渡します
     */
    private ModeManager getModeManager() {
        ModeManager registry = view.getModeRegistry();
        // A non-empty registry takes over mouse input and overlay painting; with none registered
        // the view's own mode manager is used.
        return registry.getModes().isEmpty() ? view.getModeManager() : registry;
    }

    /**
     * @return ドラッグ中の線や枠を図の要素より手前に描く層
     */
    public FeedbackLayer getFeedbackLayer() {
        return feedbackLayer;
    }

    /**
     * 一時的な図形の層を隠して描き直します。
     */
    public void eraseFeedback() {
        // Only the flag changes; the feedback layer keeps its shapes and shows them again after
        // drawFeedback.
        feedbackShown = false;
        repaint();
    }

    /**
     * 一時的な図形の層を表示して描き直します。
     */
    public void drawFeedback() {
        feedbackShown = true;
        repaint();
    }

    /**
     * 描き直しを待たずに、見えている範囲をすぐに描きます。
     */
    public void flush() {
        // paintImmediately is skipped when the canvas isn't on screen.
        if (isShowing()) {
            paintImmediately(getVisibleRect());
        }
    }

    /**
     * 今のドラッグの自動スクロールを止めます。
     */
    public void stopScrolling() {
        EditorPane editor = view.getEditor();
        // The editor pane may be absent, as in the other autoscroll calls.
        if (editor != null) {
            editor.getAutoScroller().stop();
        }
    }

    /**
     * 図の要素の広がりに合わせてキャンバスの大きさを計り直します。
     */
    public void refreshSize() {
        // Size comes from getPreferredSize, so revalidating is enough to recompute it.
        revalidate();
    }

    /**
     * @return 図の要素全体の範囲 (モデル座標)。要素がなければ原点の大きさ 0 の矩形
     */
    public Rectangle2D getDiagramArea() {
        Rectangle2D area = null;
        for (Object element : elements) {
            Rectangle2D bounds = ((DiagramElement) element).getBounds();
            // The grid is left out so the area covers only diagram content.
            if (bounds == null || element instanceof GridElement) {
                continue;
            }
            if (area == null) {
                // Copies the first rectangle so add() below doesn't change the element's own
                // bounds.
                area = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            } else {
                area.add(bounds);
            }
        }
        // With no usable element the result is a zero-size rectangle at the origin.
        return area != null ? area : new Rectangle2D.Double();
    }

    /**
     * 見えている範囲に area が入るようにスクロールします。
     *
     * @param area 見せる範囲 (モデル座標)
     */
    public void setViewArea(Rectangle2D area) {
        CoordinateConverter converter = view.getCoordinateConverter();
        int x = (int) Math.floor(converter.toViewX(area.getX()));
        int y = (int) Math.floor(converter.toViewY(area.getY()));
        // Floors the top-left and ceils the bottom-right: model 10.4 to 20.2 at scale 1 scrolls
        // pixels 10 through 21.
        scrollRectToVisible(new java.awt.Rectangle(x, y, (int) Math.ceil(converter.toViewX(area.getMaxX())) - x,
                (int) Math.ceil(converter.toViewY(area.getMaxY())) - y));
    }

    /**
     * 図の要素を読み直して描き直します ({@link #refresh()} と同じ)。
     */
    public void refreshView() {
        refresh();
    }

    /**
     * キャンバス全体を描き直します。
     */
    public void repaintAll() {
        repaint();
    }

    /**
     * キャンバスに入力を向け、押されたことをモードに渡します (選択はモードが決めます)。
     */
    public void mousePressed(MouseEvent e) {
        // Focus is requested first so later key events of the same gesture reach this canvas.
        requestFocusInWindow();
        EditorPane editor = view.getEditor();
        if (editor != null) {
            // The autoscroller learns of the press before the mode handles it.
            editor.getAutoScroller().pressed();
        }
        getModeManager().mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        getModeManager().mouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        getModeManager().mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * ドラッグをモードに渡し、マウスが見えている範囲の端の近くにあれば自動スクロールします。
     */
    public void mouseDragged(MouseEvent e) {
        // The mode sees the drag first, then the autoscroller may scroll based on the same event.
        getModeManager().mouseDragged(e);
        EditorPane editor = view.getEditor();
        if (editor != null) {
            editor.getAutoScroller().dragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        getModeManager().mouseMoved(e);
    }

    public void keyPressed(KeyEvent e) {
        // Keys always go to the view's own mode manager, even while a registered tool mode takes
        // the mouse, so key bindings and Escape keep working.
        view.getModeManager().keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        view.getModeManager().keyReleased(e);
    }

    public void keyTyped(KeyEvent e) {
        view.getModeManager().keyTyped(e);
    }
}
