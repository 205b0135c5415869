/*
 * A UI view that lists the project's diagrams in a table held by a ProjectViewModel and forwards
 * table selections to the application context. The constructor initializes the peer, loads the
 * project view resources into a static field shared by every instance, and hands the action map to
 * the peer. The model is assigned only through setModel, so it must be set before any selection,
 * refresh or removal call. Each time the view is selected the model is refreshed, and removing the
 * view disposes the model.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;

import JP.co.obnevio.caddies.golf.util.BarFactory;

import unnamed.AbstractUiView;
import unnamed.DiagramPopupMenu;
import unnamed.PopupMenuView;

/**
 * プロジェクトビューを表すクラス
 */
public class ProjectDiagramView extends AbstractUiView {

    private ProjectViewModel model;

    /**
     * Built with this view as its owner; getChildView delegates popup-view lookup to it.
     */
    private ProjectViewController controller = new ProjectViewController(this);


    /**
     * Static, so each construction overwrites the value for all instances; getResources and
     * createPopupMenu read it from here.
     */
    private static Resources resources;

    /**
     * Maps each action's NAME value to the action, for the peer to bind against the resources.
     */
    private Map actionMap;

    /** プロジェクトビューで使用されるアクション */
    private Action[] actions = new Action[]{
    };

    /**
     * プロジェクトビューを構築します。
     *
     * @param project
     */
    public ProjectDiagramView(Project project) {
        // The peer is initialized first, because buildActionMap below passes the actions to it.
        initPeer();
        resources = SystemSettings.getProjectViewResource();
        // Without the project view resources, an error is shown and construction fails, so no
        // instance exists with a null resource field.
        if (resources == null) {
            ErrorReporter.showError("app", "NoProjectViewProperty");
            throw new RuntimeException(
                    "resource for ProjectView was not found.");
        }
        buildActionMap();
    }

    @Override
    public void remove() {
        // Disposes the model set through setModel, which must therefore be non-null here.
        super.remove();
        actions = null;
        model.dispose();
    }

    /**
     * Keys each action by its NAME value; if two actions share a name, the later one replaces the
     * earlier in the map.
     */
    private void buildActionMap() {
        actionMap = new HashMap();
        for (int i = 0; i < actions.length; i++) {
            Action action = actions[i];
            actionMap.put(action.getValue(Action.NAME), action);
        }
        getPeer().setActions(resources, actionMap);
    }

    /**
     * @return resources を戻します。
     */
    public static Resources getResources() {
        return resources;
    }

    private void initPeer() {
        getPeer().initialize();
    }

    /**
     * 指定された行を選択します。
     *
     * @param row
     */
    public void selectRow(int row) {
        model.selectRow(row);
    }

    /**
     * 選択されているオブジェクトを返します。
     */
    public Object getSelectedObject() {
        return model.getSelectedObject();
    }

    /**
     * 選択された複数のオブジェクトを取得します。
     *
     * @return 選択された複数のオブジェクト
     */
    public List getSelectedObjects() {
        return model.getSelectedObjects();
    }

    /**
     * @return 図を並べた表の窓口
     */
    public DiagramListPanel getTreePanel() {
        // Returns a new panel wrapping the model's table on every call, rather than a cached one.
        return new DiagramListPanel(model.getTable());
    }

    /**
     * 画面の y 座標にある行を選びます。行が無ければ選択を変えません。
     *
     * @param y 表の中の y 座標
     */
    public void selectRowAt(int y) {
        // Only the y coordinate matters here; rowAtPoint gives -1 when y lies below the last row,
        // and the check then leaves the selection unchanged.
        int row = model.getTable().rowAtPoint(new Point(0, y));
        if (row >= 0) {
            model.selectRow(row);
        }
    }

    /**
     * @param key ポップアップメニューのリソースのキー
     * @return プロジェクトビューのリソースから作ったポップアップメニュー
     */
    public DiagramPopupMenu createPopupMenu(String key) {
        // Builds the menu from the static project view resources, looked up by the given key.
        return new DiagramPopupMenu(new BarFactory(getResources()).createPopupMenu(key));
    }

    /**
     * @return 一覧で選ばれている図 (一覧には図だけが並びます)
     */
    public List getSelectedDiagrams() {
        return model.getSelectedObjects();
    }

    /**
     * @return model を戻します。
     */
    public ProjectViewModel getModel() {
        return model;
    }

    public void refreshModel() {
        // Called on every viewSelected, so the table is reloaded whenever this view becomes the
        // active one.
        model.refresh(true);
    }

    public void onSelectionChanged(ListSelectionEvent e) {
        // A row of -1 means nothing is selected, for example after the selection was cleared;
        // nothing is forwarded then.
        if (model.getTable().getSelectedRow() == -1) {
            return;
        }
        Object selectedObject = this.model.getSelectedObject();
        // Only model elements are passed on to the application context; any other selected object
        // is ignored.
        if (selectedObject instanceof UModelElement) {
            AppContext.applicationContext.selectElement(
                          (UModelElement)selectedObject);
        }
    }

    /**
     * @param projectViewModel 設定する model。
     */
    public void setModel(ProjectViewModel projectViewModel) {
        model = projectViewModel;
    }

    @Override
    protected ViewComponent createViewComponent() {
        // The peer component comes from the application's view factory; getPeer casts the stored
        // peer to ProjectViewPeer.
        return AppContext.viewFactory.createProjectViewPeer();
    }

    @Override
    public String getViewTitle() {
        return getResourceString("projectview.view.diagram.label");
    }

    @Override
    public String getViewDescription() {
        return getResourceString("projectview.view.diagram.tooltip");
    }

    private String getResourceString(String key) {
        // Reads the bundle from SystemSettings on each call instead of the static field.
        return SystemSettings.getProjectViewResource().getString(key);
    }

    @Override
    public void viewSelected() {
        super.viewSelected();
        // The refresh runs after the superclass handling, so the list reflects the current project
        // whenever the view is shown.
        refreshModel();
    }

    @Override
    public void viewUnselected() {
        super.viewUnselected();
    }

    final ProjectViewPeer getPeer() {
        // Throws ClassCastException if the stored peer is not a ProjectViewPeer.
        return (ProjectViewPeer)uiViewPeer;
    }

    public PopupMenuView getChildView(String path) {
        return controller.getChildView(path);
    }
}
