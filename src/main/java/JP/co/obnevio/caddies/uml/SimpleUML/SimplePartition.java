/*
 * Editor for activity-graph partitions, which form a tree through sub-group and super-partition
 * links. newPartition creates, registers and binds a partition and attaches it to a graph.
 * createSubPartition hangs it under a parent, and createSuperPartition inserts it between some
 * children and their former parent. remove deletes the whole subtree from the bottom up, empties
 * the contents and unlinks the partition from its parent and graph before the base removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartitionImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * パーティション (スイムレーン) のエディタ。親子のパーティションを両側から結ぶ。
 */
public class SimplePartition extends SimpleModelElement {

    public SimplePartition() {
    }

    public SimplePartition(EntityStore entityStore) {
        super(entityStore);
    }

    public SimplePartition(EntityStore entityStore, UPartition partition) {
        super(entityStore, partition);
    }

    public UPartition getPartition() {
        return (UPartition) uElement;
    }

    private UPartition newPartition(UActivityGraph graph) {
        UPartition partition = new UPartitionImp();
        addToStore(partition);
        setElement(partition);
        // A null graph leaves the partition unattached. Otherwise it is linked on both sides, in
        // the graph's partition list and in its own graph reference.
        if (graph != null) {
            graph.addPartition(partition);
            partition.setActivityGraph(graph);
        }
        return partition;
    }

    /**
     * graph に、parent の子になるパーティションを作る。parent が null なら一番上のパーティション。
     */
    public UPartition createSubPartition(UActivityGraph graph, UPartition parent) {
        UPartition partition = newPartition(graph);
        if (parent != null) {
            parent.addSubGroup(partition);
        }
        return partition;
    }

    /**
     * graph に、children をまとめる親パーティションを作る。新しいパーティションは children の
     * 元の親の子になり、children はその子になる。
     */
    public UPartition createSuperPartition(UActivityGraph graph, List children) {
        UPartition partition = newPartition(graph);
        // The former parent is taken from the first child only. With children A and B under P, the
        // new partition N ends up under P with A and B under N. With no children, N has no parent
        // and no children.
        UPartition oldParent = children.isEmpty() ? null
                : ((UPartition) children.get(0)).getSuperPartition();
        for (Iterator it = children.iterator(); it.hasNext();) {
            UPartition child = (UPartition) it.next();
            // Each child leaves its current parent first, so it ends up under the new partition
            // alone.
            if (child.getSuperPartition() != null) {
                child.getSuperPartition().removeSubGroup(child);
            }
            partition.addSubGroup(child);
        }
        if (oldParent != null) {
            // The new partition joins the old parent only after the loop, once the children have
            // left that parent.
            oldParent.addSubGroup(partition);
        }
        return partition;
    }

    /**
     * 要素をこのパーティションに入れる。
     */
    public void addContent(UModelElement element) {
        getPartition().addContent(element);
    }

    /**
     * パーティションを取り除く。子のパーティションも取り除き、中身を外し、親とアクティビティグラフから
     * 外してから取り除く。
     */
    public void remove() {
        UPartition partition = getPartition();
        // The sub-partitions are copied first, because each child's removal takes it out of this
        // list through removeSubGroup.
        for (Iterator it = new ArrayList(partition.getSubGroup()).iterator(); it.hasNext();) {
            // Removal recurses, so the whole subtree goes before this partition's own links are
            // cut.
            new SimplePartition(entityStore, (UPartition) it.next()).remove();
        }
        // Contained elements are unlinked, not deleted.
        partition.removeAllContents();
        if (partition.getSuperPartition() != null) {
            partition.getSuperPartition().removeSubGroup(partition);
        }
        if (partition.getActivityGraph() != null) {
            partition.getActivityGraph().removePartition(partition);
            partition.setActivityGraph(null);
        }
        super.remove();
    }
}
