package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Node.
 */
public interface UNode extends UClassifier {
    /** DeployedComponents の一覧 */
    List getDeployedComponents();

    /** DeployedComponents に加える */
    void addDeployedComponent(UComponent element);

    /** DeployedComponents から除く */
    void removeDeployedComponent(UComponent element);

    /** DeployedComponents を全て除く */
    void removeAllDeployedComponents();

    /** components deployed on this node */
    List getAllDeployedComponents();
}
