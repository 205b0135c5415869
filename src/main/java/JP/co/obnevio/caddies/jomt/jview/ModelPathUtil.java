package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プロパティパネルに表示する要素のパスを作るユーティリティです。
 */
public class ModelPathUtil {

    private ModelPathUtil() {
    }

    /**
     * @param element 要素
     * @return ルートから要素までの名前を "::" でつないだパス。null なら ""
     */
    public static String getPath(UModelElement element) {
        return element == null ? "" : element.getFullName("::");
    }
}
