package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の TemplateParameter.
 */
public interface UTemplateParameter extends UModelElement {
    /** signature */
    UTemplateSignature getSignature();

    /** signature を設定する */
    void setSignature(UTemplateSignature signature);

    /** the owning signature */
    UTemplateSignature getSignatrue();

    /** default */
    UParameterableElement getDefault();

    /** default を設定する */
    void setDefault(UParameterableElement default_);

    /** ownedParameteredElement */
    UParameterableElement getOwnedParameteredElement();

    /** ownedParameteredElement を設定する */
    void setOwnedParameteredElement(UParameterableElement ownedParameteredElement);

    /** parameterType */
    UParameterableElement getParameterType();

    /** parameterType を設定する */
    void setParameterType(UParameterableElement parameterType);

    /** copies default and type */
    void copyAttributes(UTemplateParameter source);
}
