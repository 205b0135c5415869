package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import unnamed.ColorValue;

/**
 * <p>線のプレゼンテーション・インターフェース</p>
 */
public interface ILinePresentation extends IJomtPresentation {


    /**
     * Same signature as IRectPresentation.setBodyColor, so a class implementing both needs only
     * one method.
     */
    public void setBodyColor(ColorValue color);

    /**
     * Matches IRectPresentation.getBodyColor in the same way.
     */
    public ColorValue getBodyColor();

    /**
     * 開始座標を設定します。
     * @param p 設定する座標
     * @see #setEndLocation(Pnt2d)
     * @see #reSize(Pnt2d, Pnt2d)
     */
    public void setStartLocation(Pnt2d p);

    /**
     * 終了座標を設定します。
     * @param p 設定する座標
     * @see #setStartLocation(Pnt2d)
     * @see #reSize(Pnt2d, Pnt2d)
     */
    public void setEndLocation(Pnt2d p);

    /**
     * 指定された座標になるようにサイズの再設定を行います。
     * @param startPos 線の始点
     * @param endPos 線の終点
     * @see #setStartLocation(Pnt2d)
     * @see #setEndLocation(Pnt2d)
     */
    public void reSize(Pnt2d startPos, Pnt2d endPos);



    /**
     * Reads back what setStartLocation or reSize last set.
     */
    public Pnt2d getStartLocation();



    /**
     * Reads back what setEndLocation or reSize last set.
     */
    public Pnt2d getEndLocation();

    /**
     * 線の種別を設定する。
     *
     * @param type 設定する線タイプ
     * @return
     */
    public void setLineType(int type);

    /**
     * 線の種別を取得する。
     *
     * @param
     * @return
     */
    public int getLineType();

    /**
     * 始点の矢印をセットする
     *
     * @param type 矢印タイプ
     * @return
     * @exception
     * @see
     */
    public void setStartArrow(int type);

    /**
     * 始点の矢印タイプを取得する
     *
     * @param
     * @return int type
     * @exception
     * @see
     */
    public int getStartArrow();

    /**
     * 終点の矢印タイプを設定する
     *
     * @param int type 矢印タイプ
     * @return
     * @exception
     * @see
     */
    public void setEndArrow(int type);

    /**
     * 終点の矢印タイプを取得する
     *
     * @param
     * @return int type
     * @exception
     * @see
     */
    public int getEndArrow();
}
