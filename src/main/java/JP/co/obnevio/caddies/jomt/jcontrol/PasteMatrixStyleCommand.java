/*
 * Pastes the styles held in the style clipboard onto the value cells of the active matrix view.
 * execute checks for the view, the style map and a selection with rows and columns. Then, inside
 * one transaction, it calls collectCells, which builds the row-by-column grid of value cells and
 * creates any cell the diagram lacks, followed by applyStyles. The store field is set at the start
 * of execute and used by getOrCreateValueCells, so cell creation relies on execute having run
 * first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.StyleClipboard;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * スタイルを貼り付けるためのコマンドを作成します。
 */
public class PasteMatrixStyleCommand extends BaseCommand {

    /**
     * New value cells are added to this store inside execute's transaction.
     */
    protected EntityStore store;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        store = AppContext.projectManager.getCurrentProject().doc;

        try {
            EditableElement view = getMatrixView();
            if (view == null) {
                return;
            }

            Map styleMap = getStyleMap();
            if (styleMap == null) {
                return;
            }

            // Null here means the diagram is missing or read-only, or no row or column is
            // selected.
            IUPresentation[] targets = getSelectedCells(view);
            if (targets == null) {
                return;
            }
            try {
                store.beginTransaction();
                // The grid built from the selected rows and columns replaces the cells passed in.
                targets = collectCells(view, targets);
                applyStyles(targets, styleMap);
                store.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                throw e;
            }

        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * スタイルを貼り付ける值セルを収集します。
     * @param view スタイルを貼り付けるビュー
     * @param targets スタイルを貼り付ける初期值セル
     * @return スタイルを適用する値セル群
     */
    protected IUPresentation[] collectCells(EditableElement view, IUPresentation[] targets) {
        StateView matrixView = (StateView) view;
        UMatrixDiagram diagram = matrixView.getDiagram();

        int[] rows = matrixView.getSelectedRows();
        int[] cols = matrixView.getSelectedColumns();

        List list = getOrCreateValueCells(diagram, rows, cols);

        return (IUPresentation[]) list.toArray(new IUPresentation[0]);
    }

    /**
     * 対象の値セル群にスタイルを適用します。
     * マップが空の場合はスタイルを消去します。
     * @param targets スタイルを適用する值セル群
     * @param styleMap スタイル定義を保持するマップ
     */
    protected void applyStyles(IUPresentation[] targets, Map styleMap) {
        for (int i = 0; i < targets.length; i++) {
            // An empty clipboard map clears each cell's styles instead of setting them.
            if (styleMap.isEmpty()) {
                targets[i].clearStyleMap();
            } else {
                targets[i].setStyles(styleMap);
            }
        }
    }

    /**
     * 選択されたセルを基に值セル群を生成します。
     * @param diagram 対象のマトリクス図
     * @param rows 選択された行
     * @param cols 選択された列
     * @return 値セル群
     */
    private List getOrCreateValueCells(UMatrixDiagram diagram, int[] rows, int[] cols) {
        List list = new ArrayList();
        // Cells are gathered row by row: rows {1, 3} and columns {0, 2} give (1,0), (1,2), (3,0),
        // (3,2).
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < cols.length; j++) {
                IUPresentation present = diagram.getShowValueCell(rows[i], cols[j]);
                if (present == null) {
                    // 图上に存在しない场合は新规に生成
                    present = new ValueCellPresentation();
                    // A new cell is added to the store, and the diagram is recorded as changed
                    // before it is modified. The cell is registered at its row and column so that
                    // later lookups return it.
                    store.add(present);
                    present.setDiagram(diagram);
                    EntityStore.recordChange(diagram);
                    diagram.addPresentation(present);
                    diagram.addShowValueCell(rows[i], cols[j], present);
                }
                // スタイルを設定する值セルに追加
                list.add(present);
            }
        }
        return list;
    }

    /**
     * instanceof is false for null, so a non-null result is always a StateView.
     */
    protected EditableElement getMatrixView() {
        EditableElement view = AppContext.applicationContext.getCurrentEditor();
        if (!(view instanceof StateView)) {
            return null;
        }
        if (view == null) {
            return null;
        }

        return  view;
    }

    /**
     * Returns null when there is no clipboard or it holds no map; an empty map is returned as is,
     * and applyStyles then clears styles.
     */
    protected Map getStyleMap() {
        StyleClipboard clip = AppContext.styleClipboard;
        if (clip == null) {
            return null;
        }

        Map styleMap = clip.getStyleMap();
        if (styleMap == null) {
            return null;
        }

        return styleMap;
    }
    
    /**
     * @param view アクティブなビュー
     * @return 選択されたセル
     */
    protected IUPresentation[] getSelectedCells(EditableElement view) {
        // The cast relies on the view having come from getMatrixView.
        StateView manView = (StateView) view;
        UMatrixDiagram diagram = manView.getDiagram();
        if (diagram == null) {
            return null;
        }

        if (diagram.isReadOnly()) {
            return null;
        }
        
        int[] rows = manView.getSelectedRows();
        int[] cols = manView.getSelectedColumns();
           
        // An empty row or column selection stops execute before any transaction begins.
        if (rows.length == 0
            || cols.length == 0) {

            return null;
        }

        List pres = new ArrayList();
        return (IUPresentation[]) pres.toArray(new IUPresentation[0]);
        
    }
    
}
