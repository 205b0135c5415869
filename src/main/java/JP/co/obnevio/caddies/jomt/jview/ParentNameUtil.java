/*
 * Turns the parent of a key control (its risk) or of a risk (its namespace) into a display name,
 * giving "" when that parent is null.
 */
package JP.co.obnevio.caddies.jomt.jview;

import com.fenralia.judebiz.model.KeyControl;
import com.fenralia.judebiz.model.Risk;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 業務モデルのデータの親要素名 (一覧の表示用)。
 */
public class ParentNameUtil {

    private ParentNameUtil() {
    }

    /**
     * @return 統制の親 (そのリスク) の名前。リスクがなければ ""
     */
    public static String getKeyControlParentName(KeyControl keyControl) {
        // keyControl itself must be non-null; only a missing risk is handled.
        return getName(keyControl.getRisk());
    }

    /**
     * @return リスクの親 (それを持つ要素) の名前。なければ ""
     */
    public static String getRiskParentName(Risk risk) {
        return getName(risk.getNamespace());
    }

    private static String getName(UModelElement element) {
        return element == null ? "" : element.getNameString();
    }
}
