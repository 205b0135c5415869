/*
 * Diagram element for an IGeneralizationPresentation; it only forwards the presentation to
 * AbstractDiagramElement and inherits everything else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;

/**
 * 汎化の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class GeneralizationElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public GeneralizationElement(IGeneralizationPresentation presentation) {
        super(presentation);
    }
}
