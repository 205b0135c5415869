/*
 * Class diagram selected in the property view, held as a DiagramItem over its UDiagram.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * プロパティビューで選択されているクラス図の項目です。
 */
public class ClassDiagramItem extends DiagramItem {

    ClassDiagramItem(UDiagram diagram) {
        super(diagram);
    }
}
