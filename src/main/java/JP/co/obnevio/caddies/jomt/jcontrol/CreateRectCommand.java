/*
 * Adds a rectangle shape with no model element behind it to a diagram in the current project.
 * execute checks that a rectangle, store and diagram are present. It then registers the rectangle
 * in the store, adds it to the diagram, applies its default color and refreshes the view, all
 * inside a transaction when useTransaction is set. After execute returns, hasTransactionFailed and
 * hasError let the caller tell a transaction error apart from an unexpected exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateRectCommand extends BaseCommand {

    private IRectPresentation rectPresentation;
    private UDiagram diagram;
    private boolean notifyView = false;
    /**
     * Set only by a BadTransactionException; UML semantics and model-type errors are shown but
     * leave both flags false.
     */
    private boolean failed = false;
    /**
     * Set only for an exception that none of the specific catches handle, after the inner catch
     * has aborted and rethrown it.
     */
    private boolean errored = false;

    public void setRectPresentation(IRectPresentation presentation) {
        this.rectPresentation = presentation;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setNotifyView(boolean notify) {
        notifyView = notify;
    }

    @Override
    public void execute() {
        try {
            EntityStore store =
                AppContext.projectManager.getCurrentProject().doc;
            if (rectPresentation == null
            || store == null
            || diagram == null) { return; }

            try {
                if (useTransaction) { store.beginTransaction(); }

                SimpleDiagram sdiag = new SimpleDiagram(store, diagram);

                store.add(rectPresentation);
                // The rectangle is tied to no model element here.
                sdiag.addPresentation(rectPresentation, null);
                rectPresentation.setDefaultColor();

                if (useTransaction) { store.commitTransaction(); }
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.refreshView(notifyView);
                }
            } catch (UMLSemanticsException error) {
                ErrorReporter.showMessage("uml", error.getMessage());
                if (useTransaction) { store.abortTransaction(); }
            } catch (BadTransactionException error) {
                ErrorReporter.showException(error);
                if (useTransaction) { store.abortTransaction(); }
                failed = true;
            } catch (IllegalModelTypeException error) {
                ErrorReporter.showException(error);
                if (useTransaction) { store.abortTransaction(); }
            } catch (Exception ex) {
                if (useTransaction) { store.abortTransaction(); }
                throw ex;
            }
        } catch (Exception error) {
            ErrorReporter.showException(error);
            errored = true;
        }
    }

    public boolean hasTransactionFailed() {
        return failed;
    }

    public boolean hasError() {
        return errored;
    }
}
