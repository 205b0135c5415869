/*
 * Creates a realization between a supplier and a client and draws it on the diagram, or binds the
 * presentation to a realization that already links the two. execute looks the pair up with
 * findUsage. With no match, createRealizationPresentation makes a new model element through
 * createModelElement. With a match, the presentation is bound to the existing usage unless that
 * would duplicate it. Both paths first call refreshInterfaceEnds, which may swap
 * sourcePresentation for a partner presentation or change its notation, so the line attaches to
 * the adjusted ends.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

public class CreateRealizationCommand extends CreateRelationCommand {

    @Override
    protected UModelElement createModelElement(EntityStore store) {

        UModelElement supplier = null;
        UModelElement client = null;

        if (sourceModel != null) {
            supplier = sourceModel;
        } else {
            supplier = sourcePresentation.getModel();
        }
        if (targetModel != null) {
            client = targetModel;
        } else {
            client = targetPresentation.getModel();
        }

        SimpleUsage simpleUsage = new SimpleUsage(store);
        UUsage usage = simpleUsage.createRealization(client, supplier);

        if (name != null) {
            simpleUsage.setName(name);
        }

        return usage;
    }

    /**
     * Swaps the given end for its first partner whose notation type is 1. The end is treated as
     * the source when it is the same object as sourcePresentation, and otherwise as the target.
     * With no such partner nothing changes.
     */
    private void replacePartner(IClassifierPresentation ip) {
        for (Object obj : ip.getPartner()) {
            if (((IClassifierPresentation) obj).getNotationType() != 1) {
                continue;
            }
            if (ip == sourcePresentation) {
                sourcePresentation = (IClassifierPresentation) obj;
            } else {
                targetPresentation = (IClassifierPresentation) obj;
            }
            break;
        }
    }

    /**
     * Acts only on an end with no partners. A notation-type-3 end that has a usage client gets a
     * partner created, and that partner becomes the source when it is the source end and the
     * partner list is now non-empty. A notation-type-3 source end without a usage client is
     * switched to notation type 1.
     */
    private void updateNotation(IClassifierPresentation ip) {
        boolean hasUsage = hasUsageClient(ip);
        if (ip != null && (ip.getPartner() == null || ip.getPartner().isEmpty())) {
            if (hasUsage && ip.getNotationType() == 3) {
                IClassifierPresentation creIp = createPartner(ip);
                if (!ip.getPartner().isEmpty()) {
                    if (ip == sourcePresentation) {
                        sourcePresentation = creIp;
                    }
                }
            } else if (ip == sourcePresentation && ip.getNotationType() == 3) {
                sourcePresentation.setNotationType(1);
            }
        }
    }

    /**
     * Returns true on the first client presentation whose model is a dependency stereotyped as a
     * usage.
     */
    private boolean hasUsageClient(IClassifierPresentation ip) {
        List clietDeps = ip.getClients();

        for (Object obj : clietDeps) {
            IUPresentation p = (IUPresentation) obj;
            if (p.getModel() instanceof UDependency) {
                if (StereotypeUtil.isUsage(p.getModel())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs a CreatePartnerCommand for the end on this diagram, using its first dependency
     * presentation or, failing that, its first usage presentation. It returns the first partner
     * the command produced.
     */
    private IClassifierPresentation createPartner(IClassifierPresentation ip) {
        IDependencyPresentation dp = ip.getFirstDependency();

        CreatePartnerCommand cmd = new CreatePartnerCommand();
        cmd.setDiagram(diagram);
        cmd.setClassifierPresentation(ip);
        cmd.setRelationPresentation(dp != null ? dp : ip.getFirstUsage());
        executeCommand(cmd);

        return (IClassifierPresentation)cmd.getPartners().get(0);
    }

    @Override
    public void execute() {

        // Status starts as failure, so every early return, duplicate or caught error leaves 1;
        // only the end of the success path sets 0.
        setStatus(1);

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (presentation == null
            || store == null
            || sourcePresentation == null
            || targetPresentation == null) {
                return;
            }

            try {
                // Begin and commit are gated separately by startTransaction and endTransaction,
                // while the aborts in the catch blocks below depend only on useTransaction.
                if (useTransaction && startTransaction) {
                    store.beginTransaction();
                }

                SimpleDiagram diag = new SimpleDiagram(store, diagram);

                UGeneralizableElement supplier =
                    (UGeneralizableElement) sourcePresentation.getModel();
                UModelElement client = targetPresentation.getModel();
                UUsage usage = findUsage(supplier, client);

                if (usage == null) {
                    createRealizationPresentation(
                        store,
                        diag,
                        supplier,
                        client);
                } else {
                    // An existing realization is reused when isUsageExisted reports none for the
                    // pair, or when it equals the related element; otherwise the pair is reported
                    // as a duplicate.
                    if (!JomtUtilities.isUsageExisted(client, supplier, true)
                    || (getRelatedElement() != null
                        && usage.equals(getRelatedElement()))) {

                        store.add(presentation);
                        refreshInterfaceEnds(supplier, client);
                        ((IUsagePresentation) presentation).setSupplierPresentation(
                            sourcePresentation);
                        ((IUsagePresentation) presentation).setClientPresentation(
                            targetPresentation);
                        diag.addPresentation(presentation, usage);
                        setupLineShape(presentation);
                    } else {
                        String key = "duplicated_realization.message";
                        // A port client gets the provided-interface message key instead of the
                        // realization one.
                        if (client instanceof UPort) {
                            key
                                = "duplicated_provided_interface.message";
                        }
                        ErrorReporter.showMessage(
                            "uml",
                            key);
                        if (useTransaction
                            && startTransaction) {
                            store.abortTransaction();
                        }
                        // The finally block still refreshes the view after this return, and the
                        // status stays 1.
                        return;
                    }
                }
                updateDefaultColor();

                if (useTransaction && endTransaction) {
                    store.commitTransaction();
                }

                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.refreshView(updateView);
                }
                setStatus(0);

            } catch (BadTransactionException error) {
                ErrorReporter.showException(error);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (IllegalModelTypeException error) {
                ErrorReporter.showException(error);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (UMLSemanticsException error) {
                ErrorReporter.showMessage("uml", error.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception ex) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                // Other exceptions are rethrown after the abort and reach the outer catch, which
                // shows them.
                throw ex;
            } finally {
                // Runs on every path past the input check, including the duplicate return and the
                // error paths.
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.refreshView(updateView);
                }
            }
        } catch (Exception error) {
            ErrorReporter.showException(error);
        }
    }

    protected void createRealizationPresentation(
        EntityStore store,
        SimpleDiagram diag,
        UGeneralizableElement supplier,
        UModelElement client)
        throws IllegalModelTypeException {

        UModelElement usage =
            createModelElement(store);

        // refreshInterfaceEnds runs before the ends are set because it may replace
        // sourcePresentation with a partner, and the line must connect to that replacement.
        store.add(presentation);
       	refreshInterfaceEnds(supplier, client);
        presentation.setSourcePresentation(sourcePresentation);
        presentation.setTargetPresentation(targetPresentation);
        setupLineShape(presentation);
        diag.addPresentation(presentation, usage);

        if (usage != null) {
            usage.ensureWellFormed();
        }
    }

    protected void refreshInterfaceEnds(
    	UGeneralizableElement supplier,
    	UModelElement client) {

    	// Only an interface supplier drawn by a classifier presentation is adjusted;
    	// updateNotation then works on sourcePresentation as replacePartner may just have changed
    	// it.
    	if (sourcePresentation instanceof IClassifierPresentation
        && StereotypeUtil.isInterface(supplier)) {
        	replacePartner((IClassifierPresentation) sourcePresentation);
            updateNotation((IClassifierPresentation) sourcePresentation);
       	}
    }

    // Looks for an existing realization (a usage not stereotyped as usage) from the client to the supplier.
    public UUsage findUsage(UGeneralizableElement supplier, UModelElement client) {
        List dependencies = supplier.getSupplierDependencys();
        for (int i = 0; i < dependencies.size(); i++) {
            if (dependencies.get(i) instanceof UUsage) {
                UUsage usage = (UUsage) dependencies.get(i);
                if (!StereotypeUtil.isUsage(usage) && usage.getClient().contains(client)) {
                    return usage;
                }
            }
        }
        return null;
    }
}
