/*
 * Wraps a JMenuBar as a MenuBarFacade; getComponent returns the menu bar given at construction,
 * unchanged.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JMenuBar;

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
}
