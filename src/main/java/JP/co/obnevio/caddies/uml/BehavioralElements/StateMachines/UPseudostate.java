package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * UML の Pseudostate.
 */
public interface UPseudostate extends UStateVertex {
    /** the kind */
    UPseudostateKind getKind();

    /** sets the kind */
    void setKind(UPseudostateKind kind);

    /** whether this is an entry or exit point */
    boolean isConnectionPoint();
}
