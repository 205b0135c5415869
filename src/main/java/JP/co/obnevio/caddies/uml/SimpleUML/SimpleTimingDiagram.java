package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * タイミング図のエディタ。
 */
public class SimpleTimingDiagram extends SimpleDiagram {

    public SimpleTimingDiagram() {
    }

    public SimpleTimingDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTimingDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
    }

    /**
     * parent の所有するタイミング図を作る。parent が名前空間でなければ IllegalModelTypeException。
     */
    public UTimingDiagram createDiagram(UModelElement parent) {
        if (!(parent instanceof UNamespace)) {
            throw new IllegalModelTypeException("a diagram must be owned by a namespace");
        }
        UTimingDiagram diagram = new UTimingDiagramImp();
        addToStore(diagram);
        setElement(diagram);
        setNamespace((UNamespace) parent, diagram);
        return diagram;
    }
}
