/*
 * Relation line with settable references to two other presentations; the path reference is set as
 * an IAssociationPresentation but read back as a plain IUPresentation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public interface IAssociationClassAnchorPresentation extends IBinaryRelationPresentation {

	void setAssociationClassPresentation(IUPresentation p);

	IUPresentation getAssociationClassPresentation();

	void setAssociationPathPresentation(IAssociationPresentation p);

	IUPresentation getAssociationPathPresentation();
}
