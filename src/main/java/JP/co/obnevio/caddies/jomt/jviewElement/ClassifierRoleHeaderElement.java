/*
 * Element that starts hidden and unselectable and otherwise behaves like the base class.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;

/**
 * ライフラインの見出しの部分の図の要素。見出しは本体の要素が名前と一緒に描くので、これ自体は描かず、選択もされません。
 */
public class ClassifierRoleHeaderElement extends AbstractDiagramElement {

    /**
     * @param presentation 見出しを持つプレゼンテーション
     */
    public ClassifierRoleHeaderElement(IClassifierRolePresentation presentation) {
        super(presentation);
        // These are only starting values; later setShown or setSelectable calls can change them.
        setShown(false);
        setSelectable(false);
    }
}
