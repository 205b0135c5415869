/*
 * Relation line between a child and a parent presentation; it can be joined to one
 * IContainmentGroupPresentation through setSharedGroup and detached with unsetSharedGroup.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public interface IContainmentPresentation extends IBinaryRelationPresentation {

	IUPresentation getChildPresentation();

	IUPresentation getParentPresentation();

	void setChildPresentation(IUPresentation p);

	void setParentPresentation(IUPresentation p);

	IContainmentGroupPresentation getSharedGroup();

	void setSharedGroup(IContainmentGroupPresentation grp);

	void unsetSharedGroup();

	boolean isShared();
}
