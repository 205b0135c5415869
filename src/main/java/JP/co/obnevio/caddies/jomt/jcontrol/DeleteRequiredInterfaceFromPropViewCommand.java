/*
 * Removes the required interfaces selected in the property view from the port the view shows. The
 * port and the selected items come from the property view, and a DeletableChecker must approve the
 * whole batch. Then each usage dependency of the port whose first supplier is among the selected
 * items is removed. All of this runs inside a transaction the command begins and commits itself,
 * and failures are aborted and reported to the user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import unnamed.RequiredInterfacePanel;

/**
 * プロパティビューからポートのIFを消去する.
 */
public class DeleteRequiredInterfaceFromPropViewCommand extends BaseCommand {

    /**
     * プロパティビューで選択された要求インターフェースをポートから消去する.
     */
    @Override
    public void execute() {

        try {
            UPort port = getPort();
            if (port == null) {
                return;
            }

            // A null or empty selection ends the command with no change.
            List usages = getSelectedItems();

            if (usages == null || usages.isEmpty()) {
                return;
            }

            DeletableChecker command = new DeletableChecker();
            if (!command.canDelete(usages.iterator())) {
                return;
            }

            EntityStore store = AppContext.projectManager.getCurrentProject().doc;

            try {
                // This command always opens its own transaction. The useTransaction flag is not
                // consulted.
                store.beginTransaction();
                SimpleUmlUtil.setEntityStore(store);

                removeUsages(port, usages);

                store.commitTransaction();

            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    private void removeUsages(UPort port, List selectedItems) {
        // The dependencies are copied to an array first, so the loop walks a snapshot while
        // entries are being removed.
        Object[] targets = port.getClientDependencys().toArray();
        for (int i = 0; i < targets.length; i++) {
            UDependency dependency = (UDependency) targets[i];
            if (isUsage(dependency)) {
                // Only the first supplier is compared. Every usage pointing at a selected
                // interface is removed, including several usages that point at the same interface.
                if (selectedItems.contains(dependency.getSupplier().get(0))) {
                    SimpleUmlUtil.getSimpleUml(dependency).remove();
                }
            }
        }
    }

    protected boolean isUsage(UDependency dependency) {
        // Both must hold: the dependency is a UUsage instance and it carries the usage stereotype.
        return dependency instanceof UUsage
                && StereotypeUtil.isUsage(dependency);
    }

    protected UPort getPort() {
        PropertyView propView = AppContext.applicationContext.getProjectView().getPropertyView();
        if (propView.getTargetElement() instanceof UPort) {
            return (UPort) propView.getTargetElement();
        }
        return null;
    }

    protected List getSelectedItems() {
        PropertyView propView = AppContext.applicationContext.getProjectView().getPropertyView();
        // Precondition: the active tab is the required-interface panel. Otherwise the cast throws,
        // and execute reports the exception.
        RequiredInterfacePanel tab = (RequiredInterfacePanel) propView.getSelectedComponent();
        return tab.getSelectedItems();
    }

}
