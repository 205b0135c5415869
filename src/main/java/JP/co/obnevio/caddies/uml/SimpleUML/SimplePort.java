/*
 * Port editor built on SimpleProperty. createPort registers, binds and names a new port, adds it
 * to the owner's features and its owned ports, and links any type both ways. remove undoes the
 * owned-port and type links and then runs SimpleProperty's removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPortImp;

/**
 * ポートのエディタ。
 */
public class SimplePort extends SimpleProperty {

    public SimplePort() {
    }

    public SimplePort(EntityStore entityStore) {
        super(entityStore);
    }

    public SimplePort(EntityStore entityStore, UPort port) {
        super(entityStore, port);
    }

    /**
     * owner に名前の無いポートを作る。
     */
    public UPort createPort(UClassifier owner) {
        // Delegates with no type and an empty name.
        return createPort(owner, null, "");
    }

    /**
     * owner に型 type、名前 name のポートを作る。
     */
    public UPort createPort(UClassifier owner, UClassifier type, String name) {
        UPort port = new UPortImp();
        addToStore(port);
        setElement(port);
        port.setNameString(name == null ? "" : name);
        owner.addFeature(port);
        // The port is recorded twice on the owner: once as a feature and once as an owned port.
        owner.addOwnedPort(port);
        if (type != null) {
            // The type is set on the port and the port added to the type's reverse list, so both
            // sides agree.
            port.setType(type);
            type.addTypeInv(port);
        }
        return port;
    }

    /**
     * ポートを取り除く。持ち主のポートの一覧と型の逆参照から外してから取り除く。
     */
    public void remove() {
        UPort port = (UPort) uElement;
        if (port.getOwner() != null) {
            // A port without an owner skips this step.
            port.getOwner().removeOwnedPort(port);
        }
        if (port.getType() != null) {
            port.getType().removeTypeInv(port);
            // The type is cleared on both sides.
            port.setType(null);
        }
        super.remove();
    }
}
