package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の ClassifierTemplateParameter.
 */
public interface UClassifierTemplateParameter extends UTemplateParameter {
}
