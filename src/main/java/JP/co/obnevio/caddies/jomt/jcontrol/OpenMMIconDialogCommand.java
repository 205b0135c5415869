/*
 * Shows the mind-map icon dialog when a non-empty argument was given, a project is open and the
 * current diagram view has a selection. The dialog is owned by the main JFrame and gets the
 * IconDialogListener attached to the button that fired the command's event. A dialog that is
 * already visible is brought to the front instead. Failures inside the dialog block abort the
 * store's transaction, and the outer catch reports every exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.IconDialog;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import unnamed.ContainerHolder;
import unnamed.FrameHolder;
import unnamed.IconDialogListener;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * マインドマップアイコンダイアログ表示コマンド
 */
public class OpenMMIconDialogCommand extends BaseCommand {

    /** nothing arg */
    private String argument = "";

    @Override
    public void setArgument(String arg) {
        // A null argument keeps the previous value, so the default stays "" and execute does
        // nothing.
        if (arg != null) {
            argument = arg;
        }
    }

    @Override
    public void execute() {

        // Apart from this emptiness check, execute does not read the argument's content.
        if (argument.equals("")) {
            return;
        }
        try {
            Project proj = AppContext.projectManager.getCurrentProject();
            if (proj == null) {
                return;
            }
            EntityStore doc = proj.doc;

            DiagramView view = AppContext.applicationContext
                    .getCurrentDiagramView();

            if (view == null) {
                return;
            }
            Object[] fig = view.getSelectedObjects();

            // The command ends when the view has no selected objects, whether the array is null or
            // empty.
            if (fig == null || fig.length == 0) {
                return;
            }

            try {

                boolean isShowDialog = true;

                // The listener may be null when the event source is not a button or none of its
                // listeners is an IconDialogListener.
                ActionListener listener = findCommandListener();

                // The main frame's container must be a FrameHolder whose frame is a JFrame, or the
                // casts throw ClassCastException.
                JFrame frame = (JFrame) ((FrameHolder) (ContainerHolder) AppContext
                        .applicationContext.getMainFrame()
                        .getContainer()).getFrame();

                IconDialog dialog = IconDialog.createDialog(frame,
                        "managementview.icon_total", isShowDialog, listener);

                // ダイアログの表示
                if (dialog.isVisible() == false) {
                    dialog.setVisible(true);
                } else {
                    dialog.toFront();
                }
            } catch (BadTransactionException bte) {
                // A BadTransactionException is reported first and then the transaction is aborted,
                // and it is not rethrown. Any other exception aborts the transaction and is
                // rethrown, so the outer catch reports it.
                ErrorReporter.showException(bte);
                doc.abortTransaction();
            } catch (Exception ex) {
                doc.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    private ActionListener findCommandListener() {

        // Returns the first IconDialogListener registered on the source button.
        if (event.getSource() instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) event.getSource();
            for (int i = 0; i < button.getActionListeners().length; i++) {
                if (button.getActionListeners()[i] instanceof IconDialogListener) {
                    return (IconDialogListener) button.getActionListeners()[i];
                }
            }
        }
        return null;
    }

}
