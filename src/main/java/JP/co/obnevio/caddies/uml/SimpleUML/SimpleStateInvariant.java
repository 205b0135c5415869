/*
 * Edits state invariants inside an interaction, which form the state lines of timing diagrams. The
 * create method stores the invariant and makes it this editor's target. It then links the
 * invariant into the interaction and onto the covered lifeline. setInvariant and setContinuous act
 * on uElement, so they need an editor that was built with an invariant or has run the create
 * method.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariantImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * 状態不変式 (タイミング図の状態の線) のエディタ。
 */
public class SimpleStateInvariant extends SimpleInteractionFragment {

    public SimpleStateInvariant() {
    }

    public SimpleStateInvariant(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStateInvariant(EntityStore entityStore, UStateInvariant invariant) {
        super(entityStore, invariant);
    }

    /**
     * interaction の中で role を覆う状態不変式を作る。
     */
    public UStateInvariant createStateInvariant(UInteraction interaction, UClassifierRole role) {
        UStateInvariant invariant = new UStateInvariantImp();
        // Storing the invariant and setting it as the target come before any linking. The
        // interaction gets the invariant as a fragment, and the invariant records its enclosing
        // interaction, so the link is set from both sides.
        addToStore(invariant);
        setElement(invariant);
        interaction.addFragment(invariant);
        invariant.setEnclosingInteraction(interaction);
        invariant.addCovered(role);
        return invariant;
    }

    /**
     * 不変式 (状態を表す制約) を設定する。
     */
    public void setInvariant(UConstraint constraint) {
        ((UStateInvariant) uElement).setInvariant(constraint);
    }

    /**
     * 次の時間単位の同じ状態まで線を斜めにつなぐか (タイミング図の状態の線) を設定する。
     */
    public void setContinuous(boolean continuous) {
        ((UStateInvariant) uElement).setContinuous(continuous);
    }
}
