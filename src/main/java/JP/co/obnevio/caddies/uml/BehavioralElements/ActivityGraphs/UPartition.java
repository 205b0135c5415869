package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Partition.
 */
public interface UPartition extends UModelElement {
    /** activityGraph */
    UActivityGraph getActivityGraph();

    /** activityGraph を設定する */
    void setActivityGraph(UActivityGraph activityGraph);

    /** Contents の一覧 */
    List getContents();

    /** Contents に加える */
    void addContent(UModelElement element);

    /** Contents から除く */
    void removeContent(UModelElement element);

    /** Contents を全て除く */
    void removeAllContents();

    /** superPartition */
    UPartition getSuperPartition();

    /** superPartition を設定する */
    void setSuperPartition(UPartition superPartition);

    /** SubGroup の一覧 */
    List getSubGroup();

    /** SubGroup に加える */
    void addSubGroup(UPartition element);

    /** SubGroup から除く */
    void removeSubGroup(UPartition element);

    /** SubGroup を全て除く */
    void removeAllSubGroup();

    /** nesting depth; 0 for a top partition */
    int getLevel();
}
