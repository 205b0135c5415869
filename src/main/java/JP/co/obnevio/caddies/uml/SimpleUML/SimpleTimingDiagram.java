/*
 * Edits timing diagrams. createDiagram makes a diagram owned by a namespace. The other methods
 * work on the diagram's time-unit presentations: setAllTimeUnitIndex renumbers them left to right,
 * and resetTimeUnitWidth resets every width to the diagram's unit width and lays them side by
 * side. Each presentation is passed to EntityStore.recordChange before it is modified.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Comparator;
import java.util.List;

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
        // The type check runs before anything is created, so a non-namespace parent, null
        // included, throws without touching the store.
        if (!(parent instanceof UNamespace)) {
            throw new IllegalModelTypeException("a diagram must be owned by a namespace");
        }
        UTimingDiagram diagram = new UTimingDiagramImp();
        addToStore(diagram);
        setElement(diagram);
        setNamespace((UNamespace) parent, diagram);
        return diagram;
    }

    /**
     * 持続時間のコンパクト表示の形を設定する。
     */
    public void setDurationCompactPattern(UTimingDiagram.DurationCompactPattern pattern) {
        ((UTimingDiagram) uElement).setDurationCompactPattern(pattern);
    }

    /**
     * 時間単位の番号を、図の上の左からの順 (0 から) に振り直す。
     */
    public void setAllTimeUnitIndex() {
        List units = ((UTimingDiagram) uElement).getTimeUnitPresentations();
        // The returned list itself is sorted by each unit's left edge.
        units.sort(Comparator.comparingDouble(p -> ((ITimeUnitPresentation) p).getMinX()));
        for (int i = 0; i < units.size(); i++) {
            ITimeUnitPresentation unit = (ITimeUnitPresentation) units.get(i);
            // Only units whose index actually differs are recorded and updated. For example, units
            // at x 100, 300, 200 with indexes 0, 1, 2 sort to 100, 200, 300. The first keeps index
            // 0, the unit at 200 becomes 1, and the unit at 300 becomes 2.
            if (unit.getIndex() != i) {
                EntityStore.recordChange(unit);
                unit.setIndex(i);
            }
        }
    }

    /**
     * すべての時間単位の幅を図の単位幅に戻し、先頭の時間単位から左詰めに並べ直す。
     */
    public void resetTimeUnitWidth() {
        UTimingDiagram diagram = (UTimingDiagram) uElement;
        int width = diagram.getUnitWidth();
        // A zero or negative unit width returns at once and leaves every unit as it is.
        if (width <= 0) {
            return;
        }
        List units = diagram.getTimeUnitPresentations();
        // Layout starts at the left edge of the first unit in list order, and each unit keeps its
        // own y. With width 40 and the first unit at x 100, the units land at 100, 140, 180.
        double x = units.isEmpty() ? 0 : ((ITimeUnitPresentation) units.get(0)).getMinX();
        for (Object o : units) {
            ITimeUnitPresentation unit = (ITimeUnitPresentation) o;
            EntityStore.recordChange(unit);
            unit.setLocation(new Pnt2d(x, unit.getMinY()));
            unit.setWidth(width);
            unit.setChanged();
            x += width;
        }
    }
}
