package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;

import java.util.List;

/**
 * UML の ActivityGraph.
 */
public interface UActivityGraph extends UStateMachine {
    /** Partitions の一覧 */
    List getPartitions();

    /** Partitions に加える */
    void addPartition(UPartition element);

    /** Partitions から除く */
    void removePartition(UPartition element);

    /** Partitions を全て除く */
    void removeAllPartitions();
}
