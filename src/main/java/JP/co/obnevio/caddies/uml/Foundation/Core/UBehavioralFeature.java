package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の BehavioralFeature.
 */
public interface UBehavioralFeature extends UFeature {
    /** the parameters (the list itself) */
    List getParameters();

    /** adds to the parameters; the other end follows */
    void addParameter(UParameter element);

    /** removes from the parameters; the other end follows */
    void removeParameter(UParameter element);

    /** removes all the parameters */
    void removeAllParameters();
}
