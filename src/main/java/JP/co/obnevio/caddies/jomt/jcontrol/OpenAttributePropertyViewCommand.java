/*
 * Resolves the attribute chosen in an attribute table so the inherited property-view command can
 * open it. The selected row index is used as an index into the owner classifier's structural
 * features, so table rows must follow that list's order. Another kind of selection target, no
 * selected row, or a feature that is not an attribute yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import javax.swing.JTable;

import unnamed.AttributeTableTarget;
import JP.co.obnevio.caddies.jomt.jview.SelectionTarget;

/**
 * 属性表からOpenNewPropertyViewCommandを開くハンドラクラス
 */
public class OpenAttributePropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * 現在選択しているモデル要素を取得します。
     * @return UModelElement 対象のモデル要素
     */
    @Override
    protected UModelElement getTargetElement() {
        SelectionTarget st = getSelectionTarget();
        if (!(st instanceof AttributeTableTarget)) {
            return null;
        }
        AttributeTableTarget target = (AttributeTableTarget) st;
        JTable jTable = target.getTable();
        // getSelectedRow gives -1 when no row is selected, which the check below turns into null.
        int num = jTable.getSelectedRow();
        UClassifier classifier = (UClassifier) target.getOwner();
        if (num >= 0) {
            List attributes = classifier.getStructuralFeatures();
            UModelElement attribute = (UModelElement) attributes.get(num);
            if (attribute instanceof UAttribute) {
                return attribute;
            }
        }
        return null;
    }
}
