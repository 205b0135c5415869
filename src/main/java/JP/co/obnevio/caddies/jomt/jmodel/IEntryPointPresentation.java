/*
 * Pseudo-state that is positioned against a state's rectangle and moved when that rectangle
 * changes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

public interface IEntryPointPresentation extends IPseudoStatePresentation {

	/** 付いている状態の矩形が base から changed に変わったとき位置を合わせます。 */
	void adjustLocation(Rectangle2d base, Rectangle2d changed);
}
