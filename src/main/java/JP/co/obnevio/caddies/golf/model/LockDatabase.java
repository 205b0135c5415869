/*
 * Tracks locked entity IDs as a set in lock order; locking twice keeps one entry and unlocking an
 * unknown ID does nothing.
 */
package JP.co.obnevio.caddies.golf.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 編集のためにロックしたエンティティの ID の集まり.
 */
public class LockDatabase {

	private final Set lockedIds = new LinkedHashSet();

	public LockDatabase() {
	}

	/**
	 * ID をロック済みとして記録する.
	 */
	public void lock(String id) {
		lockedIds.add(id);
	}

	/**
	 * ID のロックを外す.
	 */
	public void unlock(String id) {
		lockedIds.remove(id);
	}

	/**
	 * ロックされた ID の一覧 (読み取り専用).
	 */
	public Collection getLockedIds() {
		// A read-only view, not a copy, so it reflects later lock and unlock calls.
		return Collections.unmodifiableSet(lockedIds);
	}

	/**
	 * ロックが一つもないか.
	 */
	public boolean isEmpty() {
		return lockedIds.isEmpty();
	}
}
