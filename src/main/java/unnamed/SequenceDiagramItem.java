/*
 * A diagram item subtype for sequence diagrams, created only within this package from a diagram.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * プロパティビューで選択されているシーケンス図の項目です。
 */
public class SequenceDiagramItem extends DiagramItem {

    SequenceDiagramItem(UDiagram diagram) {
        super(diagram);
    }
}
