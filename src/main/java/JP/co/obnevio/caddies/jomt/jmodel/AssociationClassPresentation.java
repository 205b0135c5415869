/*
 * Box side of an association class. It finds its anchor connectors by filtering its client
 * presentations for IAssociationClassAnchorPresentation, and builds a new list on every call, so
 * callers can change the result without affecting the clients.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 関連クラスの箱。関連の線とは関連クラス接続線（クライアント）でつながります。
 */
public class AssociationClassPresentation extends ClassifierPresentation
		implements IAssociationClassPresentation {

	static final long serialVersionUID = 5879260147316617350L;

	public AssociationClassPresentation() {
	}

	/** この箱につながる関連クラス接続線。 */
	@Override
	public List getAssociationClassAnchorPresentations() {
		List result = new ArrayList();
		for (Iterator it = getClients().iterator(); it.hasNext();) {
			Object c = it.next();
			if (c instanceof IAssociationClassAnchorPresentation) {
				result.add(c);
			}
		}
		return result;
	}
}
