/*
 * A diagram is editable only when it is non-null, global read-only mode is off, the diagram itself
 * is not read-only and it is not a restricted diagram.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * 図の種類から決まる性質。
 */
public final class DiagramTypeUtil {

    private DiagramTypeUtil() {
    }

    /**
     * @param diagram 図
     * @return 図の上で要素を変えられる (読み取り専用の版でも、参照したモデルの図でも、変更を制限された図でもない) なら true
     */
    public static boolean isEditable(UDiagram diagram) {
        return diagram != null && !SystemSettings.isReadOnlyMode() && !diagram.isReadOnly()
                && !ModelKindUtil.isRestrictedDiagram(diagram);
    }
}
