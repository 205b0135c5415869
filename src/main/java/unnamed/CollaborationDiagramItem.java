/*
 * Collaboration diagram selected in the property view, held as a DiagramItem over its UDiagram.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * プロパティビューで選択されているコラボレーション図の項目です。
 */
public class CollaborationDiagramItem extends DiagramItem {

    CollaborationDiagramItem(UDiagram diagram) {
        super(diagram);
    }
}
