/*
 * Adds no members; it only narrows ISimpleStatePresentation to a distinct type.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IActionStatePresentation extends ISimpleStatePresentation {
}
