/*
 * Binary relation line with visibility switches for its name direction and end labels; qualifier
 * type visibility is read and set per association end, the rest as single flags.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

public interface IAssociationPresentation extends IBinaryRelationPresentation {

	void setNameDirectionVisible(boolean b);

	void setAssociationEndVisibilitykindVisibility(boolean b);

	void setMultiplicityVisibility(boolean b);

	void setRoleNameVisibility(boolean b);

	boolean getQualifierTypeVisibility(UAssociationEnd end);

	void setQualifierTypeVisibility(boolean b, UAssociationEnd end);
}
