package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * 関連クラスのエディタ。
 */
public class SimpleAssociationClass extends SimpleAssociation {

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
        return (UAssociationClass) createAssociation(classifiers);
    }

    protected UAssociation newAssociation() {
        return new UAssociationClassImp();
    }
}
