/*
 * Shared singleton guard that vetoes a whole deletion by throwing at the first read-only element;
 * it keeps no state, so one instance serves every caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * モデルから削除する要素の集まり (子要素まで含めたもの) を削除の前に調べます。
 */
public class DeleteChecker {

    private static final DeleteChecker instance = new DeleteChecker();

    private DeleteChecker() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static DeleteChecker getInstance() {
        return instance;
    }

    /**
     * 読み取り専用の要素が一つでも含まれていれば例外を投げ、削除を中止させます。
     *
     * @param elements 削除される要素
     * @throws UMLSemanticsException 読み取り専用の要素を含むとき
     */
    public void check(UElement[] elements) {
        for (int i = 0; i < elements.length; i++) {
            // Null slots are skipped, and the message carries the id of the first read-only
            // element found; elements after it are not checked.
            if (elements[i] != null && elements[i].isReadOnly()) {
                throw new UMLSemanticsException("read-only element: " + elements[i].getId());
            }
        }
    }
}
