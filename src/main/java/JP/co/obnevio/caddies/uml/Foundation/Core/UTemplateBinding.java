package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateBinding.
 */
public interface UTemplateBinding extends URelationship {
    /** the bound element */
    UTemplateableElement getBoundElement();

    /** sets the bound element; the other end follows */
    void setBoundElement(UTemplateableElement boundElement);

    /** the signature */
    UTemplateSignature getSignature();

    /** sets the signature; the other end follows */
    void setSignature(UTemplateSignature signature);

    /** the parameter substition (the list itself) */
    List getParameterSubstition();

    /** adds to the parameter substition */
    void addParameterSubstition(UTemplateParameterSubstition element);

    /** removes from the parameter substition */
    void removeParameterSubstition(UTemplateParameterSubstition element);

    /** removes all the parameter substition */
    void removeAllParameterSubstition();
}
