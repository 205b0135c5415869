package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Stereotype.
 */
public interface UStereotype extends UGeneralizableElement {
    /** the extended elements (the list itself) */
    List getExtendedElements();

    /** adds to the extended elements; the other end follows */
    void addExtendedElement(UModelElement element);

    /** removes from the extended elements; the other end follows */
    void removeExtendedElement(UModelElement element);

    /** removes all the extended elements */
    void removeAllExtendedElements();

    /** the base class */
    String getBaseClass();

    /** sets the base class */
    void setBaseClass(String baseClass);
}
