package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * UML の AssociationClass.
 */
public interface UAssociationClass extends UClass, UAssociation {
}
