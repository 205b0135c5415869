/*
 * Registers itself with the current project's entity store when constructed and sets a flag on any
 * change event. Callers read the flag with isChanged and clear it with resetChanged, so a check
 * covers the events since the last reset. The constructor needs AppContext.projectManager to have
 * a current project.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * モデルストアの変更を追跡します。
 */
public class EntityChangeTracker implements EntityStoreListener {

    private boolean changed;
    
    /**
     * コンストラクタ
     * 
     * モデルストアを追跡します。
     */
    public EntityChangeTracker() {
        AppContext.projectManager.getCurrentProject().doc.addEntityStoreListener(this);
    }

    /**
     * モデルストアの変更イベントを受け取ります。
     */
    @Override
    public void entityStoreChanged(EntityStoreEvent event) {
        changed = true;
    }

    /**
     * 追跡中に変更があったかどうかを返します。
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * 変更有無状態をリセットします。
     */
    public void resetChanged() {
        changed = false;
    }
}
