/*
 * Creates and removes connectors, using the association editor it extends for the inherited store
 * and removal handling. createConnector builds one stored connector end per role, in role order.
 * It can mark an end with the part that holds its port, then sets the owner. remove clears every
 * end's role and part, the base association and the owner before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.util.List;

/**
 * コネクタのエディタ。端ごとに役割 (パートやポート) を結び、持ち主の分類子のコネクタにする。
 */
public class SimpleConnector extends SimpleAssociation {

    public SimpleConnector() {
    }

    public SimpleConnector(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleConnector(EntityStore entityStore, UConnector connector) {
        super(entityStore, connector);
    }

    public UConnector getConnector() {
        return (UConnector) uElement;
    }

    /**
     * owner の中で roles を順に結ぶコネクタを作る。parts の i 番目が roles の i 番目と異なる
     * プロパティなら、その端のポートを持つパートにする。
     */
    public UConnector createConnector(UClassifier owner, UConnectableElement[] roles, List parts) {
        UConnector connector = new UConnectorImp();
        addToStore(connector);
        setElement(connector);
        // One end per role, so an empty roles array gives a connector with no ends.
        for (int i = 0; i < roles.length; i++) {
            UConnectorEnd end = new UConnectorEndImp();
            addToStore(end);
            connector.addConnection(end);
            end.setRole(roles[i]);
            // parts may be null or shorter than roles. Missing entries count as no part.
            Object part = parts != null && i < parts.size() ? parts.get(i) : null;
            // An entry becomes partWithPort only when it is a UProperty other than the role
            // itself. With role port p and part property x, the end gets x. When part is the role,
            // nothing is set.
            if (part instanceof UProperty && part != roles[i]) {
                end.setPartWithPort((UProperty) part);
            }
        }
        // A null owner leaves the connector unowned.
        if (owner != null) {
            connector.setOwner(owner);
        }
        return connector;
    }

    /**
     * 型となる関連を設定する (関連の側の一覧も変える)。null なら外す。
     */
    public void setBase(UAssociation base) {
        getConnector().setBase(base);
    }

    /**
     * コネクタを取り除く。端の役割、型となる関連、持ち主から外してから取り除く。
     */
    public void remove() {
        UConnector connector = getConnector();
        // Every end's role and part are cleared before the base and owner.
        for (Object end : connector.getConnections()) {
            ((UConnectorEnd) end).setRole(null);
            ((UConnectorEnd) end).setPartWithPort(null);
        }
        connector.setBase(null);
        connector.setOwner(null);
        super.remove();
    }
}
