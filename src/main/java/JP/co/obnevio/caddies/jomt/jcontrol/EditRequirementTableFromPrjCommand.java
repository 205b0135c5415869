/*
 * Selects the requirement table from the project window's current selection instead of the active
 * editor, while the dialog, comparison and row rebuild still come from
 * EditRequirementTableCommand.execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.table.UModelElementTable;

/**
 * プロジェクトウィンドウから要求テーブルの編集処理クラスです。
 * このクラスはプロジェクトウィンドウで要求テーブルのみ選択した場合
 * のダイアログです。
 */
public class EditRequirementTableFromPrjCommand extends EditRequirementTableCommand {
    
    /**
     * コンストラクタ。
     */
    public EditRequirementTableFromPrjCommand() {
        super();
    }
    
    /**
     * プロジェクト上の選択した要求テーブルを返します。
     * このメソッドは派生クラスでオーバライドできます。
     *
     * @return 処理対象の要求テーブル
     */
    @Override
    protected UModelElementTable getTable() {
        UModelElementTable table = null;
        // The selection may be the table itself or view info wrapping it; anything else leaves the
        // result null so execute stops.
        Object obj = SelectionManager.getInstance().getSelectedObject();
        if (obj instanceof UModelElementTable) {
            table = (UModelElementTable) obj;
        }
        else if (obj instanceof DiagramViewInfo) {
            DiagramViewInfo tableViewInfo = (DiagramViewInfo) obj;
            // The diagram held by the view info is cast to UModelElementTable.
            table = (UModelElementTable)tableViewInfo.getDiagram();
        }
        
        return table;
    }
}
