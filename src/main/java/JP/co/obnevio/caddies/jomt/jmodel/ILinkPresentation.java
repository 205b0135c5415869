/*
 * Binary relation line type that declares no members of its own.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ILinkPresentation extends IBinaryRelationPresentation {
}
