/*
 * Adds a caller-built text presentation, with no model element, to a diagram and gives it its
 * default color.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

/**
 * 用意されたテキストの図要素 (モデル要素を持たない) を図に置くコマンド。
 * 呼び出し元のトランザクションが開いていれば、その中で置く。
 */
public class CreateTextCommand extends BaseCommand {

    private ITextPresentation textPresentation;

    private UDiagram diagram;

    /**
     * 置くテキストの図要素。
     */
    public void setTextPresentation(ITextPresentation textPresentation) {
        this.textPresentation = textPresentation;
    }

    /**
     * 置く図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (textPresentation == null || store == null || diagram == null) {
            setStatus(FAILED);
            return;
        }
        // The command opens its own transaction only when allowed and none is open. Inside a
        // caller's transaction it neither commits nor aborts, leaving that to the caller.
        boolean transaction = useTransaction && !store.isInTransaction();
        try {
            if (transaction) {
                store.beginTransaction();
            }
            store.add(textPresentation);
            new SimpleDiagram(store, diagram).addPresentation(textPresentation, null);
            textPresentation.setDefaultColor();
            if (transaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            // Rolls back only a transaction this command began. Otherwise the failure is reported
            // and the status set, but the caller's transaction stays open.
            if (transaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
