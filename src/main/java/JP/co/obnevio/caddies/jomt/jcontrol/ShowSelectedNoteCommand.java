/*
 * Lets the user choose which notes on a diagram are shown. execute gathers the note presentations
 * that can be visible and lists them in NoteVisibilityDialog. On approval it runs
 * SetNoteVisibleCommand once for the notes to show and once for those to hide. Both runs share one
 * transaction, which is opened here only when none is already open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.NoteVisibilityDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ShowSelectedNoteCommand extends BaseCommand {


    /**
     * Diagram whose notes are offered. When it is null, execute fills it from the current diagram
     * view, and that value then stays for later runs of the same instance.
     */
    protected UDiagram diagram = null;

    /**
     * コマンドを実行する。
     */
    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        // Decided before the dialog opens, but no transaction is begun until the user approves, so
        // a cancel changes nothing.
        boolean isBegin = !doc.isInTransaction();
        try {

            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

            if (diagram == null) {
                diagram = view.getDiagram();
            }

            List list = new ArrayList();
            for (Iterator iter = diagram.getPresentations().iterator(); iter
                    .hasNext();) {
                Object element = iter.next();
                if (!(element instanceof INotePresentation)) {
                    continue;
                }
                INotePresentation noteElement = (INotePresentation) element;
                // Notes that cannot be visible are never offered in the dialog.
                if (noteElement.canBeVisible()) {
                    list.add(noteElement);
                }
            }
            NoteVisibilityDialog dlg = new NoteVisibilityDialog(
                    (JFrame) AppContext.applicationContext.getMainFrame().getFrame(), list);

            dlg.setVisible(true);
            if (!dlg.isApproved()) {
                return;
            }

            if (isBegin) {
                doc.beginTransaction();
            }

            List visibles = dlg.getVisibleNotes();
            setNotesVisible(visibles, true);
            List notVisibles = dlg.getHiddenNotes();
            setNotesVisible(notVisibles, false);

            if (isBegin) {
                doc.commitTransaction();
            }
        } catch (Exception e) {
            if (isBegin) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

    private void setNotesVisible(List presentations, boolean visible) {
        // An empty list creates no sub-command, so a side of the dialog with no notes adds no
        // work.
        if (presentations.size() == 0) {
            return;
        }
        SetNoteVisibleCommand aCommand = new SetNoteVisibleCommand();
        aCommand.setVisible(visible);

        INotePresentation[] array = (INotePresentation[]) presentations
                .toArray(new INotePresentation[presentations.size()]);
        aCommand.setPresentations(array);
        executeCommand(aCommand);
    }
}
