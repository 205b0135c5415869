/*
 * A property-view tab listing the suppliers of the target's usage dependencies that carry the use
 * flag, so the items are interfaces rather than dependencies.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ポートの要求インタフェース (ポートからの «use» の使用依存の供給者) を並べるプロパティビューのタブです。
 */
public class RequiredInterfacePanel extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        List interfaces = new ArrayList();
        for (Iterator it = target.getClientDependencys().iterator(); it.hasNext();) {
            // Every client dependency is cast to UDependency before any test is made.
            UDependency dependency = (UDependency) it.next();
            // A dependency counts only if it is a usage, is flagged as use, has at least one
            // supplier, and its first supplier is not already listed. For example, two use
            // dependencies to the same interface add that interface once.
            if (dependency instanceof UUsage && StereotypeUtil.isUsage(dependency)
                    && !dependency.getSupplier().isEmpty()
                    && !interfaces.contains(dependency.getSupplier().get(0))) {
                interfaces.add(dependency.getSupplier().get(0));
            }
        }
        return interfaces;
    }

    @Override
    public String getTitle() {
        return "Required Interfaces";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.required_interface";
    }

    /**
     * @return 選択されているインタフェース
     */
    public List getSelectedItems() {
        return getSelectedElements();
    }
}
