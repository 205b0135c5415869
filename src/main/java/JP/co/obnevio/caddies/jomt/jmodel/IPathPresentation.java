package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.List;

/**
 * 折れ線（経由点の列）で描く図要素のインターフェース。
 */
public interface IPathPresentation extends IJomtPresentation {

	/** @return 名前のラベル */
	ILabelPresentation getNamePresentation();

	/** @param p 名前のラベル */
	void setNamePresentation(ILabelPresentation p);

	/** @return ステレオタイプごとのラベル */
	List getStereotypePresentations();

	ILabelPresentation getStereotypePresentation(int index);

	void updateStereotypePresentation(int index);

	/** @return 制約のラベル */
	List getConstraintPresentations();

	/** @return 経由点（両端を含まない） */
	Pnt2d[] getPoints();

	/** @param points 経由点（両端を含まない） */
	void setPoints(Pnt2d[] points);

	/** @return 両端の基準点と経由点 */
	Pnt2d[] getAllPoints();

	/** @return 両端（図要素の外周上の点）と経由点 */
	Pnt2d[] getOuterPoints();

	/** 経由点から両端と全点を計算し直します。 */
	void updatePoints();

	void updateOuterPoints();

	void updateAllPoints();

	/** @return 線の長さの中点 */
	Pnt2d getMiddlePnt();

	/** @return 曲線で描くなら true */
	boolean isCurve();

	/** @return 直角の線なら true */
	boolean isRightAngleConstraint();

	void setRightAngleConstraint(boolean b);

	/** 直角の線になるよう経由点を直します。 */
	void updatePointsForRightAngle();

	void setVisibility(boolean visibility);

	boolean getVisibility();

	boolean isVisibility();
}
