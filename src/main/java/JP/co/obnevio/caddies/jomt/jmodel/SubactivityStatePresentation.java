/*
 * The diagram element for subactivity states, adding two optional text parts: a process box ID and
 * an operator, both read from tagged values of the model. While shown, each part is as high as its
 * wrapped line count, at least 1, times the default label height; while hidden it is 0. The
 * visibility setters mark the change and then call resize, so the box follows the new heights.
 * Both flags are saved in and restored from the state table, and both take part in
 * attributesEqual.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.Font;
import java.util.Hashtable;

/**
 * サブアクティビティ状態（USubactivityState）の図要素。データフロー図ではプロセスボックスとして、
 * 機能 ID（タグ付き値 "jude.dfd.id"）と担当（"jude.dfd.operation"）を表示します。
 */
public class SubactivityStatePresentation extends SubmachineStatePresentation
		implements ISubactivityStatePresentation {

	static final long serialVersionUID = -2671382201449637015L;

	/** プロセスボックスの担当のタグ */
	public static final String DFD_OPERATION_TAG = "jude.dfd.operation";

	protected boolean idVisibility = true;

	protected boolean operatorVisibility = true;

	public SubactivityStatePresentation() {
	}

	@Override
	public boolean isValidModel(UModelElement model) {
		if (!(model instanceof USubactivityState)) {
			return false;
		}
		return super.isValidModel(model);
	}

	@Override
	public Font getNameFont() {
		return getFont();
	}

	@Override
	public double getNameHeight() {
		// The name is measured as a single line in the presentation font, unlike the ID and
		// operator parts, which wrap.
		return getSingleLineHeight(getFont(), getLabel());
	}

	@Override
	public double getNameWidth() {
		return getTextWidth(getFont(), getLabel());
	}

	/** 今の幅で折り返したときの行数。 */
	@Override
	public int getLineCount(String strName) {
		// Divides the wrapped text height by one line's height and rounds, so a height of 31 with
		// lines of 15 gives 2.
		return (int) Math.round(getMultiLineHeight(strName) / getDefaultLabelHeight());
	}

	private String getTag(String tag) {
		UTaggedValue tv = getModel() == null ? null : getModel().getTaggedValue(tag);
		// If any link is missing (model, tagged value, value or body), the result is an empty
		// string rather than null.
		return tv == null || tv.getValue() == null || tv.getValue().getBody() == null ? "" : tv.getValue().getBody();
	}

	@Override
	public String getDfdProcessBoxID() {
		return getTag(ProcessBoxIdComparator.DFD_ID_TAG);
	}

	@Override
	public String getDfdProcessBoxOperator() {
		return getTag(DFD_OPERATION_TAG);
	}

	/** ID 部分の高さ。表示しないなら 0。 */
	@Override
	public double getDfdProcessBoxIDHeight() {
		return idVisibility ? getLineCountOfProcessBoxId() * getDefaultLabelHeight() : 0;
	}

	/** 担当部分の高さ。表示しないなら 0。 */
	@Override
	public double getDfdProcessBoxOperatorHeight() {
		return operatorVisibility ? getLineCountOfProcessBoxOperator() * getDefaultLabelHeight() : 0;
	}

	@Override
	public int getLineCountOfProcessBoxId() {
		// Math.max keeps one line reserved even for an empty ID, so a visible part never collapses
		// to zero height.
		return Math.max(1, getLineCount(getDfdProcessBoxID()));
	}

	@Override
	public int getLineCountOfProcessBoxOperator() {
		return Math.max(1, getLineCount(getDfdProcessBoxOperator()));
	}

	@Override
	public boolean getIdVisibility() {
		return idVisibility;
	}

	@Override
	public void setIdVisibility(boolean visible) {
		// setChanged runs before the field changes, and resize runs after it so that it sees the
		// new visibility.
		setChanged();
		idVisibility = visible;
		resize();
	}

	@Override
	public boolean isOperatorVisible() {
		return operatorVisibility;
	}

	@Override
	public void setOperatorVisibility(boolean visible) {
		setChanged();
		operatorVisibility = visible;
		resize();
	}

	/** DeMarco 記法の形の指定。形を持つものは無いので null。 */
	@Override
	public IDeMarcoStyle getDeMarcoStyle() {
		return null;
	}

	@Override
	public void storeState(Hashtable ht) {
		// Stored before super.storeState, as autoboxed Boolean values.
		ht.put("idVisibility", idVisibility);
		ht.put("operatorVisibility", operatorVisibility);
		super.storeState(ht);
	}

	@Override
	public void restoreState(Hashtable ht) {
		setChanged();
		// Only an explicit Boolean.FALSE hides a part. A table without these keys leaves both
		// parts visible.
		idVisibility = !Boolean.FALSE.equals(ht.get("idVisibility"));
		operatorVisibility = !Boolean.FALSE.equals(ht.get("operatorVisibility"));
		super.restoreState(ht);
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof SubactivityStatePresentation)) {
			return false;
		}
		SubactivityStatePresentation o = (SubactivityStatePresentation) p;
		// A presentation of another class is never equal. The super call adds the inherited
		// attributes.
		return o.idVisibility == idVisibility && o.operatorVisibility == operatorVisibility
				&& super.attributesEqual(p);
	}
}
