package unnamed;

import java.io.Serializable;

/**
 * 図のモデル座標と画面 (ビュー) 座標の変換。ビューの左上に当たるモデル座標と倍率を持ちます。
 * 図ごとの表示位置として DiagramViewInfo に保存されます。
 */
public class CoordinateConverter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** ビューの左上に当たるモデル座標。 */
    private double originX;
    private double originY;

    /** 倍率 (1 で等倍)。 */
    private double scale = 1.0;

    /** 見えている範囲の左上のビュー座標 (スクロールした量)。画面座標はここからの位置です。 */
    private transient double screenOffsetX;

    private transient double screenOffsetY;

    /**
     * 原点がそろい等倍の変換を作ります。
     */
    public CoordinateConverter() {
    }

    /**
     * ビューの左上に当たるモデル座標と倍率を決めた変換を作ります (図を画像に書き出すときなど)。
     *
     * @param originX ビューの左上に当たるモデルの x 座標
     * @param originY ビューの左上に当たるモデルの y 座標
     * @param scale 倍率 (1 で等倍)
     */
    public CoordinateConverter(double originX, double originY, double scale) {
        this.originX = originX;
        this.originY = originY;
        this.scale = scale;
    }

    /**
     * @return 倍率
     */
    public double getScale() {
        return scale;
    }

    /**
     * 倍率に factor を掛けます。ビューの左上に当たるモデル座標はそのままです。
     *
     * @param factor 掛ける倍率
     */
    public void scale(double factor) {
        scale *= factor;
    }

    /**
     * @param x ビューの x 座標
     * @return モデルの x 座標
     */
    public double toModelX(double x) {
        return x / scale + originX;
    }

    /**
     * @param y ビューの y 座標
     * @return モデルの y 座標
     */
    public double toModelY(double y) {
        return y / scale + originY;
    }

    /**
     * @param x モデルの x 座標
     * @return ビューの x 座標
     */
    public double toViewX(double x) {
        return (x - originX) * scale;
    }

    /**
     * @param y モデルの y 座標
     * @return ビューの y 座標
     */
    public double toViewY(double y) {
        return (y - originY) * scale;
    }

    /**
     * 見えている範囲の左上のビュー座標を設定します (スクロールするたびに図エディタが設定します)。
     *
     * @param x ビューの x 座標
     * @param y ビューの y 座標
     */
    public void setScreenOffset(double x, double y) {
        screenOffsetX = x;
        screenOffsetY = y;
    }

    /**
     * @param x モデルの x 座標
     * @return 見えている範囲の左上からの画面の x 座標 (ピクセルに丸めたもの)
     */
    public int toScreenX(double x) {
        return (int) Math.round(toViewX(x) - screenOffsetX);
    }

    /**
     * @param y モデルの y 座標
     * @return 見えている範囲の左上からの画面の y 座標 (ピクセルに丸めたもの)
     */
    public int toScreenY(double y) {
        return (int) Math.round(toViewY(y) - screenOffsetY);
    }
}
