package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UML の SequenceDiagram.
 */
public interface USequenceDiagram extends UInteractionDiagram {
    /** whether execution specification visible */
    boolean isExecutionSpecificationVisible();

    /** sets whether execution specification visible */
    void setExecutionSpecificationVisible(boolean executionSpecificationVisible);
}
