package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Node.
 */
public interface UNode extends UClassifier {
    /** the deployed components (the list itself) */
    List getDeployedComponents();

    /** adds to the deployed components */
    void addDeployedComponent(UComponent element);

    /** removes from the deployed components */
    void removeDeployedComponent(UComponent element);

    /** removes all the deployed components */
    void removeAllDeployedComponents();

    /** components deployed on this node */
    List getAllDeployedComponents();
}
