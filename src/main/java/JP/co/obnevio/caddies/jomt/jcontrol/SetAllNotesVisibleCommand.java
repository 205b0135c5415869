/*
 * Extends the note-visibility command so it acts on every note presentation on the current diagram
 * instead of a selection. selectNotes first fills the inherited targets array from the diagram's
 * holders and then hands off to the parent's selectNotes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 全ノートを可視にするコマンドクラス。
 * 
 */
public class SetAllNotesVisibleCommand extends SetNoteVisibleCommand {

    /**
     * コンストラクタ。
     */
    public SetAllNotesVisibleCommand() {
    }

    /**
     * 対象をすべてのノートにします。
     */
    @Override
    protected boolean isAllNotes() {
        return true;
    }

    /**
     * 図上のすべてのノートを対象にして実行します。
     */
    @Override
    protected void selectNotes() {
        List list = collectNotePresentations();
        // The list holds only INotePresentation objects, so copying it into an INotePresentation
        // array cannot fail, and the result is then stored in the IUPresentation[] field.
        targets = (IUPresentation[]) list
                .toArray(new INotePresentation[list.size()]);
        // The parent runs only after targets has been filled.
        super.selectNotes();
    }

    /**
     * ノートプレゼンテーションの一覧を取得します。
     * @return ノートプレゼンテーションの一覧
     */
    private List collectNotePresentations() {
        List list = new ArrayList();
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        // With no open diagram the list is empty, so targets becomes a zero-length array.
        if (view == null) {
            return list;
        }
        Object[] holders = view.getPresentationHolders();
        for (int i = 0, j = holders.length; i < j; i++) {
            // Every holder is cast to PresentationHolder, and holders whose presentation is not a
            // note are skipped.
            PresentationHolder holder = (PresentationHolder) holders[i];
            if (holder.getPresentation() instanceof INotePresentation) {
                list.add((INotePresentation) holder.getPresentation());
            }
        }
        return list;
    }
}
