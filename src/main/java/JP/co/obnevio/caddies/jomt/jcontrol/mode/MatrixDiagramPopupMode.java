/*
 * Handles the popup gesture on a matrix diagram's JTable: it adjusts the cell selection first,
 * then builds a menu from the diagram view resources using the main frame's bar actions and shows
 * it at the pointer. Other events are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.StateView;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

import unnamed.EditMode;

/**
 * マトリクス図のエディタのポップアップメニューのモード。ポップアップの操作 (多くは右ボタン) で、
 * 押したセルが選択されていなければそのセルだけを選択し、図エディタのリソースの {@link #POPUP_MENU_KEY}
 * から作ったメニューを押した位置に出します。メニューの項目はメインウィンドウのアクションを使います。
 */
public class MatrixDiagramPopupMode implements EditMode {

    /** マトリクス図のエディタのポップアップメニューのキー (項目のコマンドは選択したセルに働きます) */
    public static final String POPUP_MENU_KEY = "diagramview.popupmenu.matrix";

    /**
     * Until this is set, every popup gesture is ignored.
     */
    private StateView stateView;

    /**
     * @param view このモードのマトリクス図のエディタ
     */
    public void setStateView(StateView view) {
        this.stateView = view;
    }

    public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
    }

    private void showPopupMenu(MouseEvent e) {
        // Only unconsumed popup triggers that come from a JTable are handled.
        if (stateView == null || e.isConsumed() || !e.isPopupTrigger() || !(e.getSource() instanceof JTable)) {
            return;
        }
        JTable table = (JTable) e.getSource();
        // rowAtPoint and columnAtPoint return -1 outside the cells, so a click on empty table
        // space leaves the selection as it was.
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        // A click inside the current selection keeps it, so a menu command can act on several
        // cells. With (1,1) and (1,2) selected, right-clicking (1,2) keeps both, while
        // right-clicking (3,0) selects only (3,0).
        if (row >= 0 && column >= 0 && !table.isCellSelected(row, column)) {
            table.changeSelection(row, column, false, false);
        }
        Resources resource = SystemSettings.getDiagramViewResource();
        // The selection has already changed by this point, even if no menu ends up being shown.
        if (!table.isShowing() || resource == null
                || resource.getString(POPUP_MENU_KEY) == null) {
            return;
        }
        BarFactory factory = new BarFactory(resource);
        // Without a main frame, no actions are set on the factory.
        if (AppContext.applicationContext != null && AppContext.applicationContext.getMainFrame() != null) {
            factory.setBarActions(AppContext.applicationContext.getMainFrame().getBarManager().getBarActions());
        }
        JPopupMenu menu = factory.createPopupMenu(POPUP_MENU_KEY);
        menu.show(table, e.getX(), e.getY());
        // Consuming the event stops other modes from handling the same gesture.
        e.consume();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
