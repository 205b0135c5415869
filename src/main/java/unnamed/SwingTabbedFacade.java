/*
 * Wraps a JTabbedPane as a TabbedFacade; getComponent returns the tab pane given at construction
 * and adds no other behaviour.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * JTabbedPane を包むファサード。
 */
public class SwingTabbedFacade implements TabbedFacade {

    private final JTabbedPane tabbedPane;

    /**
     * @param tabbedPane 包むタブペイン
     */
    public SwingTabbedFacade(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
    }

    @Override
    public Component getComponent() {
        return tabbedPane;
    }
}
