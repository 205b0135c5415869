package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Stereotype.
 */
public interface UStereotype extends UGeneralizableElement {
    /** ExtendedElements の一覧 */
    List getExtendedElements();

    /** ExtendedElements に加える */
    void addExtendedElement(UModelElement element);

    /** ExtendedElements から除く */
    void removeExtendedElement(UModelElement element);

    /** ExtendedElements を全て除く */
    void removeAllExtendedElements();

    /** baseClass */
    String getBaseClass();

    /** baseClass を設定する */
    void setBaseClass(String baseClass);
}
