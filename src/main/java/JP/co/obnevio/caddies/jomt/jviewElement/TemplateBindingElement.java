/*
 * Diagram element for a template binding presentation; the constructor narrows the type and
 * AbstractDiagramElement supplies the rest.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ITemplateBindingPresentation;

/**
 * テンプレートの束縛の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class TemplateBindingElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public TemplateBindingElement(ITemplateBindingPresentation presentation) {
        super(presentation);
    }
}
