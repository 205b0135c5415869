package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateableElement.
 */
public interface UTemplateableElement extends UModelElement {
    /** the owned template signature */
    UTemplateSignature getOwnedTemplateSignature();

    /** sets the owned template signature; the other end follows */
    void setOwnedTemplateSignature(UTemplateSignature ownedTemplateSignature);

    /** the template binding (the list itself) */
    List getTemplateBinding();

    /** adds to the template binding; the other end follows */
    void addTemplateBinding(UTemplateBinding element);

    /** removes from the template binding; the other end follows */
    void removeTemplateBinding(UTemplateBinding element);

    /** removes all the template binding */
    void removeAllTemplateBinding();
}
