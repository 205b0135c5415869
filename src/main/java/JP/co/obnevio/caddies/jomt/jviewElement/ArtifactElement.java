/*
 * Diagram element for an artifact presentation; it hands the presentation to the base class and
 * adds nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;

/**
 * 成果物の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ArtifactElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ArtifactElement(IArtifactPresentation presentation) {
        super(presentation);
    }
}
