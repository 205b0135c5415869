package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * モデル要素や図要素の削除・名前の変更を、行われる前に知らされる。
 * {@link EntityEditNotifier} に登録して使う。
 */
public interface EntityEditObserver {

    /** モデル要素が削除される前に呼ばれる。 */
    void preDeleteEntities(UElement[] entities);

    /** 図要素が削除される前に呼ばれる。 */
    void preDeletePresentations(IUPresentation[] presentations);

    /** 要素の名前が変わる前に呼ばれる。 */
    void notifyEntityRenaming(UElement entity, String newName);
}
