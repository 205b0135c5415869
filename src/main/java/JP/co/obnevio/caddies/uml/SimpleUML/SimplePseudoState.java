/*
 * Editor for pseudostates. Its one creator builds a fork through the inherited register, so the
 * new fork is stored and becomes this editor's target. No container is assigned, so the fork has
 * no place in the model until the caller gives it one.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostateImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * 疑似状態のエディタ。
 */
public class SimplePseudoState extends SimpleStateVertex {

    public SimplePseudoState() {
    }

    public SimplePseudoState(EntityStore entityStore) {
        super(entityStore);
    }

    public SimplePseudoState(EntityStore entityStore, UPseudostate pseudostate) {
        super(entityStore, pseudostate);
    }

    /**
     * フォークを作る。置き場所 (複合状態) は呼び出し側が決める。
     */
    public UPseudostate createFork() {
        // Because register also calls setElement, any later calls on this editor act on the new
        // fork.
        UPseudostate fork = (UPseudostate) register(new UPseudostateImp());
        fork.setKind(UPseudostateKind.FORK);
        return fork;
    }
}
