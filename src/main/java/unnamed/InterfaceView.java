/*
 * Lists, for the element shown in the tab, the interfaces it provides, and hands back whichever
 * rows the user has selected. The base list tab calls getElements to fill the rows and keeps the
 * selection that getInterfaces reads.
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
 * ポートの提供インタフェース (ポートからの «realize» の使用依存の供給者) を並べるプロパティビューのタブです。
 */
public class InterfaceView extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        List interfaces = new ArrayList();
        for (Iterator it = target.getClientDependencys().iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            // Only usage dependencies that the stereotype check marks as realization, and that
            // have at least one supplier, count. Only the first supplier of each is taken, and the
            // contains test keeps an interface that several dependencies point to in the list
            // once.
            if (dependency instanceof UUsage && StereotypeUtil.isRealization(dependency)
                    && !dependency.getSupplier().isEmpty()
                    && !interfaces.contains(dependency.getSupplier().get(0))) {
                interfaces.add(dependency.getSupplier().get(0));
            }
        }
        return interfaces;
    }

    @Override
    public String getTitle() {
        return "Provided Interfaces";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.provided_interface";
    }

    /**
     * @return 選択されているインタフェース
     */
    public List getInterfaces() {
        return getSelectedElements();
    }
}
