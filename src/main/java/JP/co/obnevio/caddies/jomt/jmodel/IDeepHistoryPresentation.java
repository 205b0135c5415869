/*
 * Pseudo-state presentation type that adds nothing beyond its parent.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IDeepHistoryPresentation extends IPseudoStatePresentation {
}
