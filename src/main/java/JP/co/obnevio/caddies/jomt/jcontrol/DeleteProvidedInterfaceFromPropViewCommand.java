/*
 * Reuses the required-interface deletion flow with two changes. It reads items from the selected
 * InterfaceView, and it counts as usage only a UUsage that StereotypeUtil reports as a
 * realization.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.awt.Component;
import java.util.List;

import unnamed.InterfaceView;

public class DeleteProvidedInterfaceFromPropViewCommand extends
        DeleteRequiredInterfaceFromPropViewCommand {

    @Override
    protected List getSelectedItems() {
        Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
        // The cast assumes the selected component is an InterfaceView; any other component throws
        // ClassCastException.
        InterfaceView target = (InterfaceView) comp;
        return target.getInterfaces();
    }


    @Override
    protected boolean isUsage(UDependency next) {

        return next instanceof UUsage
                && StereotypeUtil.isRealization(next);
    }
}
