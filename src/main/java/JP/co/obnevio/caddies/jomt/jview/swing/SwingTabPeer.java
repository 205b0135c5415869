/*
 * Tab peer that finds the frame holding the view's component. It prefers the nearest enclosing
 * internal frame and falls back to the top-level window, returning null when any step finds
 * nothing.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jview.TabPeer;

import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import unnamed.AbstractUiView;
import unnamed.ComponentFacade;

/**
 * エディタタブの Swing の peer。
 */
public class SwingTabPeer extends SwingViewPeer implements TabPeer {

    @Override
    public ComponentFacade getFramePeer() {
        // Only AbstractUiView views have a component to search from.
        if (!(view instanceof AbstractUiView)) {
            return null;
        }
        ViewComponent content = ((AbstractUiView) view).getComponent();
        if (!(content instanceof ComponentFacade)) {
            return null;
        }
        // A component that is not attached yet gives null rather than a frame.
        Component component = ((ComponentFacade) content).getComponent();
        if (component == null) {
            return null;
        }
        // An internal frame is tried first, so tabs in a desktop pane report their own frame
        // rather than the main window.
        Component frame = SwingUtilities.getAncestorOfClass(JInternalFrame.class, component);
        if (frame == null) {
            frame = SwingUtilities.getWindowAncestor(component);
        }
        if (frame == null) {
            return null;
        }
        // The frame found is fixed in the returned facade and is not looked up again later.
        final Component found = frame;
        return new ComponentFacade() {
            @Override
            public Component getComponent() {
                return found;
            }
        };
    }
}
