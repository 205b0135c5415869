package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNodeImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

/**
 * 作成コマンドが使う分類子の生成。
 */
public class ClassifierVisibility {

    /**
     * namespace に名前のないノードを作る。
     */
    public static UClassifier createNode(EntityStore store, UNamespace namespace) {
        UNodeImp node = new UNodeImp();
        node.setNameString("");
        store.add(node);
        new SimpleClassifier(store).setNamespace(namespace, node);
        return node;
    }

    /**
     * namespace に名前 name のクラスを作る。同じ名前のクラスがあれば UMLSemanticsException。
     */
    public static UClassifier createClassifier(EntityStore store, UNamespace namespace, String name) {
        return new SimpleClassifier(store).createClassifier(namespace, name);
    }
}
