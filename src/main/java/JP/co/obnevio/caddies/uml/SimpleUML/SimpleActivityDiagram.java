package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

/**
 * アクティビティ図のエディタ。
 */
public class SimpleActivityDiagram extends SimpleStateChartDiagram {

    public SimpleActivityDiagram() {
    }

    public SimpleActivityDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleActivityDiagram(EntityStore entityStore, UActivityDiagram diagram) {
        super(entityStore, diagram);
    }
}
