/*
 * Resolves the model element for a property view from the selected attribute table peer: the
 * selected table row is used as an index into the owning classifier's structural features, and the
 * element there is returned only when it is a UAttribute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import javax.swing.JTable;

import unnamed.AttributeTablePeer;
import unnamed.PresentationPeer;

public class OpenAttributePropertyViewCommand extends OpenNewPropertyViewCommand {

    @Override
    protected UModelElement getTargetElement() {
        UModelElement targetUml = null;
        PresentationPeer propertyTable = getSelectedPeer();
        if (!(propertyTable instanceof AttributeTablePeer)) {
            return null;
        }
        JTable table = ((AttributeTablePeer) propertyTable).getTable();
        int selectRow = table.getSelectedRow();
        UClassifier classifier = (UClassifier) ((AttributeTablePeer) propertyTable).getOwner();

        // getSelectedRow returns -1 when no row is selected, which gives null. Row 2 maps to the
        // third structural feature, so the table rows must follow the order of
        // getStructuralFeatures.
        if (selectRow >= 0) {
            List elements = classifier.getStructuralFeatures();
            UModelElement element = (UModelElement) elements.get(selectRow);
            if (element instanceof UAttribute) {
                targetUml = element;
            }
        }
        return targetUml;
    }
}
