package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import java.util.List;

/**
 * UML の NodeInstance.
 */
public interface UNodeInstance extends UInstance {
    /** Residents の一覧 */
    List getResidents();

    /** Residents に加える */
    void addResident(UComponentInstance element);

    /** Residents から除く */
    void removeResident(UComponentInstance element);

    /** Residents を全て除く */
    void removeAllResidents();

    /** the component instances on this node instance */
    List getAllResidents();
}
