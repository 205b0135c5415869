/*
 * Concrete relationship end with no state of its own; it only gives UAssociationEndImp the
 * ERRelationshipEnd type.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEndImp;

/**
 * {@link ERRelationshipEnd} の実装。
 */
public class ERRelationshipEndImp extends UAssociationEndImp implements ERRelationshipEnd {

    private static final long serialVersionUID = 1L;

    public ERRelationshipEndImp() {
    }
}
