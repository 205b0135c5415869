/*
 * Holds an EntityStore's contents: entities kept in registration order and told apart by identity,
 * plus a table of named entries. Mutators are package-private, so the contents change only through
 * code in this package such as EntityStore, while lookup and iteration are public.
 */
package JP.co.obnevio.caddies.golf.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * エンティティストアの内容: 登録されたエンティティ (登録順, 同一性で区別) と名前付きのエントリ.
 */
public class EntityRoot {

	/** エンティティ -> エンティティ. キーは同一性で比較する. */
	private final Map entities = new LinkedHashMap();

	/** 名前付きのエントリ ("ProjectModel" など). */
	private final Hashtable named = new Hashtable();

	public EntityRoot() {
	}

	/**
	 * 同一性で比較するためのキー.
	 */
	private static final class Key {
		/**
		 * Wrapping each entity makes the LinkedHashMap compare by == and identityHashCode, so two
		 * distinct entities that are equal by equals are both kept.
		 */
		final Object entity;

		Key(Object entity) {
			this.entity = entity;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(entity);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Key && ((Key) obj).entity == entity;
		}
	}

	/**
	 * エンティティを登録する. 登録済みなら何もせず false を返す.
	 */
	boolean add(Object entity) {
		Key key = new Key(entity);
		if (entities.containsKey(key)) {
			return false;
		}
		entities.put(key, entity);
		return true;
	}

	/**
	 * エンティティの登録を外す. 登録されていなければ false を返す.
	 */
	boolean remove(Object entity) {
		return entities.remove(new Key(entity)) != null;
	}

	/**
	 * エンティティが登録されているか (同一性で判定).
	 */
	public boolean contains(Object entity) {
		// Checks membership by identity only, so an equal but distinct object is not found.
		return entity != null && entities.containsKey(new Key(entity));
	}

	/**
	 * 登録されたエンティティを登録順にたどる.
	 */
	public Iterator entityIterator() {
		// The wrapper makes the iterator's remove throw UnsupportedOperationException, so callers
		// cannot unregister through it.
		return Collections.unmodifiableCollection(entities.values()).iterator();
	}

	/**
	 * 登録されたエンティティの配列 (登録順).
	 */
	public Object[] getStoreArray() {
		return entities.values().toArray();
	}

	/**
	 * 登録されたエンティティのコピー (登録順).
	 */
	public Collection getEntities() {
		return new ArrayList(entities.values());
	}

	/**
	 * 登録されたエンティティの数.
	 */
	public int size() {
		return entities.size();
	}

	/**
	 * 名前付きのエントリを返す. なければ null.
	 */
	public Object lookup(String name) {
		return named.get(name);
	}

	/**
	 * 名前付きのエントリを設定する. null を渡すとエントリを外す.
	 */
	void put(String name, Object value) {
		// Hashtable refuses null values, so null becomes a removal; EntityStore's undo relies on
		// this for a named entry that had no previous value.
		if (value == null) {
			named.remove(name);
		} else {
			named.put(name, value);
		}
	}

	/**
	 * Returns the live table, not a copy: save writes it and readFile fills it with putAll.
	 */
	Hashtable getNamed() {
		return named;
	}

	void clear() {
		entities.clear();
		named.clear();
	}
}
