/*
 * Opens the ER domain input dialog for the current diagram view, passing whether the structure
 * tree shows the physical model and, when the selected element is a domain classifier, that
 * classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * ドメイン入力ダイアログ表示コマンド
 *
 */
public class ShowERDomainDialogCommand extends BaseCommand {

    /**
     * ドメイン入力ダイアログを表示する。
     */
    @Override
    public void execute() {
        // Any exception raised while preparing or showing the dialog is reported through
        // ErrorReporter and not rethrown.
        try {
            // Without a model no dialog is opened.
            if (ModelUtil.getModel() == null) {
                return;
            }

            DiagramView dv = (DiagramView)
                AppContext.applicationContext.getCurrentEditor();
            boolean visible = false;
            if (AppContext.applicationContext != null) {
                // visible takes the structure tree's physical-model flag and stays false when
                // there is no application context.
                visible = JomtUtilities.getStructureViewTree().isPhysicalModel();
            }
            UClassifier domain = null;
            UModelElement model =
                SelectionManager.getInstance().getSelectedElement();
            // domain is set only when the selection is a classifier whose SimpleClassifier reports
            // isDomain; otherwise the dialog receives null.
            if (model instanceof UClassifier) {
                SimpleClassifier sc =
                    (SimpleClassifier) SimpleUmlUtil.getSimpleUml(
                        model);
                if (sc.isDomain()) {
                    domain = (UClassifier) model;
                }
            }

            // The dialog comes from the widget factory and is shown at once.
            JomtWidgetFactory.getInstance().createERDomainDialog(dv,
                        visible, domain)
                        .setVisible(true);
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
}
