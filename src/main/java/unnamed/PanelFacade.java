package unnamed;

import java.awt.Component;

/**
 * パネルのファサード。
 */
public interface PanelFacade extends ComponentFacade {

    /**
     * パネルの中央に部品を置きます。
     *
     * @param component 置く部品
     */
    void setContent(Component component);
}
