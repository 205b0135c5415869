/*
 * Mind map presentation that holds a settable reference to one parent topic.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IMMEdgePresentation extends IMindMapElementPresentation, IJomtPresentation {

	IMMTopicPresentation getParentTopic();

	void setParentTopic(IMMTopicPresentation topic);
}
