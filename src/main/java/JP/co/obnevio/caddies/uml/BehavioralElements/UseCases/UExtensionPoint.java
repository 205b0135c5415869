package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の ExtensionPoint.
 */
public interface UExtensionPoint extends UModelElement {
    /** the use case */
    UUseCase getUseCase();

    /** sets the use case; the other end follows */
    void setUseCase(UUseCase useCase);

    /** the location */
    String getLocation();

    /** sets the location */
    void setLocation(String location);

    /** copies the location */
    void copyAttributes(UExtensionPoint source);
}
