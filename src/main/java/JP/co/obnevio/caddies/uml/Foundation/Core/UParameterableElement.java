package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の ParameterableElement.
 */
public interface UParameterableElement extends UModelElement {
    /** owningParameter */
    UTemplateParameter getOwningParameter();

    /** owningParameter を設定する */
    void setOwningParameter(UTemplateParameter owningParameter);
}
