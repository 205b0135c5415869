/*
 * Drives one diagram editor. Sub view creation and contents handling go to the peer, while
 * selection changes go through the selection manager and are mirrored on the canvas by a listener.
 * Scrolling converts model coordinates to view pixels through the coordinate converter before
 * calling the editor pane. Once setProject registers storeListener, every store change passes
 * first to the lazily built viewer, then prunes deleted presentations from the selection and
 * redraws; dispose unregisters it before disposing the viewer. The search tool bar is created on
 * first show and attached above the editor only when its parent uses BorderLayout.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.DiagramViewCallback;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.ContentsSource;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.DesktopFacade;
import unnamed.ViewGroup;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityEditUnit;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ToolBarUI;
import javax.swing.event.ChangeListener;

import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditorPane;
import unnamed.EditorState;
import unnamed.ScreenState;
import unnamed.ToolBarComponentHost;
import unnamed.ToolBarHost;

/**
 * Diagram view that forwards sub view creation and contents handling to its DiagramViewPeer. The
 * grid mode flag is passed through unchanged.
 */
public class DiagramView extends AbstractMultiView implements EditableElement {

    /**
     * @param control
     * @param viewInfo
     * @param isGridMode グリッドモードの状態
     */
    public DiagramView(DesktopFacade control, DiagramViewInfo viewInfo,
            boolean isGridMode) {
        // A top-level view with no parent sub view.
        this(control, null, viewInfo, isGridMode);
    }

    /**
     * @param control
     * @param parent
     * @param viewInfo
     * @param isGridMode グリッドモードの状態
     */
    public DiagramView(DesktopFacade control, SubView parent,
            DiagramViewInfo viewInfo, boolean isGridMode) {
        super(control, parent, viewInfo, isGridMode);
    }

    /**
     * @param form
     * @param group
     * @param isGridMode グリッドモードの状態
     */
    public DiagramView(ViewForm form, ViewGroup group, boolean isGridMode) {
        // Uses the superclass's no-argument constructor, then sets up the peer from the form and
        // group.
        getPeer().initialize(form, group, isGridMode);
    }

    @Override
    public SubView createSubView(DiagramViewInfo info, boolean isGridMode) {
        return getPeer().createSubView(info, isGridMode);
    }

    public SubView createSubViewByGroup(ViewGroup group, boolean isGridMode) {
        return getPeer().createSubViewByGroup(group, isGridMode);
    }

    @Override
    public void refreshContents() {
        getPeer().refreshContents();
    }

    @Override
    public ViewContents getContents() {
        return getPeer().getContents();
    }

    @Override
    public void setContents(ContentsSource contents) {
        getPeer().setContents(contents);
    }

    public ViewGroup getGroup() {
        return getPeer().getGroup();
    }

    public DiagramViewPeer getPeer() {
        // The peer must implement DiagramViewPeer, or the cast fails.
        return (DiagramViewPeer)uiViewPeer;
    }

    @Override
    protected ViewComponent createViewComponent() {
        // The view component comes from the application-wide view factory rather than being built
        // here, so the factory decides which Swing component backs the diagram.
        return AppContext.viewFactory.createDiagramViewComponent();
    }

    /**
     * 図エディタを作ります。格子点モードは viewInfo のものを使います。
     *
     * @param viewInfo 表示する図とカメラ
     * @param context エディタを置く場所
     */
    public DiagramView(DiagramViewInfo viewInfo, DesktopFacade context) {
        // A null viewInfo gives grid mode false instead of throwing, and the null is still passed
        // on to the next constructor.
        this(viewInfo, context, viewInfo != null && viewInfo.isGridMode());
    }

    /**
     * 図エディタを作り、peer にキャンバスを組み立てさせて図のプレゼンテーションを描きます。
     * キャンバスは選択の変化に合わせて描き直します。
     *
     * @param viewInfo 表示する図とカメラ
     * @param context エディタを置く場所
     * @param isGridMode 格子点モード
     */
    public DiagramView(DiagramViewInfo viewInfo, DesktopFacade context, boolean isGridMode) {
        this(context, viewInfo, isGridMode);
        // buildView runs before the selection listener is added and before refresh, so refresh can
        // draw onto the canvas it set up; the listener still tolerates a null canvas.
        buildView();
        getSelectionManager().addSelectionListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                DiagramCanvas canvas = getCanvas();
                if (canvas != null) {
                    canvas.updateSelection();
                }
            }
        });
        refresh();
    }

    /**
     * プレゼンテーションだけを選択します。
     *
     * @param presentation 選択するプレゼンテーション
     */
    public void selectPresentation(IUPresentation presentation) {
        // Selecting a one-element list replaces the whole selection with this presentation, unlike
        // select(IUPresentation), which adds to it.
        List single = new ArrayList();
        single.add(presentation);
        getSelectionManager().select(single);
    }

    /**
     * 矩形 (モデル座標) にすっかり入る図要素を選択します。
     *
     * @param area 矩形 (モデル座標)
     * @param mode 1 なら今の選択を置き換え、それ以外なら今の選択に加えます
     */
    public void select(Rectangle area, int mode) {
        List presentations = new ArrayList();
        // Mode 1 starts from an empty list, so the result replaces the selection; any other mode
        // keeps the current selection. For example, in mode 2 with A selected and an area
        // enclosing only B, the result is A then B.
        if (mode != 1) {
            presentations.addAll(getSelectionManager().getSelectedElements());
        }
        for (UPresentation presentation : getPresentations()) {
            // Only IJomtPresentation exposes bounds, so other presentations are never picked by
            // area, and ones already in the list are not added twice.
            if (presentation instanceof IJomtPresentation && !presentations.contains(presentation)
                    && encloses(area, ((IJomtPresentation) presentation).getBoundsRect())) {
                presentations.add(presentation);
            }
        }
        getSelectionManager().select(presentations);
    }

    /**
     * 矩形 (縁を含む) に外接矩形がすっかり入るか。縦や横の直線のように幅か高さが 0 のものも入ります。
     */
    private static boolean encloses(Rectangle area, Rectangle2D bounds) {
        // Edges count as inside. With area 0,0,100x100, a horizontal line from x 10 to 100 at y 50
        // has zero height and maxX 100 <= 100, so it is enclosed.
        return bounds.getMinX() >= area.getMinX() && bounds.getMinY() >= area.getMinY()
            && bounds.getMaxX() <= area.getMaxX() && bounds.getMaxY() <= area.getMaxY();
    }

    /**
     * キャンバスの要素が表すプレゼンテーションを選択にします (プレゼンテーションを持たない要素は除きます)。
     *
     * @param elements 選択する要素
     */
    public void select(DiagramElement[] elements) {
        List presentations = new ArrayList();
        for (DiagramElement element : elements) {
            // Elements without a presentation are skipped, and several elements sharing one
            // presentation add it only once.
            if (element.getPresentation() != null && !presentations.contains(element.getPresentation())) {
                presentations.add(element.getPresentation());
            }
        }
        getSelectionManager().select(presentations);
    }

    /**
     * @param presentation 選択に加えるプレゼンテーション
     */
    public void select(IUPresentation presentation) {
        addSelection(presentation);
    }

    /**
     * プレゼンテーションを選択に加えます。キャンバスでは一つのプレゼンテーションを一つの要素が表すので、
     * 要素の種類 (flags) にかかわらずその要素が選択の印を受けます。
     *
     * @param presentation 選択に加えるプレゼンテーション
     * @param flags 選択する要素の種類
     */
    public void select(IUPresentation presentation, int flags) {
        // flags does not change the outcome; the call adds the presentation exactly as
        // select(IUPresentation) does.
        addSelection(presentation);
    }

    /**
     * @return キャンバスの要素 (奥から手前へ)。キャンバスがまだ無ければ空
     */
    public List getElementViews() {
        DiagramCanvas canvas = getCanvas();
        // A new empty list is returned when there is no canvas, so callers can iterate without a
        // null check.
        return canvas != null ? canvas.getElements() : new ArrayList();
    }

    /**
     * 入力の処理が終わってから処理を実行させます (Swing のイベントの順番で後に回します)。
     *
     * @param action 後で実行する処理
     */
    public void postAction(Runnable action) {
        // invokeLater queues the action on the Swing event thread behind the events already
        // waiting, so it runs after the current input has been handled.
        SwingUtilities.invokeLater(action);
    }

    /**
     * @return 図の表示の状態 (アプリケーションで一つ)
     */
    public ViewSettings getViewSettings() {
        return AppContext.applicationContext.getViewSettings();
    }

    /**
     * @return 図を変えられない (読み取り専用の版か、変更を制限された図) なら true
     */
    public boolean isLocked() {
        // Either condition alone is enough to lock the diagram.
        return SystemSettings.isReadOnlyMode() || ModelKindUtil.isRestrictedDiagram(getDiagram());
    }

    /**
     * @return キャンバスで文字を直接編集している要素。編集していなければ null
     */
    public EditableTextElement getEditingElement() {
        // 箱の要素 (クラスなど) は名前を自分の文字の要素に持つので、子孫とその文字の要素まで探します
        for (Object element : getViewer() != null ? getViewer().getAllElements() : getElementViews()) {
            // For a DiagramElementView the editing check is made on its text element; any other
            // element is tested directly.
            Object text = element instanceof DiagramElementView ? ((DiagramElementView) element).getTextElement() : element;
            if (text instanceof EditableTextElement && ((EditableTextElement) text).isEditing()) {
                return (EditableTextElement) text;
            }
        }
        return null;
    }

    /**
     * @return 要素にマウスを近づけたときにアイコンボタンを出すなら true (図を変えられるとき)
     */
    public boolean isIconButtonMode() {
        // Icon buttons are offered exactly when the diagram is not locked.
        return !isLocked();
    }

    /** 道具として選んでいるモードの名前。 */
    private String modeName;

    /** 図の道具の名前。 */
    private String tool;

    /** 図エディタの切り替え (DiagramModeManager の setFlag0..5)。 */
    private final boolean[] flags = new boolean[6];

    /** 線の種類を教えるコールバック (登録した順)。 */
    private final List callbacks = new ArrayList();

    /** @return 途中の操作の状態 (モードを切り替える前に片付けます) */
    public EditorState getEditorState() {
        // Each call wraps this view in a new EditorState; nothing is cached between calls.
        return new EditorState(this);
    }

    /** @param modeName 道具として選んだモードの名前 */
    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    /** @param tool 図の道具の名前 */
    public void setTool(String tool) {
        this.tool = tool;
    }

    public void setFlag0(boolean flag) {
        // Each setFlagN writes index N of flags, so the six setters cover the whole array.
        flags[0] = flag;
    }

    public void setFlag1(boolean flag) {
        flags[1] = flag;
    }

    public void setFlag2(boolean flag) {
        flags[2] = flag;
    }

    public void setFlag3(boolean flag) {
        flags[3] = flag;
    }

    public void setFlag4(boolean flag) {
        flags[4] = flag;
    }

    public void setFlag5(boolean flag) {
        flags[5] = flag;
    }

    /** @return 切り替えのどれかが入っていれば true */
    public boolean isOptionSet() {
        // Same answer as isFlagSet.
        return isFlagSet();
    }

    /** @return 切り替えのどれかが入っていれば true */
    public boolean isFlagSet() {
        // Returns at the first flag that is set; with all six false, as after construction, the
        // result is false.
        for (boolean flag : flags) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /** @param callback 線の種類を教えるコールバック */
    public void addCallback(DiagramViewCallback callback) {
        callbacks.add(callback);
    }

    /**
     * @return 線の種類。最後に登録したコールバックが教えるもの、教えるものが無ければ <code>line</code>
     */
    public String getLineType() {
        // Walks from the newest callback back to the oldest, and the first non-null type wins. If
        // A gives "curve" and a later B gives null, the result is "curve"; with no callbacks the
        // default is "line".
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            String type = ((DiagramViewCallback) callbacks.get(i)).getLineType();
            if (type != null) {
                return type;
            }
        }
        return "line";
    }

    /**
     * @param presentations 選択するプレゼンテーション
     */
    public void select(UPresentation[] presentations) {
        // setSelection replaces the current selection, while addSelection only adds to it.
        getSelectionManager().setSelection(presentations);
    }

    /** @param presentation 選択に加えるプレゼンテーション */
    public void addSelection(IUPresentation presentation) {
        getSelectionManager().add(presentation);
    }

    /**
     * 図の点が見えている部分の左上に来るようにずらします。
     *
     * @param point 図の点 (モデル座標)
     */
    public void scrollTo(Vec2d point) {
        EditorPane editor = getEditor();
        if (editor != null) {
            // Model coordinates become view pixels through the converter and are rounded to the
            // nearest pixel, so a view x of 149.6 scrolls to 150. With no editor nothing happens.
            editor.scrollTo((int) Math.round(getCoordinateConverter().toViewX(point.x)),
                    (int) Math.round(getCoordinateConverter().toViewY(point.y)));
        }
    }

    /**
     * 見えている部分をずらします。
     *
     * @param offset ずらす量 (モデル座標)
     */
    public void scrollBy(Vec2d offset) {
        EditorPane editor = getEditor();
        if (editor != null) {
            // The model offset is multiplied by the view scale before rounding. At scale 2.0 an
            // offset of (10.3, -4) scrolls by (21, -8).
            double scale = getCoordinateConverter().getScale();
            editor.scrollBy((int) Math.round(offset.x * scale), (int) Math.round(offset.y * scale));
        }
    }

    /**
     * このエディタをメインウィンドウの現在のエディタにし、キャンバスに入力を向けます。
     */
    public void activate() {
        // Without an application context the editor is not made current, but the canvas still asks
        // for focus.
        if (AppContext.applicationContext != null) {
            AppContext.applicationContext.activateEditor(this);
        }
        DiagramCanvas canvas = getCanvas();
        if (canvas != null) {
            canvas.requestFocusInWindow();
        }
    }

    /**
     * @return メインウィンドウで選ばれているエディタなら true
     */
    public boolean isActive() {
        return isSelected();
    }

    /** 図を表示しているプロジェクト。変更が確定するたびにキャンバスを描き直します。 */
    private Project project;

    /** 図の要素 (プレゼンテーションごとの要素、枠、格子) をまとめる要素。 */
    private DiagramViewElement viewer;

    /**
     * プロジェクトのストアの変更を図の要素に伝え、取り除かれたプレゼンテーション (操作 2) を
     * 選択から外してから、キャンバスを描き直すリスナー。
     */
    private final EntityStoreListener storeListener = new EntityStoreListener() {
        // The viewer is updated first so its elements match the store before the selection is
        // filtered and the canvas redrawn.
        public void entityStoreChanged(EntityStoreEvent event) {
            getViewer().entityStoreChanged(event);
            List removed = new ArrayList();
            EntityEditUnit[] units = event.getEntityEditUnit();
            // A null edit unit array means nothing was removed.
            for (int i = 0; units != null && i < units.length; i++) {
                if (units[i].getEditType() == 2) {
                    removed.add(units[i].getTarget());
                }
            }
            List kept = getSelectionManager().getSelectedElements();
            // Selected holders are compared by the presentation they wrap, and plain presentations
            // by themselves, against the targets removed with edit type 2.
            kept.removeIf(o -> removed.contains(o instanceof PresentationHolder ? ((PresentationHolder) o).getPresentation() : o));
            getSelectionManager().select(kept);
            refresh();
        }
    };

    /**
     * Swing の部品 (キャンバスとそれを包む EditorPane) がまだなければ作り、図を描きます。
     */
    public void initComponents() {
        // buildView comes before refresh so the drawing has its Swing components.
        buildView();
        refresh();
    }

    /**
     * 図を表示するプロジェクトを設定します。そのストアの変更が確定するたびに、図の要素を作り直し
     * (加わった図要素の要素を作り、消えたものを外し)、キャンバスを描き直します。
     *
     * @param project プロジェクト (null なら何も追わない)
     */
    public void setProject(Project project) {
        // The listener is taken off the old store before the field changes, so the view listens to
        // at most one project's store; a null project or a project without doc leaves nothing
        // registered.
        if (this.project != null && this.project.doc != null) {
            this.project.doc.removeEntityStoreListener(storeListener);
        }
        this.project = project;
        if (project != null && project.doc != null) {
            project.doc.addEntityStoreListener(storeListener);
        }
    }

    /**
     * @return 図の要素をまとめる要素。初めて呼ばれたときに図のプレゼンテーションから作ります
     */
    public DiagramViewElement getViewer() {
        // Created once and then cached. The diagram and grid visibility are applied only at
        // creation, and only when a diagram exists, so later grid mode changes are not applied
        // here.
        if (viewer == null) {
            viewer = new DiagramViewElement();
            viewer.setDiagramViewInfo(getViewInfo());
            if (getDiagram() != null) {
                viewer.setDiagram(getDiagram());
                viewer.getGrid().setShown(isGridMode());
            }
        }
        return viewer;
    }

    /**
     * 文字の図要素のスタイルが変わったあと、その要素の配置をやり直して描き直します。
     *
     * @param presentation 文字の図要素
     */
    public void updateTextPresentation(ITextPresentation presentation) {
        updateElementsOf(presentation);
    }

    /**
     * マインドマップのトピックが変わったあと、その要素の配置をやり直して描き直します。
     *
     * @param topic トピック
     */
    public void refreshTopic(IMMTopicPresentation topic) {
        updateElementsOf(topic);
    }

    private void updateElementsOf(IUPresentation presentation) {
        DiagramViewElement diagramElement = getViewer();
        // Compares presentations by identity and updates every element that shows this
        // presentation; the canvas is redrawn once after the loop. Every element must be a
        // DiagramElement for the cast to work.
        for (Object element : diagramElement.getAllElements()) {
            if (((DiagramElement) element).getPresentation() == presentation) {
                diagramElement.updateElement((DiagramElement) element);
            }
        }
        refresh();
    }

    /**
     * @return 図のプレゼンテーションごとの、そのモデルとプレゼンテーションの組 (PresentationHolder)
     */
    public Object[] getPresentationHolders() {
        // One holder per presentation in the same order; a diagram without presentations gives an
        // empty array.
        UPresentation[] presentations = getPresentations();
        Object[] holders = new Object[presentations.length];
        for (int i = 0; i < presentations.length; i++) {
            holders[i] = new PresentationHolder(presentations[i].getModel(), presentations[i]);
        }
        return holders;
    }

    /**
     * @param required キャンバスを描き直すなら true
     */
    public void setRepaintRequired(boolean required) {
        // false does nothing; it does not cancel a repaint that is already pending.
        if (required) {
            repaint();
        }
    }

    /**
     * 図のプレゼンテーションを読み込んでキャンバスに描き、スクロール枠の配置を整えます。
     */
    public void initialize() {
        // Only resets the editor pane; without an editor the call does nothing.
        EditorPane editor = getEditor();
        if (editor != null) {
            editor.reset();
        }
    }

    /**
     * 図の左上 (キャンバスの原点) が見えるようにします。
     */
    public void scrollToTopLeft() {
        EditorPane editor = getEditor();
        if (editor != null) {
            // 0,0 is the canvas origin in view pixels.
            editor.scrollTo(0, 0);
        }
    }

    /**
     * 図要素の中心が見えている部分の中央に来るようにずらします。
     *
     * @param presentation 図要素
     */
    public void scrollToCenter(IUPresentation presentation) {
        EditorPane editor = getEditor();
        // Returns silently when there is no editor or the presentation has no bounds to centre on.
        if (editor == null || !(presentation instanceof IJomtPresentation)) {
            return;
        }
        Rectangle2D bounds = ((IJomtPresentation) presentation).getBoundsRect();
        Rectangle visible = editor.getVisibleRect();
        // Subtracting half the visible size centres the point. A centre at view x 300 with a
        // visible width of 200 scrolls to 200, so the visible range 200..400 has 300 in its
        // middle.
        editor.scrollTo((int) Math.round(getCoordinateConverter().toViewX(bounds.getCenterX())) - visible.width / 2,
                (int) Math.round(getCoordinateConverter().toViewY(bounds.getCenterY())) - visible.height / 2);
    }

    /**
     * @return メインウィンドウのアクション文字列 ("Name%arg") からアクションへの表。メインウィンドウがなければ空
     */
    public Map getActionTable() {
        // A new empty map is returned when there is no application context or main frame, so
        // callers never get null.
        if (AppContext.applicationContext == null || AppContext.applicationContext.getMainFrame() == null) {
            return new HashMap();
        }
        return AppContext.applicationContext.getMainFrame().getBarManager().getBarActions();
    }

    /**
     * プロジェクトの変更を追うのをやめ、図の要素をプレゼンテーションから外してから閉じます。
     */
    @Override
    public void dispose() {
        // Store events are stopped first so none reaches a viewer that is being disposed; the
        // superclass disposes last.
        setProject(null);
        if (viewer != null) {
            viewer.dispose();
        }
        super.dispose();
    }

    /** 図の中を名前で検索する道具バー。初めて表示するときに作ります。 */
    private SearchToolBar searchToolBar;

    /** 検索の道具バーを載せる入れ物。 */
    private ToolBarComponentHost searchToolBarHost;

    /**
     * @return 最後に選択したプレゼンテーションを表す、選べる要素。選択が無いかキャンバスがまだ無ければ null
     */
    public SelectableElement getSelectedElement() {
        Object[] selection = getSelectionManager().getSelection();
        DiagramCanvas canvas = getCanvas();
        if (selection.length == 0 || canvas == null) {
            return null;
        }
        // The last entry of the selection array is taken as the most recent one.
        Object last = selection[selection.length - 1];
        for (Object element : canvas.getElements()) {
            // An element matches either when it is the selected object itself or when its
            // presentation is the selected object.
            if (element instanceof SelectableElement
                    && (element == last || ((DiagramElement) element).getPresentation() == last)) {
                return (SelectableElement) element;
            }
        }
        return null;
    }

    /**
     * @return この図エディタと、見えている範囲の左上のモデル座標 (キャンバスがまだ無ければ位置は null)
     */
    public ScreenState getScreenState() {
        DiagramCanvas canvas = getCanvas();
        if (canvas == null) {
            return new ScreenState(this, null);
        }
        // The top-left corner of the visible rectangle is converted back to model coordinates, the
        // inverse of what scrollTo does.
        Rectangle visible = canvas.getVisibleRect();
        return new ScreenState(this, new Vec2d(getCoordinateConverter().toModelX(visible.x),
                getCoordinateConverter().toModelY(visible.y)));
    }

    /** @return キャンバスの縦のスクロールバー。キャンバスがまだ無ければ null */
    public JScrollBar getVerticalScrollBar() {
        EditorPane editor = getEditor();
        return editor != null ? editor.getVerticalScrollBar() : null;
    }

    /** @return キャンバスの横のスクロールバー。キャンバスがまだ無ければ null */
    public JScrollBar getHorizontalScrollBar() {
        EditorPane editor = getEditor();
        return editor != null ? editor.getHorizontalScrollBar() : null;
    }

    /**
     * @return この図エディタの道具バー (検索の道具バー)。まだ作っていなければ null
     */
    public JToolBar getDiagramToolBar() {
        // Stays null until setSearchVisible(true) or setSearchKeyword has run.
        return searchToolBar;
    }

    /**
     * @return 検索の道具バーを載せる入れ物。道具バーをまだ作っていなければ null
     */
    public ToolBarHost getSearchToolBarHost() {
        return searchToolBarHost;
    }

    /**
     * 検索の道具バーを表示するか隠します。初めて表示するときに道具バーを作り、
     * エディタの部品を入れている枠 (BorderLayout) の上端に置きます。
     *
     * @param visible 表示するなら true
     */
    public void setSearchVisible(boolean visible) {
        if (searchToolBar == null) {
            // Hiding a tool bar that was never made does nothing, so nothing is created just to be
            // hidden.
            if (!visible) {
                return;
            }
            searchToolBar = new SearchToolBar();
            // The host reads searchToolBar when it is called, which works because the tool bar is
            // assigned just above.
            searchToolBarHost = new ToolBarComponentHost() {
                public ToolBarUI getToolBarUI() {
                    return searchToolBar.getUI();
                }

                public Component getComponent() {
                    return searchToolBar;
                }
            };
        }
        // Placement is tried on every call, so a tool bar shown before the editor had a parent
        // gets attached on a later call.
        placeSearchToolBar();
        searchToolBar.setVisible(visible);
        if (!visible) {
            // Repainting after hiding clears the area the tool bar occupied.
            repaint();
        }
    }

    private void placeSearchToolBar() {
        EditorPane editor = getEditor();
        Container parent = editor != null ? editor.getComponent().getParent() : null;
        // Placement is skipped when there is no editor, no parent, the bar is already in that
        // parent, or the parent does not use BorderLayout; in those cases the bar is not added to
        // any container here.
        if (parent == null || searchToolBar.getParent() == parent
                || !(parent.getLayout() instanceof BorderLayout)) {
            return;
        }
        parent.add(searchToolBar, BorderLayout.NORTH);
        // revalidate makes the parent lay out again so the editor shrinks to make room at the top.
        parent.revalidate();
    }

    /**
     * 検索の道具バーの語を置き換えます。道具バーがまだ無ければ作って表示します。
     *
     * @param keyword 検索の語
     */
    public void setSearchKeyword(String keyword) {
        if (searchToolBar == null) {
            // Creating through setSearchVisible(true) guarantees searchToolBar is not null below;
            // an existing but hidden tool bar gets the keyword without being shown.
            setSearchVisible(true);
        }
        searchToolBar.setKeyword(keyword);
    }

    /**
     * 検索の道具バーを表示するか隠します ({@link #setSearchVisible(boolean)} と同じ)。
     *
     * @param visible 表示するなら true
     */
    public void setSearchDialogVisible(boolean visible) {
        // Same effect as setSearchVisible.
        setSearchVisible(visible);
    }
}
