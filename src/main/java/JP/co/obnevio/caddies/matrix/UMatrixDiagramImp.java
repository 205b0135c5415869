/*
 * Keeps a matrix diagram's value cells in a map keyed by a "row,col" string; for example, row 2,
 * column 5 gives the key "2,5". Every write goes through addShowValueCell, which records the
 * change with EntityStore and marks the diagram changed before it edits the map.
 */
package JP.co.obnevio.caddies.matrix;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link UMatrixDiagram} の実装。値セルを "行,列" のキーで持つ。
 */
public class UMatrixDiagramImp extends UDiagramImp implements UMatrixDiagram {

    private static final long serialVersionUID = 1L;

    private Map valueCellMap = new HashMap();

    public UMatrixDiagramImp() {
    }

    /**
     * 行 row, 列 col のセルのキー。
     */
    public static String cellKey(int row, int col) {
        return row + "," + col;
    }

    public List getAllValueCellPss() {
        // Returns a new list, so callers cannot change the map through it; the order follows the
        // HashMap, not rows or columns.
        return new ArrayList(valueCellMap.values());
    }

    public Map getValueCellMap() {
        return valueCellMap;
    }

    public IUPresentation getShowValueCell(int row, int col) {
        return (IUPresentation) valueCellMap.get(cellKey(row, col));
    }

    public void addShowValueCell(int row, int col, IUPresentation cell) {
        EntityStore.recordChange(this);
        setChanged();
        // The map is replaced by a copy before each put or remove, so a map returned earlier by
        // getValueCellMap keeps its old contents.
        valueCellMap = new HashMap(valueCellMap);
        if (cell == null) {
            valueCellMap.remove(cellKey(row, col));
        } else {
            valueCellMap.put(cellKey(row, col), cell);
        }
    }
}
