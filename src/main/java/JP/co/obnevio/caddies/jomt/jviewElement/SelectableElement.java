package JP.co.obnevio.caddies.jomt.jviewElement;

import unnamed.DiagramElement;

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

    /**
     * @return この要素を子に持つ要素。なければ null
     */
    DiagramElement getParentElement();

    /**
     * @return 選択できれば true
     */
    boolean isSelectable();

    /**
     * @param selected 選択の印を付けるなら true
     */
    void setSelected(boolean selected);

    /**
     * @return 文字を直接編集できれば true
     */
    boolean isEditable();

    /**
     * @param editing 文字の直接編集を始めるなら true、終えるなら false
     */
    void setEditing(boolean editing);
}
