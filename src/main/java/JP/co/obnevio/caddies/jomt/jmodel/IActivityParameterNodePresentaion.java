package JP.co.obnevio.caddies.jomt.jmodel;

public interface IActivityParameterNodePresentaion extends ILabelPresentation {

	/** @return 入ってくる関係を持つなら true */
	boolean hasIncoming();

	/** @return 出ていく関係を持つなら true */
	boolean hasOutgoing();
}
