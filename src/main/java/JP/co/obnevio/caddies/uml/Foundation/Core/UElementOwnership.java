package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * UML の ElementOwnership.
 */
public interface UElementOwnership extends UElement {
    /** the namespace */
    UNamespace getNamespace();

    /** sets the namespace */
    void setNamespace(UNamespace namespace);

    /** the owned element */
    UModelElement getOwnedElement();

    /** sets the owned element */
    void setOwnedElement(UModelElement ownedElement);

    /** the visibility */
    UVisibilityKind getVisibility();

    /** sets the visibility */
    void setVisibility(UVisibilityKind visibility);
}
