package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Partition.
 */
public interface UPartition extends UModelElement {
    /** the activity graph */
    UActivityGraph getActivityGraph();

    /** sets the activity graph; the other end follows */
    void setActivityGraph(UActivityGraph activityGraph);

    /** the contents (the list itself) */
    List getContents();

    /** adds to the contents */
    void addContent(UModelElement element);

    /** removes from the contents */
    void removeContent(UModelElement element);

    /** removes all the contents */
    void removeAllContents();

    /** the super partition */
    UPartition getSuperPartition();

    /** sets the super partition; the other end follows */
    void setSuperPartition(UPartition superPartition);

    /** the sub group (the list itself) */
    List getSubGroup();

    /** adds to the sub group; the other end follows */
    void addSubGroup(UPartition element);

    /** removes from the sub group; the other end follows */
    void removeSubGroup(UPartition element);

    /** removes all the sub group */
    void removeAllSubGroup();

    /** nesting depth; 0 for a top partition */
    int getLevel();
}
