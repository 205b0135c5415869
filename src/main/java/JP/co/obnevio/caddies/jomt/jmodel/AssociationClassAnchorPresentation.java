/*
 * Joins an association-class node to its association path: the source end holds the class
 * presentation and the target end holds the path. The accessors map straight onto the inherited
 * source and target ends. validate first checks diagram membership and then checks that the source
 * and target show one association-class model. It reports problems through the error-message
 * helpers instead of throwing. update ignores invalid anchors and otherwise forwards to the parent
 * before notifying observers.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Collection;
import java.util.Observable;

public class AssociationClassAnchorPresentation
    extends BinaryRelationPresentation
    implements IAssociationClassAnchorPresentation {
    static final long serialVersionUID = -2032314566210314560L;
    public AssociationClassAnchorPresentation() {
    }
    @Override
    public void setAssociationClassPresentation(IUPresentation o) {
        // The association class is stored as the source end, so getSourcePresentation and this
        // getter return the same object.
        setSourcePresentation(o);
    }
    @Override
    public IUPresentation getAssociationClassPresentation() {
        return getSourcePresentation();
    }
    @Override
    public void setAssociationPathPresentation(IAssociationPresentation o) {
        // The association path is stored as the target end.
        setTargetPresentation(o);
    }
    @Override
    public IUPresentation getAssociationPathPresentation() {
        return getTargetPresentation();
    }
    @Override
    public void update(Observable o, Object obj) {
        if (!isValid()) {
            return;
        }
        super.update(o,null);
        notifyObservers(null);
    }
    @Override
    public void validate(JomtEntityStore store) {
        // The diagram checks run before the model consistency check. Both only report messages, so
        // validation always goes on to the second step.
        validateDiagram(store);
        validateAssociationClass();
    }
    
    private void validateDiagram(JomtEntityStore store) {
        UDiagram diagram = getDiagram();
        // An anchor that is not on a diagram skips every diagram check.
        if (diagram == null) {
            return;
        }
        // A diagram missing from the store is reported, and the inverse check below still runs.
        if (!store.contains(diagram)) {
            entityErrorMsg(this, "diagram");
        }
        Collection presentations = diagram.getPresentations();
        // The link must hold both ways: the diagram's presentation collection has to contain this
        // anchor.
        if (!presentations.contains(this)) {
            inverseErrorMsg(this, "diagram");
        }
    }
    
    private void validateAssociationClass() {
        // A source that is not an association-class presentation, null included, skips the model
        // check without any message.
        if (!(getAssociationClassPresentation() instanceof IAssociationClassPresentation)) {
            return;
        }
        IAssociationClassPresentation associationClassPresentation =
            (IAssociationClassPresentation) getAssociationClassPresentation();
        IUPresentation associationPresentation = getTargetPresentation();
        // This is the same source end read above, so its model is compared as a second reference.
        IUPresentation associationClassAnchorPresentation = getSourcePresentation();
        if (null == associationClassPresentation) {
            nullErrorMsg(this, "associationClassPresentation");
        } else if (null == associationPresentation) {
            nullErrorMsg(this, "targetPresentation");
        } else {
            UModelElement association = associationPresentation.getModel();
            UModelElement associationClassAnchor = associationClassAnchorPresentation.getModel();
            UAssociationClass associationClass =
                (UAssociationClass) associationClassPresentation.getModel();
            // The association class model, the target's model and the source's model must be one
            // and the same object, since the comparison is by reference. Any difference is
            // reported once as an inverse error.
            if (associationClass != association
                || associationClass != associationClassAnchor) {
                inverseErrorMsg(this, "UAssociationClass");
            }
        }
    }

    @Override
    public String toString() {
        // Wraps the inherited text, producing "[AssociationClassAnchor," followed by the parent's
        // string and a closing bracket.
        StringBuilder result = new StringBuilder();
        result.append("[AssociationClassAnchor,");
        result.append(super.toString());
        result.append("]");
        return result.toString();
    }
}
