/*
 * Association line that adds end labels and display flags to the binary relation line. Six
 * optional child labels (role name, multiplicity and qualifier box for ends A and B) are set
 * through setters that make this line their composite parent, and getOwnedPresentations appends
 * them to the inherited owned list. The boolean display flags and a per-end map of qualifier-type
 * visibility are saved to and restored from the undo state table, copied on clone and compared in
 * attributesEqual. Each setter calls setChanged before changing anything.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 関連の線。名前の向きの表示、関連端の可視性の表示、関連端ごとの限定子の型の表示を持ちます。
 */
public class AssociationPresentation extends BinaryRelationPresentation implements IAssociationPresentation {

	static final long serialVersionUID = -2370402196437155902L;

	/**
	 * These four display flags start as true and are saved in storeState under their own field
	 * names.
	 */
	protected boolean nameDirectionVisible = true;

	protected boolean associationEndVisibilitykindVisibility = true;

	protected boolean multiplicityVisibility = true;

	protected boolean roleNameVisibility = true;

	/** 関連端 A・B のロール名、多重度、限定子のラベル */
	protected ILabelPresentation roleAPresentation;

	protected ILabelPresentation roleBPresentation;

	protected ILabelPresentation multiplicityAPresentation;

	protected ILabelPresentation multiplicityBPresentation;

	protected IQualifierBoxPresentation qualifierBoxAPresentation;

	protected IQualifierBoxPresentation qualifierBoxBPresentation;

	/** 関連端の ID → 限定子の型を表示するか（無ければ表示） */
	protected Map qualifierTypeVisibilities = new HashMap();

	public AssociationPresentation() {
	}

	public ILabelPresentation getRoleAPresentation() {
		return roleAPresentation;
	}

	public void setRoleAPresentation(ILabelPresentation p) {
		setChanged();
		// attach makes this line the label's composite parent before the field is assigned;
		// passing null just clears the slot.
		roleAPresentation = attach(p);
	}

	public ILabelPresentation getRoleBPresentation() {
		return roleBPresentation;
	}

	public void setRoleBPresentation(ILabelPresentation p) {
		setChanged();
		roleBPresentation = attach(p);
	}

	public ILabelPresentation getMultiplicityAPresentation() {
		return multiplicityAPresentation;
	}

	public void setMultiplicityAPresentation(ILabelPresentation p) {
		setChanged();
		multiplicityAPresentation = attach(p);
	}

	public ILabelPresentation getMultiplicityBPresentation() {
		return multiplicityBPresentation;
	}

	public void setMultiplicityBPresentation(ILabelPresentation p) {
		setChanged();
		multiplicityBPresentation = attach(p);
	}

	public IQualifierBoxPresentation getQualifierBoxAPresentation() {
		return qualifierBoxAPresentation;
	}

	public void setQualifierBoxAPresentation(IQualifierBoxPresentation p) {
		setChanged();
		qualifierBoxAPresentation = attach(p);
	}

	public IQualifierBoxPresentation getQualifierBoxBPresentation() {
		return qualifierBoxBPresentation;
	}

	public void setQualifierBoxBPresentation(IQualifierBoxPresentation p) {
		setChanged();
		qualifierBoxBPresentation = attach(p);
	}

	/**
	 * Generic, so each setter gets back the same static type it passed in; one helper serves both
	 * the label fields and the qualifier-box fields.
	 */
	private <T extends ILabelPresentation> T attach(T p) {
		if (p != null) {
			p.setCompositeParent(this);
		}
		return p;
	}

	@Override
	public List getOwnedPresentations() {
		// Only the labels that are set are appended, after the inherited owned presentations; the
		// list the parent returns is appended to directly.
		List result = super.getOwnedPresentations();
		Object[] labels = {roleAPresentation, roleBPresentation, multiplicityAPresentation,
				multiplicityBPresentation, qualifierBoxAPresentation, qualifierBoxBPresentation};
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				result.add(labels[i]);
			}
		}
		return result;
	}

	public boolean isNameDirectionVisible() {
		return nameDirectionVisible;
	}

	@Override
	public void setNameDirectionVisible(boolean b) {
		setChanged();
		nameDirectionVisible = b;
	}

	public boolean getAssociationEndVisibilitykindVisibility() {
		return associationEndVisibilitykindVisibility;
	}

	@Override
	public void setAssociationEndVisibilitykindVisibility(boolean b) {
		setChanged();
		associationEndVisibilitykindVisibility = b;
	}

	public boolean getMultiplicityVisibility() {
		return multiplicityVisibility;
	}

	@Override
	public void setMultiplicityVisibility(boolean b) {
		setChanged();
		multiplicityVisibility = b;
	}

	public boolean getRoleNameVisibility() {
		return roleNameVisibility;
	}

	@Override
	public void setRoleNameVisibility(boolean b) {
		setChanged();
		roleNameVisibility = b;
	}

	@Override
	public boolean getQualifierTypeVisibility(UAssociationEnd end) {
		// Keys are end IDs, not end objects. An end with no entry counts as visible, so qualifier
		// types show until they are turned off explicitly.
		Object v = qualifierTypeVisibilities.get(end.getId());
		return v == null || ((Boolean) v).booleanValue();
	}

	@Override
	public void setQualifierTypeVisibility(boolean b, UAssociationEnd end) {
		setChanged();
		// The map is replaced by a copy before the put, so any other holder of the previous map
		// instance does not see the change.
		qualifierTypeVisibilities = new HashMap(qualifierTypeVisibilities);
		qualifierTypeVisibilities.put(end.getId(), Boolean.valueOf(b));
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Flags are stored boxed under their field names; the map is copied so later edits do not
		// alter the saved state.
		state.put("nameDirectionVisible", Boolean.valueOf(nameDirectionVisible));
		state.put("associationEndVisibilitykindVisibility",
				Boolean.valueOf(associationEndVisibilitykindVisibility));
		state.put("multiplicityVisibility", Boolean.valueOf(multiplicityVisibility));
		state.put("roleNameVisibility", Boolean.valueOf(roleNameVisibility));
		state.put("qualifierTypeVisibilities", new HashMap(qualifierTypeVisibilities));
		// Labels are stored only when set. restoreState reads them unconditionally, so an absent
		// key restores that slot to null instead of keeping the current label.
		putIfSet(state, "roleAPresentation", roleAPresentation);
		putIfSet(state, "roleBPresentation", roleBPresentation);
		putIfSet(state, "multiplicityAPresentation", multiplicityAPresentation);
		putIfSet(state, "multiplicityBPresentation", multiplicityBPresentation);
		putIfSet(state, "qualifierBoxAPresentation", qualifierBoxAPresentation);
		putIfSet(state, "qualifierBoxBPresentation", qualifierBoxBPresentation);
	}

	private static void putIfSet(Hashtable state, String key, Object value) {
		if (value != null) {
			state.put(key, value);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// A missing flag key leaves the current value in place, so a partial state table changes
		// only the flags it contains.
		if ((v = state.get("nameDirectionVisible")) != null) {
			nameDirectionVisible = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("associationEndVisibilitykindVisibility")) != null) {
			associationEndVisibilitykindVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("multiplicityVisibility")) != null) {
			multiplicityVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("roleNameVisibility")) != null) {
			roleNameVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("qualifierTypeVisibilities")) != null) {
			// The saved map is copied so edits after an undo do not write back into the state
			// table.
			qualifierTypeVisibilities = new HashMap((Map) v);
		}
		roleAPresentation = (ILabelPresentation) state.get("roleAPresentation");
		roleBPresentation = (ILabelPresentation) state.get("roleBPresentation");
		multiplicityAPresentation = (ILabelPresentation) state.get("multiplicityAPresentation");
		multiplicityBPresentation = (ILabelPresentation) state.get("multiplicityBPresentation");
		qualifierBoxAPresentation = (IQualifierBoxPresentation) state.get("qualifierBoxAPresentation");
		qualifierBoxBPresentation = (IQualifierBoxPresentation) state.get("qualifierBoxBPresentation");
	}

	@Override
	public Object clone() {
		// The map is replaced with a copy so the clone's per-end settings change independently of
		// the original; the label fields are not touched here.
		AssociationPresentation copy = (AssociationPresentation) super.clone();
		copy.qualifierTypeVisibilities = new HashMap(qualifierTypeVisibilities);
		return copy;
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof AssociationPresentation)) {
			return false;
		}
		AssociationPresentation o = (AssociationPresentation) p;
		// Labels are not compared, only the four flags and the per-end map, then the parent's
		// attributes. Map equality is literal: {e1=true} differs from an empty map even though
		// both show e1's qualifier types.
		if (nameDirectionVisible != o.nameDirectionVisible
				|| associationEndVisibilitykindVisibility != o.associationEndVisibilitykindVisibility
				|| multiplicityVisibility != o.multiplicityVisibility
				|| roleNameVisibility != o.roleNameVisibility
				|| !qualifierTypeVisibilities.equals(o.qualifierTypeVisibilities)) {
			return false;
		}
		return super.attributesEqual(p);
	}
}
