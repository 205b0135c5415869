/*
 * Extends the state chart diagram editor with a data-flow notation setting for activity diagrams.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * アクティビティ図のエディタ。
 */
public class SimpleActivityDiagram extends SimpleStateChartDiagram {

    public SimpleActivityDiagram() {
    }

    public SimpleActivityDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * The diagram passed here should be an activity diagram, because setNotation casts the current
     * element to UActivityDiagram and throws ClassCastException for any other kind.
     */
    public SimpleActivityDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
    }

    /**
     * データフロー図の記法を設定する。
     *
     * @param notation 記法
     */
    public void setNotation(String notation) {
        ((UActivityDiagram) getElement()).setDFDNotation(notation);
    }
}
