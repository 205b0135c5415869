package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の TemplateParameter.
 */
public interface UTemplateParameter extends UModelElement {
    /** the signature */
    UTemplateSignature getSignature();

    /** sets the signature; the other end follows */
    void setSignature(UTemplateSignature signature);

    /** the owning signature */
    UTemplateSignature getSignatrue();

    /** the default */
    UParameterableElement getDefault();

    /** sets the default */
    void setDefault(UParameterableElement default_);

    /** the owned parametered element */
    UParameterableElement getOwnedParameteredElement();

    /** sets the owned parametered element */
    void setOwnedParameteredElement(UParameterableElement ownedParameteredElement);

    /** the parameter type */
    UParameterableElement getParameterType();

    /** sets the parameter type */
    void setParameterType(UParameterableElement parameterType);

    /** copies default and type */
    void copyAttributes(UTemplateParameter source);
}
