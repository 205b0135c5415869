/*
 * Wraps the diagram selected in the property view, and its static factory picks the item subclass
 * for the diagram's kind. Class and requirement diagrams are found by their type string, and
 * collaboration, sequence and timing diagrams by their model class. Any other diagram gets the
 * plain base item.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プロパティビューで選択されている図の項目です。図の種類はサブクラス (ClassDiagramItem など) で見分けます。
 */
public class DiagramItem implements SelectionItem {

    private final UDiagram diagram;

    protected DiagramItem(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * @return 項目が示す図
     */
    public UModelElement getModelElement() {
        return diagram;
    }

    /**
     * @param element プロパティビューが表示している要素
     * @return 要素が図なら図の種類に応じた項目、図でなければ null
     */
    public static DiagramItem of(UModelElement element) {
        // instanceof is false for null, so null and every non-diagram element give null rather
        // than an item.
        if (!(element instanceof UDiagram)) {
            return null;
        }
        UDiagram d = (UDiagram) element;
        // The order of the tests decides the result, because a diagram that matches an earlier
        // test never reaches the later ones.
        if ("Class Diagram".equals(d.getDiagramType())) {
            return new ClassDiagramItem(d);
        }
        if ("Requirement Diagram".equals(d.getDiagramType())) {
            return new RequirementDiagramItem(d);
        }
        if (d instanceof UCollaborationDiagram) {
            return new CollaborationDiagramItem(d);
        }
        if (d instanceof USequenceDiagram) {
            return new SequenceDiagramItem(d);
        }
        if (d instanceof UTimingDiagram) {
            return new TimingDiagramItem(d);
        }
        return new DiagramItem(d);
    }
}
