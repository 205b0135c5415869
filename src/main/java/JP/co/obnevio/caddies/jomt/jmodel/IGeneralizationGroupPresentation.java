/*
 * Composite presentation type for generalization lines that adds no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IGeneralizationGroupPresentation extends ICompositeJomtPresentation {
}
