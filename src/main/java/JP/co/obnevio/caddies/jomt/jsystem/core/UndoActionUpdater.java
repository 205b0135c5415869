/*
 * Sets the enabled state of the main frame's Undo and Redo actions from the undo manager of the
 * current project. It then refreshes the bar manager so that menus and toolbars show the new
 * state.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import javax.swing.undo.UndoManager;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

/**
 * 取り消し (Undo) とやり直し (Redo) のアクションの有効状態を、現在のプロジェクトの履歴に合わせる。
 * 画面が無いとき (バッチ、API) は何もしない。
 */
public class UndoActionUpdater {

    /** 取り消しのアクション文字列 (UndoCommand)。 */
    public static final String UNDO_COMMAND = "Undo";

    /** やり直しのアクション文字列 (RedoCommand)。 */
    public static final String REDO_COMMAND = "Redo";

    /**
     * 履歴が変わった後 (消した後など) に、取り消しとやり直しのメニュー項目とボタンを更新する。
     */
    public void update() {
        ApplicationContext context = AppContext.applicationContext;
        ManagementView view = context != null ? context.getMainFrame() : null;
        // Returns when there is no application context or no main frame, so the method does
        // nothing when there is no UI.
        if (view == null) {
            return;
        }
        Project project = AppContext.projectManager != null
                ? AppContext.projectManager.getCurrentProject() : null;
        // With no project manager, project or undo manager, history stays null and both actions
        // are disabled.
        UndoManager history = project != null ? project.getUndoManager() : null;
        view.getAction(UNDO_COMMAND).setEnabled(history != null && history.canUndo());
        view.getAction(REDO_COMMAND).setEnabled(history != null && history.canRedo());
        view.getBarManager().update();
    }
}
