/*
 * A property-view tab that lists a classifier's own ports, followed by the far ends of the
 * associations it takes part in. Each end is listed at most once, and a target that is not a
 * classifier gives an empty list.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分類子のプロパティのうち、ポートと関連端 (分類子が参加する関連の相手側の端) を並べる
 * プロパティビューのタブです。
 */
public class PropertyListView extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        List properties = new ArrayList();
        if (!(target instanceof UClassifier)) {
            return properties;
        }
        UClassifier classifier = (UClassifier) target;
        properties.addAll(classifier.getOwnedPorts());
        // For each of the classifier's association ends, every connection of that association
        // except the end itself is added. For example, with ends A and B where A belongs to the
        // classifier, only B is added.
        for (Iterator it = classifier.getAssociationEnds().iterator(); it.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) it.next();
            // Ends that are not attached to an association are skipped.
            if (end.getAssociation() == null) {
                continue;
            }
            for (Iterator c = end.getAssociation().getConnections().iterator(); c.hasNext();) {
                Object other = c.next();
                // An end can be reached more than once, for instance when the classifier holds two
                // ends of one association that has a third end; the contains check keeps it to a
                // single entry.
                if (other != end && !properties.contains(other)) {
                    properties.add(other);
                }
            }
        }
        return properties;
    }

    @Override
    public String getTitle() {
        return "Properties";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.property";
    }

    /**
     * @return 選択されているプロパティ (UProperty)
     */
    public Iterator getProperties() {
        return getSelectedElements().iterator();
    }
}
