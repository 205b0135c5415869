/*
 * Concrete SubactivityState element adding no fields or behaviour; all state and logic come from
 * the extended submachine-state implementation.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;

/**
 * {@link USubactivityState} の実装.
 */
public class USubactivityStateImp extends USubmachineStateImp implements USubactivityState {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public USubactivityStateImp() {
    }
}
