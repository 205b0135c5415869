/*
 * Diagram element for a requirement presentation; the constructor takes that type and everything
 * else comes from AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;

/**
 * 要求の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class RequirementElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public RequirementElement(IRequirementPresentation presentation) {
        super(presentation);
    }
}
