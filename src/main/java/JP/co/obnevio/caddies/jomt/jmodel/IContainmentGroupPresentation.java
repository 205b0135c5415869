/*
 * Composite presentation type for containment lines that adds no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IContainmentGroupPresentation extends ICompositeJomtPresentation {
}
