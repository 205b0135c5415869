package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonModel;

/**
 * 一つを選ぶダイアログの OK ボタン。選ばれたボタンの位置を記録し、結果を 0 にして閉じます。
 */
class OkButtonListener implements ActionListener {

    final SingleChoiceDialog owner;

    OkButtonListener(SingleChoiceDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        ButtonModel selected = owner.buttonGroup.getSelection();
        // The action command of each button is its position in the item list.
        owner.selectedIndex = selected != null ? Integer.parseInt(selected.getActionCommand()) : -1;
        owner.result = 0;
        owner.setVisible(false);
    }
}
