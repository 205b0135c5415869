/*
 * Holds the GUI-side state of the application and routes editor and view requests either to the
 * main window or to the shared ViewManager in AppContext. Where they depend on a main window or
 * AppContext parts that are unset, methods in general return null or an empty list, or do nothing,
 * so callers must handle null results. Opening, activating and closing an editor prefer the
 * ViewManager when it already holds that editor, and otherwise use the main window's tabs. Busy
 * and update brackets are nesting counters: each begin must be matched by one end, and only the
 * outermost pair changes the cursor or repaints.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.SwingUtilities;

import JP.co.obnevio.caddies.golf.view.swing.StatusBar;
import JP.co.obnevio.caddies.jomt.jcontrol.SelectionManager;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.BarManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.jomt.jview.ToolBarManager;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import unnamed.DesktopFacade;
import unnamed.DiagramElement;
import unnamed.MouseEventDispatcher;
import unnamed.PanelFacade;
import unnamed.ViewPart;

/**
 * 画面を持つアプリケーションの状態: メインウィンドウ、編集中のエディタ、長い処理の間の状態。
 * 画面を持たないバッチと API では作られない ({@link AppContext#applicationContext} は null)。
 */
public class ApplicationContext {

    /** 処理中 (待ちカーソル) の入れ子の深さ。 */
    private int busyDepth = 0;

    /** 再描画を止めている入れ子の深さ。 */
    private int updateDepth = 0;

    /**
     * Guards the model-correction bracket, so repeated begin calls add only one level to
     * updateDepth and repeated end calls remove at most one.
     */
    private boolean correctingModel = false;

    /** このアプリケーションが保存したことを表す ID。 */
    private final String saveId = UUID.randomUUID().toString();

    /** メインウィンドウ。GUI を起動していなければ null。 */
    private ManagementView mainFrame;

    /** エディタの表示履歴。 */
    private final EditorHistory editorHistory = new EditorHistory();

    /** 図とユースケースの ID の一覧。 */
    private final IdRegistry idRegistry = new IdRegistry();

    /** 図の表示の状態。 */
    private final ViewSettings viewSettings = new ViewSettings();

    public ApplicationContext() {
    }

    // ---------------------------------------------------------------- main window

    /**
     * @param mainFrame メインウィンドウ
     */
    public void setMainFrame(ManagementView mainFrame) {
        // The main frame is set after construction; until then every method that reads it behaves
        // as if no GUI were running.
        this.mainFrame = mainFrame;
    }

    /**
     * @return メインウィンドウ。GUI を起動していなければ null
     */
    public ManagementView getMainFrame() {
        return mainFrame;
    }

    /**
     * @return メインウィンドウ。GUI を起動していなければ null
     */
    public ManagementView getManagementView() {
        // Returns the same field as getMainFrame, so both names give the one main window.
        return mainFrame;
    }

    /**
     * @return 現在のエディタ (図に限らない)。なければ null
     */
    public EditableElement getCurrentEditor() {
        // Delegates to the main window, so the current editor is whichever one it treats as
        // current.
        return mainFrame != null ? mainFrame.getCurrentEditor() : null;
    }

    /**
     * @return 現在のエディタが図のビューならそのビュー、そうでなければ null
     */
    public DiagramView getCurrentDiagramView() {
        return mainFrame != null ? mainFrame.getCurrentDiagramView() : null;
    }

    /**
     * @return 開いているエディタ (選択した順、最後が現在のエディタ)
     */
    public List getOpenEditors() {
        // Without a main window a new empty list is returned, so callers can iterate it, but
        // changes made to it go nowhere.
        return mainFrame != null ? mainFrame.getOpenEditors() : new ArrayList();
    }

    /**
     * エディタをメインウィンドウに開き、現在のエディタにする。
     * @param editor エディタ
     */
    public void addEditor(EditableElement editor) {
        ViewManager viewManager = getViewManager();
        // The ViewManager route is taken only when its editor window is this main frame; otherwise
        // the editor becomes a main-window tab, and with no main frame nothing happens.
        if (viewManager != null && viewManager.getEditorWindow() == mainFrame && mainFrame != null) {
            // The membership check keeps an editor from being added twice when it is shown again;
            // either way it becomes the current view.
            if (!viewManager.getEditors().contains(editor)) {
                viewManager.addEditor(editor);
            }
            viewManager.setCurrentView(editor);
        } else if (mainFrame != null) {
            mainFrame.addEditorTab(editor);
        }
    }

    /**
     * 開いているエディタを現在のエディタにする。
     * @param editor エディタ
     */
    public void activateEditor(EditableElement editor) {
        ViewManager viewManager = getViewManager();
        // The ViewManager is used only if it already holds this editor; editors opened as
        // main-window tabs are selected there instead.
        if (viewManager != null && viewManager.getEditors().contains(editor)) {
            viewManager.activateEditor(editor);
        } else if (mainFrame != null) {
            mainFrame.selectEditor(editor, true);
        }
    }

    /**
     * エディタを閉じる。
     * @param editor エディタ
     */
    public void closeEditor(EditableElement editor) {
        ViewManager viewManager = getViewManager();
        // Same split as activateEditor: an editor the ViewManager does not hold is closed as a
        // main-window pane.
        if (viewManager != null && viewManager.getEditors().contains(editor)) {
            viewManager.removeEditor(editor);
        } else if (mainFrame != null) {
            mainFrame.closePane(editor);
        }
    }

    /**
     * 指定したエディタをすべて閉じる。
     * @param editors エディタのリスト
     */
    public void closeEditors(List editors) {
        // Iterates over a copy, so the loop keeps working even if closing an editor changes the
        // caller's list, as can happen when that list is the open-editor list itself.
        for (Iterator i = new ArrayList(editors).iterator(); i.hasNext();) {
            closeEditor((EditableElement) i.next());
        }
    }

    /**
     * 開いているエディタをすべて閉じる。
     */
    public void closeAllEditors() {
        closeEditors(getOpenEditors());
    }

    /**
     * @return エディタの表示履歴 (戻る/進む)
     */
    public EditorHistory getEditorHistory() {
        return editorHistory;
    }

    /**
     * @return 図とユースケースの ID の一覧
     */
    public IdRegistry getIdRegistry() {
        return idRegistry;
    }

    /**
     * @return 図の表示の状態
     */
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    /**
     * メインウィンドウのタブを閉じるときに、そのエディタを閉じる。
     * @param editor エディタ
     */
    public void closeView(EditableElement editor) {
        // Goes through closeEditor, so closing a tab and closing an editor in code follow the same
        // ViewManager-or-tab route.
        closeEditor(editor);
    }

    /**
     * エディタを表示する。開いていれば現在のエディタにし、開いていなければ開く。
     * @param editor エディタ
     */
    public void showElement(EditableElement editor) {
        if (mainFrame == null || editor == null) {
            return;
        }
        // Open editors are looked up in the main window's list, and then activateEditor or
        // addEditor chooses between the ViewManager and a tab.
        if (mainFrame.getOpenEditors().contains(editor)) {
            activateEditor(editor);
        } else {
            addEditor(editor);
        }
    }

    /**
     * 開いているエディタのタブ (タイトル) を更新する。
     */
    public void updateEditors() {
        if (mainFrame == null) {
            return;
        }
        for (Iterator i = mainFrame.getOpenEditors().iterator(); i.hasNext();) {
            mainFrame.updateEditorTab((EditableElement) i.next());
        }
    }

    /**
     * 要素を選択し、そのプロパティをプロパティビューに表示する。
     * @param element モデル要素
     */
    public void selectElement(Object element) {
        // A null element clears the selection, because the selection manager then gets an empty
        // list.
        List selected = new ArrayList();
        if (element != null) {
            selected.add(element);
        }
        getSelectionManager().setSelectedObjects(selected);
        PropertyView view = getPropertyView();
        // Only UElement values reach the property view; other objects are selected but not shown,
        // and the view keeps what it showed before.
        if (view != null && element instanceof UElement) {
            view.showElement((UElement) element, null);
        }
    }

    /**
     * @return 選択されている要素の管理
     */
    public SelectionManager getSelectionManager() {
        return SelectionManager.getInstance();
    }

    /**
     * @return プロジェクトビュー。GUI を起動していなければ null
     */
    public ProjectView getProjectView() {
        return mainFrame != null ? mainFrame.getTreePane() : null;
    }

    /**
     * @return プロジェクトビューの構造ツリー。GUI を起動していなければ null
     */
    public TreeView getTreeView() {
        return mainFrame != null ? mainFrame.getTreeView() : null;
    }

    /**
     * @return プロパティビュー。GUI を起動していなければ null
     */
    public PropertyView getPropertyView() {
        return mainFrame != null ? mainFrame.getPropertyView() : null;
    }

    /**
     * キーボードの焦点がある画面の部分。プロパティビュー (最後に開いた別ウィンドウのもの、メインウィンドウのもの)
     * とプロジェクトビューで選択されているタブの木のうち、焦点のある部品を含むもの。
     * @return 焦点のある部分。どれにも焦点が無ければ null
     */
    public ViewPart getActiveViewPart() {
        // With no focus owner there is nothing to match, so null is returned before the candidate
        // list is built.
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focus == null) {
            return null;
        }
        // Candidates are checked in this order and the first whose component contains the focus
        // wins; null entries, such as a missing property view, fail the instanceof test and are
        // skipped.
        List parts = new ArrayList();
        if (AppContext.viewManager != null) {
            parts.add(AppContext.viewManager.getCurrentManagementView());
        }
        parts.add(getPropertyView());
        if (getProjectView() != null) {
            parts.add(getProjectView().getSelectedViewPart());
        }
        for (Iterator it = parts.iterator(); it.hasNext();) {
            Object part = it.next();
            if (part instanceof ViewPart) {
                Component component = ((ViewPart) part).getComponent();
                // isDescendingFrom also matches when the focus owner is the part's component
                // itself.
                if (component != null && SwingUtilities.isDescendingFrom(focus, component)) {
                    return (ViewPart) part;
                }
            }
        }
        return null;
    }

    /**
     * プロパティビューを閉じる。別のウィンドウに載っていればそのウィンドウも閉じる。
     * @param view プロパティビュー
     */
    public void closePropertyView(PropertyView view) {
        if (view == null) {
            return;
        }
        // The owning window is found before the view is disposed, so the lookup uses the component
        // as it was while shown.
        Window window = view.getComponent() != null
                ? SwingUtilities.getWindowAncestor(view.getComponent()) : null;
        view.dispose();
        Frame frame = mainFrame != null ? mainFrame.getFrame() : null;
        // The main frame itself is never disposed here; only a separate window that held the view
        // is closed.
        if (window != null && window != frame) {
            window.dispose();
        }
    }

    /**
     * @return エディタとビューの管理。GUI を起動していなければ null
     */
    public ViewManager getViewManager() {
        return AppContext.viewManager;
    }

    /**
     * @return エディタのツールバーの管理。GUI を起動していなければ null
     */
    public ToolBarManager getToolBarManager() {
        return AppContext.viewManager != null ? AppContext.viewManager.getToolBarManager() : null;
    }

    /** 図のボタンが押し離しを図エディタへ届け直すのに使うもの。 */
    private final MouseEventDispatcher mouseEventDispatcher = new MouseEventDispatcher();

    /**
     * @return マウスのイベントを元の部品へ届け直すもの
     */
    public MouseEventDispatcher getMouseEventDispatcher() {
        // The same dispatcher instance, created with this context, is returned on every call.
        return mouseEventDispatcher;
    }

    /**
     * @return 図の道具のパネル (ツールバーの管理)。GUI を起動していなくても使えるものを返す
     */
    public ToolBarManager getToolPanel() {
        ToolBarManager manager = getToolBarManager();
        // Unlike getToolBarManager, this never returns null: without a GUI a fresh ToolBarManager
        // is built on each call, so state set on it is not kept between calls.
        return manager != null ? manager : new ToolBarManager();
    }

    /**
     * @return メインウィンドウのメニューバーとツールバーの管理。GUI を起動していなければ null
     */
    public BarManager getMenuManager() {
        return mainFrame != null ? mainFrame.getBarManager() : null;
    }

    /**
     * @return 図のエディタを載せるデスクトップ。GUI を起動していなければ null
     */
    public DesktopFacade getDiagramContext() {
        return mainFrame != null ? mainFrame.getPeer().getDesktopFacade() : null;
    }

    /**
     * @return メインウィンドウ下部のステータスバー。GUI を起動していなければ null
     */
    public StatusBar getStatusBar() {
        if (mainFrame == null) {
            return null;
        }
        PanelFacade panel = mainFrame.getPeer().getStatusPanelFacade();
        // The status bar is found by searching the status panel's component tree, so it is found
        // even when it is nested inside other containers.
        return panel != null ? findStatusBar(panel.getComponent()) : null;
    }

    /**
     * Depth-first search that checks a component before its children and returns the first
     * StatusBar met; a leaf that is not a status bar gives null.
     */
    private static StatusBar findStatusBar(Component component) {
        if (component instanceof StatusBar) {
            return (StatusBar) component;
        }
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                StatusBar bar = findStatusBar(children[i]);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    /**
     * サーバとの接続状態をステータスバーに表示する。接続していなければ表示を消す。
     * @param connected 接続していれば true
     * @param server サーバ名
     * @param user ユーザ名
     * @param project サーバ上のプロジェクト名
     * @param admin 管理者として接続していれば true
     */
    public void setConnectionInfo(boolean connected, String server, String user, String project,
            boolean admin) {
        StatusBar bar = getStatusBar();
        // Nothing is shown when there is no status bar, and a disconnect clears whatever message
        // the bar held.
        if (bar == null) {
            return;
        }
        if (!connected) {
            bar.clear();
            return;
        }
        // Builds user@server, then adds " : project" if a project name is given and " (admin)" for
        // an admin; for example user a, server s, project p and admin true give "a@s : p (admin)".
        StringBuilder text = new StringBuilder();
        text.append(user).append('@').append(server);
        if (project != null && project.length() > 0) {
            text.append(" : ").append(project);
        }
        if (admin) {
            text.append(" (admin)");
        }
        bar.setMessage(text.toString());
    }

    /**
     * 現在の図エディタで、図要素の文字の直接編集を始める。図要素を選択し、それを表す要素 (またはその子)
     * のうち文字を編集できる最初のものを編集中にする。図エディタが無いか、図要素がその図に無ければ何もしない。
     *
     * @param target 図要素 (IUPresentation)
     */
    public void startEditing(Object target) {
        DiagramView view = getCurrentDiagramView();
        // Needs a diagram view with a canvas and a target that is a presentation; anything else
        // returns before the selection changes.
        if (view == null || !(target instanceof IUPresentation) || view.getCanvas() == null) {
            return;
        }
        // Selection happens before the search, so the presentation is selected even when no
        // editable text is found.
        view.selectPresentation((IUPresentation) target);
        for (Object element : view.getElementViews()) {
            // Only element views whose presentation is this same object, compared by identity, are
            // searched.
            if (((DiagramElement) element).getPresentation() != target) {
                continue;
            }
            EditableTextElement text = findTextElement((DiagramElement) element);
            if (text != null) {
                // Only the first editable text element found is put into editing, and the method
                // returns right after repainting.
                text.setEditing(true);
                view.repaint();
                return;
            }
        }
    }

    /**
     * Depth-first: returns the element itself if it is editable text, otherwise searches its
     * children in order, going down into nested element views.
     */
    private static EditableTextElement findTextElement(DiagramElement element) {
        if (element instanceof EditableTextElement) {
            return (EditableTextElement) element;
        }
        if (element instanceof DiagramElementView) {
            for (Object child : ((DiagramElementView) element).getChildElements()) {
                EditableTextElement text = findTextElement((DiagramElement) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * 現在のエディタで編集中のテキストを確定させる。
     */
    public void stopEditing() {
        if (mainFrame != null) {
            mainFrame.stopEditing();
        }
    }

    // ---------------------------------------------------------------- busy and update brackets

    /**
     * 時間のかかる処理を始める。最初の呼び出しでメインウィンドウを待ちカーソルにする。
     * {@link #endBusy()} と対にして呼ぶ。
     */
    public synchronized void beginBusy() {
        // The cursor changes only on the step from 0 to 1, so nested begins, such as a print
        // during a search, keep a single wait cursor.
        busyDepth++;
        if (busyDepth == 1) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * 時間のかかる処理を終える。最後の呼び出しでカーソルを戻す。
     */
    public synchronized void endBusy() {
        // An unmatched call at depth 0 is ignored instead of going negative, and the cursor is
        // reset only when the last level ends; begin, begin, end, end changes the cursor once each
        // way.
        if (busyDepth > 0) {
            busyDepth--;
            if (busyDepth == 0) {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * With no main frame the depth still changes but no cursor is set.
     */
    private void setCursor(Cursor cursor) {
        Frame frame = mainFrame != null ? mainFrame.getFrame() : null;
        if (frame != null) {
            frame.setCursor(cursor);
        }
    }

    /**
     * 画面の更新を止める。{@link #endUpdate()} と対にして呼ぶ。
     */
    public synchronized void beginUpdate() {
        // Only the depth is raised here; the visible effect is the repaint in endUpdate once every
        // level is closed.
        updateDepth++;
    }

    /**
     * 画面の更新を再開する。最後の呼び出しでメインウィンドウを描き直す。
     */
    public synchronized void endUpdate() {
        // Extra calls at depth 0 are ignored; the frame repaints once, when the outermost update
        // ends.
        if (updateDepth > 0) {
            updateDepth--;
            if (updateDepth == 0) {
                Frame frame = mainFrame != null ? mainFrame.getFrame() : null;
                if (frame != null) {
                    frame.repaint();
                }
            }
        }
    }

    /**
     * モデルをまとめて変更する前に、編集中のテキストを確定させる。
     */
    public void prepareUpdate() {
        stopEditing();
    }

    /**
     * エディタを切り替える間、画面の更新を止める。{@link #unlockEditors()} と対にして呼ぶ。
     */
    public void lockEditors() {
        // Editor locking shares updateDepth with beginUpdate, endUpdate and model correction, so
        // all of these nest with one another.
        beginUpdate();
    }

    /**
     * 画面の更新を再開する。
     */
    public void unlockEditors() {
        endUpdate();
    }

    /** 印刷を始める。印刷の間は待ちカーソルにする。 */
    public void beginPrint() {
        // Print and search share busyDepth with beginBusy, so a print running during a search does
        // not reset the cursor early.
        beginBusy();
    }

    /** 印刷を終える。 */
    public void endPrint() {
        endBusy();
    }

    /** 検索対象を集め始める。集める間は待ちカーソルにする。 */
    public void beginSearch() {
        beginBusy();
    }

    /** 検索対象を集め終える。 */
    public void endSearch() {
        endBusy();
    }

    /**
     * モデルの修正を始める。修正の間は画面の更新も止める。
     */
    public synchronized void beginModelCorrection() {
        // A second begin while already correcting does nothing, so one endModelCorrection closes
        // the single update level that was opened.
        if (!correctingModel) {
            correctingModel = true;
            beginUpdate();
        }
    }

    /**
     * モデルの修正を終える。
     */
    public synchronized void endModelCorrection() {
        // Without a matching begin this does nothing, so it cannot lower an update level opened by
        // another bracket.
        if (correctingModel) {
            correctingModel = false;
            endUpdate();
        }
    }

    // ---------------------------------------------------------------- project

    /**
     * 図から要素のモデルが加えられたとき、プロジェクトビューのツリーを読み直す。
     * @param element 加えられたモデル要素
     */
    public void notifyModelAdded(UModelElement element) {
        ProjectView view = getProjectView();
        // The whole tree is reloaded from the current store; with no project view or no store
        // nothing happens.
        JomtEntityStore store = AppContext.projectManager != null ? AppContext.projectManager.getCurrentStore() : null;
        if (view != null && store != null) {
            view.reload(store);
        }
    }

    /**
     * プロジェクトを閉じるときに、このアプリケーションが保存したファイルに記録する ID。
     * アプリケーションを起動するごとに異なる。
     * @return 保存 ID
     */
    public String getSaveId() {
        return saveId;
    }

    /**
     * 現在のプロジェクトの名前 (ファイル名から拡張子を除いたもの)。
     * @return 名前。プロジェクトが無いときは null
     */
    public String getProjectName() {
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        // Having no project, or a project without a document, gives null.
        if (project == null || project.doc == null) {
            return null;
        }
        JomtEntityStore doc = project.doc;
        // Only the last segment of the file path is kept before the extension is cut.
        String name = new File(doc.getFilePath()).getName();
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps a name that starts with a dot whole: "model.xyz" becomes
        // "model", ".hidden" stays ".hidden", and "a.b.c" becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
