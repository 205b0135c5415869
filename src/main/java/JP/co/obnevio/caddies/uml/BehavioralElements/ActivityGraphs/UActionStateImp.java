/*
 * Action state element with no state of its own; everything comes from the simple state it
 * extends.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;

/**
 * {@link UActionState} の実装.
 */
public class UActionStateImp extends USimpleStateImp implements UActionState {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UActionStateImp() {
    }
}
