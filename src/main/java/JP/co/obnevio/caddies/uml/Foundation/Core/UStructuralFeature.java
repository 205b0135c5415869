package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;

/**
 * UML の StructuralFeature.
 */
public interface UStructuralFeature extends UFeature {
    /** type */
    UClassifier getType();

    /** type を設定する */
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
