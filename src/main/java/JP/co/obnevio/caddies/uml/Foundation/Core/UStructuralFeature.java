package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;

/**
 * UML の StructuralFeature.
 */
public interface UStructuralFeature extends UFeature {
    /** 型 */
    UClassifier getType();

    /** 型を設定する. 型の側の逆参照 (関連端なら AssociationEnds, ほかは TypeInv) も合わせる */
    void setType(UClassifier type);

    /** multiplicity */
    UMultiplicity getMultiplicity();

    /** multiplicity を設定する */
    void setMultiplicity(UMultiplicity multiplicity);

    /** targetScope */
    UScopeKind getTargetScope();

    /** targetScope を設定する */
    void setTargetScope(UScopeKind targetScope);

    /** changeable */
    boolean getChangeable();

    /** changeable を設定する */
    void setChangeable(boolean changeable);
}
