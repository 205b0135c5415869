/*
 * Builds associations whose ends follow the order of a classifier array, and tears them down end
 * by end. Both public creators share one private path. It stores and targets the association, then
 * for each classifier stores a fresh end, connects it and types it through SimpleAssociationEnd,
 * so the classifier's own end list is updated too. Subclasses replace the created objects through
 * the two factory methods.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 関連のエディタ。端ごとに関連端を作り、関連と端の型の両側から結ぶ。
 */
public class SimpleAssociation extends SimpleModelElement {

    public SimpleAssociation() {
    }

    public SimpleAssociation(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAssociation(EntityStore entityStore, UAssociation association) {
        super(entityStore, association);
    }

    public UAssociation getAssociation() {
        return (UAssociation) uElement;
    }

    /**
     * classifiers の順に端を持つ関連を作り、最初の型の名前空間に置く。
     */
    public UAssociation createAssociation(UClassifier[] classifiers) {
        // An empty array gives no namespace, so the association is built with no ends and left
        // without an owner.
        UNamespace namespace = classifiers.length > 0 ? classifiers[0].getNamespace() : null;
        return createAssociation(namespace, classifiers);
    }

    /**
     * classifiers の順に端を持つ関連を作り、pkg に置く。
     */
    public UAssociation createAssociation(UPackage pkg, UClassifier[] classifiers) {
        // The cast only selects the private overload; the package is used as a namespace.
        return createAssociation((UNamespace) pkg, classifiers);
    }

    private UAssociation createAssociation(UNamespace namespace, UClassifier[] classifiers) {
        UAssociation association = newAssociation();
        addToStore(association);
        setElement(association);
        for (int i = 0; i < classifiers.length; i++) {
            UAssociationEnd end = newAssociationEnd();
            addToStore(end);
            association.addConnection(end);
            // A null entry in classifiers leaves that end untyped, because setType returns early
            // when the old and new types are both null.
            new SimpleAssociationEnd(entityStore, end).setType(classifiers[i]);
        }
        if (namespace != null) {
            setNamespace(namespace, association);
        }
        return association;
    }

    /**
     * 作る関連の実体。ER のリレーションシップなどはこれを置き換える。
     */
    protected UAssociation newAssociation() {
        return new UAssociationImp();
    }

    /**
     * 作る関連端の実体。
     */
    protected UAssociationEnd newAssociationEnd() {
        return new UAssociationEndImp();
    }

    /**
     * 関連を取り除く。端をすべて (型の側からも) 外してから、関連をモデルとストアから外す。
     */
    public void remove() {
        UAssociation association = getAssociation();
        // The loop walks a copy of the end list, because each SimpleAssociationEnd.remove calls
        // removeConnection on this association.
        for (Iterator it = new ArrayList(association.getConnections()).iterator(); it.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) it.next();
            new SimpleAssociationEnd(entityStore, end).remove();
        }
        super.remove();
    }
}
