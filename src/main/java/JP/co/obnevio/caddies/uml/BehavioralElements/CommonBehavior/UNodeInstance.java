package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import java.util.List;

/**
 * UML の NodeInstance.
 */
public interface UNodeInstance extends UInstance {
    /** the residents (the list itself) */
    List getResidents();

    /** adds to the residents */
    void addResident(UComponentInstance element);

    /** removes from the residents */
    void removeResident(UComponentInstance element);

    /** removes all the residents */
    void removeAllResidents();

    /** the component instances on this node instance */
    List getAllResidents();
}
