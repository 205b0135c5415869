/*
 * Mind map relation line whose ends each carry an inclination point, which can be set directly or
 * chosen by end tag.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IMMLinkPresentation extends IBinaryRelationPresentation, IMindMapElementPresentation {

	/** tag の端（"start" か "end"）の傾きを p に向けます。 */
	void changeInclination(String tag, Pnt2d p);

	void setStartInclination(Pnt2d p);

	void setEndInclination(Pnt2d p);
}
