/*
 * Wraps a JDesktopPane so it can be passed around as a DesktopFacade; getDesktopPane and
 * getComponent both return the pane given at construction.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JDesktopPane;

/**
 * JDesktopPane を包むファサード。
 */
public class SwingDesktopFacade implements DesktopFacade {

    private final JDesktopPane desktopPane;

    /**
     * @param desktopPane 包むデスクトップペイン
     */
    public SwingDesktopFacade(JDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }

    /**
     * @return デスクトップペイン
     */
    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    @Override
    public Component getComponent() {
        return desktopPane;
    }
}
