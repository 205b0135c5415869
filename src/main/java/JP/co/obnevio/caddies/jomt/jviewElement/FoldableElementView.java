package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * 折りたたまれて隠れることのある図の要素。
 */
public interface FoldableElementView {

    /**
     * @return 表示されている (折りたたまれて隠れていない) なら true
     */
    boolean isDisplayed();
}
