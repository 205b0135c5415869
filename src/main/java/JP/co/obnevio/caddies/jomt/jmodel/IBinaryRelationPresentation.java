/*
 * Line between two presentations: the references are set through setSourcePresentation and
 * setTargetPresentation, and the end positions and outline points are tied to them.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 二つの図要素（始点と終点）を結ぶ関係線のインターフェース。
 * 端点は始点・終点の矩形の中の相対位置（0.0〜1.0）で持ちます。
 */
public interface IBinaryRelationPresentation extends IPathPresentation {

	IUPresentation getSourcePresentation();

	void setSourcePresentation(IUPresentation p);

	IUPresentation getTargetPresentation();

	void setTargetPresentation(IUPresentation p);

	/** 始点の相対位置を設定します。 */
	void setSourceEnd(double x, double y);

	/** 終点の相対位置を設定します。 */
	void setTargetEnd(double x, double y);

	/** @return 始点側の端（始点の外周上の点） */
	Pnt2d getSourceEndPnt();

	/** @return 終点側の端（終点の外周上の点） */
	Pnt2d getTargetEndPnt();

	double getSourceEndX();

	double getSourceEndY();

	double getTargetEndX();

	double getTargetEndY();

	/**
	 * The rectangles of the source and target presentations, against which the relative end
	 * positions are measured.
	 */
	Rectangle2d getSourceRect();

	Rectangle2d getTargetRect();

	/** @return 始点と終点が同じ図要素なら true */
	boolean isSelfRelation();

	/** @return 始点と終点が有効な図要素なら true */
	boolean isValidPReference();
}
