/*
 * Association presentation with the same untyped anchor-list query as the classifier side.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface IAssociationPathPresentation extends IAssociationPresentation {

	/** @return 関連クラスの接続線 */
	List getAssociationClassAnchorPresentations();
}
