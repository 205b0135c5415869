/*
 * Holds one static creating flag for object presentations in communication diagrams, which is
 * switched through setCreating.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * コミュニケーション図のオブジェクトの図要素についての共通の状態。
 */
public class ObjectPresentationUtil {

    private static boolean creating = false;

    private ObjectPresentationUtil() {
    }

    /**
     * @param b オブジェクトの図要素を作っている間 true
     */
    public static void setCreating(boolean b) {
        creating = b;
    }
}
