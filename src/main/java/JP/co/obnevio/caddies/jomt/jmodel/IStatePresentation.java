/*
 * State vertex presentation that adds a single visibility switch for its actions.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IStatePresentation extends IStateVertexPresentation {

	/** @return アクションを全て表示するなら true */
	boolean getAllActionVisibility();

	void setAllActionVisibility(boolean visibility);
}
