/*
 * Records one change inside a transaction, the StateEditable entity and whether it was added,
 * modified or removed, as EntityStore builds the list it reports to listeners.
 */
package JP.co.obnevio.caddies.golf.model;

import javax.swing.undo.StateEditable;

/**
 * トランザクション中の一つの編集: 対象のエンティティと操作の種類.
 */
public class EntityEditUnit {
	/** 追加 */
	public static final int ADD = 0;
	/** 変更 */
	public static final int MODIFY = 1;
	/** 削除 */
	public static final int REMOVE = 2;

	private final StateEditable target;
	private final int editType;

	public EntityEditUnit(StateEditable target, int editType) {
		this.target = target;
		this.editType = editType;
	}

	/**
	 * 編集されたエンティティを返す.
	 */
	public StateEditable getTarget() {
		return target;
	}

	/**
	 * 操作の種類を返す: 0 追加, 1 変更, 2 削除.
	 */
	public int getEditType() {
		// EntityStore's undo reports each unit with ADD and REMOVE swapped and MODIFY kept.
		return editType;
	}

	@Override
	public String toString() {
		return "EntityEditUnit[" + editType + ", " + target + "]";
	}
}
