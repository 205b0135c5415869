/*
 * Tells program-internal classifiers apart from modelled ones with a single test: an element whose
 * getNamespace() returns null belongs to no namespace, so it never appears in the model tree.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * プログラムが内部で使うだけの要素 (どの名前空間にも属さず、モデルのツリーに現れない要素) を見分ける。
 */
public final class InternalModelUtil {

    /**
     * Not instantiable; both checks are static.
     */
    private InternalModelUtil() {
    }

    /**
     * @return 名前空間に属さない (オブジェクトフロー状態の型などとして作られた) 状態付き分類子なら true
     */
    public static boolean isInternalClassifierInState(UClassifierInState classifier) {
        return classifier.getNamespace() == null;
    }

    /**
     * @return 名前空間に属さない分類子なら true
     */
    public static boolean isInternalClassifier(UClassifier classifier) {
        return classifier.getNamespace() == null;
    }
}
