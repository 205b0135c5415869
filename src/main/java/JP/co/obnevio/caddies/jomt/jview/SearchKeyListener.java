/*
 * Drives navigation from the keyword field. A key press only records whether Enter, Up or Down
 * went down. The release then decides what happens: Enter moves to the next match, Shift+Enter to
 * the previous one, and any other key resets the current diagram's stored match index so that the
 * search restarts.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.KeyBindings;
import JP.co.obnevio.caddies.jomt.license.SearchIndexStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchKeyListener extends KeyAdapter {

    /**
     * Set on press and consumed on release. An Enter released without a recorded press, or
     * released with an empty keyword, falls through to the reset branch.
     */
    boolean keyPressedEnter = false;
    
    final SearchToolBar toolBar;
    
    SearchKeyListener(SearchToolBar toolBar) {
        super();
        this.toolBar = toolBar;
    }
    
    @Override
    public void keyPressed(KeyEvent e) {

        int key = e.getKeyCode();
        if(key == KeyEvent.VK_ENTER || key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN) {
            keyPressedEnter = true;
        }
    }
    
    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // Ignores the shortcut that opens the search toolbar
        if (key == KeyBindings.getKeyCode(SystemSettings.getManagementViewResource(), "managementview.menu.edit.dgm_search.key") && e.getModifiers() == mask) {

            return;
        }
        
        if (key == KeyEvent.VK_ESCAPE) {
            toolBar.setVisible(false);
            return;
        }
        
        // Returning here skips the flag reset, so a pending Enter, Up or Down press survives a
        // Control release.
        if (key == KeyEvent.VK_CONTROL) {
            return;
        }
        if (keyPressedEnter == true && (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN)) {
        } else if (keyPressedEnter == true && key == KeyEvent.VK_ENTER && e.isShiftDown() == false && "".equals(toolBar._keywordField.getText()) == false) {
            toolBar.showNextMatch();
        } else if (keyPressedEnter == true && key == KeyEvent.VK_ENTER && e.isShiftDown() && "".equals(toolBar._keywordField.getText()) == false) {
            toolBar.showPreviousMatch();
        } else if (key == KeyEvent.VK_SHIFT) {
        } else {
            // The keyword was edited: restart the search from the beginning
            UDiagram dgm = AppContext.applicationContext.getCurrentDiagramView().getDiagram();
            // Storing -1 makes the next forward step land on index 0, the first match.
            SearchIndexStore.getInstance().setIndex(dgm, -1);
        }
        keyPressedEnter = false;
    }
    
}
