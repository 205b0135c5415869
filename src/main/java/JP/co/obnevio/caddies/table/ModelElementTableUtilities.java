package JP.co.obnevio.caddies.table;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;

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
        if (element == null) {
            return;
        }
        for (Iterator it = new ArrayList(element.getPresentations()).iterator(); it.hasNext();) {
            Object each = it.next();
            if (!(each instanceof IUPresentation)) {
                continue;
            }
            IUPresentation row = (IUPresentation) each;
            if (row.getDiagram() instanceof UModelElementTable
                    && (entityStore == null || entityStore.contains(row))) {
                row.setChanged();
                row.notifyObservers();
            }
        }
    }
}
