/*
 * Base editor for states and pseudostates. Subclasses create vertices through register, which
 * stores each one and makes it the target. remove takes a vertex down in this order: each incoming
 * and outgoing transition is removed, the vertex is detached from its container, and the inherited
 * removal runs last.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 状態頂点 (状態と疑似状態) のエディタ。取り除くときは出入りする遷移も取り除く。
 */
public class SimpleStateVertex extends SimpleModelElement {

    public SimpleStateVertex() {
    }

    public SimpleStateVertex(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStateVertex(EntityStore entityStore, UStateVertex vertex) {
        super(entityStore, vertex);
    }

    public UStateVertex getStateVertex() {
        return (UStateVertex) uElement;
    }

    /**
     * 作った頂点 vertex をストアに登録し、このエディタの対象にする。
     */
    protected UStateVertex register(UStateVertex vertex) {
        addToStore(vertex);
        setElement(vertex);
        return vertex;
    }

    /**
     * 頂点を取り除く。出入りする遷移を取り除き、親の複合状態から外してから取り除く。
     */
    public void remove() {
        UStateVertex vertex = getStateVertex();
        // Incoming and outgoing transitions are copied into one new list, so the loop does not
        // walk the vertex's own lists while transitions are being removed.
        List transitions = new ArrayList(vertex.getIncomings());
        transitions.addAll(vertex.getOutgoings());
        for (Iterator it = transitions.iterator(); it.hasNext();) {
            UTransition transition = (UTransition) it.next();
            // With no store, every listed transition is removed. With a store, a transition no
            // longer in it is skipped, for example a self-loop met a second time in the combined
            // list after its first pass took it out.
            if (entityStore == null || entityStore.contains(transition)) {
                new SimpleTransition(entityStore, transition).remove();
            }
        }
        if (vertex.getContainer() != null) {
            vertex.getContainer().removeSubvertex(vertex);
        }
        super.remove();
    }
}
