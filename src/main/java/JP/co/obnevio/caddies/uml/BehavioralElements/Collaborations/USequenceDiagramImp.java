/*
 * Adds one stored flag to the interaction diagram, for whether execution specifications are shown.
 * Setting it to its current value does nothing; a real change calls EntityStore.recordChange and
 * setChanged before the flag is stored.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link USequenceDiagram} の実装.
 */
public class USequenceDiagramImp extends UInteractionDiagramImp implements USequenceDiagram {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a new diagram starts with the flag off.
     */
    private boolean executionSpecificationVisible;

    /** 空の要素を作る. */
    public USequenceDiagramImp() {
    }

    public boolean isExecutionSpecificationVisible() {
        return executionSpecificationVisible;
    }

    public void setExecutionSpecificationVisible(boolean executionSpecificationVisible) {
        if (this.executionSpecificationVisible == executionSpecificationVisible) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.executionSpecificationVisible = executionSpecificationVisible;
    }
}
