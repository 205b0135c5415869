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

    /** the multiplicity */
    UMultiplicity getMultiplicity();

    /** sets the multiplicity */
    void setMultiplicity(UMultiplicity multiplicity);

    /** the target scope */
    UScopeKind getTargetScope();

    /** sets the target scope */
    void setTargetScope(UScopeKind targetScope);

    /** whether changeable */
    boolean getChangeable();

    /** sets whether changeable */
    void setChangeable(boolean changeable);
}
