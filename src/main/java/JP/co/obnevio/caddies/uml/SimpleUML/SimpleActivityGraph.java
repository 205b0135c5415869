/*
 * Activity graph editor that adds nothing of its own: every editing operation comes from
 * SimpleStateMachine, and the constructors only pass their arguments up.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;

/**
 * アクティビティグラフのエディタ。
 */
public class SimpleActivityGraph extends SimpleStateMachine {

    public SimpleActivityGraph() {
    }

    public SimpleActivityGraph(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleActivityGraph(EntityStore entityStore, UActivityGraph graph) {
        super(entityStore, graph);
    }
}
