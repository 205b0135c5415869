/*
 * Instance presentation that can also contain other presentations; it adds no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface INodeInstancePresentation extends IInstancePresentation, PresentationContainer {
}
