package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * 深さ (奥行き) を持ち、それを自分のプレゼンテーションから写し直せる図の要素。
 */
public interface DepthElement {

    /**
     * @return 深さ。大きいほど奥に描かれます
     */
    int getDepth();

    /**
     * プレゼンテーションの深さを要素に写します。
     */
    void applyDepth();
}
