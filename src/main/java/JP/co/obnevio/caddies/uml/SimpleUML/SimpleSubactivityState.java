/*
 * Subactivity state editor that reuses SimpleSubmachineState unchanged, so linking to the
 * referenced machine and removal work the same; it adds only constructors.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;

/**
 * サブアクティビティ状態のエディタ。
 */
public class SimpleSubactivityState extends SimpleSubmachineState {

    public SimpleSubactivityState() {
    }

    public SimpleSubactivityState(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleSubactivityState(EntityStore entityStore, USubactivityState state) {
        super(entityStore, state);
    }
}
