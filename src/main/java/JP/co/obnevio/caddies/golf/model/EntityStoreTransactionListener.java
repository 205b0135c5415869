package JP.co.obnevio.caddies.golf.model;

import java.util.EventListener;

public interface EntityStoreTransactionListener extends EventListener
/* Interface for listening to a completed transaction. Delivered after the
 * complete transaction has been applied to the entity store.
 */
{
	/**
	 * Implementations can treat the store as settled; no partial-transaction state reaches them.
	 */
	void entityStoreChangedAfterTransaction(EntityStoreEvent ese);
}
