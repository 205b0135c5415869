/*
 * Opens the icon management dialog, or brings it to the front, for the current diagram view's
 * selection. setArgument must first supply a non-empty name. execute then requires a current
 * project, a current diagram view and a non-empty selection, and returns silently if any is
 * missing. The name only gates execution and is not passed to the dialog. The dialog gets the main
 * frame's owner frame and a listener taken from the button that fired the command. Failures abort
 * the project document's transaction and are reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ManagementDialog;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorActionListener;
import unnamed.DiagramFrame;

/**
 * Icon変更コマンドの実行メソッドを記述するクラスです。
 * 
 */
public class OpenMMIconDialogCommand extends BaseCommand {

    /** Iconの名前 */
    private String iconName = "";
    
    /**
     * 名前の値を変更するメソッド。
     * 
     * @param name 新しくなる名前の値
     */
    @Override
    public void setArgument(String name) {
        // A null argument keeps the previous name, so with no earlier call the default empty
        // string stays and execute does nothing.
        if (name != null) {
            iconName = name;
        }
    }

    /**
     * アクションの処理が記述されたメソッドです。
     */
    @Override
    public void execute() {
        if (iconName.equals("")) {
            return;
        }
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            if (project == null) {
                return;
            }
            EntityStore doc = project.doc;
            DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
            if (diagramView == null) {
                return;
            }
            Object[] objects = diagramView.getSelection();
            if (objects == null || objects.length == 0) {
                return;
            }
            try {
                // Assumes the main frame is a DiagramFrame whose owner is a JFrame; a
                // ClassCastException is caught below, aborts the transaction and is rethrown to
                // the outer handler for reporting.
                JFrame frame = (JFrame) ((DiagramFrame) AppContext.applicationContext.getMainFrame())
                        .getOwnerFrame();
                ActionListener listener = findIconListener();
                boolean flag = true;
                ManagementDialog dialog = ManagementDialog.getDialog(frame, "managementview.icon_total", flag, listener);
                // An existing dialog is reused: it is shown when hidden and raised when already
                // visible.
                if (!dialog.isVisible()) {
                    dialog.setVisible(true);
                } else {
                    dialog.toFront();
                }
            } catch (BadTransactionException e) {
                // アプリケーションエラーダイアログ生成＆表示
                ErrorReporter.showException(e);
                // BadTransactionException is reported here and not rethrown, so the outer handler
                // does not show it a second time.
                doc.abortTransaction();
            } catch (Exception e) {
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            // アプリケーションエラーダイアログ生成＆表示
            ErrorReporter.showException(e);
        }
    }

    /**
     * イベントリスナーを返します。
     * 
     * @return ActionListener  リスナーを返します。
     */
    private ActionListener findIconListener() {
        // Returns the first ColorActionListener registered on the button that fired the command,
        // or null when the source is not a button or has none.
        if (event.getSource() instanceof AbstractButton) {
            AbstractButton source = (AbstractButton) event.getSource();
            for (int i = 0; i < source.getActionListeners().length; i++) {
                if (source.getActionListeners()[i] instanceof ColorActionListener) {
                    return (ColorActionListener) source.getActionListeners()[i];
                }
            }
        }
        return null;
    }
}
