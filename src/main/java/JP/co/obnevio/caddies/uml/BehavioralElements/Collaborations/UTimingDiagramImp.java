/*
 * Holds the display settings of a timing diagram and builds ordered views of the time units and
 * lifelines drawn on it. Each setter returns early when the value is unchanged; otherwise it calls
 * EntityStore.recordChange and setChanged before storing. The views are not stored. Each call
 * filters getPresentations by type, then sorts the time units by index, or walks the lifelines
 * through their previous and next links.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * {@link UTimingDiagram} の実装.
 */
public class UTimingDiagramImp extends UInteractionDiagramImp implements UTimingDiagram {
    private static final long serialVersionUID = 1L;

    /**
     * Starts null until a pattern is set; the other settings start at zero, false or null.
     */
    private DurationCompactPattern durationCompactPattern;
    private String unit;
    private int unitWidth;
    private boolean compactMode;
    private double increment;
    private boolean unitVisible;
    private double timeUnitBaseX;

    /** 空の要素を作る. */
    public UTimingDiagramImp() {
    }

    public DurationCompactPattern getDurationCompactPattern() {
        return durationCompactPattern;
    }

    public void setDurationCompactPattern(DurationCompactPattern durationCompactPattern) {
        if (this.durationCompactPattern == durationCompactPattern) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.durationCompactPattern = durationCompactPattern;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        if (this.unit == unit) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.unit = unit;
    }

    public int getUnitWidth() {
        return unitWidth;
    }

    public void setUnitWidth(int unitWidth) {
        if (this.unitWidth == unitWidth) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.unitWidth = unitWidth;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public void setCompactMode(boolean compactMode) {
        if (this.compactMode == compactMode) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.compactMode = compactMode;
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        if (this.increment == increment) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.increment = increment;
    }

    public boolean isUnitVisible() {
        return unitVisible;
    }

    public void setUnitVisible(boolean unitVisible) {
        if (this.unitVisible == unitVisible) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.unitVisible = unitVisible;
    }

    public double getTimeUnitBaseX() {
        return timeUnitBaseX;
    }

    public void setTimeUnitBaseX(double timeUnitBaseX) {
        if (this.timeUnitBaseX == timeUnitBaseX) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.timeUnitBaseX = timeUnitBaseX;
    }

    public List getTimeUnitPresentations() {
        List units = getPresentations(p -> p instanceof ITimeUnitPresentation);
        // Sorts the filtered list in place in ascending index order. Example: units with indices
        // 2, 0 and 1 come back as 0, 1, 2.
        units.sort(Comparator.comparingInt(p -> ((ITimeUnitPresentation) p).getIndex()));
        return units;
    }

    public List getLifelinePresentations() {
        List result = new ArrayList();
        List lifelines = getPresentations(p -> p instanceof ILifelinePresentation);
        // つながりをたどり、つながりから外れたものは末尾に置く
        for (ILifelinePresentation l = getFirstLifelinePresentation(); l != null
                && !result.contains(l) && lifelines.contains(l); l = l.getNext()) {
            // The walk starts at the first lifeline and follows getNext. It stops at null, at a
            // lifeline already taken, which ends a loop of links, or at one not on this diagram.
            result.add(l);
        }
        // Lifelines the walk did not reach are added in getPresentations order. Example: with A to
        // B to C linked and D linked from nowhere, the result is A, B, C, D. If every lifeline has
        // a previous, there is no start and the result is just getPresentations order.
        for (Object l : lifelines) {
            if (!result.contains(l)) {
                result.add(l);
            }
        }
        return result;
    }

    public ILifelinePresentation getFirstLifelinePresentation() {
        for (Object p : getPresentations(p -> p instanceof ILifelinePresentation)) {
            // The first lifeline in getPresentations order with no previous wins, so when several
            // qualify, the later ones are not returned.
            if (((ILifelinePresentation) p).getPrevious() == null) {
                return (ILifelinePresentation) p;
            }
        }
        return null;
    }

    public ILifelinePresentation getLastLifelinePresentation() {
        for (Object p : getPresentations(p -> p instanceof ILifelinePresentation)) {
            // Like the method above, but it looks for no next; with several candidates the
            // earliest in list order is returned.
            if (((ILifelinePresentation) p).getNext() == null) {
                return (ILifelinePresentation) p;
            }
        }
        return null;
    }
}
