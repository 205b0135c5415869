/*
 * Drives the main window. A peer from the view factory supplies the frame, the split panes, the
 * tab strip and the desktop, and this class fills in the project tree, the title and the editor
 * frames. onViewBuilt must run after the peer has built the frame; it places the project view,
 * sizes the frame and shows the current project. Open editors are tracked in two structures kept
 * in step: a list in activation order whose last entry is the current editor, and a map from each
 * editor to its internal frame. Project changes arrive through propertyChange, which redraws the
 * title and the tree.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.view.swing.StatusBar;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import unnamed.AbstractUiView;
import unnamed.ComponentFacade;
import unnamed.FrameFacade;
import unnamed.ManagementViewContainer;
import unnamed.SplitPaneFacade;
import unnamed.SwingDesktopFacade;
import unnamed.TabbedFacade;

/**
 * メインウィンドウ。左にプロジェクトビュー、右にエディタのタブとエディタを置くデスクトップを持ちます。
 * UI 部品は peer (ManagementViewPeer) が作ります。
 */
public class ManagementView extends AbstractUiView implements PropertyChangeListener {

    /** プロジェクトビューの幅を持つ設定のキー。 */
    private static final String PROJECT_VIEW_WIDTH_KEY = "jude.projectView.jSplitPane.dividerLocation";

    /** 画面に対するフレームの大きさ (%)。 */
    private static final int FRAME_PERCENT = 80;

    /** フレームを閉じたときに実行するコマンド。 */
    private static final String QUIT_COMMAND = "Quit";

    /**
     * Optional. When it is set, showTitle copies the project name into it.
     */
    private ManagementViewState viewState;

    private final BarManager barManager = new BarManager();

    /** 左側のプロジェクトビュー。onViewBuilt までは null。 */
    public ProjectView treePane;

    /** 開いているエディタ。最後のものが現在のエディタ。 */
    private final List editors = new ArrayList();

    /** エディタを表示しているデスクトップのフレーム。 */
    private final Map frames = new HashMap();

    /** 右側の上下の分割。最初に求められたときに作ります。 */
    private ManagementViewContainer managementViewContainer;

    /**
     * メインウィンドウを作ります。UI 部品は buildView で作ります。
     */
    public ManagementView() {
        super();
    }

    @Override
    protected ViewComponent createViewComponent() {
        return AppContext.viewFactory.createManagementViewPeer();
    }

    /**
     * @return このウィンドウの peer
     */
    public ManagementViewPeer getPeer() {
        return (ManagementViewPeer) uiViewPeer;
    }

    /**
     * @return メニューとツールバーの構成を書いたバーリソース
     */
    public static Resources getBarResource() {
        return SystemSettings.getManagementViewResource();
    }

    /**
     * @param viewState 表示状態
     */
    public void setViewState(ManagementViewState viewState) {
        this.viewState = viewState;
    }

    /**
     * @return 表示状態
     */
    public ManagementViewState getViewState() {
        return viewState;
    }

    /**
     * @return メニューバーとツールバーの管理
     */
    public BarManager getBarManager() {
        return barManager;
    }

    /**
     * アクション文字列のアクションを返します。まだなければ作って登録します。
     *
     * @param command アクション文字列 ("Name%arg")
     * @return アクション
     */
    public Action getAction(String command) {
        // Looks the command up first and creates an ActionAdapter only when none is found. The new
        // action is stored in the bar action map under the same command.
        Action action = barManager.getAction(command);
        if (action == null) {
            action = new ActionAdapter(command);
            barManager.getBarActions().put(command, action);
        }
        return action;
    }

    /**
     * peer がフレームの中身を作り終えたときに呼ばれます。左側にプロジェクトビューを置きます。
     */
    public void onViewBuilt() {
        treePane = new ProjectView();
        SplitPaneFacade base = getPeer().getBaseSplitFacade();
        base.setFirstComponent(treePane.getPanel());
        // The stored divider location is applied as it is; this key holds the width of the project
        // view.
        base.setDividerLocation(AppContext.preferences.getInt(PROJECT_VIEW_WIDTH_KEY));
        Frame frame = getFrame();
        Rectangle screen = frame.getGraphicsConfiguration().getBounds();
        // The frame takes 80% of the screen bounds in each direction, so 1920x1080 gives 1536x864.
        // setLocationRelativeTo(null) then centers it.
        frame.setSize(screen.width * FRAME_PERCENT / 100, screen.height * FRAME_PERCENT / 100);
        frame.setLocationRelativeTo(null);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window is routed to the Quit action with a synthetic
                // ACTION_PERFORMED event, so quitting takes the same path as the menu command.
                getAction(QUIT_COMMAND).actionPerformed(
                    new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, QUIT_COMMAND));
            }
        });
        // treePane exists by now, so showProject reloads the tree as well as the title.
        showProject();
    }

    /**
     * 現在のプロジェクトが変わったとき (ProjectManager の "isLoadedPrj" と "currentProject") に呼ばれ、
     * タイトルとプロジェクトビューを更新します。保存 ("savedProject") ではタイトルだけを更新します。
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // A save changes only the title. Any other property name, including names not listed
        // above, leads to a full refresh.
        if (ProjectManager.SAVED_PROPERTY.equals(event.getPropertyName())) {
            showTitle();
            return;
        }
        showProject();
    }

    /**
     * ライセンスを確かめ直した後に、タイトルとプロジェクトビューを表示し直します。
     */
    public void updateLicenseStatus() {
        showProject();
    }

    private void showProject() {
        // With no project manager or no current project, the tree is reloaded with null rather
        // than skipped.
        Project project = AppContext.projectManager != null
            ? AppContext.projectManager.getCurrentProject() : null;
        showTitle();
        // Before onViewBuilt, treePane is null and only the title is updated.
        if (treePane != null) {
            treePane.reload(project != null ? project.doc : null);
        }
    }

    /**
     * 現在のプロジェクトの名前をタイトルに出します。
     */
    private void showTitle() {
        String name = AppContext.applicationContext != null
            ? AppContext.applicationContext.getProjectName() : null;
        String product = SystemSettings.getJudeProperties().getString("product.label");
        String title = product != null ? product : "";
        // A project name "Sample" and product label "Tool" give "Sample - Tool". With no name the
        // title is just the label, and with no label it is "Sample - ".
        if (name != null) {
            title = name + " - " + title;
        }
        if (viewState != null) {
            // viewState gets the bare name, not the full title, and a null name clears it.
            viewState.setProjectTitle(name);
        }
        Frame frame = getFrame();
        if (frame != null) {
            frame.setTitle(title);
        }
    }

    /**
     * @param visible 表示するなら true
     */
    public void setVisible(boolean visible) {
        getPeer().setFrameVisible(visible);
    }

    /**
     * @return メインウィンドウのステータスバーの進み具合の表示。ステータスバーが無ければ null
     */
    public JProgressBar getProgressBar() {
        StatusBar bar = AppContext.applicationContext != null
                ? AppContext.applicationContext.getStatusBar() : null;
        return bar != null ? bar.getProgressBar() : null;
    }

    /**
     * @return アプリケーションフレーム。ヘッドレスでは null
     */
    public Frame getFrame() {
        FrameFacade facade = getPeer().getFrameFacade();
        return facade != null ? facade.getFrame() : null;
    }

    /**
     * @return このウィンドウ自身
     */
    public ManagementView getMainView() {
        return this;
    }

    /**
     * @return 左側のプロジェクトビュー
     */
    public ProjectView getTreePane() {
        return treePane;
    }

    /**
     * @return プロジェクトビューの図の一覧のタブ。プロジェクトビューかそのタブが無ければ null
     */
    public ProjectDiagramView getDiagramTabPanel() {
        return treePane != null ? treePane.getDiagramView() : null;
    }

    /**
     * @return プロジェクトビューのプロパティビュー
     */
    public PropertyView getPropertyView() {
        return treePane != null ? treePane.getPropertyView() : null;
    }

    /**
     * @return プロジェクトビューの構造ツリー
     */
    public TreeView getTreeView() {
        return treePane != null ? treePane.getTreeView() : null;
    }

    /**
     * エディタをデスクトップのフレームに表示し、タブを加えて現在のエディタにします。
     *
     * @param editor エディタ
     */
    public void addEditorTab(EditableElement editor) {
        // Reopening an editor that is already open only brings it forward, so no second frame or
        // tab is made.
        if (editors.contains(editor)) {
            activateEditor(editor);
            return;
        }
        // The frame is resizable, maximizable and iconifiable, but it cannot be closed from its
        // own title bar.
        JInternalFrame frame = new JInternalFrame(editor.getTitle(), true, false, true, true);
        Component content = getEditorComponent(editor);
        // An editor that is not an AbstractUiView with a ComponentFacade gets an empty frame.
        if (content != null) {
            frame.getContentPane().add(content);
        }
        // The desktop facade must be a SwingDesktopFacade, or the cast throws ClassCastException.
        JDesktopPane desktop = ((SwingDesktopFacade) getPeer().getDesktopFacade()).getDesktopPane();
        desktop.add(frame);
        // Before the desktop is laid out its size can be 0, so the frame falls back to at least
        // 400x300.
        frame.setBounds(0, 0, Math.max(desktop.getWidth(), 400), Math.max(desktop.getHeight(), 300));
        frame.setVisible(true);
        try {
            frame.setMaximum(true);
        } catch (PropertyVetoException e) {
            // 最大化できなければ元の大きさのまま表示する
        }
        // Both the map entry and the list entry exist before activateEditor, which returns early
        // for editors not in the list. activateEditor then moves this editor from index 0 to the
        // end, making it current.
        frames.put(editor, frame);
        editors.add(0, editor);
        getPeer().addView(editor);
        activateEditor(editor);
    }

    /**
     * Returns null for any editor whose view component is not a ComponentFacade.
     */
    private static Component getEditorComponent(EditableElement editor) {
        if (editor instanceof AbstractUiView) {
            ViewComponent component = ((AbstractUiView) editor).getComponent();
            if (component instanceof ComponentFacade) {
                return ((ComponentFacade) component).getComponent();
            }
        }
        return null;
    }

    /**
     * エディタのタブとフレームを取り除きます。エディタそのものは破棄しません。
     *
     * @param editor エディタ
     */
    public void removeEditorTab(EditableElement editor) {
        // The tab, the list entry and the frame are all removed. If editors remain, the last one
        // in activation order, the most recently active, is selected and activated.
        getPeer().removeView(editor);
        editors.remove(editor);
        JInternalFrame frame = (JInternalFrame) frames.remove(editor);
        if (frame != null) {
            frame.dispose();
        }
        if (!editors.isEmpty()) {
            selectEditor((EditableElement) editors.get(editors.size() - 1), true);
        }
    }

    /**
     * エディタを閉じます。タブとフレームを取り除き、エディタを破棄します。
     *
     * @param editor エディタ
     */
    public void closePane(EditableElement editor) {
        // Editing stops while the editor still has its tab. dispose comes last, after the tab and
        // the frame are gone.
        editor.stopEditing();
        removeEditorTab(editor);
        editor.dispose();
    }

    /**
     * エディタのタブを選択します。
     *
     * @param editor エディタ
     * @param fire 選択の変化を現在のエディタに反映するなら true
     */
    public void selectEditor(EditableElement editor, boolean fire) {
        getPeer().selectView(editor, fire);
        if (fire) {
            // With fire false, only the peer's tab selection changes; the current editor and the
            // frames stay as they were.
            activateEditor(editor);
        }
    }

    /**
     * エディタのタブのタイトルを更新します。
     *
     * @param editor エディタ
     */
    public void updateEditorTab(EditableElement editor) {
        getPeer().updateView(editor);
        JInternalFrame frame = (JInternalFrame) frames.get(editor);
        if (frame != null) {
            frame.setTitle(editor.getTitle());
        }
    }

    /**
     * エディタを現在のエディタにし、そのフレームを前面に出します。
     *
     * @param editor エディタ
     */
    public void activateEditor(EditableElement editor) {
        // Editors never added through addEditorTab are ignored.
        if (!editors.contains(editor)) {
            return;
        }
        EditableElement current = getCurrentEditor();
        // The outgoing editor stops editing and is told it lost selection only when a different
        // editor takes over. Reactivating the current editor skips this step.
        if (current != null && current != editor) {
            current.stopEditing();
            current.viewUnselected();
        }
        // Removing and then adding moves the editor to the end of the list, where getCurrentEditor
        // reads it.
        editors.remove(editor);
        editors.add(editor);
        JInternalFrame frame = (JInternalFrame) frames.get(editor);
        if (frame != null) {
            frame.moveToFront();
            try {
                frame.setSelected(true);
            } catch (PropertyVetoException e) {
                // 選択できなくても前面には出ている
            }
        }
        // The tab is selected with fire false; the rest of the activation is done here.
        getPeer().selectView(editor, false);
        editor.viewSelected();
    }

    /**
     * @return タブの順に並べたエディタ
     */
    public List getOrderedEditors() {
        // Tab order comes from the peer, and it can differ from the activation order that
        // getOpenEditors returns.
        return getPeer().getViews();
    }

    /**
     * @param index タブの番号
     * @return そのタブのエディタ
     */
    public EditableElement getView(int index) {
        return getPeer().getView(index);
    }

    /**
     * @return 開いているエディタ (選択した順)
     */
    public List getOpenEditors() {
        // Returns a copy, so callers cannot change the tracked list.
        return new ArrayList(editors);
    }

    /**
     * @return 現在のエディタ、なければ null
     */
    public EditableElement getCurrentEditor() {
        // The current editor is the last entry in the activation-ordered list, or null when no
        // editor is open.
        return editors.isEmpty() ? null : (EditableElement) editors.get(editors.size() - 1);
    }

    /**
     * @return 現在のエディタが図のビューならそのビュー、そうでなければ null
     */
    public DiagramView getCurrentDiagramView() {
        EditableElement current = getCurrentEditor();
        return current instanceof DiagramView ? (DiagramView) current : null;
    }

    /**
     * 現在のエディタの編集を終えます。
     */
    public void stopEditing() {
        EditableElement current = getCurrentEditor();
        if (current != null) {
            current.stopEditing();
        }
    }

    /**
     * @return エディタのタブを並べる入れ物。peer がなければ null
     */
    public TabbedFacade getEditorContainer() {
        return getPeer() != null ? getPeer().getTabbedFacade() : null;
    }

    /**
     * @return 左のプロジェクトビューと右側を分ける分割。peer がなければ null
     */
    public SplitPaneFacade getProjectSplit() {
        return getPeer() != null ? getPeer().getBaseSplitFacade() : null;
    }

    /**
     * @return 右側のエディタと追加のビューを分ける分割。peer がなければ null
     */
    public ManagementViewContainer getManagementViewContainer() {
        // Built on first use and cached. If the right split is missing or is not a JSplitPane, the
        // field stays null and creation is tried again on the next call.
        if (managementViewContainer == null && getPeer() != null) {
            SplitPaneFacade right = getPeer().getRightSplitFacade();
            if (right != null && right.getComponent() instanceof JSplitPane) {
                managementViewContainer = new ManagementViewContainer((JSplitPane) right.getComponent());
            }
        }
        return managementViewContainer;
    }

    /**
     * 現在の図のエディタが変わったときに呼ばれ、そのタブのタイトルとメニュー・ツールバーの
     * 有効状態を更新します。
     *
     * @param editor 現在の図のエディタ、なければ null
     */
    public void updateDiagramEditor(DiagramView editor) {
        // Only editors open in this window get their tab retitled. The bar state is refreshed on
        // every call, including when the editor is null.
        if (editor != null && editors.contains(editor)) {
            updateEditorTab(editor);
        }
        barManager.update();
    }

    /**
     * 今のルック・アンド・フィールをフレーム全体に当て直します。
     */
    public void updateLookAndFeel() {
        Frame frame = getFrame();
        if (frame != null) {
            SwingUtilities.updateComponentTreeUI(frame);
        }
    }

    /**
     * 開いているエディタをすべて閉じ、フレームを破棄します。
     */
    public void dispose() {
        // When this window is the view manager's editor window, its editors are removed there
        // first.
        if (AppContext.viewManager != null && AppContext.viewManager.getEditorWindow() == this) {
            AppContext.viewManager.removeAllEditors();
        }
        // Iterates over a copy because closePane removes each editor from the list.
        for (Object editor : new ArrayList(editors)) {
            closePane((EditableElement) editor);
        }
        if (AppContext.projectManager != null) {
            // The listener is removed before the frame is disposed, so project events no longer
            // reach this view.
            AppContext.projectManager.removePropertyChangeListener(this);
        }
        getPeer().disposeFrame();
        remove();
    }
}
