/*
 * Adds a prepared poly-line presentation to a diagram inside one store transaction, without any
 * model element behind it. The caller sets the presentation and diagram, and optionally the
 * refresh flag, before calling execute. execute does nothing when any of these or the store is
 * missing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreatePolyLineCommand extends BaseCommand {

    /**
     * The PolyLine presentation to create.
     */
    private IUPresentation presentation;

    /**
     * The diagram the PolyLine is added to.
     */
    private UDiagram diagram;


    /**
     * Whether the view is refreshed after creation.
     */
    private boolean refreshView = false;

    /**
     * Sets the PolyLine presentation to create.
     */
    public void setPresentation(IUPresentation value) {
        presentation = value;
    }

    /**
     * Sets the diagram the PolyLine is added to.
     */
    public void setDiagram(UDiagram value) {
        diagram = value;
    }

    /**
     * Sets whether the view is refreshed after creation.
     */
    public void setRefreshView(boolean b) {
        refreshView = b;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;
            if (presentation == null || store == null || diagram == null) {
                return;
            }

            try {

                store.beginTransaction();

                SimpleDiagram simple = new SimpleDiagram(store, diagram);

                // The presentation enters the store before it gets its default color and is
                // attached to the diagram with a null model.
                store.add(presentation);
                presentation.setDefaultColor();
                simple.addPresentation(presentation, null);

                store.commitTransaction();

                // The view is refreshed only after a successful commit, using the flag the caller
                // set.
                AppContext.diagramUpdater.refreshView(refreshView);

            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                // Unexpected exceptions abort the transaction and are rethrown, so the outer catch
                // reports them.
                store.abortTransaction();
                throw e;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }
}
