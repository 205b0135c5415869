package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

/**
 * UML の UParameter.
 */
public interface JUParameter extends UParameter {
    /** the multiplicity */
    UMultiplicity getMultiplicity();

    /** sets the multiplicity */
    void setMultiplicity(UMultiplicity multiplicity);

    /** the type modifier */
    String getTypeModifier();

    /** sets the type modifier */
    void setTypeModifier(String typeModifier);
}
