package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Font;

/**
 * <p>ラベルのプレゼンテーション・インターフェース</p>
 */
public interface ILabelPresentation extends IRectPresentation {

    /**
     * デフォルト幅を取得する *
     *
     * @return double
     * @exception
     * @see
     */
    public double getDefaultWidth();

    /**
     * デフォルト高さを取得する *
     *
     * @return double
     * @exception
     * @see
     */
    public double getDefaultHeight();

    /**
     * インターフェースをリサイズ可能にする *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void resize();

    /**
     * リサイズ後も中心位置は変わらないように修正する *
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void keepCenter(Rectangle2d oldRect);

    /**
     * 自動サイズ調整フラグを設定する *
     *
     * @param b boolean
     * @return
     * @exception
     * @see
     */
    public void setAutoResize(boolean b);

    /**
     * 名前の可視性を設定する *
     *
     * @param visibility boolean
     * @return
     * @exception
     * @see
     */
    public void setVisibility(boolean visibility);

    /**
     * 名前の可視性を取得する *
     *
     * @return boolean true 可視の場合 false 不可視の場合
     * @exception
     * @see
     */
    public boolean getVisibility();

    /**
     * 線を設定する *
     *
     * @param str java.lang.String
     * @return
     * @exception
     * @see
     */
    public void setLabel(String str);

    /**
     * コード化された文字列を設定する *
     *
     * @param str java.lang.String
     * @return
     * @exception
     * @see
     */
    public void setEncodeLabel(String str);

    /**
     * ラベルのフォントを取得する *
     *
     * @param
     * @return java.awt.Font
     * @exception
     * @see
     */
    public Font getFont();

    /**
     * 線を取得する *
     *
     * @param
     * @return java.lang.String
     * @exception
     * @see
     */
    public String getLabel();

    /**
     * 自動サイズ調整フラグを取得する *
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    public boolean getAutoResize();

    /**
     * 右方向への最大サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMaxResizeRightWidth();

    /**
     * 下方向への最大サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMaxResizeDownHeight();

    /**
     * 左方向への最大サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMaxResizeLeftWidth();

    /**
     * 上方向への最大サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMaxResizeUpHeight();

    /**
     * 左方向への最少サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMinResizeLeftWidth();

    /**
     * 上方向への最少サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMinResizeUpHeight();

    /**
     * 右方向への最少サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMinResizeRightWidth();

    /**
     * 下方向への最少サイズを取得する *
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMinResizeDownHeight();

    /**
     * IDの幅。幅の1/3を返す。
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getIDWidth();

    /**
     * IDの高さ。
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getIDHeight();

    /**
     * ステレオタイプエリアの高さ
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getStereotypesHeight();

    /**
     * ステレオタイプエリアの幅
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getStereotypesWidth();

    /**
     * デフォルトの名前領域の高さで返す
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getDefaultLabelHeight();

    /**
     * 名前の自動高さ調整
     * フォントの高さから、線の数に合わせて、領域の高さを調整する。
     *
     * @param
     * @return void
     * @exception
     * @see
     */
    public void updateLabelFontHeight();

    /**
     * 名前領域の高さを取得する
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getLabelHeight();

    /**
     * 名前の高さに対する幅を取得する
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getLabelWidth();

    /**
     * 名前の自動高さ調整
     * フォントの幅から、線の数に合わせて、領域の幅を調整する。
     *
     * @param
     * @return void
     * @exception
     * @see
     */
    public void resizeWithAutoHeight();

    /**
     * 名前の自動幅調整
     * フォントの幅から、線の数に合わせて、領域の幅を調整する。
     *
     * @param
     * @return void
     * @exception
     * @see
     */
    public void resizeWithAutoWidth();

    /**
     * 名前の表示高さを返す
     *
     * @param
     * @return double
     * @exception
     * @see
     */
    public double getMultiLineHeight(String str);

    /**
     * 属性領域の変更に従う各クライアントへのオフセットの変化をクライアントのエンドポイントに
     * 伝える。
     *
     * @param oldRect 移動前(リサイズ前)の矩形
     * @param newRect 移動後(リサイズ後)の矩形
     * @exception
     */
    public void adjustAttachedClients(Rectangle2d oldRect, Rectangle2d newRect);

    /**
     * 変更後のdisp種別がノーマルアイコン かどうかを判断する。
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    public boolean isNormalIconDisp();

    /**
     * 変更後のdisp種別がカスタムアイコン かどうかを判断する。
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    public boolean isCustomIconDisp();

    /**
     * アイコン表示かどうかを判断する。
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    public boolean isIconDisp();

    /**
     * アイコンのDisp名外部配置かどうかを判定する。
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    public boolean isOuterNameIconDisp();

    /**
     * アイコンの種類に応じたDisp名領域高さを取得する。
     *
     * @param font アイコンに描画するフォント
     * @return double アイコンに応じたDisp領域の高さ
     * @exception
     * @see
     */
    public double getIconLabelHeight(Font font);

    /**
     * 作成時のデフォルトのサイズ(幅・高さ)を設定する。
     *
     * @param
     * @return
     */
    public void setDefaultInitialSize();

    /**
     * Default false. A label is single-line unless an implementation overrides this.
     */
    default boolean isAllowedMultiLineLabel() {
        return false;
    }

    /**
     * By default a label counts as outer exactly when isOuterNameIconDisp is true. Changing that
     * rule in an implementation means overriding this method.
     */
    default boolean isOuterLabel() {
        return isOuterNameIconDisp();
    }

}
