package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.EventListener;

/**
 * モデルの表現Viewへの更新の通知を受けるリスナです。
 */
public interface ModelChangeListener extends EventListener {

    /**
     * 指定されたU要素の値が更新された場合に通知されます。
     *
     * @param models [O] 更新されたU要素の配列。
     */
    void onElementsUpdated(UElement[] models);

    /**
     * 指定されたIU表現の値が更新された場合に通知されます。
     *
     * @param presentations [O] 配列.
     */
    void onPresentationsUpdated(IUPresentation[] presentations);

    /**
     * 指定されたU要素の名称が更新された場合に通知されます。
     *
     * @param element [O] U要素。
     * @param new_name [O] 新しい名前。
     */
    void onElementRenamed(UElement element, String new_name);

}
