/*
 * Handles the window close request for the merge dialog. While the dialog's processing flag is
 * set, the request is ignored. Otherwise the dialog is hidden and the dialog's static clear is
 * called, with no cancel step.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WINDOWSと×ボタンの両方を閉じるイベント
 */
class FlexibleMergeDialogCloseAdapter extends WindowAdapter {

    final FlexibleMergeDialog owner;

    FlexibleMergeDialogCloseAdapter(FlexibleMergeDialog keybinder) {
        super();
        this.owner = keybinder;
    }

    public void windowClosing(WindowEvent e) {
        if (owner.processing) {
            return;
        }

        // クローズ時のキャンセル処理は無し
        owner.processing = false;
        owner.setVisible(false);
        FlexibleMergeDialog.clear();
    }
}
