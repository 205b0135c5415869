package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

/**
 * UML の UParameter.
 */
public interface JUParameter extends UParameter {
    /** multiplicity */
    UMultiplicity getMultiplicity();

    /** multiplicity を設定する */
    void setMultiplicity(UMultiplicity multiplicity);

    /** typeModifier */
    String getTypeModifier();

    /** typeModifier を設定する */
    void setTypeModifier(String typeModifier);
}
