/*
 * Carries a store event's type and, for a commit, undo or redo, the EntityEditUnits, so listeners
 * can react to each added, changed or removed entity.
 */
package JP.co.obnevio.caddies.golf.model;

import java.util.EventObject;

/**
 * エンティティストアのイベント. ソースはストア.
 */
public class EntityStoreEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/** ストアの内容が変更された */
	public static final int CHANGED = 0;
	/** ストアが閉じられた */
	public static final int CLOSED = 1;

	private final int editType;
	private final EntityEditUnit[] units;

	public EntityStoreEvent(EntityStore source, int editType, EntityEditUnit[] units) {
		super(source);
		this.editType = editType;
		this.units = units;
	}

	/**
	 * イベントの種類を返す: 0 変更, 1 クローズ.
	 */
	public int getEditType() {
		return editType;
	}

	/**
	 * トランザクションでの編集を順に返す. 編集を伴わないイベントでは null.
	 */
	public EntityEditUnit[] getEntityEditUnit() {
		// Returns the array itself, shared by all listeners of the event; close passes null.
		return units;
	}
}
