/*
 * Base for a view that shows one diagram and may own child views. Each instance holds the diagram
 * with its camera (viewInfo), its desktop, its parent view and its grid mode. It also has its own
 * selection model, two ModeManagers and a text-editing controller created on demand. Most
 * accessors reach the canvas through getComponent, then getEditor, then getCanvas, and they return
 * empty results while the peer has not built those parts. Four static flags, shared by every view,
 * mark global phases such as a running command or a container resize, and callers set and clear
 * them around that work.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.TextInputController;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AbstractUiView;
import unnamed.ContentsSource;
import unnamed.CoordinateConverter;
import unnamed.DesktopFacade;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditorPane;
import unnamed.SelectionModel;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.Viewport;

/**
 * 一つの図を表示し、子ビューを持てるビューの基底クラス。
 * 表示する図とカメラ (DiagramViewInfo)、置き場所 (DesktopFacade)、親の子ビュー、格子点モードを持ちます。
 */
public abstract class AbstractMultiView extends AbstractUiView implements SubView {

    /** 自動で大きさを変える図要素が中心を保つことを表す、図のスタイルのキー。 */
    public static final String KEEP_CENTER_STYLE = "autoresize.keep_center";

    /** 既定の表示倍率。 */
    public static final double DEFAULT_ZOOM = 1.0;

    /** コマンドが図を変えている間 true。 */
    private static boolean busy;

    /** 図要素の配置を自動で整えている間 true。 */
    private static boolean adjustingLayout;

    /** 図要素を作っている間 true。 */
    private static boolean creating;

    /** 子の大きさに合わせて親 (コンテナ) の大きさを変えている間 true。 */
    private static boolean resizingContainer;

    /** ビューを置く場所。 */
    protected DesktopFacade control;

    /** 親のビュー。最上位なら null。 */
    protected SubView parent;

    /** 表示する図とカメラ。 */
    protected DiagramViewInfo viewInfo;

    /** 格子点モード。 */
    protected boolean gridMode;

    /** 図の中の選択 (プレゼンテーション)。 */
    private final SelectionModel selectionModel = new SelectionModel();

    /** このビューの編集モード。 */
    private final ModeManager modeManager = new ModeManager(this);

    /** 道具として選んだモード。 */
    private final ModeManager modeRegistry = new ModeManager(this);

    /**
     * Overrides the tab title. While it is null, the diagram name is shown.
     */
    private String title;

    /**
     * Overrides the tab tooltip. While it is null, the title is used.
     */
    private String tooltip;

    /**
     * 図もカメラも持たないビューを作ります (peer 側で組み立てるとき)。
     */
    protected AbstractMultiView() {
        // control, parent and viewInfo stay null here. Until they are set, getDiagram returns null
        // and getCoordinateConverter returns a new default converter on each call.
        super();
    }

    /**
     * @param control ビューを置く場所
     * @param parent 親のビュー (最上位なら null)
     * @param viewInfo 表示する図とカメラ
     * @param isGridMode 格子点モード
     */
    protected AbstractMultiView(DesktopFacade control, SubView parent,
            DiagramViewInfo viewInfo, boolean isGridMode) {
        super();
        this.control = control;
        this.parent = parent;
        this.viewInfo = viewInfo;
        this.gridMode = isGridMode;
        // The grid mode is also copied into viewInfo, so the stored view info agrees with this
        // view.
        if (viewInfo != null) {
            viewInfo.setGridMode(isGridMode);
        }
    }

    /**
     * 子ビューを作ります。
     *
     * @param info 子ビューに表示する図とカメラ
     * @param isGridMode 格子点モード
     * @return 子ビュー
     */
    public abstract SubView createSubView(DiagramViewInfo info, boolean isGridMode);

    /** 表示内容を作り直します。 */
    public abstract void refreshContents();

    /** @return 表示内容 */
    public abstract ViewContents getContents();

    /** @param contents 表示する内容 */
    public abstract void setContents(ContentsSource contents);

    /** @return 表示する図とカメラ */
    public DiagramViewInfo getViewInfo() {
        return viewInfo;
    }

    /** @return 表示する図。図を持たなければ null */
    public UDiagram getDiagram() {
        return viewInfo != null ? viewInfo.getDiagram() : null;
    }

    /** @return 親のビュー。最上位なら null */
    public SubView getParentView() {
        return parent;
    }

    /** @return ビューを置く場所 */
    public DesktopFacade getDiagramContext() {
        return control;
    }

    /** @return 格子点モードなら true */
    public boolean isGridMode() {
        return gridMode;
    }

    /**
     * @return タブのタイトル。設定されていなければ図の名前
     */
    public String getTitle() {
        if (title != null) {
            return title;
        }
        // With no title override and no diagram, the title is an empty string.
        return viewInfo != null && viewInfo.getDiagram() != null ? viewInfo.getDiagramName() : "";
    }

    /**
     * @param title タブのタイトル
     * @param tooltip タブのツールチップ
     */
    public void setTitle(String title, String tooltip) {
        this.title = title;
        this.tooltip = tooltip;
    }

    /** @return タブのツールチップ。設定されていなければタイトル */
    public String getToolTip() {
        return tooltip != null ? tooltip : getTitle();
    }

    /** @return タブに置く内容 (このビューの部品) */
    public Object getContent() {
        return getComponent();
    }

    /**
     * 編集中の内容を確定します。図の上で文字を直接編集していれば、その編集を終えます。
     */
    public void stopEditing() {
        // Only a controller created by getEditController can be in the middle of an edit, so
        // without one nothing happens.
        if (editController != null) {
            editController.finishEditing();
        }
    }

    /** 図の上で文字を直接編集する入力欄とその入力の扱い。初めて求められたときに作ります。 */
    private TextInputController editController;

    /**
     * @return 図の上で文字を直接編集する入力欄 (このビューのキャンバスに置きます)
     */
    public TextInputController getEditController() {
        // The controller is created on first use and then reused. Its canvas is reassigned on
        // every call, so it follows the view's current canvas, which may be null.
        if (editController == null) {
            editController = new TextInputController();
        }
        editController.setCanvas(getCanvas());
        return editController;
    }

    /**
     * @return 直接編集の対象になる、最後に選ばれた図の要素のビュー (部品ならその持ち主)。選択が無ければ null
     */
    public DiagramElementView getCurrentElementView() {
        // The last entry in the selection is the most recently selected one.
        Object[] selection = selectionModel.getSelection();
        DiagramCanvas canvas = getCanvas();
        if (selection.length == 0 || canvas == null) {
            return null;
        }
        Object last = selection[selection.length - 1];
        // A canvas element matches either as itself or through its presentation, because the
        // selection can hold either kind of object. The element's owner is returned, or null when
        // that owner is not a DiagramElementView.
        for (Object element : canvas.getElements()) {
            DiagramElement diagramElement = (DiagramElement) element;
            if (diagramElement == last || diagramElement.getPresentation() == last) {
                DiagramElement owner = diagramElement.getOwnerElement();
                return owner instanceof DiagramElementView ? (DiagramElementView) owner : null;
            }
        }
        return null;
    }

    /** ビューを閉じ、peer を放します。 */
    public void dispose() {
        // Here, closing the view is the same operation as remove.
        remove();
    }

    /**
     * @param element モデル要素
     * @return このビューがその要素 (表示している図) を表示しているなら true
     */
    public boolean refersTo(UModelElement element) {
        // This is an identity test against the shown diagram. A null element never matches, even
        // when the view has no diagram.
        return element != null && element == getDiagram();
    }

    /** @return 表示している図 */
    public UModelElement getTargetElement() {
        return getDiagram();
    }

    @Override
    public String getViewTitle() {
        return getTitle();
    }

    /**
     * @return 図の座標とビューの座標の変換 (図のカメラ)。図の情報にまだ無ければ等倍のものを作って持たせます
     */
    public CoordinateConverter getCoordinateConverter() {
        // Without viewInfo nothing is stored, so each call returns a separate converter.
        if (viewInfo == null) {
            return new CoordinateConverter();
        }
        // The first call on a view whose info has no camera stores a default one, and every later
        // call returns that same camera.
        if (viewInfo.getCamera() == null) {
            viewInfo.setCamera(new CoordinateConverter());
        }
        return viewInfo.getCamera();
    }

    /**
     * @return 図にあるプレゼンテーション (図の順)。図が無ければ空
     */
    public UPresentation[] getPresentations() {
        // A null presentation list gives an empty array. Entries that are not presentations are
        // filtered out by toPresentations.
        return toPresentations(getDiagram() != null ? getDiagram().getPresentations() : null);
    }

    /** @return 図の中の選択 */
    public SelectionModel getSelectionManager() {
        return selectionModel;
    }

    /** @return 選択されているものごとの PresentationHolder (選択した順)。コマンドはこの組を読みます */
    public Object[] getSelection() {
        // Returns the same result as getSelectedHolders under the name that commands call.
        return getSelectedHolders();
    }

    /** @return 選択されているプレゼンテーション (選択した順) */
    public UPresentation[] getSelectedPresentations() {
        return toPresentations(selectionModel.getSelectedElements());
    }

    /**
     * @return 選択されているものごとの、モデルとプレゼンテーションの組 (PresentationHolder、選択した順)。
     *         プレゼンテーションはそのモデルとの組に、選択された組 (箱の中の属性など) はそのまま
     */
    public Object[] getSelectedHolders() {
        // Entries that are neither a PresentationHolder nor a UPresentation are dropped. A bare
        // presentation is paired with its own model, so a class box selected alone becomes a
        // holder of the class and the box.
        List holders = new ArrayList();
        for (Object selected : selectionModel.getSelection()) {
            if (selected instanceof PresentationHolder) {
                holders.add(selected);
            } else if (selected instanceof UPresentation) {
                holders.add(new PresentationHolder(((UPresentation) selected).getModel(), (UPresentation) selected));
            }
        }
        return holders.toArray();
    }

    /** 選択を外します。 */
    public void clearSelection() {
        selectionModel.clear();
    }

    /** @return このビューの編集モード */
    public ModeManager getModeManager() {
        return modeManager;
    }

    /**
     * @return 道具として選んだモード (DiagramModeManager が切り替えます)。モードがあれば、入力は編集モードではなくこちらに渡ります
     */
    public ModeManager getModeRegistry() {
        return modeRegistry;
    }

    /** @return 図を描くキャンバスを包む部品。peer がまだ作っていなければ null */
    public EditorPane getEditor() {
        ViewComponent component = getComponent();
        // The editor exists only when the peer's component is an EditorPane. Any other component,
        // or no component yet, gives null.
        return component instanceof EditorPane ? (EditorPane) component : null;
    }

    /**
     * @return キャンバスの見えている範囲 (モデル座標)。キャンバスが無ければ大きさ 0 の矩形
     */
    public Rectangle2D getViewRect() {
        // Without a canvas an empty rectangle is returned, and getVisiblePresentations treats that
        // as nothing visible.
        DiagramCanvas canvas = getCanvas();
        if (canvas == null) {
            return new Rectangle2D.Double();
        }
        Rectangle visible = canvas.getVisibleRect();
        CoordinateConverter converter = getCoordinateConverter();
        // Pixels are turned into model units. The origin goes through the converter and the size
        // is divided by the scale, so an 800 by 600 visible area at zoom 2 covers 400 by 300 model
        // units.
        return new Rectangle2D.Double(converter.toModelX(visible.x), converter.toModelY(visible.y),
                visible.width / converter.getScale(), visible.height / converter.getScale());
    }

    /**
     * @return 図のプレゼンテーションのうち、見えている範囲 ({@link #getViewRect()}) に掛かるもの
     */
    public UPresentation[] getVisiblePresentations() {
        List visible = new ArrayList();
        Rectangle2D viewRect = getViewRect();
        UDiagram diagram = getDiagram();
        if (diagram != null && !viewRect.isEmpty()) {
            for (Object p : diagram.getPresentations()) {
                // Only IJomtPresentation entries have bounds, so other presentations are never
                // listed as visible.
                Rectangle2D bounds = p instanceof IJomtPresentation ? ((IJomtPresentation) p).getBoundsRect() : null;
                // A presentation counts when its bounds overlap the view or its top-left corner
                // lies inside the view. The contains test catches bounds with zero width or
                // height, which intersects always rejects.
                if (bounds != null && (viewRect.intersects(bounds) || viewRect.contains(bounds.getX(), bounds.getY()))) {
                    visible.add(p);
                }
            }
        }
        return (UPresentation[]) visible.toArray(new UPresentation[0]);
    }

    /** @return 図を描くキャンバス。まだ無ければ null */
    public DiagramCanvas getCanvas() {
        EditorPane editor = getEditor();
        return editor != null ? editor.getCanvas() : null;
    }

    /**
     * 図のプレゼンテーションを読み直して描き直します。その前に、要素に直接付けた選択の印を図の選択に写します。
     */
    public void refresh() {
        EditorPane editor = getEditor();
        if (editor != null) {
            // Marks set directly on canvas elements are copied into the selection model before
            // editor.refresh, so the model already matches those marks when the editor redraws.
            // While the peer has no editor, refresh does nothing.
            takeElementSelection(editor.getCanvas());
            editor.refresh();
        }
    }

    /**
     * キャンバスの要素の選択の印 (setSelected) のうち、図の選択と違うものを図の選択に写します。
     * 印を付けた要素があれば、それらのプレゼンテーションが新しい選択になります。印を外した要素だけなら、
     * それらを選択から外します。
     */
    private void takeElementSelection(DiagramCanvas canvas) {
        List added = new ArrayList();
        List removed = new ArrayList();
        for (Object element : canvas.getElements()) {
            Object presentation = ((DiagramElement) element).getPresentation();
            // An element without a presentation cannot enter the selection model, so it is
            // skipped.
            if (presentation == null) {
                continue;
            }
            boolean selected = selectionModel.isSelected(presentation);
            if (((DiagramElement) element).isSelected() && !selected) {
                added.add(presentation);
            } else if (!((DiagramElement) element).isSelected() && selected) {
                removed.add(presentation);
            }
        }
        // Newly marked elements win: selecting added replaces the whole selection with just those
        // presentations. From {A,B}, marking C while unmarking A leaves {C}, and B is dropped as
        // well.
        if (!added.isEmpty()) {
            selectionModel.select(added);
        } else if (!removed.isEmpty()) {
            // Otherwise the selection is rebuilt from the current list minus the unmarked
            // presentations, so {A,B,C} with B unmarked becomes {A,C}.
            List rest = selectionModel.getSelectedElements();
            rest.removeAll(removed);
            selectionModel.select(rest);
        }
    }

    /**
     * @return 今見えている範囲。キャンバスがまだ無ければ、原点から大きさ 0 の範囲
     */
    public Viewport getViewport() {
        CoordinateConverter converter = getCoordinateConverter();
        DiagramCanvas canvas = getCanvas();
        // Without a canvas the visible area is a zero rectangle at the origin, and the Viewport
        // receives a null canvas.
        Rectangle visible = canvas != null ? canvas.getVisibleRect() : new Rectangle();
        // The origin is given in model units, but width and height stay in pixels, with the scale
        // passed alongside them.
        return new Viewport(converter.toModelX(visible.x), converter.toModelY(visible.y),
                converter.getScale(), visible.width, visible.height, canvas);
    }

    /** キャンバスを描き直します (要素は作り直しません)。 */
    public void repaint() {
        DiagramCanvas canvas = getCanvas();
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /** @return 表示倍率 */
    public double getZoom() {
        // The zoom is the camera's scale. Reading it on a view whose info has no camera therefore
        // also stores a default camera.
        return getCoordinateConverter().getScale();
    }

    /** @param b コマンドが図を変えている間 true */
    public static void setBusy(boolean b) {
        // These flags are static, so setting one through any view affects every view. Nothing in
        // this class clears them, so callers must reset each flag when their work ends.
        busy = b;
    }

    /** @return コマンドが図を変えている間 true */
    public static boolean isBusy() {
        return busy;
    }

    /** @param b 図要素の配置を自動で整えている間 true */
    public static void setAdjustingLayout(boolean b) {
        adjustingLayout = b;
    }

    /** @return 図要素の配置を自動で整えている間 true */
    public static boolean isAdjustingLayout() {
        return adjustingLayout;
    }

    /** @param b 図要素を作っている間 true */
    public static void setCreating(boolean b) {
        creating = b;
    }

    /** @return 図要素を作っている間 true */
    public static boolean isCreating() {
        return creating;
    }

    /** @param b 子の大きさに合わせて親の大きさを変えている間 true */
    public static void setResizingContainer(boolean b) {
        resizingContainer = b;
    }

    /**
     * @return 親の大きさを変えている途中なので、子の大きさの変更を後回しにするなら true
     */
    public static boolean isResizeDeferred() {
        // Returns the flag set by setResizingContainer.
        return resizingContainer;
    }

    /**
     * 自動で大きさを変える図要素が、大きさを変えても中心を保つかどうか。
     * 図のスタイル {@link #KEEP_CENTER_STYLE} が "true" なら保ちます。
     *
     * @param diagram 図 (null 可)
     * @return 中心を保つなら true
     */
    public static boolean keepsCenter(UDiagram diagram) {
        if (diagram == null || diagram.getStyleMap() == null) {
            return false;
        }
        // The style value must be exactly the string "true". "TRUE", a Boolean object or a missing
        // key all give false.
        return "true".equals(diagram.getStyleMap().get(KEEP_CENTER_STYLE));
    }

    /**
     * Keeps only UPresentation entries, in list order. A null list gives an empty array.
     */
    private static UPresentation[] toPresentations(List list) {
        List result = new ArrayList();
        if (list != null) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof UPresentation) {
                    result.add(o);
                }
            }
        }
        return (UPresentation[]) result.toArray(new UPresentation[result.size()]);
    }
}
