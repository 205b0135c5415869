/*
 * Records on the owning LockDialog that the user changed the lock type, by setting both of its
 * flags on each mouse release.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * ロックダイアログのロックの種類のボタンが押されたことをダイアログに記録する。
 * 記録した選択は、別のアイテムに移るか OK のときにアイテムのロックに反映される。
 */
class RadioMouseListener extends MouseAdapter {

    private final LockDialog dialog;

    RadioMouseListener(LockDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dialog.changed = true;
        dialog.pendingChanges = true;
    }
}
