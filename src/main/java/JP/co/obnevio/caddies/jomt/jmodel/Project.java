/*
 * Holds the model store of an open project along with its per-project state. The constructor hooks
 * the store's undoable edits into a private UndoManager and skips edits made while an undo or redo
 * command is running. Each change to the history refreshes the shared undo action updater when one
 * exists. clearAllUndoableEdit and finalizeProject both empty the history, but only
 * clearAllUndoableEdit refreshes the actions.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.Font;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import JP.co.obnevio.caddies.jomt.jcontrol.RedoCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UndoCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 開いているプロジェクト。モデルを持つストア {@link #doc} と、プロジェクトごとの状態
 * (取り消しの履歴、フォント、既定名の連番) を持つ。
 */
public class Project {

    /** プロジェクトファイルの拡張子。 */
    public static final String FILE_EXTENTION = ".jude";

    /** プロジェクトファイルの拡張子 (asta)。 */
    public static final String FILE_EXTENTION_ASTA = ".asta";

    /** プロジェクトファイルの拡張子 (juth)。 */
    public static final String FILE_EXTENTION_JUTH = ".juth";

    /** モデルを持つストア。プロジェクトを閉じると null になる。 */
    public JomtEntityStore doc;

    /** ワークスペースに表示するフォント。null のときはストアの設定から求め直す。 */
    public Font projectFont;

    // 新しい要素に付ける既定名の連番
    public int actionStateNum = 0;
    public int stubStateNum = 0;
    public int swimlaneNum = 0;
    public int mmTopicNum = 0;
    public int forkNum = 0;
    public int messageNum = 0;
    public int timingDiagramNum = 0;
    public int stateConditionNum = 0;
    public int matrixDiagramNum = 0;
    public int dfdDataFlowNum = 0;
    public int traceabilityMapNum = 0;
    public int nonIdentifyingRelationshipNum = 0;

    /**
     * This history is shared with the listener registered in the constructor. It is emptied only
     * by clearAllUndoableEdit and finalizeProject.
     */
    private final UndoManager undoManager = new UndoManager();

    private boolean readOnlyMode = false;

    /**
     * ストアを持つプロジェクトを作る。ストアで確定したトランザクションは、取り消しとやり直しの
     * 実行中のものを除いて履歴に入る。
     * @param doc ストア
     */
    public Project(JomtEntityStore doc) {
        this.doc = doc;
        // With a null store, no listener is added, so the history never receives edits.
        if (doc != null) {
            doc.addUndoableEditListener(new UndoableEditListener() {
                public void undoableEditHappened(UndoableEditEvent e) {
                    // Edits raised while an undo or redo is replaying are not recorded. Recording
                    // them would make UndoManager.addEdit drop the edits that could still be
                    // redone.
                    if (UndoCommand.executing || RedoCommand.executing) {
                        return;
                    }
                    undoManager.addEdit(e.getEdit());
                    // The updater is optional. Without it, the history still records edits, but
                    // the undo and redo actions are not refreshed.
                    if (AppContext.undoActionUpdater != null) {
                        AppContext.undoActionUpdater.update();
                    }
                }
            });
        }
    }

    /**
     * 取り消しと やり直しの履歴。
     * @return 履歴
     */
    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * 取り消しと やり直しの履歴をすべて捨て、取り消しとやり直しのアクションを無効にする。
     */
    public void clearAllUndoableEdit() {
        undoManager.discardAllEdits();
        // This refresh lets the actions show that nothing is left to undo or redo.
        if (AppContext.undoActionUpdater != null) {
            AppContext.undoActionUpdater.update();
        }
    }

    /**
     * 読み取り専用で開いたプロジェクトかどうか。
     * @return 読み取り専用なら true
     */
    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    /**
     * 読み取り専用で開いたかどうかを設定する。
     * @param readOnly 読み取り専用なら true
     */
    public void setReadOnlyMode(boolean readOnly) {
        this.readOnlyMode = readOnly;
    }

    /**
     * ストアを閉じる前に、プロジェクトごとの状態 (履歴、フォント) を解放する。
     */
    public void finalizeProject() {
        // Unlike clearAllUndoableEdit, this does not refresh the undo actions. Setting projectFont
        // to null makes the font get worked out again from the store settings if it is read later.
        undoManager.discardAllEdits();
        projectFont = null;
    }
}
