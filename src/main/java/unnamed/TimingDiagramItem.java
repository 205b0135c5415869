/*
 * Timing-diagram item that only passes its diagram to DiagramItem.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * プロパティビューで選択されているタイミング図の項目です。
 */
public class TimingDiagramItem extends DiagramItem {

    TimingDiagramItem(UDiagram diagram) {
        super(diagram);
    }
}
