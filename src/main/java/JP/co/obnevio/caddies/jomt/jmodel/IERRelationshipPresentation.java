/*
 * Association presentation type that declares no members of its own.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IERRelationshipPresentation extends IAssociationPresentation {
}
