/*
 * Property view tab that lists a classifier's operations. getElements keeps only the UOperation
 * entries among the classifier's behavioral features. The selection methods expose what the user
 * picked, either as an iterator or as the first element, and selectOperation selects one operation
 * through the base tab.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * クラスの操作を並べるプロパティビューのタブです。
 */
public class ClassOperationTab extends ElementListTab implements ModelElementPeer, ClassOperationView {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        List operations = new ArrayList();
        // A target that is not a classifier yields an empty list, so the tab shows nothing.
        if (target instanceof UClassifier) {
            for (Iterator it = ((UClassifier) target).getBehavioralFeatures().iterator(); it.hasNext();) {
                Object feature = it.next();
                // Behavioral features of any other kind are skipped.
                if (feature instanceof UOperation) {
                    operations.add(feature);
                }
            }
        }
        return operations;
    }

    @Override
    public String getTitle() {
        return "Operations";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.operation";
    }

    /**
     * @return 選択されている操作
     */
    public Iterator getSelectedOperations() {
        return getSelectedElements().iterator();
    }

    public Iterator getOperations() {
        // ClassOperationView's getOperations reports only the selected operations, not all
        // operations of the classifier.
        return getSelectedOperations();
    }

    /**
     * 操作を選択します。
     *
     * @param operation 操作
     */
    public void selectOperation(UOperation operation) {
        selectElement(operation);
    }

    /**
     * @return 選択されている最初の操作、なければ null
     */
    public UModelElement getElement() {
        List selected = getSelectedElements();
        // The first selected element is cast to UModelElement; an empty selection gives null.
        return selected.isEmpty() ? null : (UModelElement) selected.get(0);
    }
}
