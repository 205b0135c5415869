/*
 * Applies initial-visibility settings to the presentations of a class diagram. Only class-diagram
 * peers, and diagrams whose type string is "Class Diagram", are handled. Packages are delegated to
 * PackageVisibility and classifiers to ClassifierVisibility. Associations get their name-direction
 * and end visibility-kind settings from the diagram's style map, with application preferences used
 * when a key is absent.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.ClassDiagramPeer;
import unnamed.PresentationPeer;

/**
 * クラス図の初期表示設定プレファレンスをカレントモデルに適用するコマンド。
 * 
 */
public class ApplyClassDiagramInitVisibilitiesCommand extends
    ApplyDiagramInitVisibilitiesCommand {

    @Override
    protected boolean accepts(PresentationPeer ps) {
        // Any other peer, including null, is refused, so getDiagramElement yields null and execute
        // stops.
        if (ps instanceof ClassDiagramPeer) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isSupported(UDiagram d) {
        if ("Class Diagram".equals(d.getDiagramType())) {
            return true;
        }
        return false;
    }

    @Override
    protected void applyInitVisibility(IUPresentation ps, Map diStyleMap) {
        if (ps instanceof IPackagePresentation) {
            PackageVisibility.apply(diStyleMap,
                (IPackagePresentation) ps);
            // A package returns at once, so the association check below is skipped for it.
            return;
        } else if (ps instanceof IClassifierPresentation) {
            IClassifierPresentation cfrPs = (IClassifierPresentation) ps;
            ClassifierVisibility.apply(cfrPs, diStyleMap);
        }

        // This check stands apart from the chain above, so a presentation that is both a
        // classifier and an association receives both sets of settings.
        if (ps instanceof IAssociationPresentation) {
            IAssociationPresentation ascPs = IAssociationPresentation.class
                .cast(ps);

            // A style-map entry takes priority: "true" in any letter case gives true, and any
            // other string gives false. The preference is read only when the key is absent.
            boolean direction = diStyleMap
                .get("association.name.direction.visibility") != null ? Boolean
                .valueOf((String) diStyleMap
                    .get("association.name.direction.visibility"))
                : AppContext
                    .preferences
                    .getBoolean(
                        "uml.association_name_direction_visibility");
            ascPs.setNameDirectionVisible(direction);

            // Resolved the same way: the style-map string when present, otherwise the end
            // visibility-kind preference.
            boolean endRole = diStyleMap
                .get("association.end.visibility") != null ? Boolean
                .valueOf((String) diStyleMap
                    .get("association.end.visibility"))
                : AppContext.preferences.getBoolean(
                    "uml.association_end.visibility_kind.visibility");
            ascPs.setAssociationEndVisibilitykindVisibility(endRole);
        }
    }

}
