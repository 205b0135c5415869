/*
 * Creates gates and places each one according to the kind of owner it is made for. Both create
 * methods share newGate, which stores the gate and binds this editor to it before placement.
 * Removal detaches the gate from its interaction use and its message lists, then
 * SimpleInteractionFragment.remove clears covered lifelines and the enclosing operand or
 * interaction.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

/**
 * ゲート (メッセージの出入口) のエディタ。
 */
public class SimpleGate extends SimpleInteractionFragment {

    public SimpleGate() {
    }

    public SimpleGate(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleGate(EntityStore entityStore, UGate gate) {
        super(entityStore, gate);
    }

    /**
     * Stores the gate and makes it this editor's element; callers place it afterwards.
     */
    private UGate newGate() {
        UGate gate = new UGateImp();
        addToStore(gate);
        setElement(gate);
        return gate;
    }

    /**
     * 相互作用 interaction の枠のゲートを作る。
     */
    public UGate createGate(UInteraction interaction) {
        UGate gate = newGate();
        interaction.addFragment(gate);
        gate.setEnclosingInteraction(interaction);
        return gate;
    }

    /**
     * 断片 fragment のゲートを作る。相互作用の使用なら、その実ゲートにする。オペランドならその中に、
     * それ以外は fragment と同じ所 (囲むオペランドか相互作用) に置く。
     */
    public UGate createGate(UInteractionFragment fragment) {
        UGate gate = newGate();
        // The branches are tried in order, so a gate for an interaction use becomes only an actual
        // gate and is not added to any operand or interaction that encloses the use.
        if (fragment instanceof UInteractionUse) {
            gate.setInteractionUse((UInteractionUse) fragment);
            ((UInteractionUse) fragment).addActualGate(gate);
        } else if (fragment instanceof UInteractionOperand) {
            ((UInteractionOperand) fragment).addFragment(gate);
        } else if (fragment.getEnclosingOperand() != null) {
            // In this branch the operand's fragment list is the only link that is set.
            fragment.getEnclosingOperand().addFragment(gate);
        } else if (fragment.getEnclosingInteraction() != null) {
            fragment.getEnclosingInteraction().addFragment(gate);
            gate.setEnclosingInteraction(fragment.getEnclosingInteraction());
        }
        // When no branch matches, the gate is returned stored and bound to this editor but not
        // placed anywhere.
        return gate;
    }

    /**
     * ゲートを取り除く。相互作用の使用とメッセージから外してから取り除く。
     */
    public void remove() {
        UGate gate = (UGate) uElement;
        if (gate.getInteractionUse() != null) {
            gate.getInteractionUse().removeActualGate(gate);
            gate.setInteractionUse(null);
        }
        // Both the sender and receiver inverse lists are emptied before the inherited fragment
        // removal runs.
        gate.removeAllSenderInvs();
        gate.removeAllReceiverInvs();
        super.remove();
    }
}
