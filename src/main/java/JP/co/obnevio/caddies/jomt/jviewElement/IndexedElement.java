/*
 * Abstract base over AbstractDiagramElement; its protected constructor accepts any IUPresentation,
 * so only subclasses can be instantiated and they pick the presentation.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 並びの番号で置かれる要素 (タイミング図のタイムユニットなど)。
 * 直接編集では、選ばれた要素がすべてこの種類なら番号の一番小さい要素の名前を編集します。
 */
public abstract class IndexedElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    protected IndexedElement(IUPresentation presentation) {
        super(presentation);
    }
}
