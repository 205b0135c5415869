package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の ExtensionPoint.
 */
public interface UExtensionPoint extends UModelElement {
    /** useCase */
    UUseCase getUseCase();

    /** useCase を設定する */
    void setUseCase(UUseCase useCase);

    /** location */
    String getLocation();

    /** location を設定する */
    void setLocation(String location);

    /** copies the location */
    void copyAttributes(UExtensionPoint source);
}
