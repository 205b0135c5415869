/*
 * Acts as the single coordinator for the application's editors and auxiliary windows. Editors sit
 * in an ordered list whose last entry counts as the current one. View windows use the same
 * last-is-top rule. The editor pane, side view, overview, map, palette and project windows each
 * occupy a single slot. Activation runs from setCurrentUIView through activateView into
 * setCurrentEditor, which reorders the list, backgrounds the other diagram editors and syncs the
 * tree views. Store edits arrive in entityStoreChanged to retitle or close editors, diagram
 * selections arrive in onSelectionChanged and are pushed to trees, the top view window and the
 * structure table, and boolean state flips are broadcast through fireStateChange.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.EntityEditUnit;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelFinder;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.swing.ViewContainer;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import com.fenralia.astah.extension.plugin.PluginModelElement;
import com.fenralia.jude.api.inf.ui.IPluginUserObject;
import com.fenralia.jude.api.inf.ui.ISelectionListener;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.basic.BasicToolBarUI;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AbstractViewManager;
import unnamed.ComponentWindow;
import unnamed.DiagramSelectionEvent;
import unnamed.DiagramSelectionListener;
import unnamed.EditorTitles;
import unnamed.LocalWindow;
import unnamed.PaneView;
import unnamed.SplitPaneView;
import unnamed.UIView;

/**
 * Receives three kinds of callbacks: diagram selection events from the selection managers of
 * diagram editors added through addEditor, entity store change events, and plugin selections
 * through notify.
 */
public class ViewManager extends AbstractViewManager implements
    DiagramSelectionListener, EntityStoreListener, ISelectionListener {

    private static final Logger logger = LoggerFactory.getLogger(ViewManager.class);

    /**
     * エディタ関連のコンポーネントをまとめて扱う
     */
    private EditorPane editorPane;

    /**
     * サイドビュー
     */
    private SideView sideView;

    /**
     * プロジェクトウィンドウ
     */
    private ProjectWindow projectWindow;

    /**
     * エディタのリスト
     */
    private List editorList = new ArrayList();

    /**
     * ビューのリスト
     */
    private List viewWindows = new ArrayList(2);

    /**
     * プロパティビューのリスト
     */
    private List propertyWindows = new ArrayList();

    /**
     * 俯瞰図
     */
    private OverviewPane overviewPane;

    /**
     * 地図ウィンドウ
     */
    private MapWindow mapWindow;

    /**
     * パレットビュー
     */
    private PaletteView paletteView;

    /**
     * Stays null until the first addPropertyChangeListener call, so fireStateChange drops any
     * state changes made before a listener exists.
     */
    private PropertyChangeSupport propertyChangeSupport;


    /**
     * メンバーリスナ
     */
    private EditorListener editorListener;

    /* ViewManager のインスタンス
     */
    private static ViewManager instance;

    /**
     * Static, but assigned in the constructor. Because getInstance constructs only once, every
     * caller of getToolBarState shares this one object.
     */
    private static ToolBarState toolBarState;

    /**
     * ビュー管理マネージャを構築する。
     */
    private ViewManager() {
        // 初期化（全て null）
        for (int i = 0; i < viewWindows.size(); ++i) {
            viewWindows.add(null);
        }
        // The dismiss delay is in milliseconds, so tooltips anywhere in the application stay up
        // for 10 seconds. The shared ToolTipManager makes this a global setting.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        toolBarState = new ToolBarState();
    }

    /**
     * Creates the instance lazily on the first call. Later calls return that same object, so every
     * view shares one editor list and one set of window slots.
     */
    public static ViewManager getInstance() {
        if (instance == null) instance = new ViewManager();
        return instance;

    }

    /**
     * 現在のビューを変更する。
     * @param aView
     */
    @Override
    public void setCurrentUIView(UIView aView) {

        // Compares by identity. Re-selecting the current view returns early, which keeps
        // activateView from reordering the editor list and deactivating editors again.
        if (getCurrentUIView() == aView) {
            logger.trace("same current view");
            return;
        }
        logger.debug("uiview = {}", aView);

        // The base class records the new current view first. activateView then does the per-type
        // work: editor ordering, tree sync, or moving a view window to the top.
        super.setCurrentUIView(aView);
        activateView(aView);

    }

    /**
     * エディタペインを取得する。
     * @return エディタペイン
     */
    public EditorPane getEditorPane() {
        return editorPane;
    }

    public ToolBarState getToolBarState() {
        return toolBarState;
    }


    /**
     * エディタペインを設定する。
     * @param aPane エディタペイン
     */
    public void setEditorPane(EditorPane aPane) {
        // Null means tear down. The previous pane is unregistered and removed, so a null argument
        // needs an existing pane. A non-null pane is registered as a UI view without unregistering
        // any earlier one.
        if (aPane == null) {
            removeUIView(editorPane);
            editorPane.remove();
        } else {
            addUIView(aPane);
        }
        // Assigned last, so the removal branch still works on the old pane.
        editorPane = aPane;
    }

    /**
     * サイドビューを取得する。
     * @return サイドビュー
     */
    public SideView getSideView() {
        return sideView;
    }

    /**
     * サイドビューを設定する。
     * @param aView サイドビューコンポーネント
     */
    public void setSideView(SideView aView) {
        // Overwrites the slot and registers the new view. An earlier side view is not unregistered
        // here; clearSideView does that.
        sideView = aView;
        addUIView(sideView);
    }

    /**
     * サイドビューを消す。
     */
    public void clearSideView() {
        if (sideView == null) {
            return;
        }
        removeUIView(sideView);
        // If the side view was current, the field is pointed straight back at the editor pane.
        // activateView is not called, so the editor list is left as it is.
        if (currentUIView == sideView) {
            currentUIView = editorPane;
        }
        sideView = null;
    }

    /**
     * プロジェクトウィンドウを閉じる。
     */
    public void closeProjectWindow() {
        // The three divider positions are written to preferences before teardown, while the split
        // pane and project window can still report them.
        if (projectWindow != null) {
            int dividerLocation = (int)getEditorPane().getProjectSplitPane().getDividerLocation();
            AppContext.preferences.setInt("jude.projectView.jSplitPane.dividerLocation", dividerLocation);
            AppContext.preferences.setInt("jude.projectView.mapView.dividerLocation", projectWindow.getMapViewDividerLocation());
            AppContext.preferences.setInt("jude.projectView.propertyView.dividerLocation", projectWindow.getPropertyViewDividerLocation());

            // Detaches the project area from the split pane before its parts are closed.
            getEditorPane().getProjectSplitPane().setMainView((PaneView) null);

            // Closes the project tree's current view if it has one, otherwise the property pane's
            // view. closeView only acts on ViewWindow, SideView and OverviewPane, so views of
            // other types pass through it untouched.
            closeView( projectWindow.getProjectTreePane().getCurrentView() != null ?
                      (UIView) projectWindow.getProjectTreePane().getCurrentView() :
                      (UIView) projectWindow.getPropertyPane().getView());

            closeView( (UIView) projectWindow.getProjectTreePane());
            closeView( (UIView) projectWindow.getMapPane());

            projectWindow.remove();
            projectWindow = null;
            // Listeners registered for "isProjectWindow" see a true-to-false change.
            // setProjectWindow fires the opposite change.
            fireStateChange("isProjectWindow", true, false);

            // A divider location of 0 collapses the emptied project area.
            getEditorPane().getProjectSplitPane().setDividerLocation(0);
        }
    }

    /**
     * 管理ビュー分割位置を保存して、分割位置を 0 に設定する。
     */
    public void saveManagementDivider() {
        // Returns early when the management pane is gone or when its sub view has no content
        // component, which a previous call leaves behind by clearing the sub view.
        SplitPaneView nodeView = getEditorPane().getManagementSplitPane(); // management node view
        if (nodeView == null)
            return; // already closed
        PaneView nodeArea = nodeView.getSubView();
        if (nodeArea.getContentComponent() == null)
            return; // already saved
        // A height below 1 pixel means the extra view is collapsed. In that case the divider
        // position from before it was hidden (lastDividerLocation) is saved with visible=false.
        // Otherwise the live position is saved with visible=true. Either way the same preference
        // key receives the value.
        if (nodeArea.getBounds().height < 1) { // currently hiding.
            AppContext.preferences.setBoolean("jude.managementView.jSplitPane.dividerLocation.visible", false);
            JSplitPane pane = (JSplitPane)nodeView.getContentComponent();
            int lastPosition = pane.getLastDividerLocation();
            AppContext.preferences.setInt("jude.managementView.jSplitPane.dividerLocation.extraViewHideShow", lastPosition);
        } else { // currently showing
            AppContext.preferences.setBoolean("jude.managementView.jSplitPane.dividerLocation.visible", true);
            int dividerLocation = (int)nodeView.getDividerLocation();
            AppContext.preferences.setInt("jude.managementView.jSplitPane.dividerLocation.extraViewHideShow", dividerLocation);
        }
        // Clearing the sub view is what makes a later call take the "already saved" early return.
        getEditorPane().getManagementSplitPane().setSubView(null);
        nodeView.setDividerLocation(1.0);
    }

    /**
     * カレントのダイアグラムエディタを取得する。
     * @return カレントのダイアグラムエディタ
     */
    public DiagramEditor getCurrentDiagramEditor() {
        // Only the last editor is checked. If the current editor is not a diagram editor, the
        // result is null even when diagram editors are open further down the list.
        int size = editorList.size();
        if (size == 0) {
            return null;
        }
        EditorView view = (EditorView)editorList.get(size - 1);
        if (view instanceof DiagramEditor) {
            return (DiagramEditor)view;
        } else {
            return null;
        }
    }

    /**
     * カレントのエディタを取得する。
     * @return カレントのエディタ
     */
    public EditorView getCurrentView() {
        int size = editorList.size();
        if (size == 0) {
            return null;
        }
        EditorView view = (EditorView)editorList.get(size - 1);
        return view;
    }

    /**
     * 現在開いているすべての図のリストを返す。
     * @return ダイアグラムエディタのリスト
     */
    public List getDiagramEditors() {
        List list = new ArrayList();
        for (Iterator iterator = editorList.iterator(); iterator.hasNext(); ) {
            Object next = iterator.next();
            if (next instanceof DiagramEditor) {
                list.add(next);
            }
        }
        return list;
    }

    /**
     * 現在開いているすべての図ID種類のリストを返す。
     * @return ダイアグラムエディタのID種類のリスト
     */
    public String getOpenDiagramIds() {
        // Builds "tabId,tabId,...;currentId". With tabs A and B and B current, the loop yields
        // "A,B,", the trailing comma is replaced by ";" giving "A,B;", and B is appended to give
        // "A,B;B". Tabs that are not diagram, use case or statechart editors contribute an empty
        // id, as in "A,,B". With no editor pane the result is the empty string.
        StringBuilder builder = new StringBuilder();
        if (editorPane==null) {
            return builder.toString();
        }
        List views = editorPane.getTabViews();
        for (Iterator iterator = views.iterator(); iterator.hasNext(); ) {
            EditorView nextView = (EditorView) iterator.next();
            builder.append(getViewId(nextView));
            builder.append(",");
        }
        if (getCurrentView()!=null) {
            builder.replace(builder.length()-1, builder.length(), ";");
            builder.append(getViewId(getCurrentView()));
        }
        return builder.toString();
    }

    /**
     * Resolves the id from the diagram for diagram editors and from the model element for use case
     * and statechart editors. Any other editor kind yields "".
     */
    private String getViewId(EditorView nextView) {
        String id = "";
        if (nextView instanceof DiagramEditor) {
            id = ((DiagramEditor)nextView).getDiagram().getId();
        } else if (nextView instanceof UseCaseEditor){
            id = ((UseCaseEditor)nextView).getModelElement().getId();
        } else if (nextView instanceof StatechartView){
            id = ((StatechartView)nextView).getModelElement().getId();
        }
        return id;
    }

    /**
     * すべてのエディタのリストを返す。
     * @return エディタのリスト
     */
    public List getEditors() {
        // Returns the live list rather than a copy. Its order encodes which editor is current, so
        // callers must not reorder or modify it.
        return editorList;
    }

    /**
     * すべてのエディタのイテレータを返す。
     * @param aDiagram 図
     * @return エディタのイテレータ
     */
    public Iterator getEditorsForDiagram(UDiagram aDiagram) {
        // Diagrams are matched by identity. The iterator runs over a freshly built list, so
        // removing editors while iterating does not disturb it.
        List editors = new ArrayList();
        for (int i = 0; i < editorList.size(); ++i) {
            Object next = editorList.get(i);
            if (next instanceof DiagramEditor) {
                DiagramEditor diagramEditor = (DiagramEditor)next;
                if (aDiagram == diagramEditor.getDiagram()) {
                    editors.add(diagramEditor);
                }
            }
        }
        return editors.iterator();
    }

    /**
     * 引数のエディタをカレントエディタにする。
     * @param aElement
     */
    public void setCurrentEditor(EditorView aElement) {
        // 現在のエディタをローカルウィンドウにセットする（この処理はエディタリストから
        // aElement を削除する前にする必要があります。）
        EditorView currentEditor = getCurrentView();
        // The outgoing editor must be read before editorList is reordered, because getCurrentView
        // reads the last list entry. Its toolbar state is detached only when a different editor is
        // taking over.
        if (currentEditor != null && currentEditor != aElement) {
            toolBarState.detach(currentEditor);
        }

        // On platforms other than Mac, the outgoing editor's floating local window and diagram
        // toolbar are docked back. This fixes the tab layout before the new editor is shown,
        // including bars the user dragged out.
        if (!Platform.isMac() && currentEditor != null) {
            LocalWindow window = ((EditorView)currentEditor).getLocalWindow();
            /* ViewManagerでアクティブ前のエディタのLocalWindowをdockさせタブのレイアウトを確定させる
               BasicToolbarUIのdockTool～メソッドを呼び出す
               またユーザー自ら移動させた場合にもdockさせる。
             */
            if (window != null && window.getUI() instanceof BasicToolBarUI) {
                BasicToolBarUI ui = (BasicToolBarUI)window.getUI();
                dockToolBar(ui);
            }
            if (currentEditor instanceof DiagramEditor) {
                JToolBar toolBar = ((DiagramEditor)currentEditor).getToolBar();
                if (toolBar != null && toolBar.getUI() instanceof BasicToolBarUI) {
                    BasicToolBarUI ui = (BasicToolBarUI)toolBar.getUI();
                    dockToolBar(ui);
                }

            }
        }
        // Remove followed by add moves the editor to the end of the list, which is what makes it
        // current. An editor not yet in the list is simply appended.
        editorList.remove(aElement);
        editorList.add(aElement);
        if (aElement instanceof DiagramEditor) {
            DiagramEditor element =
                (DiagramEditor)aElement;

            element.getDiagramView().getViewElement().setActive(true);
        }
        logger.trace("ViewManager.setCurrentEditor()");

        // activateEditor selects the view with true, while this path passes false.
        editorPane.selectView(aElement, false);


        // 以前のエディタを背景にする。
        for (int i = 0; i < editorList.size() - 1; ++i) {
            EditorView element = (EditorView)editorList.get(i);
            if (element instanceof DiagramEditor) {
                DiagramEditor diagramEditor = (DiagramEditor)element;
                diagramEditor.deactivate();
                diagramEditor.getDiagramView().getViewElement().setActive(false);
            }
        }
        // Refreshes the toolbar state for the new current editor, then tells the editor listener
        // that the editor changed.
        toolBarState.update();
        refreshEditorListener();
    }

    /**
     * Does nothing for a docked toolbar. For a floating one, setFloating(false, null) returns it
     * to its docked position.
     */
    protected void dockToolBar(BasicToolBarUI ui) {
        if (ui.isFloating()) {
            ui.setFloating(false, null);
        }
    }

    /**
     * エディタを追加する。
     * @param aView 追加するエディタ
     */
    public void addEditor(EditorView aView) {
        // Captured before the add, so "isEditor" fires only on the transition from zero editors to
        // one. The new editor is appended, which puts it at the end of the list, but activateView
        // is not run here.
        boolean hasView = editorList.size() != 0;
        editorList.add(aView);
        editorPane.addView(aView);
        if (aView instanceof DiagramEditor) {
            ((DiagramEditor)aView).getSelectionManager().addSelectionListener(this);
        }
        addUIView(aView);
        if (!hasView) {
            fireStateChange("isEditor", false, true);
        }
    }

    /**
     * 引数のエディタを除去する。
     * @param aView 除去するエディタ
     */
    public void removeEditor(EditorView aView) {
        // 外部からのリスナを無効にしたいエディタはここで無効にさせる
        aView.deactivate();

        // Deactivation comes first, so external listeners are off before the editor leaves the
        // pane, the UI view registry and the list.
        editorPane.removeView(aView);
        removeUIView(aView);
        editorList.remove(aView);

        // Once the last editor is gone, its toolbar items are detached, the editor pane becomes
        // current, the overview is cleared, and "isEditor" flips to false.
        if (editorList.size() == 0) {
            // エディタがゼロなのでローカルウインドウの不要なアイテムを削除しておく
            toolBarState.detach(aView);
            toolBarState.update();

            setCurrentUIView(editorPane);
            if (overviewPane != null) {
                overviewPane.clearDiagram();
                overviewPane.refreshView();
            }
            fireStateChange("isEditor", true, false);
        } else {
            // Makes the new last editor current, whatever its kind.
            setCurrentUIView(getCurrentView());
        }
        // Receives null when the remaining current editor is not a diagram editor or no editors
        // remain.
        editorPane.setCurrentDiagramEditor(getCurrentDiagramEditor());

        // Disposal runs last, after a successor is current. A diagram editor stops feeding
        // selection events, and its view element is fetched before remove() and disposed after it.
        if (aView instanceof DiagramEditor) {
            DiagramEditor element = (DiagramEditor)aView;
            element.getSelectionManager().removeSelectionListener(this);
            DiagramViewElement view = element.getDiagramView().getViewElement();
            element.remove();
            view.dispose();
        } else {
            aView.remove();
        }
    }

    /**
     * すべてのエディタを除去する。
     */
    public void removeAllEditors() {
        // Iterates from the end because each removeEditor call shrinks editorList. A forward index
        // would skip every other editor.
        for (int i = editorList.size() - 1; i >= 0; --i) {
            EditorView element = (EditorView)editorList.get(i);
            removeEditor(element);
        }
    }

    /**
     * 指定のエディタを除去する。
     * @param aCollection 除去するエディタのリスト
     */
    public void removeEditors(Collection aCollection) {
        // Works on an array snapshot, so passing getEditors() itself is fine even though
        // removeEditor mutates that list.
        Object[] array = aCollection.toArray();
        for (int i = 0; i < array.length; ++i) {
            EditorView element = (EditorView)array[i];
            removeEditor(element);
        }
    }

    /**
     * エディタをアクティベートする。
     * @param aEditor 
     */
    public void activateEditor(EditorView aEditor) {
        // Selects the tab first, then runs the full activation through setCurrentUIView. If the
        // editor is already current, that call returns early and only the tab selection happens.
        getEditorPane().selectView(aEditor, true);
        setCurrentUIView(aEditor);
    }

    /**
     * 俯瞰図を設定する。
     * @param aPane 俯瞰図ウィンドウ
     */
    public void setOverviewPane(OverviewPane aPane) {
        overviewPane = aPane;
        addUIView(overviewPane);
    }

    /**
     * 俯瞰図を除去する。
     */
    public void removeOverviewPane() {
        if (overviewPane == null) {
            return;
        }
        removeUIView(overviewPane);
        overviewPane.remove();
        overviewPane = null;
    }

    /**
     * 地図を設定する。
     * @param aWindow 地図ウィンドウ
     */
    public void setMapWindow(MapWindow aWindow) {
        // A null window is ignored and fires nothing. A non-null one fires "isMapWindow"
        // false-to-true even when a map window was already set.
        if (aWindow == null) {
            return;
        }
        mapWindow = aWindow;
        fireStateChange("isMapWindow", false, true);
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    /**
     * 地図を除去する。
     */
    public void removeMapWindow() {
        if (mapWindow == null) {
            return;
        }
        // Closes the map's view through closeView before the window's component and the window
        // itself are removed.
        closeView( (UIView)mapWindow.getMapView());
        mapWindow.removeComponent();
        mapWindow.remove();
        mapWindow = null;

        fireStateChange("isMapWindow", true, false);
    }

    /**
     * ビューウィンドウを取得する。
     * @return 取得したビューウィンドウ
     */
    public ViewWindow getTopViewWindow() {
        // The last entry is the top window. moveViewWindowToTop and addViewWindow maintain this by
        // appending.
        if (viewWindows.size() > 0) {
            return (ViewWindow)viewWindows.get(viewWindows.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 指定したビューウィンドウを先頭に移動する。
     * @param aWindow 対象のビューウィンドウ
     */
    public void moveViewWindowToTop(ViewWindow aWindow) {
        // Remove then add moves the window to the end. A window not already in the list is just
        // appended.
        viewWindows.remove(aWindow);
        viewWindows.add(aWindow);
    }

    /**
     * ビューウィンドウを追加する。
     * @param aWindow 追加するビューウィンドウ
     */
    public void addViewWindow(ViewWindow aWindow) {
        // A new window becomes the top one but not the current UI view. The side view is re-laid
        // out only when one exists.
        viewWindows.add(aWindow);

        if (sideView != null) {
            getViewPeer().layoutSideView();
        }
        addUIView(aWindow);
    }

    /**
     * 特定のビューウィンドウを除去する。
     * @param aWindow 除去のビューウィンドウ
     */
    public void removeViewWindow(ViewWindow aWindow) {
        removeUIView(aWindow);
        viewWindows.remove(aWindow);
        // The current UI view is reassigned only when the removed window was current. The new top
        // window takes over, or the editor pane if none are left.
        if (aWindow == getCurrentUIView()) {
            if (viewWindows.size() == 0) {
                setCurrentUIView(editorPane);
            } else {
                setCurrentUIView(getTopViewWindow());
            }
        }
        aWindow.remove();
    }

    /**
     * プロパティビューウィンドウを追加する。
     * @param aWindow 追加するプロパティビューウィンドウ
     */
    public void addPropertyWindow(PropertyWindow aWindow) {
        // "IsPropertyWindow" fires only when the count reaches exactly 1. Adding the same window
        // twice counts it twice.
        propertyWindows.add(aWindow);
        if (propertyWindows.size() == 1) {
            fireStateChange("IsPropertyWindow", false, true);
        }
    }

    /**
     * すべてのプロパティビューウィンドウを除去する。
     */
    public void removeAllPropertyWindows() {
        // Snapshots the windows because removePropertyWindow removes from the same list.
        Object[] array = propertyWindows.toArray();
        for (int i = 0; i < array.length; ++i) {
            PropertyWindow  window = (PropertyWindow)array[i];
            removePropertyWindow(window);
        }
    }

    /**
     * プロパティビューウィンドウを除去する。
     * @param prop 除去するプロパティ
     */
    public void removePropertyWindow(PropertyWindow prop) {
        // Removes the window's view window as well, which may change the current UI view.
        // "IsPropertyWindow" flips to false only when the list is empty afterwards.
        propertyWindows.remove(prop);

        removeViewWindow(prop.getViewWindow());
        prop.remove();

        if (propertyWindows.size() == 0) {
            fireStateChange("IsPropertyWindow", true, false);
        }
    }

    /**
     * プロパティウィンドウの存在チェック。
     * @return true のときプロパティウィンドウが存在する。
     */
    public boolean hasPropertyWindows() {
        return !(propertyWindows.size() == 0);
    }

    /**
     * パレットビューを取得する。
     * @return パレットビュー
     */
    public PaletteView getPaletteView() {
        return paletteView;
    }

    /**
     * パレットビューを設定する。
     * @param m パレットビュー
     */
    public void setPaletteView(PaletteView m) {
        paletteView = m;
        addUIView(paletteView);
    }

    /**
     * パレットビューを除去する。
     */
    public void removePaletteView() {
        // The editor pane is restored as current only if the current UI view is already null. A
        // current palette view is not replaced here.
        removeUIView(paletteView);
        paletteView = null;
        if (currentUIView == null) {
            currentUIView = editorPane;
        }
    }

    /**
     * ビューを閉じる。
     * @param aView
     */
    public void closeView(UIView aView) {
        // Dispatches by type. Views of any other type are ignored.
        if (aView instanceof ViewWindow) {
            removeViewWindow( (ViewWindow)aView);
        } else if (aView instanceof SideView) {
            clearSideView();
        } else if (aView instanceof OverviewPane) {
            removeOverviewPane();
        }
    }

    /**
     * ピアビューを表示する。
     */
    public void showPeerView() {
        // In a headless environment no peer is shown, so the call becomes a no-op.
        if( GraphicsEnvironment.isHeadless()) {
            return;
        }
        getViewPeer().showPeer();
    }

    /**
     * ピアビューを隠す。
     */
    public void hidePeerView() {
        if( GraphicsEnvironment.isHeadless()) {
            return;
        }
        getViewPeer().hidePeer();
    }

    /**
     * ピアビューを取得する。
     * @return ピアビュー
     */
    private ViewManagerPeer getViewPeer() {
        // The peer comes from createViewPanel, which asks AppContext.viewFactory for a
        // ViewManagerPeer.
        return (ViewManagerPeer)uiViewPeer;
    }

    public void changeLookAndFeel(String lnf)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
        // UIManager.setLookAndFeel throws on an unknown or unsupported class. In that case no view
        // is updated and the preference keeps its old value.
        UIManager.setLookAndFeel(lnf);
        if (editorPane != null) {
            editorPane.updateLookAndFeel();
        }
        if (overviewPane != null) {
            overviewPane.updateLookAndFeel();
        }
        if (paletteView != null) {
            paletteView.updateLookAndFeel();
        }
        for (Iterator iterator = getEditors().iterator(); iterator.hasNext(); ) {
            EditorView view = (EditorView)iterator.next();
            view.updateLookAndFeel();
        }
        // Saved only after every view and editor has been updated for the new look and feel.
        AppContext.preferences.setString("ui.look_and_feel", lnf);
    }

    /**
     * ストア変更のイベントを受けとる。
     */
    @Override
    public void entityStoreChanged(EntityStoreEvent aEvent) {
        // Each edit unit is filtered by target. Only diagrams, use cases, tagged values, and the
        // object stored under "ProjectModel" in the source JomtEntityStore are handled.
        EntityEditUnit[] units = aEvent.getEntityEditUnit();
        if (units != null) {
            for (int i = 0; i < units.length; ++i) {
                StateEditable editable = units[i].getTarget();
                if (!(editable instanceof UDiagram || editable instanceof UUseCase
                      || editable instanceof UTaggedValue
                      || ((JomtEntityStore)aEvent.getSource())
                      .lookup("ProjectModel") == editable)) {
                    continue;
                }
                UModelElement element = null;
                // A tagged value stands for its owning model element. Edits are skipped when that
                // owner carries a "create_description" tagged value.
                if (editable instanceof UTaggedValue) {
                    element = (UModelElement)
                        ( (UTaggedValue)editable).getInvTaggedValue();
                    if (SimpleModelElement.getTaggedValue(element, "create_description") != null) {
                        continue;
                    }
                } else {
                    element = (UModelElement)editable;
                }
                // Edit type 1 retitles the editors showing the element. Edit type 2 closes the
                // editors it owns, except for tagged-value units. Edit type 0 on a diagram is
                // announced through notifyElementChanged.
                if (units[i].getEditType() == 1) {
                    refreshEditors(element);
                } else if (!(editable instanceof UTaggedValue) &&
                           units[i].getEditType() == 2) {
                    closeEditorsFor(element);
                }
                if (element instanceof UDiagram && units[i].getEditType() == 0) {
                    // 変更された要素をツリーに表示させる。
                    notifyElementChanged( (UElement)element);
                }
            }
        }
        // The explorer, the palette tab and the diagram tool panels are refreshed after every
        // store event, including events with no edit units.
        if (getSideView() != null) {
            ExplorerView explorer = getSideView().getExplorer();
            if (explorer != null) {
                explorer.refresh();
            }
            PaletteTabView paletteTab = getSideView().getPaletteTab();
            if (paletteTab != null) {
                paletteTab.refresh();
            }
        }

        List list = getDiagramEditors();
        for (int i = 0; i < list.size(); i++) {
            DiagramEditor editor = (DiagramEditor)list.get(i);
            LocalWindow window = editor.getToolWindow();
            // Only tool windows that are ComponentWindows holding an EditorToolPanel are updated.
            if (window instanceof ComponentWindow) {
                Component comp = ( (ComponentWindow)window).getContentComponent();
                if (comp instanceof EditorToolPanel) {
                    ( (EditorToolPanel)comp).update(editor, true);
                }
            }
        }

    }

    /**
     * 指定された要素を所有するエディタをすべて除去する。
     * @param element 除去するモデル要素
     */
    private void closeEditorsFor(UModelElement element) {
        // Copies to an array first because removeEditor mutates editorList during the loop.
        EditorView[] editors = (EditorView[])editorList.toArray(
            new EditorView[editorList.size()]);
        for (int i = 0; i < editors.length; ++i) {
            EditorView editor = editors[i];
            // The element is already gone from the model, so editors are closed without asking the
            // user.
            if (editor.isOwnedBy(element)) {
                // 図や要素は既に消えているので確認はしない。
                removeEditor(editor);
            }
        }
    }

    /**
     * 引数のエディタに関連するモデル要素を返す。
     * @param aEditor エディタ
     * @return モデル要素。見つからなかった場合はnull。
     */
    private UModelElement getEditorModel(EditorView aEditor) {
        // Returns the diagram for a diagram editor and the model element for use case, statechart
        // and element editors. Other kinds return null.
        UModelElement result = null;
        if (aEditor instanceof DiagramEditor) {
            DiagramEditor diagramEditor = (DiagramEditor)aEditor;
            result = diagramEditor.getDiagram();
        } else if (aEditor instanceof UseCaseEditor) {
            UseCaseEditor useCaseEditor = (UseCaseEditor)aEditor;
            result = useCaseEditor.getModelElement();
        } else if (aEditor instanceof StatechartView) {
            StatechartView statechartView = (StatechartView)aEditor;
            result = statechartView.getModelElement();
        } else if (aEditor instanceof ElementEditor) {
            ElementEditor editor = (ElementEditor)aEditor;
            result = editor.getModelElement();
        }
        return result;
    }

    /**
     * 指定のエディタを持つエディタを更新する。
     * @param element 更新するエディタが保持する要素
     */
    private void refreshEditors(UModelElement element) {
        for (int i = 0; i < editorList.size(); ++i) {
            EditorView editor = (EditorView)editorList.get(i);
            // Editors that show the element get a new title and tooltip, and their tab is updated.
            if (editor.shows(element)) {
                editor.setTitle(EditorTitles.getTitle((Object) element), EditorTitles.getToolTip(element));
                editorPane.updateTab(editor);
            }
            // When the element is a UModel, every editor is retitled from its own model element,
            // so one change to the model refreshes all tabs.
            if (element instanceof UModel) {
                UModelElement editorModel = getEditorModel(editor);
                editor.setTitle(EditorTitles.getTitle((Object) editorModel), EditorTitles.getToolTip(editorModel));
                editorPane.updateTab(editor);
            }
        }
    }

    /**
     * 選択イベントを受け取る。
     * @param aEvent
     */
    @Override
    public void onSelectionChanged(DiagramSelectionEvent aEvent) {
        // Reacts to the current diagram editor rather than the event's source. The trees are
        // synced before the selected element is worked out, so they follow even mixed selections
        // that return early below.
        DiagramEditor editor = getCurrentDiagramEditor();
        UElement selectedElement = null;
        if (editorListener != null) {
            editorListener.selectionChanging();
        }
        selectEditorNodeInTree(editor);
        syncStructureTreeWithEditor(editor);
        syncHierarchyViewWithEditor(editor);
        Object[] selectedPresentations = editor.getSelectedModels();
        // The selection resolves to one element only if every selected holder points at the same
        // element. For example, a class box plus its name label resolves to the class, while two
        // different classes end the method without notification.
        if (selectedPresentations.length > 0) {
            PresentationHolder selection = (PresentationHolder)selectedPresentations[0];
            selectedElement = (UElement)selection.getElement();
            boolean sameElement = true;
            for (int i = 1; i < selectedPresentations.length; i++) {
                Object object = selectedPresentations[i];
                PresentationHolder element = (PresentationHolder)object;
                if (selectedElement != element.getElement()) {
                    sameElement = false;
                    break;
                }
            }
            if (!sameElement) {
                // 異なる要素が選択されている場合はここで処理を終える。
                return;
            }

            IUPresentation presentation = selection.getPresentation();
            // A frame presentation stands for the whole diagram.
            if (presentation instanceof IFramePresentation) {
                selectedElement = editor.getDiagram();
            } else if (ModelKindUtil.isReferringDiagram(presentation.getDiagram())) {
                String refId = presentation.getStyleMapFromKey("refer.id");
                if (refId != null) {
                    IExObservable observable =
                        ModelFinder.findById(AppContext.projectManager.getCurrentProject().doc.getRoot(), refId);
                    if (observable instanceof UElement) {
                        selectedElement = (UElement) observable;
                    }
                }
            }

            IUPresentation presentation2 = presentation;
            Object tag = selection.getTag();
            // show dfd detail diagram
            if (selectedElement == null &&
                DataFlowUtil.isProcessBox(presentation2) &&
                ("jude.dfd.id".equals(tag) ||
                 "jude.dfd.operation".equals(tag))) {
                selectedElement = (UElement) presentation2.getModel();
            } else if (selectedElement == null &&
                       ModelKindUtil.isDataStore(presentation2.getModel()) && "jude.dfd.id".equals(tag)) {
                selectedElement = (UElement) presentation2.getModel();
            } else if (selectedElement == null && ("jude.require.text".equals(tag) ||
                                              "jude.require.id".equals(tag))) {
                selectedElement = (UElement) presentation2.getModel();
            }

        } else if (selectedPresentations.length == 0) {
            // An empty selection selects the diagram itself.
            selectedElement = editor.getDiagram();
        }
        // The chosen element goes to the top view window and listeners, and the structure table is
        // rebuilt for it.
        if (selectedElement != null) {
            notifyElementEvent(selectedElement, aEvent);
            refreshStructureFor(selectedElement);
        }
    }

    /**
     * プロジェクトウィンドウを取得する。
     * @return プロジェクトウィンドウ
     */
    public ProjectWindow getProjectWindow() {
        return projectWindow;
    }

    /**
     * プロジェクトウィンドウを設定する。
     * @param aWindow プロジェクトウィンドウ
     */
    public void setProjectWindow(ProjectWindow aWindow) {
        projectWindow = aWindow;
        fireStateChange("isProjectWindow", false, true);
    }

    /**
     * メンバーリスナを設定する。
     * @param aListener メンバーリスナ
     */
    public void setEditorListener(EditorListener aListener) {
        editorListener = aListener;
    }

    /**
     * エディタと連動して構造ツリービューを変更する。
     * @param activeEditor 選択するエディター
     */
    private void syncStructureTreeWithEditor(DiagramEditor activeEditor) {
        // Syncs only when the preference is on and the selected project view is a
        // StructureTreeView that is not a HierarchyTreeView. Only the first selected presentation
        // is used.
        UPresentation[] selectedPresentations = activeEditor.getSelectedPresentations();
        boolean isSync = AppContext.preferences.getBoolean("basic.structure_tree_sync_with_diagram_selection");
        UIView view = (UIView)AppContext.applicationContext.getProjectView().getSelectedView();
        if (selectedPresentations.length > 0) {
            IUPresentation presentation = (IUPresentation)selectedPresentations[0];
            if (view instanceof StructureTreeView && !(view instanceof HierarchyTreeView)) {
                if (isSync) {
                    // Topic presentations are shown as they are. Other models are mapped to the
                    // node the tree holds: a submachine state to its submachine's diagram, an
                    // object to its first classifier, an object flow state to the type inside its
                    // classifier-in-state, and a classifier role to its base.
                    if (presentation instanceof IMMTopicPresentation) {
                        JomtUtilities.showTreeNodeInStructureView(
                            presentation,
                            false);
                    } else {
                        UModelElement element = (UModelElement)presentation.getModel();
                        if (element instanceof USubmachineState) {
                            UStateMachine submachine =
                                ( (USubmachineState)element).getSubmachine();
                            if (submachine != null) {
                                JomtUtilities.showTreeNodeInStructureView(
                                    submachine.getDiagram(),
                                    false);
                            }
                        } else if (element instanceof UObject) {
                            List classifiers = ( (UObject)element).
                                getAllClassifiers();
                            if (classifiers.size() > 0) {
                                JomtUtilities.showTreeNodeInStructureView(
                                    classifiers.get(0),
                                    false);
                            }
                        } else if (element instanceof UObjectFlowState) {
                            UObjectFlowState state = (UObjectFlowState)element;
                            UClassifier type = state.getType();
                            if (type instanceof UClassifierInState) {
                                type = ( (UClassifierInState)type).getType();
                                if (type != null) {
                                    JomtUtilities.showTreeNodeInStructureView(
                                        type,
                                        false);
                                }
                            }
                        } else if (element instanceof UClassifierRole) {
                            UClassifier base = ( (UClassifierRole)element).
                                getBase();
                            if (base != null) {
                                JomtUtilities.showTreeNodeInStructureView(
                                    base,
                                    false);
                            }
                        } else {
                            JomtUtilities.showTreeNodeInStructureView(
                                element,
                                false);
                        }
                    }
                }
            }
        } else {
            // With nothing selected, the tree shows the diagram.
            UDiagram diagram = activeEditor.getDiagram();
            if (view instanceof StructureTreeView && !(view instanceof HierarchyTreeView) && diagram != null) {
                if (isSync) {
                    JomtUtilities.showTreeNodeInStructureView(
                        diagram,
                        false);
                }
            }
        }
    }

    /**
     * エディタと連動して階層ツリーを変更する。
     * @param activeEditor 選択するエディター
     */
    private void syncHierarchyViewWithEditor(DiagramEditor activeEditor) {
        // The hierarchy view always shows the diagram, whatever is selected, and again only when
        // the preference is on.
        boolean isSync = AppContext.preferences.getBoolean("basic.structure_tree_sync_with_diagram_selection");
        UIView view = (UIView)AppContext.applicationContext.getProjectView().getSelectedView();
        UDiagram diagram = activeEditor.getDiagram();
        if (view instanceof HierarchyTreeView && diagram != null) {
            if (isSync) {
                JomtUtilities.showTreeNodeInHierarchyView(
                    diagram,
                    false);
            }
        }
    }

    /**
     * 構造ツリー表示上でエディタに連動したノードを選択する。
     * @param activeEditor エディタ
     */
    private void selectEditorNodeInTree(DiagramEditor activeEditor) {
        // Acts only when the project pane is visible and its selected view is an active
        // TreeTableView.
        UPresentation[] selectedPresentations = activeEditor.getSelectedPresentations();
        if (selectedPresentations.length > 0) {
            UPresentation selected = selectedPresentations[0];
            if (AppContext.applicationContext.getProjectView().isPaneVisible()) {
                UIView view = (UIView)AppContext.applicationContext.getProjectView().getSelectedView();
                if (!(view instanceof TreeTableView)) return;
                TreeTableView structureTree = (TreeTableView)view;
                if (structureTree.isActive()) {
                    // The selected presentation is looked up first. If it has no node, the
                    // fallback goes by element kind: a submachine state uses its submachine's
                    // diagram, a relationship uses the path presentation whose name label was
                    // clicked, a link uses its first presentation, and anything else uses the
                    // element itself.
                    JomtTreeNode node =
                        findTreeNode(structureTree.getTreeTableModel(), selected);
                    if (node == null) {
                        UElement element = getSelectedElement(activeEditor);
                        if (element instanceof USubmachineState) {
                            UStateMachine machine =
                                ( (USubmachineState)element).getSubmachine();
                            if (machine != null) {
                                node = findTreeNode(structureTree.getTreeTableModel(),
                                    machine.getDiagram());
                            }
                        } else if (element instanceof URelationship) {
                            IUPresentation pathPresentation = findPathPresentation(
                                (URelationship)element, selected);
                            node = findTreeNode(structureTree.getTreeTableModel(),
                                                pathPresentation);
                        } else if (element instanceof ULink) {
                            IUPresentation linkPresentation = (IUPresentation)
                                ( (UModelElement)element).getPresentations().get(
                                0);
                            node = findTreeNode(structureTree.getTreeTableModel(),
                                                linkPresentation);
                        } else {
                            node = findTreeNode(structureTree.getTreeTableModel(), element);
                        }
                        // No node means no selection change in the tree.
                        if (node == null) {
                            return;
                        }
                    }
                    selectTreeNode(structureTree, node);
                }
            }
        } else {
            if (AppContext.applicationContext.getProjectView().isPaneVisible()) {
                UIView view = (UIView)AppContext.applicationContext.getProjectView().getSelectedView();
                if (!(view instanceof TreeTableView)) return;
                TreeTableView structureTree = (TreeTableView)view;
                if (structureTree.isActive()) {
                    UDiagram diagram = activeEditor.getDiagram();
                    JomtTreeNode node =
                        findTreeNode(structureTree.getTreeTableModel(), diagram);
                    if (node == null) {
                        return;
                    }
                    selectTreeNode(structureTree, node);
                }
            }
        }
    }

    /**
     * 構造ツリー表示上でノードを選択する。
     * @param structureTree 構造ツリー
     * @param treeNode 選択するツリーノード
     */
    private void selectTreeNode(TreeTableView structureTree,
                                       JomtTreeNode treeNode) {
        // The tree is cleared and then set to this single path, and scrolled to it. The matching
        // table row is then selected at column 0, without toggling or extending, and scrolled into
        // view.
        TreePath path = new TreePath(treeNode.getPath());
        TreeTable tableView = (TreeTable)
            ((ViewContainer)structureTree.getComponent()).getContentComponent();
        TreeTableTree tree = tableView.getTree();
        tree.setSelectionPath(null);
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        int row = tree.getRowForPath(path);
        tableView.changeSelection(row, 0, false, false);
        tableView.scrollRectToVisible(
            tableView.getCellRect(row, 0, false));

    }


    /**
     * パスに対応するプレゼンテーションを取得する。
     * @param aPath パス要素
     * @param aPresentation プレゼンテーション
     * @return パスに対応するプレゼンテーション
     */
    private IUPresentation findPathPresentation(URelationship aPath, IUPresentation aPresentation) {
        // Returns the relationship's path presentation whose name presentation is identical to the
        // given presentation, or null if none matches.
        List presentations = aPath.getPresentations();
        for (Iterator iterator = presentations.iterator(); iterator.hasNext(); ) {
            Object next = iterator.next();
            if (next instanceof IPathPresentation) {
                if (((IPathPresentation)next).getNamePresentation() == aPresentation) {
                    return (IPathPresentation)next;
                }
            }
        }
        return null;
    }

    /**
     * 選択されている要素を取得する。
     * @param aEditor エディタ
     * @return 選択されている要素
     */
    private UElement getSelectedElement(DiagramEditor aEditor) {
        // Returns the element of the first selected holder, or null when nothing is selected.
        Object[] selectedPresentations = aEditor.getSelectedModels();
        UElement selectedElement = null;
        if (selectedPresentations.length > 0) {
            selectedElement = ((PresentationHolder)selectedPresentations[0]).getElement();
        }
        return selectedElement;
    }

    /**
     * 引数のモデル要素に関連するツリーノードを返す。
     * @param aModel モデルツリー
     * @param aElement モデル要素
     * @return ツリーノード。見つからなければ null。
     */
    private JomtTreeNode findTreeNode(AliasTreeTableModel aModel, Object aElement) {
        // Object flow state presentations have no tree node of their own. For object nodes and
        // data stores, the lookup switches to the classifier wrapped in the state's
        // classifier-in-state type.
        if (aElement instanceof IObjectFlowStatePresentation) {
            // オブジェクトフローステートの場合は構造ツリー上ではフローステートのノードは存在しないので、
            // 配置されているクラスあるいはくクラスアクティビティのノードを選択する。
            UObjectFlowState os = (UObjectFlowState)
                ((IObjectFlowStatePresentation)aElement).getModel();
            if (ModelKindUtil.isObjectNode((UModelElement) os) || ModelKindUtil.isDataStore((UModelElement) os)) {
                aElement = ((UClassifierInState)os.getType()).getType();
            }
        }
        // The table maps an element to one node or to a list of nodes. From a list, the first node
        // with a parent wins, so attached nodes beat detached ones, and the first entry is the
        // fallback.
        Object objects = aModel.table.get(aElement);
        if (objects instanceof JomtTreeNode) {
            return (JomtTreeNode)objects;
        } else if (objects instanceof List) {
            for (Iterator iterator = ((List)objects).iterator(); iterator.hasNext(); ) {
                JomtTreeNode node = (JomtTreeNode)iterator.next();
                if (node.getParent() != null) {
                    return node;
                }
            }
            return (JomtTreeNode)((List)objects).get(0);
        } else {
            return null;
        }

    }

    /**
     * Null input or a missing structure table leaves everything untouched. Otherwise the table is
     * cleared before any new content is shown.
     */
    public void refreshStructureFor(UElement aObject) {
        if (aObject == null) {
            return;
        }
        StructureTable structureTable = getEditorPane().getStructureTable();
        if (structureTable == null) {
            return;
        }
        structureTable.clear();
        // Because && binds tighter than ||, this reads as (non-excluded classifier) or package. An
        // excluded classifier therefore leaves the table empty, and a package is always shown.
        if (aObject instanceof UClassifier && !isExcludedClassifier( (UClassifier)aObject) ||
            aObject instanceof UPackage) {
            structureTable.show( (UGeneralizableElement)aObject);
        }
    }

    /**
     * Classifier roles, and classifiers that ModelKindUtil marks as structure-hidden by element or by
     * kind, are not shown in the structure table.
     */
    private boolean isExcludedClassifier(UClassifier aElement) {
        if (aElement instanceof UClassifierRole) {
            return true;
        }
        if (ModelKindUtil.isRequiredInterface(aElement)) {
            return true;
        }
        if (ModelKindUtil.isBusinessActor(aElement)) {
            return true;
        }
        return false;
    }

    /**
     * 選択されている要素をツリー上に示す。(イベントはない)
     * @param aElement 選択するモデル要素
     */
    public void notifyElementChanged(UElement aElement) {
        notifyElementEvent(aElement, null);
    }

    /**
     * モデルの選択を構造ツリーに示す。
     * @param model 選択するモデル
     * @param event イベント
     */
    public void notifyElementEvent(UElement model, EventObject event) {
        // Nothing is notified while AppContext.suppressNotification is set.
        if (AppContext.suppressNotification) {
            return;
        }
        // The element goes to the top view window only, not to the other view windows.
        ViewWindow top = getTopViewWindow();
        if (top != null) {
            top.showElement(model, event);
        }
        // elementSelected fires only for tree selection events or a null event, as used by
        // notifyElementChanged. Diagram selection events do not trigger it.
        if (editorListener != null &&
            ( (event instanceof TreeSelectionEvent) ||
             (event == null))) {
            editorListener.elementSelected();
        }
    }

    /*
     * ビューをアクティベートする
     *
     * @param aView 対象のビュー
     */
    protected void activateView(UIView aView) {
        // Popups are hidden before anything else. Editors then become current, diagram editors
        // also drive the editor pane and overview, and the editor's element is announced and shown
        // in the tree when sync is on.
        hidePopupMenus();
        if (aView instanceof EditorView) {
            // The project view's selected view is read after setCurrentEditor, so any change that
            // call makes to it is already reflected.
            setCurrentEditor((EditorView)aView);
            // find tree view and class diagram connection
            UIView activeView = (UIView)AppContext.applicationContext.getProjectView().getSelectedView();
            boolean isSync =
                AppContext.preferences.getBoolean("basic.structure_tree_sync_with_diagram_selection");
            if (aView instanceof DiagramEditor) {
                DiagramEditor editor = (DiagramEditor)aView;
                editorPane.setCurrentDiagramEditor(editor);
                if (overviewPane != null) {
                    overviewPane.setDiagramEditor(editor);
                }
                UDiagram diagram = editor.getDiagram();
                notifyElementChanged(diagram);
                // A diagram editor without a diagram still triggers notifyElementChanged, but it
                // is not shown in the tree.
                if (diagram != null && isSync) {
                    showInTree(activeView, diagram);
                }
            } else if (aView instanceof UseCaseEditor) {
                UseCaseEditor editor = (UseCaseEditor)aView;
                notifyElementChanged(editor.getModelElement());
                if (isSync) {
                    showInTree(activeView, editor.getModelElement());
                }
            } else if (aView instanceof StatechartView) {
                StatechartView  statechartView = (StatechartView)aView;
                notifyElementChanged(statechartView.getModelElement());
                if (isSync) {
                    showInTree(activeView, statechartView.getModelElement());
                }
            }
        } else if (aView instanceof ViewWindow) {
            // A view window only moves to the top. Other view types get no extra activation work.
            moveViewWindowToTop( (ViewWindow)aView);
        }
    }

    private void showInTree(UIView activeView, UModelElement element) {
        // StructureTreeView is tested first, so a view that matches both types is handled as a
        // structure tree.
        if (activeView instanceof StructureTreeView) {
            JomtUtilities.showTreeNodeInStructureView(element, false);
        } else if (activeView instanceof HierarchyTreeView) {
            JomtUtilities.showTreeNodeInHierarchyView(element, false);
        }
    }

    private void hidePopupMenus() {
        // Closes popup menus on every open editor and on the side view, if one exists.
        logger.trace("ViewManager::hidePopupMenus");
        List editorViews = getEditors();
        for (Iterator iterator = editorViews.iterator(); iterator.hasNext(); ) {
            EditorView propView = (EditorView)iterator.next();
            propView.hidePopupMenu();
        }
        if (sideView != null) {
            sideView.hidePopupMenu();
        }

    }

    /**
     * 引数のプロパティ名に対してプロパティ変化のイベントを通知する。
     *
     * @param aPropertyName 変化したプロパティ名
     * @param aOldValue 変化前の値
     * @param aNewValue 変化後の値
     */
    public void fireStateChange(String aPropertyName, boolean aOldValue, boolean aNewValue) {
        // Nothing fires when no listener is registered or the old and new values are equal.
        // Property names must match exactly, and "IsPropertyWindow" is capitalised differently
        // from "isEditor", "isMapWindow" and "isProjectWindow".
        if (propertyChangeSupport != null && aOldValue != aNewValue) {
            propertyChangeSupport.firePropertyChange(aPropertyName,
                Boolean.valueOf(aOldValue),
                Boolean.valueOf(aNewValue));
        }
    }

    /**
     * プロパティ変化イベントを受け取るリスナを追加する
     *
     * @param aListener リスナのオブジェクト
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener aListener) {
        // Created on demand under the object's lock. fireStateChange reads the field without that
        // lock.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(aListener);
    }

    /**
     * プロパティ変化イベントを受け取るリスナを除去する
     *
     * @param aListener リスナのオブジェクト
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener aListener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(aListener);
        }
    }


    /**
     * ビューのピアを生成する。
     * @return ビューのピア
     */
    @Override
    protected UIViewPeer createViewPanel() {
        // The returned peer is what getViewPeer later casts to ViewManagerPeer.
        return AppContext.viewFactory.createViewManagerPeer();
    }

    /**
     * 外部ツールの選択を受け取る。
     */
    @Override
    public void notify(IPluginUserObject selection) {
        // The plugin selection is wrapped as a PluginModelElement and announced with no event, so
        // the editor listener's elementSelected also fires.
        notifyElementChanged((UElement) new PluginModelElement(selection));
    }

    private void refreshEditorListener() {
        // Tells the editor listener, if one is set, that the current editor changed.
        // setCurrentEditor calls this at its end.
        if (editorListener != null) {
            editorListener.editorChanged();
        }
    }
}
