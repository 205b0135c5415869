/*
 * Assembles the left-hand project pane: a tab pane holding the structure tree, the inheritance
 * view and, when AppContext.viewFactory is set, the diagram list, stacked above the property view
 * in a vertical split. The structure tree is given the property view and the inheritance view, and
 * a ProjectViewMode receives the tree table's mouse, wheel and key events. A tab change listener
 * calls viewSelected and viewUnselected, so the tree and the diagram list know whether they are
 * showing. Selection queries read the tree's selected paths and unwrap PresentationHolder nodes
 * into model elements, which feed both dragging into diagram editors and the read-only checks on
 * popup menus.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectViewMode;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import unnamed.AbstractUiView;
import unnamed.ComponentFacade;
import unnamed.DiagramPopupMenu;
import unnamed.MenuItemHolder;
import unnamed.ProjectTreeNode;
import unnamed.SwingPanelFacade;
import unnamed.View;
import unnamed.ViewPart;

/**
 * メインウィンドウ左側のプロジェクトビュー。上に構造ツリーのタブ、下にプロパティビューを置きます。
 */
public class ProjectView extends AbstractUiView {

    /** 構造ツリーのタブの名前。 */
    public static final String STRUCTURE_TAB = "Structure";

    /** 汎化構造のタブの名前。 */
    public static final String INHERITANCE_TAB = "Inheritance";

    /**
     * Field initializers run in order, so treeView already exists when the refresher below is
     * built around this same instance.
     */
    private final TreeView treeView = new StructureView();

    private final TreeRefresher treeRefresher = new TreeRefresher(treeView);

    private final DiagramView3 structureDiagramView = new DiagramView3();

    private final PropertyView propertyView = new PropertyView();

    /** 図の一覧のタブ。画面の部品を作る peer の工場が無ければ (画面の無い起動では) null。 */
    private ProjectDiagramView diagramView;

    /** 構造ツリーのマウスとキーを受けるモード。 */
    private final ProjectViewMode treeMode = new ProjectViewMode();

    private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

    private final JPanel panel = new JPanel(new BorderLayout());

    /** 上のタブと下のプロパティビューを分ける分割。 */
    private final JSplitPane split;

    /**
     * 空のプロジェクトビューを作ります。
     */
    public ProjectView() {
        // The tree gets the property view and the inheritance view before any tab is added.
        treeView.setPropertyView(propertyView);
        treeView.setInheritanceView(structureDiagramView);
        tabbedPane.addTab(STRUCTURE_TAB, treeView.getComponent());
        tabbedPane.addTab(INHERITANCE_TAB, structureDiagramView.getComponent());
        // Without a view factory the diagram list tab is never created, and diagramView stays
        // null; every later use checks for that.
        if (AppContext.viewFactory != null) {
            diagramView = new ProjectDiagramView(AppContext.projectManager.getCurrentProject());
            tabbedPane.addTab(diagramView.getViewTitle(), null, getComponent(diagramView),
                    diagramView.getViewDescription());
        }
        // The first tab added is selected automatically before the change listener exists, so the
        // tree is told here that it starts selected; the listener only sees later tab switches.
        treeView.viewSelected();
        treeMode.setTreeView(treeView);
        treeMode.setDiagramView(this);
        // The mode is attached to the tree table itself, which is where the clicks, wheel turns
        // and keys arrive.
        treeView.getTreeTable().addMouseListener(treeMode);
        treeView.getTreeTable().addMouseWheelListener(treeMode);
        treeView.getTreeTable().addKeyListener(treeMode);
        // Enter は離したときにモードが選んだ図を開くので、表の「次の行へ」には使わない
        treeView.getTreeTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke("ENTER"), "none");
        // The table's existing transfer handler is wrapped, so dragging produces diagram drops
        // while clipboard copy still goes through the old handler.
        treeView.getTreeTable().setDragEnabled(true);
        treeView.getTreeTable().setTransferHandler(new ModelDragHandler(treeView.getTreeTable().getTransferHandler()));
        // The tree is unselected on every switch away from it, but the diagram list is only
        // unselected when it was selected, so switching between the other two tabs does not repeat
        // that call.
        tabbedPane.addChangeListener(e -> {
            View selected = getSelectedView();
            if (selected == treeView) {
                treeView.viewSelected();
            } else {
                treeView.viewUnselected();
            }
            if (diagramView != null) {
                if (selected == diagramView) {
                    diagramView.viewSelected();
                } else if (diagramView.isSelected()) {
                    diagramView.viewUnselected();
                }
            }
        });
        // Tabs on top, property view below.
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane, propertyView.getComponent());
        // A weight of 0.7 gives 70% of any extra height to the tabs; growing the split by 100 px
        // adds 70 px to the tabs and 30 px to the property view.
        split.setResizeWeight(0.7);
        panel.add(split, BorderLayout.CENTER);
        addComponent(new SwingPanelFacade(panel));
    }

    /**
     * No peer component is built; the constructor adds its own panel through addComponent instead.
     */
    @Override
    protected ViewComponent createViewComponent() {
        return null;
    }

    /**
     * プロジェクトを表示し直します。
     *
     * @param store プロジェクトのストア。null なら空にします
     */
    public void reload(JomtEntityStore store) {
        // The diagram list is refreshed only while its tab is showing; the property view is
        // cleared because its element may not belong to the new store.
        treeView.reload(store);
        if (diagramView != null && getSelectedView() == diagramView) {
            diagramView.refreshModel();
        }
        propertyView.showElement(null, null);
    }

    /**
     * @return 構造ツリー
     */
    public TreeView getTreeView() {
        return treeView;
    }

    /**
     * @return 構造ツリーの木 (BaseTree) を包んだもの
     */
    public ComponentFacade getTreeWrapper() {
        // The lambda reads treeView.getTree() on each call, so it always returns the tree held at
        // that moment.
        return () -> treeView.getTree();
    }

    /**
     * @return 構造ツリーが表示しているプロジェクトのストア (reload に渡すもの)
     */
    public JomtEntityStore getTreeRoot() {
        return treeView.getStore();
    }

    /**
     * @return モデルが変わったときに構造ツリーを作り直すもの
     */
    public TreeRefresher getTreeRefresher() {
        return treeRefresher;
    }

    /**
     * @return 選択した要素の汎化構造を表示するビュー
     */
    public DiagramView3 getStructureDiagramView() {
        return structureDiagramView;
    }

    /**
     * @return モデルが変わったときに作り直す表示 (汎化構造のビュー)
     */
    public ManagementPanel getManagementPanel() {
        // Returns the same object as getStructureDiagramView, seen through its ManagementPanel
        // type.
        return structureDiagramView;
    }

    /**
     * @return プロパティビュー
     */
    public PropertyView getPropertyView() {
        return propertyView;
    }

    /**
     * プロパティビューのコマンド (…FromPropView) が、選択されている一覧を受け取るのに使います。
     *
     * @return プロパティビューで選択されているタブの部品
     */
    public Component getSelectedComponent() {
        return propertyView.getSelectedComponent();
    }

    /**
     * @return 選択されているタブのビュー、なければ null
     */
    public View getSelectedView() {
        // Tabs are matched by component identity; the Inheritance tab is neither the tree nor the
        // diagram list, so it yields null.
        Component selected = tabbedPane.getSelectedComponent();
        if (selected != null && selected == treeView.getComponent()) {
            return treeView;
        }
        if (diagramView != null && selected != null && selected == getComponent(diagramView)) {
            return diagramView;
        }
        return null;
    }

    /**
     * @return 構造ツリーで選択されている節の中身 (PresentationHolder など) を選択の順に並べたもの
     */
    public Object[] getSelectedObjects() {
        List objects = new ArrayList();
        // Paths come in the order the tree reports them; nodes that are not
        // DefaultMutableTreeNode, or that carry a null user object, are skipped.
        for (Object path : treeView.getSelectedPaths()) {
            Object node = ((TreePath) path).getLastPathComponent();
            if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() != null) {
                objects.add(((DefaultMutableTreeNode) node).getUserObject());
            }
        }
        return objects.toArray();
    }

    /**
     * 構造ツリーで選択されている要素を選択の順に並べます。節が図要素を包んでいれば、そのモデル要素、
     * モデルの無い図要素 (ノートなど) ならその図要素を入れます。
     *
     * @return 選択されている要素 (呼び出し側が変えてよい新しいリスト)
     */
    public List getSelectionList() {
        List list = new ArrayList();
        for (Object object : getSelectedObjects()) {
            if (object instanceof PresentationHolder) {
                PresentationHolder holder = (PresentationHolder) object;
                // The model element is preferred; a presentation without one, such as a note, is
                // added itself.
                list.add(holder.getElement() != null ? holder.getElement() : holder.getPresentation());
            } else {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * @return 図の一覧のタブ。画面の無い起動では null
     */
    public ProjectDiagramView getDiagramView() {
        return diagramView;
    }

    /**
     * Yields null when the view's component is not a ComponentFacade.
     */
    private static Component getComponent(AbstractUiView view) {
        ViewComponent component = view.getComponent();
        return component instanceof ComponentFacade ? ((ComponentFacade) component).getComponent() : null;
    }

    /**
     * @return 選択されているタブの部分 (木なら TreeViewPart)。部分でなければ null
     */
    public ViewPart getSelectedViewPart() {
        View view = getSelectedView();
        return view instanceof ViewPart ? (ViewPart) view : null;
    }

    /**
     * @return 選択されているタブの木で選択されている節。木のタブでないか選択が無ければ null
     */
    public ProjectTreeNode getSelectedNode() {
        View view = getSelectedView();
        return view instanceof TreeView ? ((TreeView) view).getSelectedNode() : null;
    }

    /**
     * @param key プロジェクトビューのリソースのポップアップメニューのキー
     * @return そのキーから作ったポップアップメニュー
     */
    public DiagramPopupMenu getPopupMenu(String key) {
        // Builds a new menu on every call from the project view resource; nothing is cached here.
        return new DiagramPopupMenu(new BarFactory(SystemSettings.getProjectViewResource()).createPopupMenu(key));
    }

    /**
     * 参照のみの対象には、開くコマンドと表示するコマンド (Open…, Show…) の項目だけを使えるようにします。
     *
     * @param readOnly 対象が参照のみなら true
     * @param menu ポップアップメニュー
     */
    public void setReadOnly(boolean readOnly, DiagramPopupMenu menu) {
        // getActions returns only ActionAdapter actions, so the cast holds. With readOnly true an
        // "OpenDiagram" action stays enabled while a "Delete" action is disabled; with readOnly
        // false every action is enabled.
        for (Action action : getActions(menu)) {
            String command = ((ActionAdapter) action).getCommand();
            action.setEnabled(!readOnly || command.startsWith("Open") || command.startsWith("Show"));
        }
    }

    /**
     * 対象 (モデル要素か図要素) が参照のみなら、メニューを参照のみにします。図要素はその図で決まります。
     *
     * @param target メニューの対象
     * @param menu ポップアップメニュー
     */
    public void updateMenu(Object target, DiagramPopupMenu menu) {
        // A presentation is judged by its diagram; any target that is not a UModelElement leaves
        // the menu fully enabled.
        if (target instanceof IUPresentation) {
            target = ((IUPresentation) target).getDiagram();
        }
        setReadOnly(target instanceof UModelElement && ((UModelElement) target).isReadOnly(), menu);
    }

    /**
     * 項目の有効状態を、そのアクションの有効状態に合わせます。
     *
     * @param menu ポップアップメニュー
     */
    public void updateMenuItems(DiagramPopupMenu menu) {
        // A null menu is ignored.
        if (menu == null) {
            return;
        }
        for (MenuItemHolder item : menu.getItems()) {
            Object component = item.getMenuElement().getComponent();
            // Items with no action keep their current enabled state.
            if (component instanceof AbstractButton && ((AbstractButton) component).getAction() != null) {
                ((AbstractButton) component).setEnabled(((AbstractButton) component).getAction().isEnabled());
            }
        }
    }

    /**
     * A null menu gives an empty list; only items whose action is an ActionAdapter are collected.
     */
    private static List<Action> getActions(DiagramPopupMenu menu) {
        List<Action> actions = new ArrayList<Action>();
        if (menu != null) {
            for (MenuItemHolder item : menu.getItems()) {
                Object component = item.getMenuElement().getComponent();
                if (component instanceof AbstractButton && ((AbstractButton) component).getAction() instanceof ActionAdapter) {
                    actions.add(((AbstractButton) component).getAction());
                }
            }
        }
        return actions;
    }

    /**
     * @return 構造ツリーのマウスとキーを受けるモード
     */
    public ProjectViewMode getTreeMode() {
        return treeMode;
    }

    /**
     * @return プロジェクトビューが画面に出ていれば true
     */
    public boolean isPaneShown() {
        return panel.isShowing();
    }

    /**
     * 開いているポップアップメニューを閉じます。
     */
    public void hidePopupMenu() {
        // This clears the shared default menu manager, so it closes any open Swing menu in the
        // application, not only this pane's.
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /**
     * @return タブとプロパティビューの間の仕切りの位置 (ピクセル)
     */
    public int getPropertyDividerLocation() {
        return split.getDividerLocation();
    }

    /**
     * @return ビュー全体のパネル
     */
    public Component getPanel() {
        return panel;
    }

    /**
     * @return ビュー全体のカーソルを替える窓口
     */
    public CursorTarget getCursorTarget() {
        // A new CursorTarget is made on each call, all wrapping the same panel.
        return new CursorTarget(panel);
    }

    @Override
    public String getViewTitle() {
        // The title is always the structure tab name, whichever tab is selected.
        return STRUCTURE_TAB;
    }

    /**
     * 構造ツリーで選択されている要素を、図エディタに落とせるように (DiagramDnDMode) ドラッグします。
     * クリップボードへのコピーは表のもとの受け渡しのままです。
     */
    private class ModelDragHandler extends TransferHandler {

        /**
         * May be null when the table had no handler; clipboard export then does nothing.
         */
        private final TransferHandler clipboardHandler;

        ModelDragHandler(TransferHandler clipboardHandler) {
            this.clipboardHandler = clipboardHandler;
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Both copy and move are offered to drop targets.
            return COPY_OR_MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // Returning null when nothing is selected means Swing starts no drag.
            List models = getSelectionList();
            return models.isEmpty() ? null : DiagramDnDMode.createTransferable(models);
        }

        @Override
        public void exportToClipboard(JComponent c, Clipboard clip, int action) {
            // Clipboard copy is delegated, so the table keeps its own copy format.
            if (clipboardHandler != null) {
                clipboardHandler.exportToClipboard(c, clip, action);
            }
        }
    }
}
