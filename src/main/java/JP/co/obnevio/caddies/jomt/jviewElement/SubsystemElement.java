/*
 * Diagram element for a subsystem presentation, relying on AbstractDiagramElement for all behavior
 * beyond the typed constructor.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;

/**
 * サブシステムの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class SubsystemElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public SubsystemElement(ISubsystemPresentation presentation) {
        super(presentation);
    }
}
