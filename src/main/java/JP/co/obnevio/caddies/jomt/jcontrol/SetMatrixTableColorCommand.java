/*
 * Paints the body color of every selected cell in the current matrix view, creating value cell
 * presentations for cells that have none. The color comes from setArgument, which parses a color
 * string with an optional prefix before "|", or, when that gave nothing, from a color chooser
 * dialog. execute checks for a store, a matrix diagram and a non-empty row and column selection,
 * then colors every row-column pairing in one transaction. Errors roll the transaction back and
 * are shown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.ColorFormat;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.matrix.simpleMatrix.SimpleMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorChooser;
import unnamed.ColorFactory;
import unnamed.ColorValue;

import java.awt.Color;

/**
 * 指定された CRUD マトリクスの特定のセルの色を変更する。
 *
 */
public class SetMatrixTableColorCommand extends BaseCommand {
    /** 適用するスタイル */
    protected ColorValue colorStyle;

    /** マトリクスのスタイル配列。 */
    protected ColorValue[] styles =
            JP.co.obnevio.caddies.jomt.jviewElement.ColorPalette.PRESET_COLORS;

    @Override
public void setArgument(String str) {
        if (str == null) {
            return;
        }
        
        Color colors = null;
        // Only the text after the first "|" is parsed, so "a|b" parses "b"; without a bar the
        // whole string is used.
        int index = str.indexOf("|");
        if (index != -1) {
        	colors = ColorFormat.parseColor(str.substring(index + 1));
        } else {
        	colors = ColorFormat.parseColor(str);
        }
        	
        // An unparsable string leaves colorStyle as it was, so execute may fall back to the
        // dialog; only red, green and blue are passed on, so any alpha is dropped.
        if (colors != null) {
            colorStyle = ColorFactory.getInstance().createColor(colors.getRed(), colors.getGreen(), colors.getBlue());
        }
    }

    @Override
public void execute() {
        EntityStore em = AppContext.projectManager.getCurrentProject().doc;
        if (em == null) {
        	return;
        }

        // マトリクスビュー以外からの実行は認めない。
        StateView view =
                (StateView) AppContext.applicationContext
                        .getCurrentEditor();
        if (view == null) {
            return;
        }
        // Diagrams other than matrices end the command without a message.
        if (!(view.getDiagram() instanceof UMatrixDiagram)) {
            return;
        }

        UMatrixDiagram diagram = view.getDiagram();

        int[] selectedRows = view.getSelectedRows();
        int[] selectedColumns = view.getSelectedColumns();
        
        // Both a row and a column must be selected; every pairing is changed, so rows {1, 3} and
        // columns {0, 2} give four cells.
        if (selectedRows == null || selectedRows.length == 0
                || selectedColumns == null || selectedColumns.length == 0) {
            return;
        }

        // The dialog is shown only when no color came through setArgument, and it opens before the
        // transaction, so cancelling leaves nothing to abort.
        if (colorStyle == null) {
            colorStyle = chooseCellStyle();
        }
        if (colorStyle == null) { // 色選択でキャンセルした。
            return;
        }

        try {
            em.beginTransaction();

            // まず、オブジェクトを生成する。
            SimpleMatrixDiagram sdiagram =
                    (SimpleMatrixDiagram) SimpleUmlUtil.getSimpleUml(diagram);

            for (int i = 0; i < selectedRows.length; ++i) {
                for (int j = 0; j < selectedColumns.length; ++j) {

                    IUPresentation cell =
                            diagram.getShowValueCell(
                                    selectedRows[i], selectedColumns[j]);
                    // A missing cell is created, added to the store, registered with the
                    // simple-matrix diagram and mapped to its row and column, all before its color
                    // is set.
                    if (cell == null) {
                        cell = new ValueCellPresentation();
                        em.add(cell);

                        sdiagram.addPresentation(cell, null);
                        diagram.addShowValueCell(selectedRows[i],
                                selectedColumns[j], cell);
                    }
                    StyleSupport.setBodyColor(cell, colorStyle);

                }
            }
            em.commitTransaction();
        } catch (BadTransactionException exc) {
            ErrorReporter.showException(exc);
            em.abortTransaction();
        } catch (Exception exc) {
            em.abortTransaction();
            ErrorReporter.showException(exc);
        }
    }

    /**
     * 色選択&マトリクスのスタイルを生成する。
     * 
     * @return 新スタイル 選択されなければnull
     */
    private ColorValue chooseCellStyle() {

        // Red is the initial color; the main window is the parent.
        ColorChooser mtp =
                ColorChooser.create(Color.RED,
                        AppContext.applicationContext.getMainFrame(),
                		AppContext.preferences);

        mtp.showDialog();

        // Any result other than 1 counts as no choice and yields null.
        if (mtp.getResult() == 1) {
            return mtp.getSelectedColor();
        }
        
        return null;
    }
}
