package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UML の SequenceDiagram.
 */
public interface USequenceDiagram extends UInteractionDiagram {
    /** executionSpecificationVisible */
    boolean isExecutionSpecificationVisible();

    /** executionSpecificationVisible を設定する */
    void setExecutionSpecificationVisible(boolean executionSpecificationVisible);
}
