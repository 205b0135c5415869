/*
 * Holds a single mutable static flag for antialiased text measurement; the class cannot be
 * instantiated.
 */
package unnamed;

/**
 * 文字を測るときの描画の設定。
 */
public class RenderHints {

    /** 文字をアンチエイリアスして描くなら true。 */
    public static boolean antialiasing = true;

    private RenderHints() {
    }
}
