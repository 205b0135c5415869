/*
 * Draws a combined fragment as a labelled frame that a list of boundary offsets splits into
 * operand bands, and tracks the presentations nested inside the frame. updateOperands keeps the
 * boundary count one below the model's operand count, while setOperandOffset edits single
 * boundaries. Each change calls setChanged and replaces the list with a new copy before editing
 * it, so a list handed out earlier or saved by storeState is not altered. clone copies the
 * boundaries but starts with no sub-elements.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 複合フラグメントの枠。左上に演算子を書き、オペランドの境界（枠の上端からの距離）で縦に区切ります。
 * 境界は 1 から数え、k 番目の境界が k 番目と k+1 番目のオペランドを分けます。
 */
public class CombinedFragmentPresentation extends LabelPresentation
		implements ICombinedFragmentPresentation {

	static final long serialVersionUID = 3350177214409288517L;

	/** 演算子の見出しとオペランドひとつが入る最小の幅 */
	public static final double MIN_WIDTH = 100;

	/** 演算子の見出しとオペランドひとつが入る最小の高さ */
	public static final double MIN_HEIGHT = 60;

	/** オペランドの境界（枠の上端からの距離、上から順） */
	protected List<Double> operandOffsets = new ArrayList<Double>();

	/** 枠の中にある図要素 */
	protected List subElements = new ArrayList();

	public CombinedFragmentPresentation() {
	}

	/**
	 * 見出しに書く演算子（alt, loop など）。
	 */
	@Override
	public String getLabel() {
		// Models that are not a UCombinedFragment fall back to the inherited label, and a null
		// operator shows as empty.
		if (getModel() instanceof UCombinedFragment) {
			String op = ((UCombinedFragment) getModel()).getOperator();
			return op == null ? "" : op;
		}
		return super.getLabel();
	}

	@Override
	public double getMinWidth() {
		return MIN_WIDTH;
	}

	@Override
	public double getMinHeight() {
		return MIN_HEIGHT;
	}

	// ---- operands ----

	@Override
	public List<Double> getOperandOffsets() {
		return operandOffsets;
	}

	/**
	 * index 番目（1 から）の境界。0 以下なら枠の上端 (0)、境界の数より大きければ枠の下端（高さ）。
	 */
	@Override
	public double getOperandOffset(int index) {
		// Example: with boundaries [30, 70] and height 120, index 0 gives 0, index 2 gives 70 and
		// index 3 gives 120, so operand k spans offset k-1 to offset k.
		if (index <= 0) {
			return 0;
		}
		if (index > operandOffsets.size()) {
			return getHeight();
		}
		return operandOffsets.get(index - 1).doubleValue();
	}

	/**
	 * index 番目（1 から）の境界を設定します。境界の数の次の番号なら境界を加えます。
	 */
	@Override
	public void setOperandOffset(int index, double offset) {
		// Indexes beyond size + 1 are ignored, so boundaries can only be appended one at a time.
		if (index <= 0 || index > operandOffsets.size() + 1) {
			return;
		}
		setChanged();
		// A fresh copy is edited, so a list returned earlier by getOperandOffsets is not changed.
		operandOffsets = new ArrayList<Double>(operandOffsets);
		if (index == operandOffsets.size() + 1) {
			operandOffsets.add(Double.valueOf(offset));
		} else {
			operandOffsets.set(index - 1, Double.valueOf(offset));
		}
	}

	/**
	 * 境界の数をモデルのオペランドの数より一つ少なく合わせます。足りない境界は最後の境界と下端の
	 * 間に等間隔で加え、多い境界は下から外します。
	 */
	@Override
	public void updateOperands() {
		if (!(getModel() instanceof UCombinedFragment)) {
			return;
		}
		// Zero or one operand needs no boundary, and Math.max keeps the count from going negative.
		int need = Math.max(0, ((UCombinedFragment) getModel()).getOperands().size() - 1);
		if (need == operandOffsets.size()) {
			return;
		}
		setChanged();
		List<Double> offsets = new ArrayList<Double>(operandOffsets);
		while (offsets.size() > need) {
			offsets.remove(offsets.size() - 1);
		}
		int missing = need - offsets.size();
		if (missing > 0) {
			// New boundaries share the space evenly. Example: label height 20, height 120, no
			// boundaries and three operands give a step of 100/3 and boundaries at about 53.3 and
			// 86.7.
			double top = offsets.isEmpty() ? getLabelHeight() : offsets.get(offsets.size() - 1).doubleValue();
			double step = (getHeight() - top) / (missing + 1);
			for (int i = 1; i <= missing; i++) {
				offsets.add(Double.valueOf(top + step * i));
			}
		}
		operandOffsets = offsets;
	}

	// ---- nesting ----

	@Override
	public ICombinedFragmentPresentation getParentCombinedFragment() {
		IRectPresentation c = getContainer();
		return c instanceof ICombinedFragmentPresentation ? (ICombinedFragmentPresentation) c : null;
	}

	/**
	 * 中にある複合フラグメント（入れ子の中のものも含む）。
	 */
	@Override
	public List getAllOwnedFragments() {
		List result = new ArrayList();
		// Depth-first: each nested fragment is followed by its own nested fragments, and
		// sub-elements that are not fragments are skipped.
		for (Iterator it = subElements.iterator(); it.hasNext();) {
			Object e = it.next();
			if (e instanceof ICombinedFragmentPresentation) {
				result.add(e);
				result.addAll(((ICombinedFragmentPresentation) e).getAllOwnedFragments());
			}
		}
		return result;
	}

	@Override
	public void addSubElement(IJomtPresentation p) {
		// Null and already present elements are ignored.
		if (p == null || subElements.contains(p)) {
			return;
		}
		setChanged();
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
		return subElements;
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Copies are stored, so later edits do not change the saved state.
		state.put("operandOffsets", new ArrayList<Double>(operandOffsets));
		state.put("subElements", new ArrayList(subElements));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		if ((v = state.get("operandOffsets")) != null) {
			// The restored list is copied again, so the saved state stays unchanged by later
			// edits.
			operandOffsets = new ArrayList<Double>((List<Double>) v);
		}
		if ((v = state.get("subElements")) != null) {
			subElements = new ArrayList((List) v);
		}
	}

	@Override
	public Object clone() {
		CombinedFragmentPresentation copy = (CombinedFragmentPresentation) super.clone();
		copy.operandOffsets = new ArrayList<Double>(operandOffsets);
		// The clone shares no list with the original and starts with no nested elements.
		copy.subElements = new ArrayList();
		return copy;
	}
}
