package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.ContentsSource;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.DesktopFacade;
import unnamed.ViewGroup;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditorPane;
import unnamed.SelectionModel;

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

    /** この図の中の選択。 */
    private final SelectionModel selectionModel = new SelectionModel();

    /** 表示するプレゼンテーションを持つカメラがないときの等倍の変換。 */
    private final CoordinateConverter defaultConverter = new CoordinateConverter();

    private ModeManager modeManager;

    private EditorPane editorPane;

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
     * 図エディタを作り、peer にキャンバスを組み立てさせます。
     *
     * @param viewInfo 表示する図とカメラ
     * @param context エディタを置く場所
     * @param isGridMode 格子点モード
     */
    public DiagramView(DiagramViewInfo viewInfo, DesktopFacade context, boolean isGridMode) {
        this(context, viewInfo, isGridMode);
        buildView();
        selectionModel.addSelectionListener(new ChangeListener() {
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
     * peer が作ったキャンバスの部品 (EditorPane) を受け取ります。
     */
    @Override
    public void addComponent(ViewComponent component) {
        super.addComponent(component);
        if (component instanceof EditorPane) {
            editorPane = (EditorPane) component;
        }
    }

    /** @return キャンバスを包む部品。peer が作っていなければ null */
    public EditorPane getEditor() {
        return editorPane;
    }

    /** @return 図を描くキャンバス。peer が作っていなければ null */
    public DiagramCanvas getCanvas() {
        return editorPane != null ? editorPane.getCanvas() : null;
    }

    /** @return このエディタのモード */
    public ModeManager getModeManager() {
        if (modeManager == null) {
            modeManager = new ModeManager(editorPane);
        }
        return modeManager;
    }

    /** @return この図の中の選択 */
    public SelectionModel getSelectionManager() {
        return selectionModel;
    }

    /** @return モデル座標と画面座標の変換 (図のカメラ) */
    public CoordinateConverter getCoordinateConverter() {
        if (viewInfo == null) {
            return defaultConverter;
        }
        if (viewInfo.getCamera() == null) {
            viewInfo.setCamera(new CoordinateConverter());
        }
        return viewInfo.getCamera();
    }

    /** @return 図に置かれたプレゼンテーション */
    public UPresentation[] getPresentations() {
        List result = new ArrayList();
        if (getDiagram() != null) {
            for (Object presentation : getDiagram().getPresentations()) {
                if (presentation instanceof UPresentation) {
                    result.add(presentation);
                }
            }
        }
        return (UPresentation[]) result.toArray(new UPresentation[result.size()]);
    }

    /** @return 選択されているもの (選択した順) */
    public Object[] getSelection() {
        return selectionModel.getSelection();
    }

    /** @return 選択されているプレゼンテーション */
    public UPresentation[] getSelectedPresentations() {
        List result = new ArrayList();
        for (Object object : selectionModel.getSelection()) {
            if (object instanceof UPresentation) {
                result.add(object);
            }
        }
        return (UPresentation[]) result.toArray(new UPresentation[result.size()]);
    }

    /**
     * プレゼンテーションだけを選択します。
     *
     * @param presentation 選択するプレゼンテーション
     */
    public void selectPresentation(IUPresentation presentation) {
        List single = new ArrayList();
        single.add(presentation);
        selectionModel.select(single);
    }

    /**
     * @param presentations 選択するプレゼンテーション
     */
    public void select(UPresentation[] presentations) {
        selectionModel.setSelection(presentations);
    }

    /** @param presentation 選択に加えるプレゼンテーション */
    public void addSelection(IUPresentation presentation) {
        selectionModel.add(presentation);
    }

    /** 選択を外します。 */
    public void clearSelection() {
        selectionModel.clear();
    }

    /** 図のプレゼンテーションを読み直して描き直します。 */
    public void refresh() {
        if (editorPane != null) {
            editorPane.refresh();
        }
    }

    /** キャンバスを描き直します。 */
    public void repaint() {
        DiagramCanvas canvas = getCanvas();
        if (canvas != null) {
            canvas.repaint();
        }
    }
}
