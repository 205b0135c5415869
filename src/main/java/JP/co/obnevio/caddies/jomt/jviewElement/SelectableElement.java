package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * 図エディタで選んで、注目している要素として強調できる要素。
 */
public interface SelectableElement {

    /**
     * @param highlighted 注目している要素として強調するなら true
     */
    void setHighlighted(boolean highlighted);

    /**
     * @return 強調されていれば true
     */
    boolean isHighlighted();
}
