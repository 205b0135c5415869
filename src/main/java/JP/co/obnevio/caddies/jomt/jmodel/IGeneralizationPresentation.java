/*
 * Relation line with a sub end and a super end; its setters take ILabelPresentation while its
 * getters return IUPresentation, and it may sit in one shared group.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public interface IGeneralizationPresentation extends IBinaryRelationPresentation {

	IUPresentation getSubPresentation();

	IUPresentation getSuperPresentation();

	void setSubPresentation(ILabelPresentation p);

	void setSuperPresentation(ILabelPresentation p);

	IGeneralizationGroupPresentation getSharedGroup();

	boolean isShared();
}
