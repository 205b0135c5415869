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

    /** the visibility */
    UVisibilityKind getVisibility();

    /** sets the visibility */
    void setVisibility(UVisibilityKind visibility);

    /** the owner scope */
    UScopeKind getOwnerScope();

    /** sets the owner scope */
    void setOwnerScope(UScopeKind ownerScope);
}
