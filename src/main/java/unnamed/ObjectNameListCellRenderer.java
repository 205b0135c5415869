/*
 * List cell renderer that shows each entry by the name ObjectNameUtil.getName gives for it.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.ObjectNameUtil;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * リストのエントリーを表示用の名称で表示するためのセルレンダラです。
 * 
 */
public class ObjectNameListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // The display name, not the entry itself, goes to the default renderer, which sets this
        // label's text and colours; the configured label is then returned.
        super.getListCellRendererComponent(list, 
                toDisplayName(value), index, isSelected, cellHasFocus);
        return this;
    }

    /**
     * リストのエントリーオブジェクトを表示用の名称に変換します。
     */
    private String toDisplayName(Object value) {
        return ObjectNameUtil.getName(value);
    }
}
