package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の Relationship.
 */
public interface URelationship extends UModelElement {
}
