package unnamed;

import javax.swing.plaf.ToolBarUI;

/**
 * エディタの道具バーを載せる入れ物。
 */
public interface ToolBarHost {

    /**
     * @return 載せている道具バーの UI (浮いているかどうかを調べ、元に戻すのに使います)
     */
    ToolBarUI getToolBarUI();
}
