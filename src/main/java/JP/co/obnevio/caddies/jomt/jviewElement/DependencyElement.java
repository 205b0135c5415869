/*
 * Diagram element for an IDependencyPresentation; it forwards the presentation to
 * AbstractDiagramElement and declares nothing else of its own.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;

/**
 * 依存の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class DependencyElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public DependencyElement(IDependencyPresentation presentation) {
        super(presentation);
    }
}
