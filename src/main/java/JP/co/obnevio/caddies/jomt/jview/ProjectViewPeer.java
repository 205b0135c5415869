package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

import java.util.Map;

/**
 * プロジェクトビューの部品を作る peer。
 */
public interface ProjectViewPeer extends UIViewPeer {

    /**
     * ビューの部品とモデルを作り、ビューに渡します。
     */
    void initialize();

    /**
     * ビューのアクションを部品に登録します。
     *
     * @param resources プロジェクトビューのリソース
     * @param actions アクションの名前からアクションへの表
     */
    void setActions(Resources resources, Map actions);
}
