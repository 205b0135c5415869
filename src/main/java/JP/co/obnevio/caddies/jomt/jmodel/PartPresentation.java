/*
 * A box for a composite-structure part whose text comes from a UProperty model. It is built from
 * the name, the type name and the multiplicity, and each is included only when its visibility flag
 * is set. When the model is not a property, the inherited label is used instead. storeState and
 * restoreState save and load the four flags next to the superclass state. notifyRelatedModel makes
 * each attached binary-relation line recompute its points and notify its observers.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 複合構造のパート（プロパティ）の箱。"名前 : 型[多重度]" を書きます。
 */
public class PartPresentation extends LabelPresentation implements IPartPresentation {

	static final long serialVersionUID = 1538071049927310662L;

	protected boolean nameVisibility = true;

	protected boolean typeVisibility = true;

	protected boolean multiplicityVisibility = true;

	/** 分類子の箱の中に置かれた（内部構造の）パートか */
	protected boolean internalPart = false;

	public PartPresentation() {
	}

	@Override
	public UProperty getProperty() {
		// Returns null rather than failing when the model is absent or of another type. getLabel
		// and getNameAndType both depend on this.
		return getModel() instanceof UProperty ? (UProperty) getModel() : null;
	}

	@Override
	public String getLabel() {
		return getProperty() == null ? super.getLabel() : getNameAndType();
	}

	/** 表示する部分だけの "名前 : 型[多重度]"。 */
	@Override
	public String getNameAndType() {
		UProperty p = getProperty();
		if (p == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// With the name "p", the type "T" and multiplicity 1..* the text is "p : T[1..*]". With
		// the name hidden it becomes " : T[1..*]", keeping the leading space. When all three parts
		// are hidden it is empty.
		if (nameVisibility && p.getNameString() != null) {
			sb.append(p.getNameString());
		}
		if (typeVisibility && p.getType() != null && p.getType().getNameString() != null) {
			sb.append(" : ").append(p.getType().getNameString());
		}
		if (multiplicityVisibility && p.getMultiplicity() != null) {
			// The multiplicity is appended in its string form between brackets.
			sb.append('[').append(p.getMultiplicity()).append(']');
		}
		return sb.toString();
	}

	@Override
	public String getConstraintsString() {
		return getConstraintString();
	}

	@Override
	public boolean getNameVisibility() {
		return nameVisibility;
	}

	@Override
	public void setNameVisibility(boolean visibility) {
		// These setters only mark the change. The new text shows up the next time getLabel is
		// called.
		setChanged();
		nameVisibility = visibility;
	}

	@Override
	public boolean getTypeVisibility() {
		return typeVisibility;
	}

	@Override
	public void setTypeVisibility(boolean typeVisibility) {
		setChanged();
		this.typeVisibility = typeVisibility;
	}

	@Override
	public boolean getMultiplicityVisibility() {
		return multiplicityVisibility;
	}

	@Override
	public void setMultiplicityVisibility(boolean visibility) {
		setChanged();
		multiplicityVisibility = visibility;
	}

	@Override
	public boolean isInternalPart() {
		return internalPart;
	}

	@Override
	public void setInternalPart(boolean aIsInternalPart) {
		setChanged();
		internalPart = aIsInternalPart;
	}

	/** 改行で分けた行の数。 */
	@Override
	public int getLineCount(String label) {
		// The limit of -1 keeps trailing empty pieces, so "a\nb\n" counts as 3 lines and "" counts
		// as 1. Only null gives 0.
		return label == null ? 0 : label.split("\n", -1).length;
	}

	@Override
	public double getMultiLineStringHeight(String name) {
		// A width of 0 is passed, so the height follows the explicit line breaks in the font.
		return getMultiLineHeight(getFont(), name, 0);
	}

	/**
	 * パートにつながる線（コネクタなど）の点を計算し直させます。
	 */
	@Override
	public void notifyRelatedModel() {
		// The loop runs over a copy of the client list, so it is unaffected if updating or
		// notifying a line changes that list. Clients that are not binary-relation lines are
		// ignored.
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object c = it.next();
			if (c instanceof IBinaryRelationPresentation) {
				IBinaryRelationPresentation line = (IBinaryRelationPresentation) c;
				// Points are recomputed before observers are notified, so observers see the new
				// geometry.
				line.updatePoints();
				line.notifyObservers(null);
			}
		}
	}

	@Override
	public void storeState(Hashtable state) {
		// The superclass writes first, and these four keys then overwrite any superclass entries
		// of the same name.
		super.storeState(state);
		state.put("nameVisibility", Boolean.valueOf(nameVisibility));
		state.put("typeVisibility", Boolean.valueOf(typeVisibility));
		state.put("multiplicityVisibility", Boolean.valueOf(multiplicityVisibility));
		state.put("internalPart", Boolean.valueOf(internalPart));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// A missing key leaves the current value unchanged, unlike ObjectFlowStatePresentation,
		// which resets to true. A present value must be a Boolean.
		if ((v = state.get("nameVisibility")) != null) {
			nameVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("typeVisibility")) != null) {
			typeVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("multiplicityVisibility")) != null) {
			multiplicityVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("internalPart")) != null) {
			internalPart = ((Boolean) v).booleanValue();
		}
	}
}
