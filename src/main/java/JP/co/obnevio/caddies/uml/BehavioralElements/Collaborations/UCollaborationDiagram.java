package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UML の CollaborationDiagram.
 */
public interface UCollaborationDiagram extends UInteractionDiagram {
}
