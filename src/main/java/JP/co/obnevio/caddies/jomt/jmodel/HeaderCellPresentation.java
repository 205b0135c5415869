/*
 * Holds a header cell of a matrix or table, arranged in a tree. Each cell knows its parent, keeps
 * a list of child headers, and counts as visible only when every ancestor is visible. Mutators
 * call setChanged first and swap in a new copy of the child list instead of editing it.
 * storeState/restoreState carry the parent, flags and child list through a state table.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * マトリクス図・表の見出し（行または列）のセル。親の見出しの下に子の見出しを持ち、隠せます。
 */
public class HeaderCellPresentation extends CellPresentation implements IHeaderCellPresentation {

	static final long serialVersionUID = -6221479385716102347L;

	protected IHeaderCellPresentation parent;

	protected boolean visible = true;

	protected int headerType = HEADER_TYPE_COLUMN;

	/** 子の見出し */
	protected List subElements = new ArrayList();

	public HeaderCellPresentation() {
	}

	@Override
	public IHeaderCellPresentation getParent() {
		return parent;
	}

	@Override
	public void setParent(IHeaderCellPresentation parent) {
		setChanged();
		this.parent = parent;
	}

	/** 自分が見えていて、親の見出しもすべて見えているか。 */
	@Override
	public boolean isVisible() {
		// Recurses up the parent chain, so hiding one header hides every header under it; the
		// chain must end at a header with no parent.
		return visible && (parent == null || parent.isVisible());
	}

	@Override
	public void setVisible(boolean isVisible) {
		setChanged();
		visible = isVisible;
	}

	@Override
	public int getHeaderType() {
		return headerType;
	}

	@Override
	public void setHeaderType(int headerType) {
		setChanged();
		this.headerType = headerType;
	}

	@Override
	public boolean isColumnHeader() {
		return headerType == HEADER_TYPE_COLUMN;
	}

	@Override
	public void addSubElement(IJomtPresentation p) {
		// Null and duplicates are ignored, so each child appears once.
		if (p == null || subElements.contains(p)) {
			return;
		}
		setChanged();
		// The list is replaced rather than changed in place, so a list returned earlier by
		// getAllSubElements keeps its old contents.
		subElements = new ArrayList(subElements);
		subElements.add(p);
	}

	@Override
	public void removeSubElement(IJomtPresentation p) {
		if (subElements.contains(p)) {
			setChanged();
			subElements = new ArrayList(subElements);
			subElements.remove(p);
		}
	}

	@Override
	public void removeAllSubElements() {
		if (!subElements.isEmpty()) {
			setChanged();
			subElements = new ArrayList();
		}
	}

	@Override
	public List getAllSubElements() {
		// Returns the field itself; changing it directly would skip setChanged.
		return subElements;
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// A flag records whether a parent exists, because a null parent is not put into the table
		// and Hashtable rejects null values.
		state.put("IS_parent_EXISTS", Boolean.valueOf(parent != null));
		if (parent != null) {
			state.put("parent", parent);
		}
		state.put("visible", Boolean.valueOf(visible));
		state.put("headerType", Integer.valueOf(headerType));
		state.put("subElements", new ArrayList(subElements));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v = state.get("IS_parent_EXISTS");
		if (v != null) {
			// Without the flag the parent stays as it is; with a false flag it is cleared.
			parent = ((Boolean) v).booleanValue() ? (IHeaderCellPresentation) state.get("parent") : null;
		}
		if ((v = state.get("visible")) != null) {
			visible = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("headerType")) != null) {
			headerType = ((Integer) v).intValue();
		}
		if ((v = state.get("subElements")) != null) {
			// The stored list is copied, so later changes to this cell do not alter the saved
			// state.
			subElements = new ArrayList((List) v);
		}
	}

	@Override
	public Object clone() {
		HeaderCellPresentation copy = (HeaderCellPresentation) super.clone();
		// A clone starts detached, with no parent and no children; the other fields come from
		// super.clone.
		copy.parent = null;
		copy.subElements = new ArrayList();
		return copy;
	}
}
