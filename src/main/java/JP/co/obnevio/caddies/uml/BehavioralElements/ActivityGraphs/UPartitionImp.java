/*
 * Partition element with an activity graph link and a super-partition link, each mirrored by a
 * list on the other end, plus a plain contents list. Setters and add/remove methods call each
 * other across the two ends, and equality and contains checks stop the round trip after one pass.
 * Each list is copied before it changes, so lists returned earlier keep their old contents.
 * getLevel counts super partitions upward.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UPartition} の実装.
 */
public class UPartitionImp extends UModelElementImp implements UPartition {
    private static final long serialVersionUID = 1L;

    private UActivityGraph activityGraph;
    private List contents = new ArrayList();
    private UPartition superPartition;
    private List subGroup = new ArrayList();

    /** 空の要素を作る. */
    public UPartitionImp() {
    }

    public UActivityGraph getActivityGraph() {
        return activityGraph;
    }

    public void setActivityGraph(UActivityGraph activityGraph) {
        if (this.activityGraph == activityGraph) {
            return;
        }
        // The old graph is saved before the field changes so it can drop this partition; its
        // removePartition then sees the field no longer points to it and leaves the field alone.
        UActivityGraph old = this.activityGraph;
        EntityStore.recordChange(this);
        setChanged();
        this.activityGraph = activityGraph;
        if (old != null) {
            old.removePartition(this);
        }
        if (activityGraph != null) {
            // addPartition on the new graph calls setActivityGraph back, which returns at once
            // because the field already matches.
            activityGraph.addPartition(this);
        }
    }

    public List getContents() {
        return contents;
    }

    public void addContent(UModelElement element) {
        // Contents have no back link; null and duplicates are ignored.
        if (element == null || contents.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        contents = new ArrayList(contents);
        contents.add(element);
    }

    public void removeContent(UModelElement element) {
        if (!contents.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        contents = new ArrayList(contents);
        contents.remove(element);
    }

    public void removeAllContents() {
        for (Object o : new ArrayList(contents)) {
            removeContent((UModelElement) o);
        }
    }

    public UPartition getSuperPartition() {
        return superPartition;
    }

    public void setSuperPartition(UPartition superPartition) {
        if (this.superPartition == superPartition) {
            return;
        }
        // The old parent is saved, as in setActivityGraph, so it can drop this partition from its
        // sub group without resetting the new field.
        UPartition old = this.superPartition;
        EntityStore.recordChange(this);
        setChanged();
        this.superPartition = superPartition;
        if (old != null) {
            old.removeSubGroup(this);
        }
        if (superPartition != null) {
            superPartition.addSubGroup(this);
        }
    }

    public List getSubGroup() {
        return subGroup;
    }

    public void addSubGroup(UPartition element) {
        if (element == null || subGroup.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        subGroup = new ArrayList(subGroup);
        subGroup.add(element);
        // setSuperPartition on the child removes it from any previous parent's sub group; its
        // addSubGroup call back here finds the child present and stops.
        element.setSuperPartition(this);
    }

    public void removeSubGroup(UPartition element) {
        if (!subGroup.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        subGroup = new ArrayList(subGroup);
        subGroup.remove(element);
        // The child's parent is cleared only if it is still this partition.
        if (element.getSuperPartition() == this) {
            element.setSuperPartition(null);
        }
    }

    public void removeAllSubGroup() {
        // Loops over a copy, since removeSubGroup replaces the field on each call.
        for (Object o : new ArrayList(subGroup)) {
            removeSubGroup((UPartition) o);
        }
    }

    public int getLevel() {
        int level = 0;
        // Depth is counted by walking up super partitions: a top partition gives 0, and a
        // partition under a partition under a top one gives 2.
        for (UPartition p = getSuperPartition(); p != null; p = p.getSuperPartition()) {
            level++;
        }
        return level;
    }
}
