/*
 * Activity graph holding an ordered partition list that is kept in step with each partition's
 * activityGraph field. Adding or removing calls the partition's setter, which calls back here, and
 * the contains checks end that round trip.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UActivityGraph} の実装.
 */
public class UActivityGraphImp extends UStateMachineImp implements UActivityGraph {
    private static final long serialVersionUID = 1L;

    private List partitions = new ArrayList();

    /** 空の要素を作る. */
    public UActivityGraphImp() {
    }

    public List getPartitions() {
        return partitions;
    }

    public void addPartition(UPartition element) {
        if (element == null || partitions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // The list is replaced by a copy before the add, so a list returned earlier by
        // getPartitions keeps its old contents.
        partitions = new ArrayList(partitions);
        partitions.add(element);
        element.setActivityGraph(this);
    }

    public void removePartition(UPartition element) {
        if (!partitions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        partitions = new ArrayList(partitions);
        partitions.remove(element);
        // The back reference is cleared only if it still points here, so a partition already moved
        // to another graph keeps that graph.
        if (element.getActivityGraph() == this) {
            element.setActivityGraph(null);
        }
    }

    public void removeAllPartitions() {
        // Loops over a copy, since removePartition replaces the field on each call.
        for (Object o : new ArrayList(partitions)) {
            removePartition((UPartition) o);
        }
    }
}
