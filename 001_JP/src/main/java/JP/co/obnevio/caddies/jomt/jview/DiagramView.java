package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.ContentsSource;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.DesktopFacade;
import unnamed.ViewGroup;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.DiagramCanvas;
import unnamed.EditorPane;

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
        return AppContext.viewFactory.createDiagramViewComponent();
    }

    /**
     * 図エディタを作ります。格子点モードは viewInfo のものを使います。
     *
     * @param viewInfo 表示する図とカメラ
     * @param context エディタを置く場所
     */
    public DiagramView(DiagramViewInfo viewInfo, DesktopFacade context) {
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
        List single = new ArrayList();
        single.add(presentation);
        getSelectionManager().select(single);
    }

    /**
     * @param presentations 選択するプレゼンテーション
     */
    public void select(UPresentation[] presentations) {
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
            double scale = getCoordinateConverter().getScale();
            editor.scrollBy((int) Math.round(offset.x * scale), (int) Math.round(offset.y * scale));
        }
    }

    /**
     * このエディタをメインウィンドウの現在のエディタにし、キャンバスに入力を向けます。
     */
    public void activate() {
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
}
