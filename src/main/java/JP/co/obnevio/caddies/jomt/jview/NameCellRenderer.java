/*
 * A table cell renderer that shows the name ObjectNameUtil gives for the cell value, instead of
 * the value's toString text.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jutil.ObjectNameUtil;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * インターフェイス選択ダイアログの名前列で、モデル要素をその名前で表示します。
 */
@SuppressWarnings("serial")
class NameCellRenderer extends DefaultTableCellRenderer {

    /**
     * Stored for the owning dialog; setValue does not read it.
     */
    final InterfaceSelectDialog owner;

    NameCellRenderer(InterfaceSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    protected void setValue(Object value) {
        setText(ObjectNameUtil.getName(value));
    }
}
