package unnamed;

import java.awt.Component;

/**
 * UI コンポーネントを包むファサード。
 */
public interface ComponentFacade {

    /**
     * 包んでいるコンポーネントを返します。
     *
     * @return コンポーネント
     */
    Component getComponent();
}
