/*
 * Presentation that holds child presentations, with add, remove, clear and a list of its direct
 * children.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

/**
 * 中に図要素（サブ要素）を持つ図要素。中の図要素は getContainer() でこの図要素を返します。
 */
public interface PresentationContainer {

	void addSubElement(IJomtPresentation p);

	void removeSubElement(IJomtPresentation p);

	void removeAllSubElements();

	/** @return 直接の中の図要素 */
	List getAllSubElements();
}
