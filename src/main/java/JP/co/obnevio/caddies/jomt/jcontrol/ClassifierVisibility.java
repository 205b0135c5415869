/*
 * Static helpers used by creation commands to make new nameless nodes, named classes and
 * stereotyped classes in a given namespace. Each new element is added to the store first and only
 * then placed in the namespace through SimpleClassifier. Stereotypes are attached after that. None
 * of these helpers opens a transaction, so the caller must provide one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNodeImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

/**
 * 作成コマンドが使う分類子の生成。
 */
public class ClassifierVisibility {

    /**
     * namespace に名前のないノードを作る。
     */
    public static UClassifier createNode(EntityStore store, UNamespace namespace) {
        UNodeImp node = new UNodeImp();
        // The empty string is the name of every element these helpers create without a name.
        node.setNameString("");
        // The element is stored before SimpleClassifier sets its namespace; createStereotyped
        // keeps the same order.
        store.add(node);
        new SimpleClassifier(store).setNamespace(namespace, node);
        return node;
    }

    /**
     * プロジェクトツリーから名前のないノードを作る。選ばれている要素がノードならその中に入れ子にし、
     * そうでなければ namespace に作る。
     */
    public static UClassifier createNodeFromProject(EntityStore store, UNamespace namespace,
            UModelElement selected) {
        // A selected node becomes the namespace. Anything else, including a null selection
        // (instanceof is false for null), falls back to namespace.
        return createNode(store, selected instanceof UNode ? (UNamespace) selected : namespace);
    }

    /**
     * namespace に名前 name のクラスを作る。同じ名前のクラスがあれば UMLSemanticsException。
     */
    public static UClassifier createClassifier(EntityStore store, UNamespace namespace, String name) {
        // Creation and the duplicate-name check are both left entirely to SimpleClassifier.
        return new SimpleClassifier(store).createClassifier(namespace, name);
    }

    /** namespace に名前のない、ステレオタイプ boundary のクラスを作る。 */
    public static UClassifier createBoundary(EntityStore store, UNamespace namespace) {
        return createStereotyped(store, namespace, "boundary", null);
    }

    /** namespace に名前のない、ステレオタイプ control のクラスを作る。 */
    public static UClassifier createControl(EntityStore store, UNamespace namespace) {
        return createStereotyped(store, namespace, "control", null);
    }

    /** namespace に名前のない、ステレオタイプ entity のクラスを作る。 */
    public static UClassifier createEntity(EntityStore store, UNamespace namespace) {
        return createStereotyped(store, namespace, "entity", null);
    }

    /** namespace に名前のない、ステレオタイプ entity と business のクラス (ビジネスエンティティ) を作る。 */
    public static UClassifier createBusinessEntity(EntityStore store, UNamespace namespace) {
        // Business entity and business worker differ from entity and control only by the extra
        // "business" stereotype.
        return createStereotyped(store, namespace, "entity", "business");
    }

    /**
     * namespace に名前のない、ステレオタイプ control と business のクラス (ビジネスワーカー) を作る。
     * アイコンは business control のもの。
     */
    public static UClassifier createBusinessWorker(EntityStore store, UNamespace namespace) {
        return createStereotyped(store, namespace, "control", "business");
    }

    /**
     * kind is always added as a stereotype; business is added after it only when non-null, so the
     * order on the class is kind, then business.
     */
    private static UClassifier createStereotyped(EntityStore store, UNamespace namespace, String kind,
            String business) {
        UClassImp clazz = new UClassImp();
        clazz.setNameString("");
        store.add(clazz);
        new SimpleClassifier(store).setNamespace(namespace, clazz);
        SimpleModelElement simple = new SimpleModelElement(store, clazz);
        simple.addStereotype(kind);
        if (business != null) {
            simple.addStereotype(business);
        }
        return clazz;
    }
}
