/*
 * Concrete AssociationEndRole element with no fields or behaviour of its own; everything is
 * inherited from the association-end implementation.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEndImp;

/**
 * {@link UAssociationEndRole} の実装.
 */
public class UAssociationEndRoleImp extends UAssociationEndImp implements UAssociationEndRole {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UAssociationEndRoleImp() {
    }
}
