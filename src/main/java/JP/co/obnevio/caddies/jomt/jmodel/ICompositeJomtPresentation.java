package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.List;

/**
 * 複数の関係線を束ねる図要素（汎化グループ・包含グループ）のインターフェース。
 * 束ねられた関係線はこの図要素のクライアントです。
 */
public interface ICompositeJomtPresentation extends IJomtPresentation {

	void add(IJomtPresentation p);

	void remove(IJomtPresentation p);

	boolean contains(IJomtPresentation p);

	/** @return 束ねている関係線 */
	List getElements();

	/** @return 束ねられた関係線に共通の図要素 */
	List getSharedPresentations();

	/** @return 束ね線の位置 */
	Pnt2d getBundledPoint();

	void setBundledPoint(Pnt2d p);

	/** @return 束ね線の向き（0: 水平, 1: 垂直） */
	int getBundledDirection();

	void setBundledDirection(int direction);

	Pnt2d getSourceEndPnt();

	double getSourceEndX();

	double getSourceEndY();

	/** @return 共通の図要素が有効なら true */
	boolean isValidPReference();
}
