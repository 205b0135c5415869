package unnamed;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * JMenuBar を包むファサード。
 */
public class SwingMenuBarFacade implements MenuBarFacade {

    private final JMenuBar menuBar;

    /**
     * @param menuBar 包むメニューバー
     */
    public SwingMenuBarFacade(JMenuBar menuBar) {
        this.menuBar = menuBar;
    }

    @Override
    public Component getComponent() {
        return menuBar;
    }

    @Override
    public void setItemEnabled(String name, boolean enabled) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenuItem item = find(menuBar.getMenu(i), name);
            if (item != null) {
                item.setEnabled(enabled);
                return;
            }
        }
    }

    private JMenuItem find(JMenuItem item, String name) {
        if (item == null) {
            return null;
        }
        if (name.equals(item.getName())) {
            return item;
        }
        if (item instanceof JMenu) {
            JMenu menu = (JMenu) item;
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem found = find(menu.getItem(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
