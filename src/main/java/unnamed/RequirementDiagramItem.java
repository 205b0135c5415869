/*
 * A diagram item subtype for requirement diagrams, created only within this package from a
 * diagram.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * プロパティビューで選択されている要求図の項目です。
 */
public class RequirementDiagramItem extends DiagramItem {

    RequirementDiagramItem(UDiagram diagram) {
        super(diagram);
    }
}
