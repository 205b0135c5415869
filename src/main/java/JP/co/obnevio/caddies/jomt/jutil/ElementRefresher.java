package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 作られたり変わったりしたモデル要素を、それを見ている表示に知らせるユーティリティ。
 */
public class ElementRefresher {

    private ElementRefresher() {
    }

    /**
     * 要素の監視者 (その要素の表示など) に変更を知らせます。null なら何もしません。
     *
     * @param element モデル要素 (null 可)
     */
    public static void refresh(UModelElement element) {
        if (element == null) {
            return;
        }
        element.notifyObservers();
    }
}
