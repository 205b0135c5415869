/*
 * Tree peer that listens for mouse presses and releases on the view's tree. On a popup trigger it
 * selects the node under the pointer if that node is not already selected. buildView and release
 * add and remove that listener, and refreshUI reapplies the look and feel to the tree.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.JomtTreeUIViewPeer;
import JP.co.obnevio.caddies.jomt.jview.TreeView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import unnamed.View;

/**
 * 構造ツリーの Swing の peer。木のマウスを受け、ポップアップメニューを出す操作では、マウスの下の
 * 節が選ばれていなければその節を選びます。
 */
public class SwingJomtTreeUIViewPeer extends MouseAdapter implements JomtTreeUIViewPeer {

    /**
     * setView must run before buildView; otherwise buildView attaches nothing.
     */
    private TreeView view;

    /**
     * Non-null only while the listener is attached; release clears it.
     */
    private JTree tree;

    @Override
    public void setView(View view) {
        this.view = (TreeView) view;
    }

    /**
     * ビューの木のマウスを受け始めます。
     */
    @Override
    public void buildView() {
        // Detaching first means calling buildView twice never attaches the listener twice.
        release();
        if (view != null) {
            tree = view.getPanel().getTree();
            tree.addMouseListener(this);
        }
    }

    /**
     * 木のマウスを受けるのをやめます。
     */
    @Override
    public void release() {
        if (tree != null) {
            tree.removeMouseListener(this);
            tree = null;
        }
    }

    /**
     * 木を今の見た目で描き直します。
     */
    @Override
    public void refreshUI() {
        if (tree != null) {
            // updateUI reinstalls the tree's UI delegate from the current look and feel.
            tree.updateUI();
        }
    }

    /**
     * Both press and release are checked because platforms differ on which of them is the popup
     * trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        selectRowForPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        selectRowForPopup(e);
    }

    private void selectRowForPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || tree == null) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // An already selected node is left alone, so right-clicking inside a multiple selection
        // keeps the whole selection.
        if (path != null && !tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
    }
}
