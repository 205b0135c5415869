/*
 * Partition header element that is switched off at construction: setShown(false) and
 * setSelectable(false) run right after the superclass constructor, so it starts hidden and
 * unselectable.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;

/**
 * パーティションの見出しの部分の図の要素。見出しは本体の要素が名前と一緒に描くので、これ自体は描かず、選択もされません。
 */
public class SwimlaneHeaderElement extends AbstractDiagramElement {

    /**
     * @param presentation 見出しを持つプレゼンテーション
     */
    public SwimlaneHeaderElement(ISwimlanePresentation presentation) {
        super(presentation);
        setShown(false);
        setSelectable(false);
    }
}
