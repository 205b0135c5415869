/*
 * Declares an instance label presentation with visibility flags for its instance type, its name
 * and its base stereotype. It also gives access to its base UClassifier and gathers sub-elements
 * through a passed list.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

public interface IInstancePresentation extends ILabelPresentation {

	/**
	 * Takes a raw list as its argument and returns a raw list.
	 */
	public abstract List getAllSubSubElements(List elements);

	public abstract boolean getInstanceTypeVisibility();

	public abstract void setInstanceTypeVisibility(boolean isVisible);

	public abstract boolean getInstanceNameVisibility();

	public abstract void setInstanceNameVisibility(boolean isVisible);

	public abstract boolean getBaseStereotypeVisibility();

	public abstract void setBaseStereotypeVisibility(boolean isVisible);

	public abstract UClassifier getBaseClass();

}
