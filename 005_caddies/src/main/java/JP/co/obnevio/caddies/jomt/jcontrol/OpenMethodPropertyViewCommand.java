/*
 * Resolves which model element a method property view should show, depending on the kind of
 * property target. An operation table or classifier table target yields the operation at the
 * table's selected row, read from the classifier's behavioral features. An element target yields
 * its model element directly, and any other target yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.List;

import unnamed.ClassifierTableTarget;
import unnamed.ElementTarget;
import unnamed.OperationTableTarget;
import unnamed.PropertyTarget;

/**
 * メソッド表示コマンド。
 *
 */
public class OpenMethodPropertyViewCommand extends OpenNewPropertyViewCommand {
    
    public OpenMethodPropertyViewCommand() {
    }
    
    @Override
    protected UModelElement getTargetElement() {
        PropertyTarget target = getTarget();
        if (target instanceof OperationTableTarget) {
            return getSelectedOperation(target);
        } else if (target instanceof ElementTarget) {
            return getSelectedElement(target);
        } else if( target instanceof ClassifierTableTarget ){
            return getSelectedOperationFromTable( target );
        }
        return null;
    }
    
    private UModelElement getSelectedOperationFromTable( PropertyTarget target ){
        ClassifierTableTarget t = (ClassifierTableTarget)target;
        // The selected row indexes straight into the classifier's behavioral-feature list, so
        // table rows must follow that list's order; a row of -1 means nothing is selected and
        // gives null.
        int row = t.getTable().getSelectedRow();
        
        UClassifier classifier = (UClassifier)t.getElement();
        if( row >= 0 ){
            List operations = classifier.getBehavioralFeatures();
            UModelElement mc = (UModelElement)operations.get(row);
            // A feature at that row that is not an operation also gives null.
            if (mc instanceof UOperation) {
                return mc;
            }
        }
        return null;
    }
    
    
    /**
     * Does the same row lookup as getSelectedOperationFromTable, for an operation-table target.
     */
    protected UModelElement getSelectedOperation(PropertyTarget target) {
        OperationTableTarget t = (OperationTableTarget) target;
        int row = t.getTable().getSelectedRow();
        
        UClassifier classifier = (UClassifier) t.getElement();
        if (row >= 0) {
            List operations = classifier.getBehavioralFeatures();
            UModelElement mc = (UModelElement) operations.get(row);
            if (mc instanceof UOperation) {
                return mc;
            }
        }
        return null;
    }
    
    protected UModelElement getSelectedElement(PropertyTarget target) {
        ElementTarget t = (ElementTarget) target;
        UModelElement el = t.getModelElement();
        return el;
    }
    
}
