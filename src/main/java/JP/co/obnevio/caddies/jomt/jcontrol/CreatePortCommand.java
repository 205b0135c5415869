/*
 * Creates a port on a classifier or part presentation in a diagram. execute derives the port's
 * type from the owner: the classifier model itself, or the part property's type when it is
 * defined. It adds the port presentation to the store and creates a UML port unless one was
 * supplied. It then binds the port to the diagram and its owner, runs the onPortCreated hook,
 * refreshes the port and commits. useTransaction lets a caller run all of this inside its own
 * transaction, and subclasses may override createPort2 and onPortCreated.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreatePortCommand extends BaseCommand {

    /**
     * The diagram the port is added to.
     */
    private UDiagram diagram;

    /**
     * The presentation that owns the port.
     */
    private ILabelPresentation label;

    /**
     * The port presentation to create.
     */
    private IPortPresentation port;


    private boolean refreshView;

    /**
     * When false, no transaction is begun, committed or aborted here; the caller owns the
     * transaction and its rollback.
     */
    private boolean useTransaction = true;
    private boolean commitTransaction = true;

    /**
     * A supplied port skips creation; after execute the field holds the created port, so running
     * the same instance again reuses it.
     */
    private UPort umlPort = null;

    public void setUmlPort(UPort value) {
        umlPort = value;
    }

    public void setUseTransaction(boolean value) {
        useTransaction = value;
    }



    /**
     * Creates the port and adds it to the diagram.
     */
    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        // The store is read first, but missing inputs end the command before any change is made.
        if (diagram == null || port == null || label == null) {
            return;
        }

        // The type stays null for other owner kinds and for parts whose type is undefined, and
        // createPort2 then receives null.
        UClassifier type = null;
        if (label instanceof IClassifierPresentation) {
            type = (UClassifier) label.getModel();
        } else if (label instanceof IPartPresentation) {
            SimpleProperty simple = (SimpleProperty) SimpleUmlUtil.getSimpleUml((UProperty) label.getModel());
            if (!simple.isTypeUndefined()) {
                type = ((UProperty) label.getModel()).getType();
            } else {
                type = null;
            }
        }

        try {
            try {
                if (useTransaction) {
                    store.beginTransaction();
                }

                // The presentation enters the store before the model port is created and bound to
                // it.
                store.add(port);

                if (umlPort == null) {
                    umlPort = createPort2(store, type);
                }

                SimpleDiagram simple = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                simple.addPresentation(port, umlPort);

                // place the port just above its owner
                port.setDepth(label.getMinClientDepth() - 1);
                // attach the port to its owner
                port.addServer(label, 0);
                port.setDefaultColor();

                // The port is made well formed before the hook runs, so onPortCreated sees a
                // consistent port.
                umlPort.ensureWellFormed();

                // Subclass hook. It runs after ensureWellFormed and before the port is refreshed,
                // still inside the transaction.
                onPortCreated(umlPort);

                // The refresh happens inside the transaction, so its changes commit or abort with
                // the port.
                ElementRefresher.refresh(umlPort);

                // The commit happens only when this command opened the transaction.
                if (useTransaction && commitTransaction) {
                    store.commitTransaction();
                }

                // The view refresh is skipped when no diagram updater exists.
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.refreshView(refreshView);
                }

            } catch (UMLSemanticsException e) {
                ErrorReporter.showMessage("uml", e.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw e;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    protected void onPortCreated(UPort port) {
    }

    /**
     * The default creates a new port of the given type in the store; subclasses can override it to
     * create the port differently.
     */
    protected UPort createPort2(EntityStore store, UClassifier type) {
        return new SimplePort(store).createPort(type);
    }

    /**
     * Sets the port presentation to create.
     */
    public void setPort(IPortPresentation value) {
        port = value;
    }

    /**
     * Sets the diagram the port is added to.
     */
    public void setDiagram(UDiagram aDiagram) {
        this.diagram = aDiagram;
    }

    public void setRefreshView(boolean b) {
        refreshView = b;
    }

    /**
     * Sets the presentation that owns the port.
     */
    public void setLabel(ILabelPresentation aLabel) {
        label = aLabel;
    }


}
