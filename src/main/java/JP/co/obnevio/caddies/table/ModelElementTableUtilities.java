/*
 * Helpers for requirement tables. updateRelatedRequirementTables notifies the table rows that show
 * a changed element. createRowPresentations walks a namespace and builds TableRowPresentation
 * rows: first its requirements, each followed by its nested requirements up to a depth limit,
 * then, if asked, its subpackages. The rows are only built here; they are not stored or put into a
 * table.
 */
package JP.co.obnevio.caddies.table;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TableRowPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * モデル要素の表 (要求テーブルなど) についての処理。
 */
public class ModelElementTableUtilities {

    private ModelElementTableUtilities() {
    }

    /**
     * element を行に持つ、ストアの中の表の行を更新させます (位置などの列を表示し直させる)。
     *
     * @param entityStore 表のあるストア
     * @param element 変わったモデル要素
     */
    public static void updateRelatedRequirementTables(EntityStore entityStore, UModelElement element) {
        // A null element does nothing.
        if (element == null) {
            return;
        }
        // Walks a copy of the presentation list, so observers notified below may change the
        // element's presentations without breaking the loop.
        for (Iterator it = new ArrayList(element.getPresentations()).iterator(); it.hasNext();) {
            Object each = it.next();
            if (!(each instanceof IUPresentation)) {
                continue;
            }
            IUPresentation row = (IUPresentation) each;
            // Only rows whose diagram is a model-element table count; a null store accepts rows
            // from any store.
            if (row.getDiagram() instanceof UModelElementTable
                    && (entityStore == null || entityStore.contains(row))) {
                // The row is marked changed first and then notified, so its observers redisplay it
                // (for example its position column).
                row.setChanged();
                row.notifyObservers();
            }
        }
    }

    /**
     * 名前空間の要求の行 (モデルが要求の {@link TableRowPresentation}) を、要求の下の要求を level 段までたどって作ります
     * (1 なら名前空間の直下の要求だけ)。行は要求、その下の要求の順です。
     *
     * @param entityStore 表のあるストア
     * @param namespace 表の名前空間
     * @param parentVisible サブパッケージの要求の前に、そのパッケージの行も置くなら true
     * @param subpackages サブパッケージ (の下) の要求も行にするなら true
     * @param level たどる段の数
     * @return 作った行 (ストアにも表にもまだ置いていない)
     */
    public static List createRowPresentations(EntityStore entityStore, UNamespace namespace,
            boolean parentVisible, boolean subpackages, int level) {
        List rows = new ArrayList();
        addRows(namespace, parentVisible, subpackages, level, rows);
        return rows;
    }

    /**
     * {@link #createRowPresentations} と同じく、要求の下の要求をすべての段までたどって行を作ります。
     */
    public static List createAllChildrenRowPresentations(EntityStore entityStore, UNamespace namespace,
            boolean parentVisible, boolean subpackages) {
        // With Integer.MAX_VALUE as the level, the level check in addRequirement never stops the
        // descent in practice.
        return createRowPresentations(entityStore, namespace, parentVisible, subpackages, Integer.MAX_VALUE);
    }

    private static void addRows(UNamespace namespace, boolean parentVisible, boolean subpackages, int level,
            List rows) {
        // First pass: requirements owned directly by the namespace, each with its nested
        // requirements.
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UClassifier && ModelKindUtil.isRequirement((UModelElement) owned)) {
                addRequirement((UClassifier) owned, level, rows);
            }
        }
        if (!subpackages) {
            return;
        }
        // Second pass, only with subpackages: each package gets its own row (when parentVisible)
        // just before its contents. The recursion passes true, so deeper packages are included
        // too. The level is not lowered for packages, so it limits only requirement nesting.
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UPackage) {
                if (parentVisible) {
                    rows.add(createRow((UModelElement) owned));
                }
                addRows((UPackage) owned, parentVisible, true, level, rows);
            }
        }
    }

    private static void addRequirement(UClassifier requirement, int level, List rows) {
        rows.add(createRow(requirement));
        // The level counts the requirement itself. Level 1 adds only this row, level 2 adds its
        // direct child requirements as well, and so on; 0 or a negative level acts like 1.
        if (level <= 1) {
            return;
        }
        for (Iterator it = requirement.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UClassifier && ModelKindUtil.isRequirement((UModelElement) owned)) {
                addRequirement((UClassifier) owned, level - 1, rows);
            }
        }
    }

    /**
     * The row has only its model set; it is in no store or diagram yet.
     */
    private static TableRowPresentation createRow(UModelElement model) {
        TableRowPresentation row = new TableRowPresentation();
        row.setModel(model);
        return row;
    }
}
