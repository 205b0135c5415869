/*
 * Editor for a model-element table that can clear all of its rows and add prepared rows, such as
 * those built by ModelElementTableUtilities.
 */
package JP.co.obnevio.caddies.table.simpleTable;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * モデル要素の表のエディタ。行はモデル要素のプレゼンテーション。
 */
public class SimpleUModelElementTable extends SimpleDiagram {

    public SimpleUModelElementTable() {
    }

    public SimpleUModelElementTable(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleUModelElementTable(EntityStore entityStore, UModelElementTable table) {
        super(entityStore, table);
    }

    /**
     * 表の行をすべて取り除く。
     */
    public void removeAllPresentation() {
        // Iterates over a copy, so the loop is not disturbed if a removal changes the diagram's
        // list.
        for (Iterator it = new ArrayList(getDiagram().getPresentations()).iterator(); it.hasNext();) {
            removePresentation((IUPresentation) it.next());
        }
    }

    /**
     * rows の行 (プレゼンテーション) を順に table に置き、ストアに登録する。
     */
    public void addTableRowPresentation(UModelElementTable table, List rows) {
        // Uses this editor when table is the one it edits; otherwise a new SimpleDiagram on the
        // same store adds the rows.
        SimpleDiagram editor = table == getDiagram() ? this : new SimpleDiagram(entityStore, table);
        for (Iterator it = rows.iterator(); it.hasNext();) {
            IUPresentation row = (IUPresentation) it.next();
            // Rows already in the store are not added again; with no store, the rows are only
            // placed in the table.
            if (entityStore != null && !entityStore.contains(row)) {
                entityStore.add(row);
            }
            editor.addPresentation(row, row.getModel());
        }
    }
}
