/*
 * Redoes the latest undone edit in the current project's undo history, skipping when no project is
 * open or a transaction is in progress, and raises a static flag while the redo runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/**
 * 現在のプロジェクトの取り消した操作をやり直すコマンド。
 */
public class RedoCommand extends BaseCommand {

    /** やり直し中は true。プレゼンテーションがやり直しによる変更を見分けるのに使う */
    public static boolean executing = false;

    /**
     * 現在のプロジェクトの履歴でやり直します。やり直せる操作が無い場合やトランザクション中は
     * 何もしません。
     */
    @Override
    public void execute() {
        Project project = AppContext.projectManager != null
                ? AppContext.projectManager.getCurrentProject() : null;
        // A project whose doc is null is not treated as being in a transaction, so the redo still
        // goes ahead.
        if (project == null || (project.doc != null && project.doc.isInTransaction())) {
            return;
        }
        UndoManager history = project.getUndoManager();
        if (!history.canRedo()) {
            return;
        }
        executing = true;
        try {
            history.redo();
        } catch (CannotRedoException e) {
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } finally {
            // The flag is cleared in finally, so it drops even when redo throws.
            executing = false;
        }
        // This runs after both success and failure, so the undo and redo actions follow the new
        // history state.
        if (AppContext.undoActionUpdater != null) {
            AppContext.undoActionUpdater.update();
        }
    }
}
