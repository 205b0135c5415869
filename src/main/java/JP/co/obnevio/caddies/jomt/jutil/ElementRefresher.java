/*
 * Pushes a change of a model element to everything showing it: first to its observers, then to
 * each of its presentations directly. Each presentation receives the element as the Observable
 * when the element is one, and null otherwise.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Observable;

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
        // 表示はモデル要素の監視者に登録されないので、要素の表示それぞれに直接知らせる
        for (Object p : element.getPresentations().toArray()) {
            ((IUPresentation) p).update(element instanceof Observable ? (Observable) element : null, null);
        }
    }
}
