/*
 * Forwards SplitPaneFacade calls to a single JSplitPane: the divider calls go straight through,
 * and both setFirstComponent and setPanel replace the left or top side.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * JSplitPane を包むファサード。
 */
public class SwingSplitPaneFacade implements SplitPaneFacade {

    private final JSplitPane splitPane;

    /**
     * @param splitPane 包む分割ペイン
     */
    public SwingSplitPaneFacade(JSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    @Override
    public Component getComponent() {
        return splitPane;
    }

    @Override
    public void setFirstComponent(Component component) {
        splitPane.setLeftComponent(component);
    }

    @Override
    public void setDividerLocation(int location) {
        splitPane.setDividerLocation(location);
    }

    @Override
    public int getDividerLocation() {
        return splitPane.getDividerLocation();
    }

    @Override
    public void setPanel(ViewPanel panel) {
        // A ViewPanel is a Component, so it is placed the same way as in setFirstComponent; a null
        // panel passes null on to setLeftComponent.
        splitPane.setLeftComponent(panel);
    }
}
