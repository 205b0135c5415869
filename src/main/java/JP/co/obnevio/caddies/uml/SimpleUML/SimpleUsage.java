/*
 * Editor for usage elements whose two create methods differ only in the stereotype. Each builds a
 * new UUsageImp from client to supplier through the inherited initDependency, then adds "use" or
 * "realize", so a realization is stored as a UUsage carrying the realize stereotype.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsageImp;

/**
 * 使用依存 («use») と実現 («realize») のエディタ。
 */
public class SimpleUsage extends SimpleDependency {

    /** 使用依存のステレオタイプ. */
    public static final String USE = "use";

    /** 実現のステレオタイプ. */
    public static final String REALIZE = "realize";

    public SimpleUsage() {
    }

    public SimpleUsage(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleUsage(EntityStore entityStore, UUsage usage) {
        super(entityStore, usage);
    }

    /**
     * client から supplier への使用依存を作る。
     */
    public UUsage createUsage(UModelElement client, UModelElement supplier) {
        UUsage usage = (UUsage) initDependency(new UUsageImp(), client, supplier);
        // The stereotype is added through the editor, after initDependency, not on the returned
        // usage object.
        addStereotype(USE);
        return usage;
    }

    /**
     * client が supplier を実現する関係を作る。
     */
    public UUsage createRealization(UModelElement client, UModelElement supplier) {
        UUsage usage = (UUsage) initDependency(new UUsageImp(), client, supplier);
        addStereotype(REALIZE);
        return usage;
    }
}
