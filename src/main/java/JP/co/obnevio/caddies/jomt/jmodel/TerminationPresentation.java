/*
 * Presentation of a lifeline end that links to the activation it terminates. Removing it also
 * clears the activation's back-link, and the link is saved and restored through the undo state
 * table.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.Hashtable;

/**
 * ライフラインの終わり（×印）の図要素。破棄メッセージを受けた活性区間を覚えます。
 */
public class TerminationPresentation extends RectPresentation implements ITerminationPresentation {

	static final long serialVersionUID = 6431985214097640725L;

	/** 破棄メッセージを受けた活性区間 */
	protected IActivationPresentation relatedAp;

	public TerminationPresentation() {
	}

	@Override
	public IActivationPresentation getRelatedAp() {
		return relatedAp;
	}

	@Override
	public void setRelatedAp(IActivationPresentation ap) {
		setChanged();
		relatedAp = ap;
	}

	/**
	 * 削除するとき、活性区間からこの終わりへの参照も外します。
	 */
	@Override
	public void remove() {
		// The activation's back-reference is cleared only while it still points at this end, so
		// removing a stale end cannot detach a newer one.
		if (relatedAp != null && relatedAp.getRelatedTp() == this) {
			relatedAp.setRelatedTp(null);
		}
		setRelatedAp(null);
		super.remove();
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		if (relatedAp != null) {
			state.put("relatedAp", relatedAp);
		}
		// The flag is written even when the link is null, which lets restoreState tell "had no
		// activation" apart from a snapshot lacking the key.
		state.put("IS_relatedAp_EXISTS", Boolean.valueOf(relatedAp != null));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v = state.get("IS_relatedAp_EXISTS");
		if (v != null) {
			// A missing flag leaves the current link untouched; a false flag resets it to null.
			relatedAp = ((Boolean) v).booleanValue() ? (IActivationPresentation) state.get("relatedAp") : null;
		}
	}
}
