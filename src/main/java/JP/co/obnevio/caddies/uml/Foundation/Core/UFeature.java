package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * UML の Feature.
 */
public interface UFeature extends UModelElement {
    /** 所有する分類子 */
    UClassifier getOwner();

    /** 所有する分類子を設定する. 分類子の特徴の一覧も合わせる */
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
