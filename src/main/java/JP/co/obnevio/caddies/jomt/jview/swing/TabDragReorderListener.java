/*
 * Lets the user reorder the tabs of the peer's tabbed pane by dragging them with the mouse. A
 * press on a tab records its index and point. Dragging more than 8 pixels moves that tab one slot
 * at a time, each time the pointer passes the middle of a neighbouring tab. Release clears the
 * drag state. Each move sets the peer's moving flag, so the selection changes it causes do not
 * raise frames.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

class TabDragReorderListener extends MouseAdapter {

    /** ドラッグ中のタブのインデックス。-1 はドラッグしていない */
    private int dragIndex = -1;
    /** ドラッグ開始位置 */
    private Point dragStart = null;

    /** ドラッグ開始と判断するピクセル数 */
    private final int dragThreshold = 8;

    final SwingManagementViewPeer peer;

    TabDragReorderListener(SwingManagementViewPeer peer) {
        super();
        this.peer = peer;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
        Point point = e.getPoint();

        // ボタン上で押したときは除外
        Component deepest = SwingUtilities.getDeepestComponentAt(tabbedPane, point.x, point.y);
        // A press that lands on a JButton clears any drag, so the button keeps its own click
        // handling.
        if (deepest instanceof JButton) {
            this.dragIndex = -1;
            this.dragStart = null;
            return;
        }

        final int index = tabbedPane.indexAtLocation(point.x, point.y);
        // A press outside every tab leaves the drag state unchanged; release normally has already
        // cleared it.
        if (index != -1) {
            this.dragIndex = index;
            this.dragStart = point;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
        if (dragIndex == -1 || dragStart == null) {
            return;
        }
        // Movement of less than 8 pixels from the start point counts as a click, not a drag.
        if (dragStart.distance(e.getPoint()) < dragThreshold) {
            return;
        }

        final int mouseX = e.getX();
        final int nextIndex = tabbedPane.indexAtLocation(mouseX, e.getY());

        // タブ領域内で移動する場合
        if (nextIndex != -1 && nextIndex != dragIndex) {

            // 移動先タブの中心を越えたときだけ移動する
            boolean moved = false;
            final Rectangle nextRect = tabbedPane.getBoundsAt(nextIndex);
            // Example: a target tab at x=100 with width 60 gives a threshold of 130. Dragging left
            // onto it moves the tab only once mouseX is below 130, and dragging right only once
            // mouseX is above 130.
            final int threshold = nextRect.x + nextRect.width / 2;
            if (nextIndex < dragIndex) {
                if (mouseX < threshold) moved = true;
            } else {
                if (mouseX > threshold) moved = true;
            }

            if (moved) {
                moveTab(tabbedPane, dragIndex, nextIndex);
                // The dragged tab now sits at nextIndex. Resetting the start point means another 8
                // pixels are needed before the next move.
                dragIndex = nextIndex;
                dragStart = e.getPoint();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragIndex = -1;
        dragStart = null;
    }

    /**
     * タブを移動します。
     *
     * @param tabbedPane 対象のタブペイン
     * @param from 移動元のインデックス
     * @param to 移動先のインデックス
     */
    private void moveTab(JTabbedPane tabbedPane, int from, int to) {
        // Indexes outside the current tab count leave the pane unchanged.
        if (from < 0 || from >= tabbedPane.getTabCount()) return;
        if (to < 0 || to >= tabbedPane.getTabCount()) return;

        // 移動中は選択変更による前面表示を行わない
        peer.moving = true;

        // Each per-tab attribute is read before remove, because removing the tab discards them.
        Component component = tabbedPane.getComponentAt(from);
        String title = tabbedPane.getTitleAt(from);
        Icon icon = tabbedPane.getIconAt(from);
        String toolTip = tabbedPane.getToolTipTextAt(from);
        boolean enabled = tabbedPane.isEnabledAt(from);
        Component tabComponent = tabbedPane.getTabComponentAt(from);

        tabbedPane.remove(from);
        tabbedPane.insertTab(title, icon, component, toolTip, to);
        tabbedPane.setEnabledAt(to, enabled);
        tabbedPane.setTabComponentAt(to, tabComponent);
        // The moved tab is selected while moving is still true, so the selection listener does not
        // raise its frame.
        tabbedPane.setSelectedIndex(to);

        peer.moving = false;
    }
}
