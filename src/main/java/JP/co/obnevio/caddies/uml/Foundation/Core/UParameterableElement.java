package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の ParameterableElement.
 */
public interface UParameterableElement extends UModelElement {
    /** the owning parameter */
    UTemplateParameter getOwningParameter();

    /** sets the owning parameter */
    void setOwningParameter(UTemplateParameter owningParameter);
}
