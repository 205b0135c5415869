/*
 * Keeps the registered views, the current view and a flag that suspends redraws; subclasses supply
 * createDefaultView, which the constructor calls. updateViews reaches the main window through the
 * application context. It refreshes diagram editors, updates every editor tab and repaints the
 * project tree. setUpdateSuspended batches these redraws, so several calls made while suspended
 * cause a single redraw on resume.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;

import java.awt.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * 開いているビューの登録簿の基底クラス。登録されたビューのうち一つを現在のビューとし、
 * 切り替えのたびに古いビューへ viewUnselected、新しいビューへ viewSelected を知らせます。
 * 構築時に createDefaultView でビュー全体を受け持つ peer を作ります。
 */
public abstract class ViewManagerBase {

    /** 現在のビュー。なければ null。 */
    protected View currentView;

    /** ビュー全体を受け持つ peer。createDefaultView が返したもの。 */
    protected UIViewPeer defaultView;

    /** 登録されたビュー (登録順)。 */
    private final List views = new ArrayList();

    /** ビューの描き直しを止めているとき true。 */
    private boolean updateSuspended;

    /** 止めている間に描き直しを求められたとき true。 */
    private boolean updatePending;

    /**
     * createDefaultView で peer を作ります。
     */
    protected ViewManagerBase() {
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initializers and must not depend on them.
        defaultView = createDefaultView();
    }

    /**
     * ビュー全体を受け持つ peer を作ります。
     *
     * @return peer (作れなければ null)
     */
    protected abstract UIViewPeer createDefaultView();

    /**
     * @return 現在のビュー、なければ null
     */
    public View getCurrentView() {
        return currentView;
    }

    /**
     * 現在のビューを切り替えます。
     *
     * @param view 新しい現在のビュー (null 可)
     */
    public void setCurrentView(View view) {
        // currentView is assigned before the callbacks, so both callbacks see the new view as
        // current; setting the same view again sends nothing, and for null only the old view is
        // told it was unselected.
        View old = currentView;
        currentView = view;
        if (old != null && old != view) {
            old.viewUnselected();
        }
        if (view != null && old != view) {
            view.viewSelected();
        }
    }

    /**
     * ビューを登録します。登録済みのビューと null は無視します。
     *
     * @param view ビュー
     */
    public void attachView(View view) {
        // contains compares with equals, so a view equal to one already registered is also
        // skipped.
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * ビューの登録を外します。現在のビューだったときは現在のビューがなくなります。
     *
     * @param view ビュー
     */
    public void detachView(View view) {
        // Detaching the current view clears it without calling viewUnselected.
        views.remove(view);
        if (currentView == view) {
            currentView = null;
        }
    }

    /**
     * @return メインウィンドウ。まだ無ければ null
     */
    public ManagementView getMainView() {
        // Null until the application context exists, so callers must handle a missing main window.
        return AppContext.applicationContext != null ? AppContext.applicationContext.getMainFrame() : null;
    }

    /**
     * @return メインウィンドウのフレームを包む部品 (SwingFrameFacade)。メインウィンドウが無ければ null
     */
    public ViewComponent getViewBridge() {
        ManagementView main = getMainView();
        return main != null ? main.getComponent() : null;
    }

    /**
     * ビューの描き直しを止めるか、再開します。再開したときは、止めている間に求められた描き直しをします。
     *
     * @param suspended 止めるなら true
     */
    public void setUpdateSuspended(boolean suspended) {
        updateSuspended = suspended;
        // Only a resume with a request pending redraws; for example, three updateViews calls while
        // suspended give one redraw on resume, and a resume with nothing pending does nothing
        // more.
        if (!suspended && updatePending) {
            updatePending = false;
            updateViews();
        }
    }

    /**
     * メインウィンドウの開いているエディタ (図は読み直して) とそのタブ、プロジェクトのツリーを描き直します。
     * 描き直しを止めている間は、再開するときまで延ばします。
     */
    public void updateViews() {
        if (updateSuspended) {
            updatePending = true;
            return;
        }
        ManagementView main = getMainView();
        if (main == null) {
            return;
        }
        // Diagram editors are refreshed before their tab is updated; every other editor only has
        // its tab updated.
        for (Object editor : main.getOpenEditors()) {
            if (editor instanceof DiagramView) {
                ((DiagramView) editor).refresh();
            }
            main.updateEditorTab((EditableElement) editor);
        }
        TreeView tree = main.getTreeView();
        // When there is no tree view, or it has no component, the repaint is skipped.
        Component treeComponent = tree != null ? tree.getComponent() : null;
        if (treeComponent != null) {
            treeComponent.repaint();
        }
    }
}
