/*
 * Collects a value for the selected matrix cells and hands the update to UpdateMatrixValueCommand
 * through CommandExecutor. execute runs only outside read-only mode and for editions other than
 * "J" and "U". It requires the current editor to be a matrix state view with at least one
 * non-automatic cell, and asks for the value in MatrixCellValueDialog unless setValue supplied
 * one. For each selected cell with a non-negative row and column it pairs the coordinates with the
 * string from getCellValueAt, which subclasses may vary per cell. This command opens no
 * transaction of its own.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.MatrixCellValueDialog;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SwingFrameFacade;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * マトリクスのセルに属性値を設定する。
 *
 */
public class SetMatrixValueCommand extends BaseCommand {
	/** マトリクスビュー */
	protected StateView matrixView;

	/** 設定する属性値 */
	private String value;
	
	/**
	 * 選択されたセルに属性値を設定する。
	 * 実質的な属性値設定処理は、UpdateMatrixValueCommand で行う。
	 */
	public void execute() {
        // All three conditions must hold; otherwise execute does nothing and shows no message.
        if ((!SystemSettings.getEdition().equals("J"))
                && (!SystemSettings.getEdition().equals("U"))
                && (!SystemSettings.isReadOnlyMode())) {

            EditableElement view = 
                    AppContext.applicationContext.getCurrentEditor();
            if (!(view instanceof StateView)) {
                return;
            }
            // Kept in the field because getCellValue reads the selection from it.
            matrixView = (StateView) view;
            UMatrixDiagram diagram = matrixView.getDiagram();

            int[] columns = matrixView.getSelectedColumns();
            int[] rows = matrixView.getSelectedRows();

            // Negative indices are ignored here and below; if every remaining cell is automatic
            // the user gets a message and nothing changes.
            if (!hasEditableCells(diagram, rows, columns)) {
                ErrorReporter.showMessage("app",
                                "uneditable_crud_cell.message");
                return;
            }
            
            // 1. 共通処理
            if (value == null) {
                // エディタを生成する。
                JFrame owner =
                        (JFrame) ((SwingFrameFacade) AppContext.applicationContext
                                .getMainFrame().getComponent())
                                .getFrame();
                // Reached only when no value was preset; the dialog starts from the single
                // selected cell's text, and the value it returns stays in the field, so a later
                // execute on this instance skips the dialog.
                MatrixCellValueDialog dialog =
                        new MatrixCellValueDialog(owner, owner,
                                getCellValue());
                // Any option other than 1 ends the command with nothing changed.
                int option = dialog.showDialog();
                if (option != 1) {
                    return;
                }
                value = dialog.getValue();
            }
            
            // 選択された複数のセルについて設定処理を行う。
            List values = new ArrayList();
            List cells = new ArrayList();
            // Cells are listed row by row and values stays index-aligned with cells: rows {2} and
            // columns {0, -1, 4} give cells [2,0] and [2,4]; automatic cells are included too.
            for (int y = 0; y < rows.length; y++) {
                if (rows[y] >= 0) {
                    for (int x = 0; x < columns.length; x++) {
                        if (columns[x] >= 0) {
                            values.add(getCellValueAt(value,
                                    rows[y], columns[x]));
                            cells.add(new int[] { rows[y], columns[x] });
                        }
                    }
                }
            }

            UpdateMatrixValueCommand command =
                    new UpdateMatrixValueCommand();
            command.setDiagram(diagram);
            // Both arrays match in length and order.
            command.setCells((int[][]) cells.toArray(new int[0][2]));
            command.setValues((String[]) values
                    .toArray(new String[0]));

            // The update itself runs as a separate command through CommandExecutor.
            CommandExecutor.getInstance().execute(
                    command);
        }
	}

    /**
     * 既存の属性値を取得する。ただし、選択セルが1つの場合に限られる。
     * ダイアログの初期値として使われる。
     * @return 既存属性値
     */
    private String getCellValue() {

        // Only a single selected cell yields its text as the dialog's start value; one row with
        // two columns gives "".
        int[] selectedRows = matrixView.getSelectedRows();
        int[] selectedColumns = matrixView.getSelectedColumns();

        // 複数セルは対象外とし、そのときは空文字列を取得する。
        if (selectedRows.length == 1 && selectedColumns.length == 1) {
            return matrixView.getCellText(
                    selectedRows[0], selectedColumns[0]);
        }

        // 複数のセルを選択した場合
        return "";
        
    }

    /**
     * 選択されたセルに編集可能セルが含まれるかどうかを返す。
     * @return 自動セル以外のセルがひとつでも含まれれば true
    */
    private boolean hasEditableCells(UMatrixDiagram diagram,
                                     int[] rows,
                                     int[] cols) {
        // Returns on the first non-automatic cell, so one editable cell among many is enough.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] >= 0) {
                for (int j = 0; j < cols.length; j++) {
                    if (cols[j] >= 0) {
                        if (!MatrixUtilities.isAutoCell(
                                diagram, rows[i], cols[j])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * セルに設定する値を取得する。ここでは設定する属性値をそのまま返す。
     * @return セルにセットする文字列
     */
    protected String getCellValueAt(String str, int row, int col) {
        // Row and column are ignored here, so every cell gets the same value; a subclass can
        // override this to vary it.
        return value;
    }

    /**
     * 設定する属性値を指定する。
     * @param str 属性値
     */
    public void setValue(String str) {
        // Leaving the value null makes execute show the dialog.
        value = str;
    }
}
