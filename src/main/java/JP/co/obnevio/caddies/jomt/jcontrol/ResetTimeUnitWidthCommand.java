/*
 * Resets the time unit width of the current timing diagram inside one transaction. The reset is
 * done by the SimpleTimingDiagram wrapper that SimpleUmlUtil returns for the diagram. This command
 * picks the diagram, opens and commits the transaction around that one call, and reports any
 * error.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 時間単位幅を初期化します。
 */
public class ResetTimeUnitWidthCommand extends BaseCommand {

    /**
     * Acts only when the current diagram is a timing diagram, and always opens its own
     * transaction.
     */
    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (!(view.getDiagram() instanceof UTimingDiagram)) {
            return;
        }

        UTimingDiagram timingDiagram = (UTimingDiagram) view.getDiagram();
        try {
            try {
                store.beginTransaction();

                // The change goes through the SimpleUml wrapper rather than being made on the
                // UTimingDiagram directly.
                SimpleTimingDiagram simpleTimingDiagram =
                    (SimpleTimingDiagram) SimpleUmlUtil.getSimpleUml(timingDiagram);
                simpleTimingDiagram.resetTimeUnitWidth();
                
                // Reached only if resetTimeUnitWidth returns normally. Any exception it throws
                // skips the commit and goes to a catch below that aborts the transaction.
                store.commitTransaction();
            } catch (BadTransactionException ex) {
                // A transaction error is reported here. Other errors are aborted and rethrown, so
                // each error is shown once.
                ErrorReporter.showException(ex);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
}
