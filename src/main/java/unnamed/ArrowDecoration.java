package unnamed;

/**
 * 線の端の矢じり。幅と高さ (モデル座標) を持ちます。
 */
public class ArrowDecoration implements Decoration {

    private double width;

    private double height;

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * @param width 矢じりの幅
     * @param height 矢じりの高さ
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
