/*
 * Copies an ER package while cutting its ties to the outside. Attribute lists and dependencies are
 * both filtered against the command's target element, which is read again on every check rather
 * than at construction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ER パッケージを関係なしで複製するコピー機。パッケージの外の主キーを参照する外部キー (外との
 * 関係が持ち込んだ属性) と、パッケージの外の要素との依存を写さない。
 */
class ERPackageWithoutRelationCopier extends ModelCopier {

    /** 複製するコマンド。その対象要素が複製するパッケージ。 */
    private final CloneModelFromPrjCommand command;

    /**
     * @param command 複製するコマンド。そのストアに複製を作る
     */
    ERPackageWithoutRelationCopier(CloneModelFromPrjCommand command) {
        this.command = command;
        setEntityStore(command.entityStore);
    }

    /**
     * パッケージの外の主キーを参照する外部キーを除いた属性。
     */
    @Override
    protected List structuralFeaturesOf(EREntity entity) {
        List result = new ArrayList();
        for (Iterator it = entity.getStructuralFeatures().iterator(); it.hasNext();) {
            ERAttribute attribute = (ERAttribute) it.next();
            ERAttribute key = attribute.getReferencedPrimaryKey();
            // Kept are plain attributes, foreign keys with no referenced key, and foreign keys
            // whose key's owner lies in the package; for example, a foreign key into an entity of
            // a sibling package is dropped.
            if (!attribute.isForeignKey() || key == null || isInPackage(key.getOwner())) {
                result.add(attribute);
            }
        }
        return result;
    }

    /**
     * クライアントもサプライヤもパッケージの中にある依存だけを写します。
     */
    @Override
    public boolean shouldCopyDependency(UDependency dependency) {
        // Clients and suppliers are checked together, and a single outside end vetoes the
        // dependency; only when all ends are inside does the inherited rule decide.
        List ends = new ArrayList(dependency.getClient());
        ends.addAll(dependency.getSupplier());
        for (Iterator it = ends.iterator(); it.hasNext();) {
            if (!isInPackage((UModelElement) it.next())) {
                return false;
            }
        }
        return super.shouldCopyDependency(dependency);
    }

    private boolean isInPackage(UModelElement element) {
        UModelElement pkg = command.getTargetElement();
        // Inside means being the package itself or having it among all enclosing namespaces; a
        // null element counts as outside.
        return element != null && (element == pkg || element.getAllNamespaces().contains(pkg));
    }
}
