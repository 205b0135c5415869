package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateParameterSubstition.
 */
public interface UTemplateParameterSubstition extends UModelElement {
    /** the formal */
    UTemplateParameter getFormal();

    /** sets the formal */
    void setFormal(UTemplateParameter formal);

    /** the actual (the list itself) */
    List getActual();

    /** adds to the actual */
    void addActual(UParameterableElement element);

    /** removes from the actual */
    void removeActual(UParameterableElement element);

    /** removes all the actual */
    void removeAllActual();
}
