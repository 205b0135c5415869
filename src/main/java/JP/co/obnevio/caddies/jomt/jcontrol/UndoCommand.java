/*
 * Undoes the last edit of the current project through its UndoManager. The static executing flag
 * is set while undo runs, and undo action state is refreshed afterwards through undoActionUpdater.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * 現在のプロジェクトの最後の操作を取り消すコマンド。
 */
public class UndoCommand extends BaseCommand {

    /** 取り消し中は true。プレゼンテーションが取り消しによる変更を見分けるのに使う */
    public static boolean executing = false;

    /**
     * 現在のプロジェクトの履歴で取り消します。取り消せる操作が無い場合やトランザクション中は
     * 何もしません。
     */
    @Override
    public void execute() {
        Project project = AppContext.projectManager != null
                ? AppContext.projectManager.getCurrentProject() : null;
        // With no project, or a doc inside an open transaction, nothing is undone; a project whose
        // doc is null is still allowed through.
        if (project == null || (project.doc != null && project.doc.isInTransaction())) {
            return;
        }
        UndoManager history = project.getUndoManager();
        if (!history.canUndo()) {
            return;
        }
        // The finally block clears the flag even when undo throws, so later changes are not taken
        // as undo changes.
        executing = true;
        try {
            history.undo();
        } catch (CannotUndoException e) {
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } finally {
            executing = false;
        }
        // Runs after a failed undo as well, since the failure is caught above.
        if (AppContext.undoActionUpdater != null) {
            AppContext.undoActionUpdater.update();
        }
    }
}
