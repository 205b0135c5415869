/*
 * Holds one AWT Component, set at construction, and returns it through getComponent.
 */
package unnamed;

import java.awt.Component;

/**
 * 画面の部品を一つ包むもの。包んだ部品を取り出せます。
 */
public class ComponentWrapper {

    private final Component component;

    /**
     * @param component 包む部品
     */
    public ComponentWrapper(Component component) {
        this.component = component;
    }

    /**
     * @return 包んだ部品
     */
    public Component getComponent() {
        return component;
    }
}
