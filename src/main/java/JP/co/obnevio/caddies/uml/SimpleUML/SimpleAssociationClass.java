/*
 * Creates association classes by running the association-building path with an overridden factory.
 * It then edits and removes them as classifiers, after first removing their ends.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 関連クラスのエディタ。分類子として編集し、関連の側 (端) は SimpleAssociation に任せる。
 */
public class SimpleAssociationClass extends SimpleClassifier {

    public SimpleAssociationClass() {
    }

    public SimpleAssociationClass(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAssociationClass(EntityStore entityStore, UAssociationClass associationClass) {
        super(entityStore, associationClass);
    }

    /**
     * classifiers の順に端を持つ関連クラスを作り、最初の型の名前空間に置く。
     */
    public UAssociationClass createAssociationClass(UClassifier[] classifiers) {
        // The anonymous SimpleAssociation replaces only the factory, so ends, types and namespace
        // are handled exactly as for plain associations. The cast holds because that factory
        // returns UAssociationClassImp. The result then becomes this editor's target.
        UAssociationClass associationClass = (UAssociationClass) new SimpleAssociation(entityStore) {
            protected UAssociation newAssociation() {
                return new UAssociationClassImp();
            }
        }.createAssociation(classifiers);
        setElement(associationClass);
        return associationClass;
    }

    /**
     * 関連クラスを取り除く。端をすべて (型の側からも) 外してから、分類子として取り除く。
     */
    public void remove() {
        UAssociationClass associationClass = (UAssociationClass) uElement;
        // Ends are removed first, over a copied list, because each end removal disconnects that
        // end from this association class.
        for (Iterator it = new ArrayList(associationClass.getConnections()).iterator(); it.hasNext();) {
            new SimpleAssociationEnd(entityStore, (UAssociationEnd) it.next()).remove();
        }
        super.remove();
    }
}
