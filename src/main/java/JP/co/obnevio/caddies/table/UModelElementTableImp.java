/*
 * Model-element table whose constructor fills the style map with default requirement-table
 * settings.
 */
package JP.co.obnevio.caddies.table;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.Map;

/**
 * {@link UModelElementTable} の実装。
 */
public class UModelElementTableImp extends UDiagramImp implements UModelElementTable {

    private static final long serialVersionUID = 1L;

    /**
     * 要求テーブルの設定 (行の順、行にする要求の範囲、列の表示) を初期値にした表を作ります。
     */
    public UModelElementTableImp() {
        // The defaults are written straight into the map from getStyleMap, so they are there
        // before any editor reads them; all values are strings, for example "1" for the hierarchy
        // depth.
        Map styles = getStyleMap();
        styles.put("table.order", "name_asc");
        styles.put("table.parent.visibility", "false");
        styles.put("table.subpackage.requirements.visibility", "false");
        styles.put("table.all.hierarchy", "true");
        styles.put("table.hierarchy.range", "false");
        styles.put("table.hierarchy.value", "1");
        styles.put("table.id.visibility", "true");
        styles.put("table.name.visibility", "true");
        styles.put("table.text.visibility", "true");
    }
}
