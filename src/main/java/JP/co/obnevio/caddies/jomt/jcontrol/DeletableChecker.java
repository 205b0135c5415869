/*
 * Scans a batch of elements before a delete and stops at the first read-only one, showing a single
 * error; objects in the iterator that are not model elements are skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;

import java.util.Iterator;

/**
 * プロパティビューから消そうとする要素が消せるかどうかを調べます。
 * 読み取り専用の要素 (所有者が読み取り専用のポートを含む) が一つでもあれば、
 * エラーを知らせて消せないと答えます。
 */
public class DeletableChecker {

    /**
     * @param elements 消そうとする要素
     * @return すべて消せるなら true
     */
    public boolean canDelete(Iterator elements) {
        while (elements.hasNext()) {
            Object o = elements.next();
            if (o instanceof UModelElement && isReadOnly((UModelElement) o)) {
                ErrorReporter.showError("app", "read_only_error.message");
                return false;
            }
        }
        return true;
    }

    /**
     * A port also counts as read-only when its owning classifier is, so ports of locked
     * classifiers can't be removed; a port with no owner falls back to its own flag.
     */
    private static boolean isReadOnly(UModelElement element) {
        if (element.isReadOnly()) {
            return true;
        }
        if (element instanceof UPort) {
            UClassifier owner = ((UPort) element).getOwner();
            return owner != null && owner.isReadOnly();
        }
        return false;
    }
}
