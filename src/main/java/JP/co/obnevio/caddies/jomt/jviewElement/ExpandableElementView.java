package JP.co.obnevio.caddies.jomt.jviewElement;

/**
 * 親が折りたたまれると隠れる、展開できる図の要素 (マインドマップのトピックなど)。
 */
public interface ExpandableElementView {

    /**
     * @return 親がすべて展開されていて表示されているなら true
     */
    boolean isShowed();
}
