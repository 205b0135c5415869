package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;

import java.util.List;

/**
 * UML の ActivityGraph.
 */
public interface UActivityGraph extends UStateMachine {
    /** the partitions (the list itself) */
    List getPartitions();

    /** adds to the partitions; the other end follows */
    void addPartition(UPartition element);

    /** removes from the partitions; the other end follows */
    void removePartition(UPartition element);

    /** removes all the partitions */
    void removeAllPartitions();
}
