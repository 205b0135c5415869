package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import unnamed.ColorValue;

/**
 * <p>矩形状のプレゼンテーション・インターフェース</p>
 */
public interface IRectPresentation extends IJomtPresentation {

    /**
     * サイズを設定する *
     *
     * @param X double 幅
     * @param Y double 高さ
     * @return
     * @exception
     * @see
     */
    public void setSize(double X, double Y);

    /**
     * Overload of setSize that takes a Pnt2d in place of separate width and height.
     */
    public void setSize(Pnt2d point);

    /**
     * 幅を変更する *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setWidth(double X);

    /**
     * 幅を変更する文字列形式 *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setWidth(String X);

    /**
     * 高さを変更する *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setHeight(double Y);

    /**
     * 高さを変更する文字列形式 *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setHeight(String Y);

    public double getMinX();

    public double getMaxX();

    public double getMinY();

    public double getMaxY();

    public double getWidth();

    public double getHeight();

    /**
     * Lower bounds for width and height. The ILabelPresentation resize limits are declared per
     * direction instead.
     */
    public double getMinWidth();

    public double getMinHeight();

    /**
     * 矩形の致しを取得する *
     *
     * @param
     * @return Rectangle2d
     * @exception
     * @see
     */
    public Rectangle2d getRect();

    /**
     * マウス座標位置に対する、相対位置(X)を返す *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getRatioX(double mouseX);

    /**
     * マウス座標位置に対する、相対位置(Y)を返す *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getRatioY(double mouseY);

    /**
     * 本体の色を設定する *
     *
     * @param color 本体の色
     * @return
     * @exception
     * @see
     */
    public void setBodyColor(ColorValue color);

    /**
     * 本体の色を取得する *
     *
     * @param
     * @return 本体の色
     * @exception
     * @see
     */
    public ColorValue getBodyColor();

    /**
     * センター座標を取得する(X) *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getCenterX();

    /**
     * センター座標を取得する(Y) *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getCenterY();

    public void setBodyColorWithDefault();

    /**
     * Edge tests against a selection rectangle. isOnTopOrBottomLine and isOnSideLine group these
     * by axis.
     */
    public boolean isOnTopLine(Rectangle2d selectedRect);

    public boolean isOnBottomLine(Rectangle2d selectedRect);

    public boolean isOnRightLine(Rectangle2d selectedRect);

    public boolean isOnLeftLine(Rectangle2d selectedRect);

    public boolean isOnTopOrBottomLine(Rectangle2d selectedRect);

    public boolean isOnSideLine(Rectangle2d selectedRect);

    public Line2d getTopLine();

    public Line2d getBottomLine();

    public Line2d getRightLine();

    public Line2d getLeftLine();

    /**
     * 中心位置を保ったまま、モデル側が更新させる場合、trueを返す。
     * (幅・高さを変更すべき状況などで中心が変わる可能性のあるClass系
     * などは幅・高さが変えられても中心位置は保てるようにする)
     *
     * @param
     * @return boolean
     * @exception
     */
    public boolean shouldKeepCenter();


    /**
     * Point form of getCenterX and getCenterY.
     */
    public Pnt2d getCenterPoint();


    /**
     * Body variants, separate from setLocation and setSize.
     */
    public void setBodyLocation(Pnt2d p);


    public void setBodySize(double w, double h);

}
