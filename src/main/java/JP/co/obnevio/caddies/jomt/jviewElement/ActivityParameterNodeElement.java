/*
 * Diagram element for an activity parameter node presentation; it only passes that presentation to
 * the base class constructor.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IActivityParameterNodePresentaion;

/**
 * アクティビティパラメタノードの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ActivityParameterNodeElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ActivityParameterNodeElement(IActivityParameterNodePresentaion presentation) {
        super(presentation);
    }
}
