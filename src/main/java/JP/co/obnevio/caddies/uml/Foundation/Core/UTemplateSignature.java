package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateSignature.
 */
public interface UTemplateSignature extends UModelElement {
    /** the template */
    UTemplateableElement getTemplate();

    /** sets the template; the other end follows */
    void setTemplate(UTemplateableElement template);

    /** the owned parameters (the list itself) */
    List getOwnedParameters();

    /** adds to the owned parameters; the other end follows */
    void addOwnedParameter(UTemplateParameter element);

    /** removes from the owned parameters; the other end follows */
    void removeOwnedParameter(UTemplateParameter element);

    /** removes all the owned parameters */
    void removeAllOwnedParameters();

    /** the template bindings (the list itself) */
    List getTemplateBindings();

    /** adds to the template bindings; the other end follows */
    void addTemplateBinding(UTemplateBinding element);

    /** removes from the template bindings; the other end follows */
    void removeTemplateBinding(UTemplateBinding element);

    /** removes all the template bindings */
    void removeAllTemplateBindings();
}
