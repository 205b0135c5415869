package unnamed;

/**
 * キャンバスの描画の層 (図の要素の層、格子の層)。表示するかどうかと不透明度を持ち、
 * キャンバスは描くときにこれを見ます。
 */
public class ViewLayer {

    private boolean shown = true;

    private float opacity = 1.0F;

    /**
     * @param shown 層を描くなら true
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * @return 層を描くなら true
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * 層の背景の不透明度を設定します。0 なら背景を塗らず、下が透けます。
     *
     * @param opacity 不透明度 (0 から 1、範囲の外は端に寄せます)
     */
    public void setOpacity(float opacity) {
        this.opacity = Math.max(0.0F, Math.min(1.0F, opacity));
    }

    /**
     * @return 層の背景の不透明度 (0 から 1)
     */
    public float getOpacity() {
        return opacity;
    }
}
