/*
 * State vertex type that is shared by the pseudo-state presentations.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IPseudoStatePresentation extends IStateVertexPresentation {
}
