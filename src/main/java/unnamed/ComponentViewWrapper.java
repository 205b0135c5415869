/*
 * Adapts an AWT Component built outside the view so it can act as a view part, by implementing
 * both ComponentFacade and ViewComponent and returning the wrapped component as it is.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.Component;

/**
 * ビューの外で作られた部品 (プラグインのタブの部品など) を、ビューの部品として包みます。
 */
public class ComponentViewWrapper implements ComponentFacade, ViewComponent {

    private final Component component;

    /**
     * @param component 包む部品
     */
    public ComponentViewWrapper(Component component) {
        this.component = component;
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
