/*
 * Decides whether a changed dependency touches an interface and, if so, has the interface
 * presentation update itself. A connection is found in the model when the interface's model is
 * among the dependency's suppliers or clients. It is also found in the diagram when the dependency
 * line starts or ends at that presentation. A null dependency or interface does nothing, and a
 * null dependency line is ignored.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 図要素の形と接続についての処理。
 */
public class GeometryUtil {

    private GeometryUtil() {
    }

    /**
     * 依存がインタフェースに掛かっていれば (インタフェースが依存元か依存先なら)、インタフェースの
     * プレゼンテーションを更新させ、つながり (依存の線の付く形) を描き直させます。
     *
     * @param dependency 変わった依存
     * @param dependencyPresentation 依存の線
     * @param interfacePresentation インタフェースのプレゼンテーション
     */
    public static void updateInterfaceConnection(UDependency dependency,
            IDependencyPresentation dependencyPresentation,
            IClassifierPresentation interfacePresentation) {
        if (dependency == null || interfacePresentation == null) {
            return;
        }
        UModelElement model = interfacePresentation.getModel();
        boolean connected = dependency.getSupplier().contains(model)
                || dependency.getClient().contains(model)
                || (dependencyPresentation != null
                    && (dependencyPresentation.getSourcePresentation() == interfacePresentation
                        || dependencyPresentation.getTargetPresentation() == interfacePresentation));
        if (connected) {
            interfacePresentation.update(null, null);
        }
    }
}
