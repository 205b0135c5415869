package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 図とユースケースに結び付けて覚えている ID の一覧。
 * 要素がモデルから削除されると、その要素の ID で始まるものが外されます。
 */
public class IdRegistry {

    private final List diagramIds = new ArrayList();

    private final List useCaseIds = new ArrayList();

    /**
     * @return 図の ID の一覧 (このリストそのもの)
     */
    public List getDiagramIds() {
        return diagramIds;
    }

    /**
     * @return ユースケースの ID の一覧 (このリストそのもの)
     */
    public List getUseCaseIds() {
        return useCaseIds;
    }

    /**
     * @param index 外す図の ID の位置
     */
    public void removeDiagramId(int index) {
        diagramIds.remove(index);
    }

    /**
     * @param index 外すユースケースの ID の位置
     */
    public void removeUseCaseId(int index) {
        useCaseIds.remove(index);
    }
}
