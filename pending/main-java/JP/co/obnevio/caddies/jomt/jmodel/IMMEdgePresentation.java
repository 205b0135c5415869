package JP.co.obnevio.caddies.jomt.jmodel;

public interface IMMEdgePresentation extends IMindMapElementPresentation {

	IMMTopicPresentation getParentTopic();

	void setParentTopic(IMMTopicPresentation topic);
}
