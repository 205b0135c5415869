/*
 * State presentation that can show its tagged values as a whole and also hide or show each one.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

public interface ISimpleStatePresentation extends IStatePresentation {

	void setShowTaggedValues(boolean b);

	boolean isHidenTaggedValue(UTaggedValue tv);

	void setTaggedValueVisibility(UTaggedValue tv, boolean visible);
}
