/*
 * Process box element for data flow diagrams, built on a composite state presentation and
 * otherwise behaving as AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;

/**
 * データフロー図のプロセスの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ProcessBoxElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ProcessBoxElement(ICompositeStatePresentation presentation) {
        super(presentation);
    }
}
