/*
 * Association line of an association class. Like the box side, it finds its anchor connectors by
 * scanning its clients for IAssociationClassAnchorPresentation and returns a new list, which is
 * empty when no connector is attached.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 関連クラスの関連の線。関連クラスの箱とは関連クラス接続線（クライアント）でつながります。
 */
public class AssociationPathPresentation extends AssociationPresentation
		implements IAssociationPathPresentation {

	static final long serialVersionUID = -6431129722418937512L;

	public AssociationPathPresentation() {
	}

	/** この線につながる関連クラス接続線。 */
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
