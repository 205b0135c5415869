/*
 * Creates object and node instances through one private helper; each public method supplies a
 * fresh instance and, optionally, a name and a classifier. The helper adds the instance to the
 * store, wraps it in a SimpleInstance for that store and sets the name only when one is given. It
 * then places the instance in the namespace through the wrapper and adds the classifier only when
 * it is non-null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstanceImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance;

/**
 * インスタンス (オブジェクト、ノードのインスタンス) を作る。作ったインスタンスはストアに加え、
 * 名前空間に置き、分類子を型にする (分類子が null なら型の無いインスタンス)。トランザクションの
 * 中で呼ぶ。
 */
public class InstanceFactory {

    private InstanceFactory() {
    }

    /**
     * 名前の無い (無名の) オブジェクトを ns に作る。classifier が null なら型も無い。
     */
    public static UInstance createObject(EntityStore store, UNamespace ns, UClassifier classifier) {
        return create(store, new UInstanceImp(), ns, classifier, null);
    }

    /**
     * 名前 name の、classifier を型とするオブジェクトを ns に作る。
     */
    public static UInstance createObjectWithName(EntityStore store, UNamespace ns, UClassifier classifier,
            String name) {
        return create(store, new UInstanceImp(), ns, classifier, name);
    }

    /**
     * 名前 name の、型の無いオブジェクトを ns に作る。
     */
    public static UInstance createUntypedObject(EntityStore store, UNamespace ns, String name) {
        return create(store, new UInstanceImp(), ns, null, name);
    }

    /**
     * node を型とする (node が null なら型の無い) 無名のノードのインスタンスを ns に作る。
     */
    public static UNodeInstance createNodeInstance(EntityStore store, UNamespace ns, UClassifier node) {
        // The cast holds because create returns the same UNodeInstanceImp it was given.
        return (UNodeInstance) create(store, new UNodeInstanceImp(), ns, node, null);
    }

    private static UInstance create(EntityStore store, UInstance instance, UNamespace ns,
            UClassifier classifier, String name) {
        // The instance is in the store before the SimpleInstance wrapper is built and before any
        // property is set.
        store.add(instance);
        SimpleInstance simple = new SimpleInstance(store, instance);
        if (name != null) {
            instance.setNameString(name);
        }
        simple.setNamespace(ns, instance);
        if (classifier != null) {
            instance.addClassifier(classifier);
        }
        return instance;
    }
}
