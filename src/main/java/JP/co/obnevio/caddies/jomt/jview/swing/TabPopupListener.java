/*
 * Handles mouse input on the editor tabs. A popup trigger on a tab first selects that tab and then
 * queues the popup menu to show at the mouse position. A plain double click on a tab runs the
 * given action, with the tabbed pane as the event source and the action's own command string.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * エディタタブのマウス操作。右クリックでタブを選択してポップアップメニューを出し、
 * ダブルクリックでアクション (プロジェクトビューの表示切り替え) を実行します。
 */
class TabPopupListener extends MouseAdapter {

    private final JTabbedPane tabbedPane;

    private final JPopupMenu popupMenu;

    private final ActionAdapter doubleClickAction;

    TabPopupListener(JTabbedPane tabbedPane, JPopupMenu popupMenu, ActionAdapter doubleClickAction) {
        this.tabbedPane = tabbedPane;
        this.popupMenu = popupMenu;
        this.doubleClickAction = doubleClickAction;
    }

    /**
     * Whether the popup trigger arrives on press or on release depends on the platform, so both
     * handlers check it.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The isPopupTrigger test keeps a right double click from running the action, and
        // indexAtLocation >= 0 ignores double clicks on empty strip space.
        if (e.getClickCount() == 2 && !e.isPopupTrigger()
                && tabbedPane.indexAtLocation(e.getX(), e.getY()) >= 0) {
            doubleClickAction.actionPerformed(
                new ActionEvent(tabbedPane, ActionEvent.ACTION_PERFORMED, doubleClickAction.getCommand()));
        }
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // -1 means the mouse is over no tab, and then no menu is shown.
        int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
        if (index < 0) {
            return;
        }
        // The tab under the mouse is selected first, so the menu acts on that tab and not on the
        // previously selected one.
        tabbedPane.setSelectedIndex(index);
        // エディタの切り替えが積んだイベント (前のエディタのフレームが開いているポップアップを閉じる) の後に出す
        SwingUtilities.invokeLater(() -> popupMenu.show(tabbedPane, e.getX(), e.getY()));
    }
}
