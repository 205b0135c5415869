package JP.co.obnevio.caddies.golf.model;

import java.util.EventListener;

/**
 * エンティティストアの変更 (トランザクションの確定, ストアのクローズ) を受け取る.
 */
public interface EntityStoreListener extends EventListener {
	/**
	 * ストアが変更されたときに呼ばれる.
	 */
	void entityStoreChanged(EntityStoreEvent ese);
}
