/*
 * Statechart diagram editor that adds nothing to SimpleDiagram; its constructors only pass the
 * store and the diagram up.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * ステートチャート図のエディタ。
 */
public class SimpleStateChartDiagram extends SimpleDiagram {

    public SimpleStateChartDiagram() {
    }

    public SimpleStateChartDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStateChartDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
    }
}
