/*
 * Diagram element for an IObjectPresentation whose label text is taken from the presentation's
 * getLabel instead of the inherited label.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;

/**
 * オブジェクトの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ObjectElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ObjectElement(IObjectPresentation presentation) {
        super(presentation);
    }

    /**
     * @return プレゼンテーションの表示ラベル (名前と基底、"名前 : 基底")
     */
    @Override
    public String getLabelText() {
        // The cast holds because the constructor accepts only an IObjectPresentation.
        return ((IObjectPresentation) getPresentation()).getLabel();
    }
}
