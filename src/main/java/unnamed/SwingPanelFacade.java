/*
 * Wraps a JPanel as a PanelFacade that is also a ViewComponent; getComponent returns the panel
 * given at construction.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * JPanel を包むファサード。
 */
public class SwingPanelFacade implements PanelFacade, ViewComponent {

    private final JPanel panel;

    /**
     * @param panel 包むパネル
     */
    public SwingPanelFacade(JPanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getComponent() {
        return panel;
    }
}
