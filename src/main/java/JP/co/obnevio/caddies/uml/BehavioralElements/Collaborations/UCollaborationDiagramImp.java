/*
 * Concrete CollaborationDiagram element adding nothing beyond the interaction-diagram
 * implementation, whose properties and change recording it inherits.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * {@link UCollaborationDiagram} の実装.
 */
public class UCollaborationDiagramImp extends UInteractionDiagramImp implements UCollaborationDiagram {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UCollaborationDiagramImp() {
    }
}
