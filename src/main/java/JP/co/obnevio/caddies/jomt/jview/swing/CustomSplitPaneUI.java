/*
 * Split pane UI whose only change from the basic UI is the divider, which is replaced by a
 * FlatSplitPaneDivider bound to this UI.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.FlatSplitPaneDivider;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * FlatLaf のときメインウィンドウの分割ペインに使う UI。仕切りをフラットデザインで描きます。
 */
class CustomSplitPaneUI extends BasicSplitPaneUI {

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        // Hands this UI to the divider so the divider can reach the split pane it belongs to.
        return new FlatSplitPaneDivider(this);
    }
}
