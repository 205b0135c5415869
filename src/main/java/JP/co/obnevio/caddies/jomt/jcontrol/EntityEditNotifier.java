package JP.co.obnevio.caddies.jomt.jcontrol;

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
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
