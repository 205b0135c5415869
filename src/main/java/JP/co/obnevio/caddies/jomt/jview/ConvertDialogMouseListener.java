/*
 * Forwards presses on the dialog's UML tree to ConvertDialog.handleTreeClick, but only single
 * presses; double-click presses and events from other sources are ignored.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*
 * ConvertDialogのツリーに対するマウスリスナ。
 */
class ConvertDialogMouseListener extends MouseAdapter{
    final ConvertDialog dialog;

    ConvertDialogMouseListener(ConvertDialog  dialog) {
        super();
        this.dialog = dialog;
    }

    public void mousePressed(MouseEvent e){
        if(e.getSource() != dialog.tree){
            return;
        }
        if (e.getClickCount() < 2) {
            dialog.handleTreeClick(e);
        }
    }

}
