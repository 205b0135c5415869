/*
 * Relation line that adds differently named accessors for its two ends, each with a setter and a
 * getter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public interface IDependencyPresentation extends IBinaryRelationPresentation {

	/** サプライヤ（始点）の図要素を設定します。 */
	void setSupplierPresentation(IUPresentation supplier);

	IUPresentation getSupplierPresentation();

	/** クライアント（終点）の図要素を設定します。 */
	void setClientPresentation(IUPresentation client);

	IUPresentation getClientPresentation();
}
