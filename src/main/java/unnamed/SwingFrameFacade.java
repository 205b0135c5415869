/*
 * Wraps a JFrame so that it serves as a frame facade, a component facade and a ViewComponent at
 * once; getFrame and getComponent both return the same frame.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * JFrame を包むファサード。
 */
public class SwingFrameFacade implements FrameFacade, ComponentFacade, ViewComponent {

    private final JFrame frame;

    /**
     * @param frame 包むフレーム
     */
    public SwingFrameFacade(JFrame frame) {
        this.frame = frame;
    }

    @Override
    public Frame getFrame() {
        return frame;
    }

    @Override
    public Component getComponent() {
        return frame;
    }
}
