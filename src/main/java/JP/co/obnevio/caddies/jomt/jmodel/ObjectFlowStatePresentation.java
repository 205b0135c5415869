/*
 * Draws an activity-graph object flow state and computes the sizes its layout needs. It accepts
 * only a UObjectFlowState model, and every other member reads that model. The in-state text and
 * the data store ID are measured with the presentation's font. Six object node properties are
 * looked up by fixed tag names on the model, and each of their label presentations is held in its
 * own field. Four visibility flags mark the presentation changed and resize it when set.
 * storeState and restoreState write these fields into a Hashtable and read them back before
 * delegating to the superclass.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * オブジェクトフロー状態（UObjectFlowState）の図要素。型の状態（[状態]）、データストアの ID と、
 * オブジェクトノードの性質（モデルのタグ付き値 upperBound、ordering、stream、exception、effect、
 * control）を表示し、それぞれのラベルを持ちます。
 */
public class ObjectFlowStatePresentation extends SimpleStatePresentation
		implements IObjectFlowStatePresentation {

	static final long serialVersionUID = -7795143391623905112L;

	/** データストアの ID のタグ */
	public static final String DFD_ID_TAG = ProcessBoxIdComparator.DFD_ID_TAG;

	/**
	 * Each visibility flag starts true, and restoreState also falls back to true when the key is
	 * missing from the saved state.
	 */
	protected boolean baseVisibility = true;

	protected boolean baseStereotypeVisibility = true;

	protected boolean nameVisibility = true;

	protected boolean idVisibility = true;

	/**
	 * The property label fields are plain references set from outside. Only setChanged runs on
	 * assignment, with no resize, and storeState saves a field only when it is non-null.
	 */
	protected ILabelPresentation upperBoundPresentation;

	protected ILabelPresentation orderingPresentation;

	protected ILabelPresentation streamPresentation;

	protected ILabelPresentation effectPresentation;

	protected ILabelPresentation controlPresentation;

	/**
	 * Unlike the five text labels, the exception marker is held as a rectangle presentation, and
	 * its state key is restored with an IRectPresentation cast.
	 */
	protected IRectPresentation exceptionPresentation;

	public ObjectFlowStatePresentation() {
	}

	@Override
	public boolean isValidModel(UModelElement model) {
		// The type is checked here first, so the superclass check only ever sees object flow
		// states.
		if (!(model instanceof UObjectFlowState)) {
			return false;
		}
		return super.isValidModel(model);
	}

	@Override
	public UObjectFlowState getObjectFlowState() {
		// The cast holds because isValidModel rejects any other model type. The result is null
		// when no model is set.
		return (UObjectFlowState) getModel();
	}

	/** カスタムアイコンで描くときのアイコンの幅。アイコンで描かないなら 0。 */
	@Override
	public double getObjectIconWidth() {
		return isCustomIconDisp() ? getCustomIconWidth() : 0;
	}

	@Override
	public double getObjectIconHeight() {
		return isCustomIconDisp() ? getCustomIconHeight() : 0;
	}

	@Override
	public boolean isIconNotation() {
		return isIconDisp();
	}

	// ---- visibilities ----

	@Override
	public boolean getBaseVisibility() {
		return baseVisibility;
	}

	@Override
	public void setBaseVisibility(boolean baseVisibility) {
		// The change is marked before assigning, and resize() then recomputes the box, because
		// showing or hiding text changes its size. The other three visibility setters follow the
		// same order.
		setChanged();
		this.baseVisibility = baseVisibility;
		resize();
	}

	@Override
	public boolean getBaseStereotypeVisibility() {
		return baseStereotypeVisibility;
	}

	@Override
	public void setBaseStereotypeVisibility(boolean baseStereotypeVisibility) {
		setChanged();
		this.baseStereotypeVisibility = baseStereotypeVisibility;
		resize();
	}

	@Override
	public boolean getNameVisibility() {
		return nameVisibility;
	}

	@Override
	public void setNameVisibility(boolean visible) {
		setChanged();
		this.nameVisibility = visible;
		resize();
	}

	@Override
	public boolean getIdVisibility() {
		return idVisibility;
	}

	@Override
	public void setIdVisibility(boolean idVisibility) {
		setChanged();
		this.idVisibility = idVisibility;
		resize();
	}

	// ---- metrics ----

	@Override
	public double getNameHeight() {
		// One line of the current label in the presentation's font, with no wrapping.
		return getSingleLineHeight(getFont(), getLabel());
	}

	/** 幅 w で折り返したときの行数。 */
	@Override
	public int getLineCount(String strName, double w) {
		// The wrapped height is divided by the height of one line of "m" and rounded. For example,
		// a wrapped height of 45 with a line height of 15 gives 3, and the rounding absorbs small
		// differences in glyph height.
		return (int) Math.round(getMultiLineHeight(getFont(), strName, w)
				/ getSingleLineHeight(getFont(), "m"));
	}

	/** 型の状態の表示文字列 "[状態1, 状態2]"。型が状態付きの分類子でなければ空。 */
	protected String getInStateString() {
		UObjectFlowState state = getObjectFlowState();
		if (state == null || !(state.getType() instanceof UClassifierInState)) {
			return "";
		}
		// For in-states named A and B the result is "[A, B]". A classifier in state with no
		// in-states still yields "[]", not the empty string.
		StringBuilder sb = new StringBuilder("[");
		for (Iterator it = ((UClassifierInState) state.getType()).getInStates().iterator(); it.hasNext();) {
			sb.append(((UModelElement) it.next()).getNameString());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.append("]").toString();
	}

	@Override
	public double getInStateWidth() {
		return getTextWidth(getFont(), getInStateString());
	}

	@Override
	public double getInStateHeight() {
		String s = getInStateString();
		// Only the empty string, which means there is no model or the type is not a classifier in
		// state, gives zero height.
		return s.length() == 0 ? 0 : getSingleLineHeight(getFont(), s);
	}

	@Override
	public UTaggedValue getIDTaggedValueForDataStore() {
		return getModel() == null ? null : getModel().getTaggedValue(DFD_ID_TAG);
	}

	@Override
	public String getIDForDataStore() {
		UTaggedValue tv = getIDTaggedValueForDataStore();
		// Returns the empty string when there is no model, no ID tag, or no value. Otherwise it
		// returns the value's string form.
		return tv == null || tv.getValue() == null ? "" : tv.getValue().toString();
	}

	/** データストアの ID の幅。ID を表示しないなら 0。 */
	@Override
	public double getIDWidthForDataStore() {
		return idVisibility ? getTextWidth(getFont(), getIDForDataStore()) : 0;
	}

	@Override
	public double getW_OFFSET() {
		// Exposes the inherited horizontal offset under the name the interface uses.
		return getWOffset();
	}

	// ---- object node properties ----

	private UTaggedValue getTagged(String tag) {
		// Returns null when no model is attached or the model has no tagged value with this name.
		// Each getter below passes one fixed tag name.
		return getModel() == null ? null : getModel().getTaggedValue(tag);
	}

	@Override
	public UTaggedValue getUpperBound() {
		return getTagged("upperBound");
	}

	@Override
	public UTaggedValue getOrdering() {
		return getTagged("ordering");
	}

	@Override
	public UTaggedValue getStream() {
		return getTagged("stream");
	}

	@Override
	public UTaggedValue getException() {
		return getTagged("exception");
	}

	@Override
	public UTaggedValue getEffect() {
		return getTagged("effect");
	}

	@Override
	public UTaggedValue getControl() {
		return getTagged("control");
	}

	@Override
	public void setUpperBoundPresentation(ILabelPresentation upperBound) {
		// The label is only replaced here. Nothing is resized or measured, so callers lay it out
		// themselves.
		setChanged();
		upperBoundPresentation = upperBound;
	}

	@Override
	public ILabelPresentation getUpperBoundPresentation() {
		return upperBoundPresentation;
	}

	@Override
	public void setOrderingPresentation(ILabelPresentation ordering) {
		setChanged();
		orderingPresentation = ordering;
	}

	@Override
	public ILabelPresentation getOrderingPresentation() {
		return orderingPresentation;
	}

	@Override
	public void setStreamPresentation(ILabelPresentation stream) {
		setChanged();
		streamPresentation = stream;
	}

	@Override
	public ILabelPresentation getStreamPresentation() {
		return streamPresentation;
	}

	@Override
	public void setEffectPresentation(ILabelPresentation effect) {
		setChanged();
		effectPresentation = effect;
	}

	@Override
	public ILabelPresentation getEffectPresentation() {
		return effectPresentation;
	}

	@Override
	public void setControlPresentation(ILabelPresentation control) {
		setChanged();
		controlPresentation = control;
	}

	@Override
	public ILabelPresentation getControlPresentation() {
		return controlPresentation;
	}

	@Override
	public void setExceptionPresentation(IRectPresentation exception) {
		setChanged();
		exceptionPresentation = exception;
	}

	@Override
	public IRectPresentation getExceptionPresentation() {
		return exceptionPresentation;
	}

	// ---- state ----

	@Override
	public void storeState(Hashtable ht) {
		// The four flags are boxed as Boolean, which restoreState relies on when it compares them
		// with Boolean.FALSE.
		ht.put("baseVisibility", baseVisibility);
		ht.put("baseStereotypeVisibility", baseStereotypeVisibility);
		ht.put("nameVisibility", nameVisibility);
		ht.put("idVisibility", idVisibility);
		// Null labels are skipped, so their keys are absent and restoreState reads them back as
		// null.
		putLabel(ht, "upperBoundPresentation", upperBoundPresentation);
		putLabel(ht, "orderingPresentation", orderingPresentation);
		putLabel(ht, "streamPresentation", streamPresentation);
		putLabel(ht, "effectPresentation", effectPresentation);
		putLabel(ht, "controlPresentation", controlPresentation);
		putLabel(ht, "exceptionPresentation", exceptionPresentation);
		// The subclass keys go in before the superclass writes its own, so both share one table
		// and their keys must not collide.
		super.storeState(ht);
	}

	private static void putLabel(Hashtable ht, String key, Object label) {
		if (label != null) {
			ht.put(key, label);
		}
	}

	@Override
	public void restoreState(Hashtable ht) {
		setChanged();
		// Only an explicit Boolean.FALSE hides the part. A missing key or any other value restores
		// it as visible.
		baseVisibility = !Boolean.FALSE.equals(ht.get("baseVisibility"));
		baseStereotypeVisibility = !Boolean.FALSE.equals(ht.get("baseStereotypeVisibility"));
		nameVisibility = !Boolean.FALSE.equals(ht.get("nameVisibility"));
		idVisibility = !Boolean.FALSE.equals(ht.get("idVisibility"));
		// A missing key gives null, which matches putLabel leaving out null labels.
		upperBoundPresentation = (ILabelPresentation) ht.get("upperBoundPresentation");
		orderingPresentation = (ILabelPresentation) ht.get("orderingPresentation");
		streamPresentation = (ILabelPresentation) ht.get("streamPresentation");
		effectPresentation = (ILabelPresentation) ht.get("effectPresentation");
		controlPresentation = (ILabelPresentation) ht.get("controlPresentation");
		exceptionPresentation = (IRectPresentation) ht.get("exceptionPresentation");
		super.restoreState(ht);
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		// Subclasses pass this check too.
		if (!(p instanceof ObjectFlowStatePresentation)) {
			return false;
		}
		ObjectFlowStatePresentation o = (ObjectFlowStatePresentation) p;
		// Only the four visibility flags and the superclass attributes are compared. The label
		// presentations are not part of equality.
		return o.baseVisibility == baseVisibility && o.baseStereotypeVisibility == baseStereotypeVisibility
				&& o.nameVisibility == nameVisibility && o.idVisibility == idVisibility
				&& super.attributesEqual(p);
	}
}
