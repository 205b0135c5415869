/*
 * Captures entity states for rollback. record keeps a copy of the state table the first time it
 * sees an entity, comparing entities by identity, and remembers the order. restore hands each
 * stored table back to its entity.
 */
package JP.co.obnevio.caddies.golf.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.StateEditable;

/**
 * エンティティの状態のスナップショット. EntityStore.setSnapshot で設定している間に recordChange された
 * エンティティの, 最初の変更前の状態を持つ.
 */
public class StoreSnapshot {

	private final Map states = new IdentityHashMap();

	private final List order = new ArrayList();

	public StoreSnapshot() {
	}

	void record(StateEditable entity, Hashtable state) {
		// Only the first state per entity is kept, so a later record with newer state is dropped.
		if (states.containsKey(entity)) {
			return;
		}
		states.put(entity, new Hashtable(state));
		order.add(entity);
	}

	/**
	 * 記録したエンティティを記録した状態に戻す.
	 */
	public void restore() {
		// Walks from the last recorded entity to the first, so later records are restored before
		// earlier ones.
		for (int i = order.size() - 1; i >= 0; i--) {
			StateEditable entity = (StateEditable) order.get(i);
			entity.restoreState((Hashtable) states.get(entity));
		}
	}
}
