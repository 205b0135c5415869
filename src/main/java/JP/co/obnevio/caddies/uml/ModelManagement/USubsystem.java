package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * UML の Subsystem.
 */
public interface USubsystem extends UPackage, UClassifier {
    /** instantiable */
    boolean isInstantiable();

    /** instantiable を設定する */
    void setInstantiable(boolean instantiable);
}
