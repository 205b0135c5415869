/*
 * Panel that holds at most one component in its centre and remembers it in a field, so
 * setComponent can remove the old one before adding the new one.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * ビューの部品を一つ載せる入れ物のパネル。
 */
public class ViewPanel extends JPanel {

    private Component component;

    /**
     * 空のパネルを作ります。
     */
    public ViewPanel() {
        super(new BorderLayout());
    }

    /**
     * @param component 載せる部品
     */
    public ViewPanel(Component component) {
        this();
        setComponent(component);
    }

    /**
     * 載せる部品を取り替えます。
     *
     * @param component 載せる部品。null なら空にします
     */
    public void setComponent(Component component) {
        // Removing the previous component first keeps a single child in CENTER.
        if (this.component != null) {
            remove(this.component);
        }
        this.component = component;
        if (component != null) {
            add(component, BorderLayout.CENTER);
        }
        // revalidate and repaint make the swap show at once, including when null empties the
        // panel.
        revalidate();
        repaint();
    }

    /**
     * @return 載せている部品、なければ null
     */
    public Component getComponent() {
        return component;
    }
}
