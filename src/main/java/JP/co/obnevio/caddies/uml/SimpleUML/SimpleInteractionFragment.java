/*
 * Base editor for interaction fragments. It adds and removes covered lifelines and, on removal,
 * detaches the fragment from its lifelines and from the enclosing operand and interaction.
 * SimpleGate and SimpleInteractionOperand run this removal through super.remove after their own
 * cleanup.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;

/**
 * 相互作用の断片のエディタ。覆うライフライン (分類子ロール) と断片を両側から結ぶ。
 */
public class SimpleInteractionFragment extends SimpleModelElement {

    public SimpleInteractionFragment() {
    }

    public SimpleInteractionFragment(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleInteractionFragment(EntityStore entityStore, UInteractionFragment fragment) {
        super(entityStore, fragment);
    }

    public UInteractionFragment getFragment() {
        return (UInteractionFragment) uElement;
    }

    public void addCovered(UClassifierRole role) {
        getFragment().addCovered(role);
    }

    public void removeCovered(UClassifierRole role) {
        getFragment().removeCovered(role);
    }

    /**
     * 断片を取り除く。覆うライフラインと、囲む相互作用・オペランドから外してから取り除く。
     */
    public void remove() {
        UInteractionFragment fragment = getFragment();
        fragment.removeAllCovereds();
        if (fragment.getEnclosingOperand() != null) {
            // Both the operand's list and the fragment's own field are cleared, so neither side
            // keeps the link.
            fragment.getEnclosingOperand().removeFragment(fragment);
            fragment.setEnclosingOperand(null);
        }
        // This is checked independently of the operand, so a fragment linked to both an operand
        // and an interaction is detached from both.
        if (fragment.getEnclosingInteraction() != null) {
            fragment.getEnclosingInteraction().removeFragment(fragment);
            fragment.setEnclosingInteraction(null);
        }
        super.remove();
    }
}
