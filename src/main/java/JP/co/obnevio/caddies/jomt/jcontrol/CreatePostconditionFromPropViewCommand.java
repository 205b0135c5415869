package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

/**
 * Creates a postcondition from the property view.
 */
public class CreatePostconditionFromPropViewCommand extends CreateConstraintFromPropViewCommand {

    @Override
    protected String getConstraintType() {
        return "POSTCONDITION:postcondition";
    }

    /**
     * Creates the constraint and adds it to an operation as a postcondition.
     */
    @Override
    public UConstraint createConstraint(EntityStore store, UModelElement owner) {
        UConstraint constraint = super.createConstraint(store, owner);
        // The owner is marked modified before the constraint is added. An owner that is not an
        // operation gets the constraint but no postcondition link.
        if (owner instanceof UOperation) {
            UOperation ope = (UOperation) owner;
            EntityStore.recordChange(ope);
            ope.addPostCondition(constraint);
        }
        return constraint;
    }
}
