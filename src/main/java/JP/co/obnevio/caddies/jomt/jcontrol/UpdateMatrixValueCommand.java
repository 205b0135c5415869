/*
 * Writes values into value cells of a matrix diagram, where cells[i] gives {row, column} and
 * values[i] the text. In one transaction it skips auto cells, creates and registers a
 * ValueCellPresentation where none is shown, sets the label, and turns the auto label off. It then
 * recomputes all auto cells. After a successful commit, open StateView editors showing the diagram
 * are refreshed; on failure the transaction is aborted and the error reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.matrix.simpleMatrix.SimpleMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Iterator;
import java.util.List;

/**
 * マトリクス図のセル (行, 列) に値を書くコマンド。自動セルは飛ばし、セルが無ければ作る。
 * 書いた後で自動セル (合計など) の値を求め直し、すべてを一つのトランザクションで行う。
 */
public class UpdateMatrixValueCommand extends BaseCommand {

    private UMatrixDiagram diagram;

    /**
     * Empty by default, so execute without setCells writes no cell but still recomputes the auto
     * cells.
     */
    private int[][] cells = new int[0][];

    private String[] values = new String[0];

    /**
     * @param diagram 値を書くマトリクス図
     */
    public void setDiagram(UMatrixDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * @param cells 値を書くセルの {行, 列}。{@link #setValues(String[])} と同じ順
     */
    public void setCells(int[][] cells) {
        this.cells = cells;
    }

    /**
     * @param values セルに書く値
     */
    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (store == null || diagram == null) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            SimpleMatrixDiagram simpleDiagram = new SimpleMatrixDiagram(store, diagram);
            // Entries are paired by index and the shorter array sets the count: three cells and
            // two values write only the first two cells.
            for (int i = 0; i < cells.length && i < values.length; i++) {
                // Each entry needs at least two ints, row then column.
                int row = cells[i][0];
                int column = cells[i][1];
                if (MatrixUtilities.isAutoCell(diagram, row, column)) {
                    continue;
                }
                IUPresentation cell = diagram.getShowValueCell(row, column);
                // A new cell is added to the store, placed on the diagram, then registered at its
                // row and column so later lookups find it.
                if (cell == null) {
                    cell = new ValueCellPresentation();
                    store.add(cell);
                    simpleDiagram.addPresentation(cell, null);
                    diagram.addShowValueCell(row, column, cell);
                }
                ((ICellPresentation) cell).setLabel(values[i]);
                // The auto label is turned off only on ValueCellPresentation cells; other cell
                // types keep theirs.
                if (cell instanceof ValueCellPresentation) {
                    ((ValueCellPresentation) cell).setAutoLabel(false);
                }
            }
            // Runs after every write, so auto cells such as totals see all the new values.
            simpleDiagram.updateAllAutoCellValues();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (Exception e) {
            // The abort happens only while a transaction is still open.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            // Returning here skips refreshViews, so no view is redrawn after a failure.
            return;
        }
        refreshViews();
    }

    /** この図を表示しているマトリクスのエディタを描き直す。 */
    private void refreshViews() {
        if (AppContext.applicationContext == null) {
            return;
        }
        List editors = AppContext.applicationContext.getOpenEditors();
        if (editors == null) {
            return;
        }
        for (Iterator it = editors.iterator(); it.hasNext();) {
            Object editor = it.next();
            // Identity comparison: only editors showing this exact diagram object are refreshed.
            if (editor instanceof StateView && ((StateView) editor).getDiagram() == diagram) {
                ((StateView) editor).refresh();
            }
        }
    }
}
