package JP.co.obnevio.caddies.golf.model;

import java.util.EventListener;

/**
 * エンティティストアの編集を受け取る. EntityStoreListener の後に通知される.
 */
public interface EntityStoreEditListener extends EventListener {
	/**
	 * ストアが編集されたときに呼ばれる.
	 */
	void entityStoreEdited(EntityStoreEvent ese);
}
