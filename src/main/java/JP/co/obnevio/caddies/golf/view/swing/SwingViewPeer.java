/*
 * A base peer that holds the View it builds for and also serves as a focus, component, wheel and
 * property-change listener. buildView, refreshUI and every listener callback do nothing, so
 * subclasses override only what they need.
 */
package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.View;

/**
 * Swing の peer の基底クラス。部品のフォーカス、大きさ、ホイール、プロパティの変化を受け取る
 * リスナーを兼ねます。既定ではどのイベントも何もしません。
 */
public class SwingViewPeer implements UIViewPeer, FocusListener, ComponentListener,
        MouseWheelListener, PropertyChangeListener {

    /** この peer が部品を作るビュー。 */
    public View view;

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void buildView() {
    }

    @Override
    public void release() {
        // After release, view stays null until setView is called again, so code that reads the
        // field must allow for null.
        view = null;
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    @Override
    public void focusLost(FocusEvent event) {
    }

    @Override
    public void componentResized(ComponentEvent event) {
    }

    @Override
    public void componentMoved(ComponentEvent event) {
    }

    @Override
    public void componentShown(ComponentEvent event) {
    }

    @Override
    public void componentHidden(ComponentEvent event) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }
}
