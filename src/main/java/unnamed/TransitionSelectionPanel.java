package unnamed;

import java.util.Iterator;

/**
 * 遷移を選ぶ部品です。
 */
public interface TransitionSelectionPanel {

    /**
     * @return 選択されている遷移 (UTransition)
     */
    Iterator getTransitions();
}
