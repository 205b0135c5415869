/*
 * A property-view tab listing those of the target's client dependencies that are usages and are
 * also flagged as realizations by the stereotype helper. The items are the dependency objects
 * themselves, while getLabel displays their first supplier instead.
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
 * 分類子からの実現 («realize» の使用依存) を並べるプロパティビューのタブです。
 * 項目は実現するインタフェース (依存の供給者) の名前で示します。
 */
public class RealizationListView extends ElementListTab implements RealizationView {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        List realizations = new ArrayList();
        for (Iterator it = target.getClientDependencys().iterator(); it.hasNext();) {
            Object dependency = it.next();
            // Both tests must pass, so a non-usage dependency, or a usage without the realization
            // flag, is left out.
            if (dependency instanceof UUsage && StereotypeUtil.isRealization(dependency)) {
                realizations.add(dependency);
            }
        }
        return realizations;
    }

    @Override
    public String getTitle() {
        return "Realizations";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.realization";
    }

    public Iterator getRealizations() {
        // The selection holds dependency objects, not the suppliers shown as labels.
        return getSelectedElements().iterator();
    }

    @Override
    protected String getLabel(Object value) {
        List suppliers = ((UDependency) value).getSupplier();
        // A dependency with no supplier is labelled as itself; with several suppliers, only the
        // first is shown.
        return suppliers.isEmpty() ? super.getLabel(value) : super.getLabel(suppliers.get(0));
    }
}
