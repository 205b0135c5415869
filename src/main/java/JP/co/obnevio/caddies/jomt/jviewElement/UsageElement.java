/*
 * Diagram element for a usage presentation, leaving all drawing and state handling to
 * AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;

/**
 * 使用依存の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class UsageElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public UsageElement(IUsagePresentation presentation) {
        super(presentation);
    }
}
