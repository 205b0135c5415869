package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * UML の ElementOwnership.
 */
public interface UElementOwnership extends UElement {
    /** namespace */
    UNamespace getNamespace();

    /** namespace を設定する */
    void setNamespace(UNamespace namespace);

    /** ownedElement */
    UModelElement getOwnedElement();

    /** ownedElement を設定する */
    void setOwnedElement(UModelElement ownedElement);

    /** visibility */
    UVisibilityKind getVisibility();

    /** visibility を設定する */
    void setVisibility(UVisibilityKind visibility);
}
