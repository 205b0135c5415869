package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

/**
 * 構造ツリーに何を載せるかの規則。製品の設定 jude.TreeUtil に書かれたクラスが使われます。
 */
public class TreeUtil {

    /**
     * @param object モデル要素など
     * @return object に構造ツリーの節を作るなら true。関連端は isVisibleEnd に従います
     */
    public boolean isTreeTarget(Object object) {
        if (object instanceof UAssociationEnd) {
            return isVisibleEnd((UAssociationEnd) object);
        }
        return object instanceof UModelElement;
    }

    /**
     * 反対側の関連端が無い関連端 (関連から外されたもの) は見せません。設定
     * basic.only_show_navigatable_associationend_on_the_tree が入っていれば、誘導可能な関連端
     * だけを見せます。
     *
     * @param end 関連端
     * @return end を構造ツリーに見せるなら true
     */
    public boolean isVisibleEnd(UAssociationEnd end) {
        if (end == null || SimpleAssociationEnd.getOppositeAssociationEnd(end) == null) {
            return false;
        }
        if (AppContext.preferences != null
                && AppContext.preferences.getBoolean("basic.only_show_navigatable_associationend_on_the_tree")) {
            return end.isNavigable();
        }
        return true;
    }

    /**
     * 関連端の節を置く要素: 反対側の関連端の型 (その型の属性として関連端を見せます)。
     *
     * @param end 関連端
     * @return 反対側の関連端の型。無ければ null
     */
    public UModelElement getOwnerElement(UAssociationEnd end) {
        UAssociationEnd opposite = SimpleAssociationEnd.getOppositeAssociationEnd(end);
        return opposite != null ? opposite.getType() : null;
    }
}
