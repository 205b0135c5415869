/*
 * Diagram element for an IPackagePresentation; it hands the presentation to AbstractDiagramElement
 * and adds no state.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;

/**
 * パッケージの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class PackageElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public PackageElement(IPackagePresentation presentation) {
        super(presentation);
    }
}
