package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * UML の Feature.
 */
public interface UFeature extends UModelElement {
    /** owner */
    UClassifier getOwner();

    /** owner を設定する */
    void setOwner(UClassifier owner);

    /** visibility */
    UVisibilityKind getVisibility();

    /** visibility を設定する */
    void setVisibility(UVisibilityKind visibility);

    /** ownerScope */
    UScopeKind getOwnerScope();

    /** ownerScope を設定する */
    void setOwnerScope(UScopeKind ownerScope);
}
