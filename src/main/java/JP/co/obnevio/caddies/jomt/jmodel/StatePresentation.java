/*
 * Presentation of a state that adds a flag for showing all of its actions. The flag defaults to
 * true and takes part in the saved state, in attributesEqual and in attributesCopy. Changing the
 * flag triggers a resize when auto-resize is on.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Hashtable;

/**
 * 状態（UState）の図要素。entry/do/exit などのアクションを表示するかどうかを持ちます。
 */
public class StatePresentation extends StateVertexPresentation implements IStatePresentation {

	static final long serialVersionUID = 5507640316473617409L;

	/** アクションを全て表示するかどうか */
	protected boolean allActionVisibility = true;

	public StatePresentation() {
	}

	@Override
	public boolean isValidModel(UModelElement model) {
		// Models that are not states are rejected before the superclass checks run.
		if (!(model instanceof UState)) {
			return false;
		}
		return super.isValidModel(model);
	}

	@Override
	public boolean getAllActionVisibility() {
		return allActionVisibility;
	}

	/**
	 * アクションの表示を切り替えます。自動リサイズなら大きさを合わせ直します。
	 */
	@Override
	public void setAllActionVisibility(boolean visibility) {
		setChanged();
		allActionVisibility = visibility;
		// Without auto-resize, the flag changes but the size stays as it was.
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// This key must match the one read in restoreState.
		state.put("allActionVisibility", Boolean.valueOf(allActionVisibility));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v = state.get("allActionVisibility");
		// A state without this entry leaves the current flag unchanged.
		if (v != null) {
			allActionVisibility = ((Boolean) v).booleanValue();
		}
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		// A presentation of another type returns false before the cast is reached.
		if (!(p instanceof StatePresentation)
				|| allActionVisibility != ((StatePresentation) p).allActionVisibility) {
			return false;
		}
		return super.attributesEqual(p);
	}

	@Override
	public void attributesCopy(UPresentation p) {
		super.attributesCopy(p);
		// The superclass attributes are copied from any presentation, but the flag is copied only
		// from a StatePresentation.
		if (p instanceof StatePresentation) {
			allActionVisibility = ((StatePresentation) p).allActionVisibility;
		}
	}
}
