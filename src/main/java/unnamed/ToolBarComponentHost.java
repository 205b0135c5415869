package unnamed;

import java.awt.Component;

/**
 * 道具バーとして部品 (検索バーなど) を一つ載せる入れ物。
 */
public interface ToolBarComponentHost extends ToolBarHost {

    /**
     * @return 載せている部品
     */
    Component getComponent();
}
