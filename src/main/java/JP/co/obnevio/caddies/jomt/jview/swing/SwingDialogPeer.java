/*
 * Swing peer for dialogs. It only records the JDialog given to setDialog so that subclasses can
 * use it through the protected field.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.DialogPeerFactory;

import javax.swing.JDialog;

/**
 * ダイアログの部品を作る Swing の peer。
 */
public class SwingDialogPeer extends SwingViewPeer implements DialogPeerFactory {

    /** 部品を載せるダイアログ */
    protected JDialog dialog;

    /**
     * @param dialog 部品を載せるダイアログ
     */
    public void setDialog(JDialog dialog) {
        // Replaces any dialog set before; null is accepted.
        this.dialog = dialog;
    }
}
