/*
 * Edits state-machine transitions. createTransition stores a transition, makes it the target, sets
 * its source and target, and adds it to a state machine if one is given. setGuard keeps a guard
 * object only while the guard text is non-empty. remove detaches the transition from its ends,
 * from a state holding it as an internal transition and from every state machine in the store. It
 * then removes the guard and runs the inherited removal. SimpleStateVertex.remove calls it for
 * each transition touching a vertex.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuardImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransitionImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Iterator;

/**
 * 遷移のエディタ。遷移元・遷移先の頂点と遷移を両側から結ぶ。
 */
public class SimpleTransition extends SimpleModelElement {

    public SimpleTransition() {
    }

    public SimpleTransition(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTransition(EntityStore entityStore, UTransition transition) {
        super(entityStore, transition);
    }

    public UTransition getTransition() {
        return (UTransition) uElement;
    }

    /**
     * vertices[0] から vertices[1] への遷移を作り、stateMachine の遷移に加える。
     */
    public UTransition createTransition(UStateMachine stateMachine, UStateVertex[] vertices) {
        UTransition transition = new UTransitionImp();
        addToStore(transition);
        setElement(transition);
        // vertices must hold at least two entries: index 0 is the source and index 1 the target;
        // any further entries are ignored.
        transition.setSource(vertices[0]);
        transition.setTarget(vertices[1]);
        // Without a state machine, the transition is stored and connected but sits in no machine's
        // transition list.
        if (stateMachine != null) {
            stateMachine.addTransition(transition);
        }
        return transition;
    }

    public UStateVertex getSource() {
        return getTransition().getSource();
    }

    public UStateVertex getTarget() {
        return getTransition().getTarget();
    }

    /**
     * 遷移元を変える (前の遷移元の出ていく遷移の一覧から外し、新しい一覧に加える)。
     */
    public void setSource(UStateVertex source) {
        getTransition().setSource(source);
    }

    /**
     * 遷移先を変える (前の遷移先の入ってくる遷移の一覧から外し、新しい一覧に加える)。
     */
    public void setTarget(UStateVertex target) {
        getTransition().setTarget(target);
    }

    public UGuard getGuard() {
        return getTransition().getGuard();
    }

    public UAction getEffect() {
        return getTransition().getEffect();
    }

    public UModelElement getTrigger() {
        return getTransition().getTrigger();
    }

    /**
     * 重み (タグ "weight" のタグ付き値)。無ければ null。
     */
    public UTaggedValue getWeight() {
        // Returns the whole tagged value object, not its text.
        return getTaggedValue("weight");
    }

    /**
     * 定義 (説明)。無ければ ""。
     */
    public String getDefinition() {
        return getTransition().getDefinitionString();
    }

    /**
     * ガード条件を text にする。ガードが無ければ作る。text が null か "" ならガードを外す。
     */
    public void setGuard(String text) {
        UTransition transition = getTransition();
        UGuard guard = transition.getGuard();
        // Null or empty text drops the guard: the transition's reference is cleared first, then
        // the guard leaves the store. When there is no guard, nothing changes.
        if (text == null || text.length() == 0) {
            if (guard != null) {
                transition.setGuard(null);
                removeFromStore(guard);
            }
            return;
        }
        // A guard is created and stored only on first use. After that the same object is reused,
        // so setGuard("x > 0") followed by setGuard("x > 1") leaves one guard holding "x > 1".
        if (guard == null) {
            guard = new UGuardImp();
            addToStore(guard);
            transition.setGuard(guard);
        }
        // The same text is written as both the guard's name and its expression, so the two always
        // agree after this call.
        guard.setNameString(text);
        guard.setExpression(new UExpression(text));
    }

    /**
     * 遷移を取り除く。両端の頂点とステートマシンから外し、ガードも取り除く。
     */
    public void remove() {
        UTransition transition = getTransition();
        // Both ends are cleared first, so the transition no longer refers to either vertex.
        transition.setSource(null);
        transition.setTarget(null);
        // If the transition is held as an internal transition, its holder drops it.
        if (transition.getInternalTransitionInv() != null) {
            transition.getInternalTransitionInv().removeInternalTransition(transition);
        }
        // The owning machine is not looked up directly. Every entity in the store is scanned, and
        // each state machine is asked to drop the transition, so the cost grows with the store's
        // size. With no store this step is skipped.
        if (entityStore != null) {
            for (Iterator it = entityStore.entityIterator(); it.hasNext();) {
                Object entity = it.next();
                if (entity instanceof UStateMachine) {
                    ((UStateMachine) entity).removeTransition(transition);
                }
            }
        }
        // The guard goes with the transition, unlinked before it leaves the store, the same way
        // setGuard handles empty text.
        UGuard guard = transition.getGuard();
        if (guard != null) {
            transition.setGuard(null);
            removeFromStore(guard);
        }
        super.remove();
    }
}
