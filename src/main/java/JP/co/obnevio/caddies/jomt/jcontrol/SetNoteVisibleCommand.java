/*
 * Shows or hides note presentations. selectNotes filters the given targets (or, when none are
 * given, the diagram selection) down to notes whose visibility would actually change, and execute
 * sets them. The command opens its own transaction only when useTransaction is set and none is
 * already open, and it refreshes the diagram only in that case. Subclasses can change isAllNotes
 * and fill targets.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ノートを表示または非表示にするコマンド。<br>
 * 対象が設定されていなければ現在の図で選択されているノートを対象にする。
 * 表示できないノート ({@link INotePresentation#canBeVisible()} が false) は表示にしない。
 * 呼び出し側のトランザクションの中で実行されたときは、新たにトランザクションを開始しない。
 */
public class SetNoteVisibleCommand extends BaseCommand {

    /** 対象の図要素。ノート以外は無視する */
    protected IUPresentation[] targets;

    /** 表示にするか */
    private boolean visible = true;

    /** 表示を変えるノート */
    private List notes = new ArrayList();

    /**
     * 対象の図要素を設定します。
     *
     * @param presentations 図要素
     */
    public void setPresentations(IUPresentation[] presentations) {
        this.targets = presentations;
    }

    /**
     * 表示にするか非表示にするかを設定します。
     *
     * @param visible 表示にする場合 true
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 図上のすべてのノートを対象にするかどうかを返します。
     *
     * @return すべてのノートを対象にする場合 true。選択されたノートを対象にする場合 false
     */
    protected boolean isAllNotes() {
        return false;
    }

    /**
     * 表示を変えるノートを対象から選びます。すべてのノートを対象にしない場合で対象が
     * 設定されていなければ、現在の図の選択を対象にします。
     */
    protected void selectNotes() {
        notes.clear();
        // Once filled from the selection, targets stays set, so executing the same instance again
        // reuses that earlier selection.
        if (targets == null && !isAllNotes() && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                targets = view.getSelectedPresentations();
            }
        }
        if (targets == null) {
            return;
        }
        for (int i = 0; i < targets.length; i++) {
            if (!(targets[i] instanceof INotePresentation)) {
                continue;
            }
            INotePresentation note = (INotePresentation) targets[i];
            // Notes already in the requested state are skipped, so an empty list means there is
            // nothing to do.
            if (note.getVisibility() == visible) {
                continue;
            }
            // canBeVisible is checked only when showing; hiding ignores it.
            if (visible && !note.canBeVisible()) {
                continue;
            }
            notes.add(note);
        }
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        if (store == null) {
            return;
        }
        selectNotes();
        if (notes.isEmpty()) {
            return;
        }
        // When a transaction is already open, commit, abort and refresh are left to its owner.
        boolean begin = useTransaction && !store.isInTransaction();
        try {
            if (begin) {
                store.beginTransaction();
            }
            for (Iterator it = notes.iterator(); it.hasNext();) {
                ((INotePresentation) it.next()).setVisibility(visible);
            }
            if (begin) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (begin) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            if (begin) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
        // The refresh runs only after this command committed its own transaction.
        if (begin && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }
}
