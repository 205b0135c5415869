/*
 * Singleton broadcaster of pre-delete and rename events. Each observer is added once, and every
 * notify call iterates over a copy of the list, so notification runs outside the lock.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 要素の削除・名前の変更を知りたいもの ({@link EntityEditObserver}) を登録しておく。
 */
public class EntityEditNotifier {

    private static final EntityEditNotifier instance = new EntityEditNotifier();

    private final List observers = new ArrayList();

    private EntityEditNotifier() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static EntityEditNotifier getInstance() {
        return instance;
    }

    /**
     * 登録する。登録済みなら何もしない。
     * @param observer 登録するもの
     */
    public synchronized void addObserver(EntityEditObserver observer) {
        // A null observer is ignored, and duplicates are detected with equals.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** 登録されたものに、モデル要素が削除されることを知らせる。 */
    public void preDeleteEntities(UElement[] entities) {
        for (EntityEditObserver o : observers()) {
            o.preDeleteEntities(entities);
        }
    }

    /** 登録されたものに、図要素が削除されることを知らせる。 */
    public void preDeletePresentations(IUPresentation[] presentations) {
        for (EntityEditObserver o : observers()) {
            o.preDeletePresentations(presentations);
        }
    }

    /** 登録されたものに、要素の名前が変わることを知らせる。 */
    public void notifyEntityRenaming(UElement entity, String newName) {
        for (EntityEditObserver o : observers()) {
            o.notifyEntityRenaming(entity, newName);
        }
    }

    /**
     * The copy is taken under the same lock as addObserver, so notification never iterates a list
     * that is being changed.
     */
    private synchronized EntityEditObserver[] observers() {
        return (EntityEditObserver[]) observers.toArray(new EntityEditObserver[0]);
    }
}
