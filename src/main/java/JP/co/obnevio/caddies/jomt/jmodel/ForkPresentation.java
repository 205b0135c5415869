/*
 * Presentation for a fork pseudostate in an activity diagram that only accepts FORK pseudostates.
 * Its reported and default sizes can be overridden by resource strings chosen through the fork's
 * tagged values. It also keeps a swimlane-independence flag, which storeState writes into the
 * shared Hashtable and restoreState reads back under the same key before delegating to the
 * superclass.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Hashtable;
import java.util.List;

/**
 * フォーク表示クラス。
 */
public class ForkPresentation
	extends PseudoStatePresentation
	implements IForkPresentation {
	
	/** シリアルIDUID */
	static final long serialVersionUID = 3551279065299698592L;
	/** スイムレーンから独立しているかどうか */
	private boolean isSwimlaneIndepent;
	
	/**
	 * 引数がフォークであるかを判定する。
	 * フォークであればtureを返す。
	 * 
	 * @param modelelement UModelElementインスタンス
	 * @return true:フォーク ｰ false:フォーク以外
	 */
	public boolean isValidModel(UModelElement modelelement) {
		// A null element fails instanceof and yields false. The superclass check runs only after
		// the kind is confirmed as FORK.
		if (modelelement instanceof UPseudostate) {
			UPseudostate ps = (UPseudostate) modelelement;
			if (ps.getKind().equals(UPseudostateKind.FORK)) {
				if (super.isValidModel(modelelement)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * フォークを取得する。
	 *
	 * @return フォーク
	 */
	public UPseudostate getFork() {
		// Casts whatever model is attached; getWidth and getHeight treat a null result as having
		// no fork.
		return (UPseudostate) getModel();
	}
	
	public void setWidth(double newWidth) {
		super.setWidth(newWidth);
	}
	
	public void setHeight(double newHeight) {
		super.setHeight(newHeight);
	}
	
	/**
	 * A fresh fork starts wide and thin, 50 by 5.
	 */
	public double getInitialWidth() {
		return 50.0;
	}
	
	public double getInitialHeight() {
		return 5.0;
	}
	
	public double getMinWidth() {
		return 5.0;
	}
	
	public double getMinHeight() {
		return 5.0;
	}
	
	/**
	 * Scans tagged values in list order and uses only those whose body is exactly "true". For
	 * example, a tag named foo builds the key activity.foo.width. The first such resource that
	 * parses to a positive number wins; otherwise the scan continues, ending at 50.0. A
	 * non-numeric resource makes Double.parseDouble throw NumberFormatException.
	 */
	public double getDefaultWidth() {
		UPseudostate ff = getFork();
		List datas = ff.getTaggedValue();
		String resource = "";
		for (int i = 0; i < datas.size(); i++) {
			UTaggedValue tagged = (UTaggedValue) datas.get(i);
			if (tagged.getValue().getBody().equals("true")) {
				String key = "activity."
					+ tagged.getTag().getName()
					+ ".width";
				String res = JomtUtilities.getResourceString(key);
				if (res != null) {
					double result = Double.parseDouble(res);
					if (result > 0)
						return result;
				}
			}
		}
		return 50.0;
	}
	
	/**
	 * Same scan with the .height suffix, falling back to 5.0, which matches the initial height.
	 */
	public double getDefaultHeight() {
		UPseudostate ff = getFork();
		List datas = ff.getTaggedValue();
		String resource = "";
		for (int i = 0; i < datas.size(); i++) {
			UTaggedValue tagged = (UTaggedValue) datas.get(i);
			if (tagged.getValue().getBody().equals("true")) {
				String key = "activity."
					+ tagged.getTag().getName()
					+ ".height";
				String res = JomtUtilities.getResourceString(key);
				if (res != null) {
					double result = Double.parseDouble(res);
					if (result > 0)
						return result;
				}
			}
		}
		return 5.0;
	}
	
	/**
	 * With no fork, the stored width is returned. Otherwise a positive tagged resource width takes
	 * precedence over any width set through setWidth.
	 */
	public double getWidth() {
		UPseudostate ff = getFork();
		if (ff == null) {
			return super.getWidth();
		}
		List datas = ff.getTaggedValue();
		String resource = "";
		for (int i = 0; i < datas.size(); i++) {
			UTaggedValue tagged = (UTaggedValue) datas.get(i);
			if (tagged.getValue().getBody().equals("true")) {
				String key = "activity."
					+ tagged.getTag().getName()
					+ ".width";
				String res = JomtUtilities.getResourceString(key);
				if (res != null) {
					double result = Double.parseDouble(res);
					if (result > 0)
						return result;
				}
			}
		}
		return super.getWidth();
	}
	
	/**
	 * Mirrors getWidth for the .height key, returning the stored height when there is no fork or
	 * no usable resource.
	 */
	public double getHeight() {
		UPseudostate ff = getFork();
		if (ff != null) {
			List datas = ff.getTaggedValue();
			String resource = "";
			for (int i = 0; i < datas.size(); i++) {
				UTaggedValue tagged = (UTaggedValue) datas.get(i);
				if (tagged.getValue().getBody().equals("true")) {
					String key = "activity."
						+ tagged.getTag().getName()
						+ ".height";
					String res = JomtUtilities.getResourceString(key);
					if (res != null) {
						double result = Double.parseDouble(res);
						if (result > 0)
							return result;
					}
				}
			}
		}
		return super.getHeight();
	}

	/**
	 * スイムレーンから独立しているかどうかをを返す。
	 * 
	 * @return 独立していればtrue
	 */
	public boolean isSwimlaneIndependent() {
		return this.isSwimlaneIndepent;
	}
	
	/**
	 * スイムレーンから独立しているフラグをセットする。
	 * @param swimlaneIndepent スイムレーンから独立しているかどうか
	 */
	public void setSwimlaneIndepent(boolean swimlaneIndepent) {
		this.isSwimlaneIndepent = swimlaneIndepent;
	}
	
	public void restoreState(Hashtable data) {
		// Marks the presentation changed before any field is overwritten.
		setChanged();

		Object value = null;

		// An absent key leaves the current flag untouched, so data saved without it still
		// restores.
		value = data.get("isSwimlaneIndepent");
		if (value != null)
			this.isSwimlaneIndepent = ((Boolean) value).booleanValue();

		super.restoreState(data);
	}
	
	public void storeState(Hashtable data) {
		// Stores the flag autoboxed under the exact key spelling that restoreState reads.
		data.put("isSwimlaneIndepent", this.isSwimlaneIndepent);

		super.storeState(data);
	}
}
