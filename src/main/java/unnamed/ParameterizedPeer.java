package unnamed;

import java.util.Iterator;

/**
 * パラメータを見せる部品です。
 */
public interface ParameterizedPeer extends PresentationPeer {

    /**
     * @return 選択されているパラメータ (UParameter)
     */
    Iterator getParameters();
}
