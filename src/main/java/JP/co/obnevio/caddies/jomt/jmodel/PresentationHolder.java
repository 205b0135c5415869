/*
 * Selection record pairing a model element with its presentation, a selected part value and
 * diagram view info. The one-argument constructor sorts an arbitrary object into these slots. The
 * many value accessors all return the same part value. Equality uses identity for the element and
 * the presentation, and equals for the value.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 選択されたもの（図や木で選ばれた要素）。モデル要素と、それを表す図要素、図要素の中で選ばれた
 * 部分（ラベルのキーや位置など）を持ちます。
 */
public class PresentationHolder {

	private UElement element;

	private IUPresentation presentation;

	/** 図要素の中で選ばれた部分（サブ項目のキー、ラベルのキー、位置など） */
	private Object value;

	/** 図を開くときの表示情報 */
	private Object diagramViewInfo;

	/**
	 * 要素とそれを表す図要素を持ちます。
	 */
	public PresentationHolder(UElement element, IUPresentation presentation) {
		this.element = element;
		this.presentation = presentation;
	}

	/**
	 * o が選択されたものなら写し、図要素ならその図要素とモデル、要素ならその要素、それ以外なら
	 * 選ばれた部分として持ちます。
	 */
	public PresentationHolder(Object o) {
		// Branch order decides the slot. A holder is copied field by field, and a presentation is
		// checked before a plain element so it also brings its model. Anything else, including
		// null, becomes the value.
		if (o instanceof PresentationHolder) {
			PresentationHolder h = (PresentationHolder) o;
			element = h.element;
			presentation = h.presentation;
			value = h.value;
			diagramViewInfo = h.diagramViewInfo;
		} else if (o instanceof IUPresentation) {
			presentation = (IUPresentation) o;
			element = presentation.getModel();
		} else if (o instanceof UElement) {
			element = (UElement) o;
		} else {
			value = o;
		}
	}

	/** @return 要素 */
	public UElement getElement() {
		return element;
	}

	/** @return 図要素 */
	public IUPresentation getPresentation() {
		return presentation;
	}

	public void setPresentation(IUPresentation presentation) {
		this.presentation = presentation;
	}

	/**
	 * @return 要素を持つ要素（要素の名前空間）。無ければ null
	 */
	public Object getOwner() {
		// Only model elements have a namespace; other elements and a null element give null.
		if (element instanceof UModelElement) {
			return ((UModelElement) element).getNamespace();
		}
		return null;
	}

	/** @return 図要素の中で選ばれた部分 */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** @return 選ばれたサブ項目のキー（getValue と同じもの） */
	public Object getSubItemKey() {
		return value;
	}

	/** @return 選ばれたラベルのキー（getValue と同じもの） */
	public Object getLabelKey() {
		return value;
	}

	/** @return 選ばれた部分（getValue と同じもの） */
	public Object getPart() {
		return value;
	}

	/** @return 選ばれたプロパティ（getValue と同じもの） */
	public Object getProperty() {
		return value;
	}

	/** @return 選ばれたものの印（getValue と同じもの） */
	public Object getTag() {
		return value;
	}

	/** @return 木のノードが持つ内容（getValue と同じもの。文字だけのノードなら文字） */
	public Object getContent() {
		return value;
	}

	/** @return 参照している先（getValue と同じもの。無ければ null） */
	public Object getReference() {
		return value;
	}

	public Object getDiagramViewInfo() {
		return diagramViewInfo;
	}

	public void setDiagramViewInfo(Object info) {
		this.diagramViewInfo = info;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PresentationHolder)) {
			return false;
		}
		PresentationHolder h = (PresentationHolder) o;
		// diagramViewInfo is ignored. Element and presentation must be the same objects, while the
		// value need only be equal.
		return element == h.element && presentation == h.presentation
				&& (value == null ? h.value == null : value.equals(h.value));
	}

	@Override
	public int hashCode() {
		// Identity hashes match the identity comparison in equals, so equal holders hash alike.
		int h = element == null ? 0 : System.identityHashCode(element);
		h = h * 31 + (presentation == null ? 0 : System.identityHashCode(presentation));
		return h * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		return "PresentationHolder[" + element + ", " + presentation + ", " + value + "]";
	}
}
