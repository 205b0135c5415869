/*
 * Builds and updates a dependency matrix through the SimpleDiagram editor. createDiagram makes a
 * UMatrixDiagramImp, registers it, sets header cells as column or row headers, adds every
 * presentation and places the value cells on the grid. updateAllAutoCellValues then walks every
 * row and column, asks MatrixUtilities for an automatic value, and creates, relabels or clears
 * cells to match. getMatrixDiagram casts the edited element, so the editor must be working on a
 * UMatrixDiagram.
 */
package JP.co.obnevio.caddies.matrix.simpleMatrix;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IHeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.matrix.UMatrixDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.Iterator;
import java.util.Map;

/**
 * 依存関係マトリックスのエディタ。
 */
public class SimpleMatrixDiagram extends SimpleDiagram {

    public SimpleMatrixDiagram() {
    }

    public SimpleMatrixDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleMatrixDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
    }

    public UMatrixDiagram getMatrixDiagram() {
        return (UMatrixDiagram) uElement;
    }

    /**
     * namespace にマトリックスを作り、列・行の見出しと値セルを置く。値セルは行ごとに列の数ずつ
     * (行 i, 列 j が i * 列数 + j 番目) 並んでいるものとして、その位置のセルにする。
     * 見出しのセルは列・行の見出しの種類にする。図の種類は "Matrix"。
     */
    public UMatrixDiagram createDiagram(UNamespace namespace, IUPresentation[] columns,
            IUPresentation[] rows, IUPresentation[] valueCells) {
        UMatrixDiagram diagram = new UMatrixDiagramImp();
        addToStore(diagram);
        setElement(diagram);
        setNamespace(namespace, diagram);
        setDiagramType("Matrix");
        setHeaderType(columns, IHeaderCellPresentation.HEADER_TYPE_COLUMN);
        setHeaderType(rows, IHeaderCellPresentation.HEADER_TYPE_ROW);
        addAll(columns);
        addAll(rows);
        addAll(valueCells);
        // Value cells go onto the grid only when there is at least one column and the array holds
        // exactly rows × columns entries; this check also keeps the division below away from zero.
        // Otherwise the cells are still added to the diagram but get no grid position.
        if (columns.length > 0 && valueCells.length == rows.length * columns.length) {
            for (int k = 0; k < valueCells.length; k++) {
                // Row-major index: with 3 columns, k = 7 gives row 7 / 3 = 2 and column 7 % 3 = 1.
                diagram.addShowValueCell(k / columns.length, k % columns.length, valueCells[k]);
            }
        }
        return diagram;
    }

    /**
     * Entries that are not header-cell presentations are skipped, so the arrays may hold other
     * presentations.
     */
    private static void setHeaderType(IUPresentation[] headers, int type) {
        for (int i = 0; i < headers.length; i++) {
            if (headers[i] instanceof IHeaderCellPresentation) {
                ((IHeaderCellPresentation) headers[i]).setHeaderType(type);
            }
        }
    }

    /**
     * 自動セル (モデルの関係や合計から値が決まるセル) の値を求め直して、セルに書く。
     * セルが無ければ作る。関係が無くなって自動セルでなくなったセルは、自動で書いたラベルを消す。
     */
    public void updateAllAutoCellValues() {
        UMatrixDiagram diagram = getMatrixDiagram();
        // The false call gives the row count and the true call gives the column count; these
        // header counts alone bound the loops.
        int rows = MatrixUtilities.getHeaders(diagram, false).size();
        int columns = MatrixUtilities.getHeaders(diagram, true).size();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                String value = MatrixUtilities.getAutoCellValue(diagram, i, j);
                IUPresentation cell = diagram.getShowValueCell(i, j);
                // A null value means the cell has no automatic value now. A cell whose label was
                // written automatically is blanked and unflagged, while a cell with autoLabel
                // false keeps the label the user typed.
                if (value == null) {
                    if (cell instanceof ValueCellPresentation && ((ValueCellPresentation) cell).isAutoLabel()) {
                        ((ValueCellPresentation) cell).setLabel("");
                        ((ValueCellPresentation) cell).setAutoLabel(false);
                    }
                    continue;
                }
                // A missing cell is created, stored, added with no model and placed at (i, j), so
                // later passes find it through getShowValueCell.
                if (cell == null) {
                    cell = new ValueCellPresentation();
                    addToStore(cell);
                    addPresentation(cell, null);
                    diagram.addShowValueCell(i, j, cell);
                }
                // The label is written only when it differs from the new value, so an unchanged
                // value does not touch the cell.
                if (cell instanceof ICellPresentation
                        && !value.equals(((ICellPresentation) cell).getLabel())) {
                    ((ICellPresentation) cell).setLabel(value);
                }
                // Flagging the cell as automatic lets the null branch above clear it once its
                // value disappears.
                if (cell instanceof ValueCellPresentation && !((ValueCellPresentation) cell).isAutoLabel()) {
                    ((ValueCellPresentation) cell).setAutoLabel(true);
                }
            }
        }
    }

    /**
     * Each presentation is stored and then added with its own model; elements must be non-null,
     * since getModel is called on each one.
     */
    private void addAll(IUPresentation[] presentations) {
        for (int i = 0; i < presentations.length; i++) {
            addToStore(presentations[i]);
            addPresentation(presentations[i], presentations[i].getModel());
        }
    }

    /**
     * スタイル (色など) をまとめて設定する。
     */
    public void addStyleMap(Map styles) {
        // Keys and values are turned into text with String.valueOf, so a null key or value becomes
        // the text "null".
        for (Iterator it = styles.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            getMatrixDiagram().addStyleMap(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }
}
