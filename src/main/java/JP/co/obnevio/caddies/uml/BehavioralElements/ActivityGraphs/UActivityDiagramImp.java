/*
 * Activity diagram holding two level values and a notation string; it reads its activity graph
 * from the state machine it inherits.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;

/**
 * {@link UActivityDiagram} の実装.
 */
public class UActivityDiagramImp extends UStateChartDiagramImp implements UActivityDiagram {
    private static final long serialVersionUID = 1L;

    private int horizontalMaxLevel;
    private int verticalMaxLevel;
    private String dFDNotation;

    /** 空の要素を作る. */
    public UActivityDiagramImp() {
    }

    public int getHorizontalMaxLevel() {
        return horizontalMaxLevel;
    }

    public void setHorizontalMaxLevel(int horizontalMaxLevel) {
        // An equal value returns early, so no change is recorded. Otherwise the change is recorded
        // with EntityStore and the diagram is marked changed before the field is written.
        if (this.horizontalMaxLevel == horizontalMaxLevel) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.horizontalMaxLevel = horizontalMaxLevel;
    }

    public int getVerticalMaxLevel() {
        return verticalMaxLevel;
    }

    public void setVerticalMaxLevel(int verticalMaxLevel) {
        // Same early return, then record, mark and write, as in setHorizontalMaxLevel.
        if (this.verticalMaxLevel == verticalMaxLevel) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.verticalMaxLevel = verticalMaxLevel;
    }

    public String getDFDNotation() {
        return dFDNotation;
    }

    public void setDFDNotation(String dFDNotation) {
        // The same reference returns early; any other value is recorded and then written.
        if (this.dFDNotation == dFDNotation) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.dFDNotation = dFDNotation;
    }

    public UActivityGraph getActivityGraph() {
        // Casts the inherited state machine: null gives null, and a state machine that is not a
        // UActivityGraph throws ClassCastException.
        return (UActivityGraph) getStateMachine();
    }
}
