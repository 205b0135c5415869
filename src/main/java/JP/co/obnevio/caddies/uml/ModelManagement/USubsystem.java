package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * UML の Subsystem.
 */
public interface USubsystem extends UPackage, UClassifier {
    /** whether instantiable */
    boolean isInstantiable();

    /** sets whether instantiable */
    void setInstantiable(boolean instantiable);
}
