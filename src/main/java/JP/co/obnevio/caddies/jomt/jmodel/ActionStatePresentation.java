/*
 * Presents a UML action state as a shape, delegating sizing to the shared resizeLogic whenever it
 * reports itself applicable. Otherwise it computes sizes from font measurements, from resource
 * entries keyed by tagged values whose body is "true" (such as "activity.<tag>.width", ".height",
 * ".base" and ".depth"), and from pin presentations found among its observers. resize chooses
 * between the custom logic, pin-aware auto-resize, free resize and the superclass, and then widens
 * the shape for stereotype text. It also carries a signalReverse flag that storeState and
 * restoreState copy and that attributesEqual compares.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.StereotypeInfo;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * アクティビティを表現する Presentation です。
 * 
 */
public class ActionStatePresentation extends SimpleStatePresentation implements IActionStatePresentation {

	/**
	 * シリアルバージョン
	 */
	static final long serialVersionUID = -4929915538544448222L;
	
	/**
	 * シグナルの反転を表すフラグ。
	 */
	private boolean signalReverse = false;

	/**
	 * 左右のマージン。
	 */
	public static double W_OFFSET = PresentationUtil.getOffset("default_offset.action_state.horizontal_offset");
	
	/**
	 * シグナル送信の左右のマージン。
	 */
	public static double SENDING_W_OFFSET = PresentationUtil.getOffset("default_offset.signal_sending.horizontal_offset");
	
	/**
	 * シグナル受信の左右のマージン。
	 */
	public static double RECEIPT_W_OFFSET = PresentationUtil.getOffset("default_offset.signal_receipt.horizontal_offset");
	
	/**
	 * 状態の大きさ調整。
	 */
	private static StateResizeLogic resizeLogic = StateResizeLogic.create("jude.action_state_custom_resize_logic");
	
	/**
	 * {@inheritDoc}
	 */
	public UActionState getActionState() {
		// The model is expected to be a UActionState, which isValidModel requires before a model
		// is accepted.
		return (UActionState)getModel();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isValidModel(UModelElement modelElement) {
		if ((modelElement instanceof UActionState) && super.isValidModel(modelElement)) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabel() {
		// Special action states use the superclass label; others show the entry action's name, and
		// an empty string results when there is no model or no entry action.
		String str = "";
		UActionState actionState = getActionState();
		if (actionState != null) {
			if (isSpecialActionState()) {
				return super.getLabel();
			}
			else if (actionState.getEntry() != null) {
				str = actionState.getEntry().getNameString();
			}
		}
		return str;
	}
	
	/**
	 * ベース定義を持つタグ付き値が設定されているかどうかを判定します。
	 * 
	 * @return ベース定義を持つタグ付き値が設定されていれば true を戻します。
	 */
	private boolean isSpecialActionState() {
		// A state is special when any tagged value with body "true" has a resource entry
		// "activity.<tag>.base"; the first match ends the search.
		UActionState actionState = getActionState();
		boolean isSpecial = false;
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String baseKey = "activity." + taggedValue.getTag().getName() + ".base";
				if (JomtUtilities.getResourceString(baseKey) != null) {
					isSpecial = true;
					break;
				}
			}
		}
		return isSpecial;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabelForDBTest() {
		// Returns the stored label field directly rather than the label computed by getLabel.
		return super.label;
	}
	
	/**
	 * この Presentation の高さを戻します。
	 *
	 * @return この Presentation の高さを戻します。
	 */
	public double getNameHeight() {
		
		// The custom resize logic takes precedence over both branches below.
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return resizeLogic.getNameHeight(this);
		}
		
		if (getAutoResize()) {		// 自動リサイズのとき
			final double LINE_SEPARATION = 1.0;
			double nameHeight = LINE_SEPARATION;
			// Under auto-resize each label line is as tall as "m" plus a separation of 1; for
			// example text height 12 and 2 lines give 25.
			nameHeight = (FontUtils.measureTextHeight(getNameFont(), "m") + LINE_SEPARATION) * JomtUtilities.splitMultiLineString(this.getLabel()).length - LINE_SEPARATION;

			return nameHeight;
		}
		else {		// 自動リサイズを行わないとき
			// The wrap width is the shape width minus the margin on each side; for example width
			// 100 and offset 8 leave 84.
			double maxLabelWidth = getWidth() - getOffset() * 2;

			// 図形内の幅で折り返したときの高さ
			return FontUtils.measureWrappedHeight(getNameFont(), this.getLabel(), maxLabelWidth, 0);
		}
	}

	/**
	 * アクションステートが持っているラベルの横幅を取得します。
	 *
	 * @return アクションステートが持っているラベルの横幅
	 */
	public double getLabelWidth() {
		return FontUtils.measureMaxLineWidth(getFont(), getLabel());
	}

	/**
	 * Returns the height of the label.
	 *
	 * @return the height of the label
	 * @see #getAutoResize()
	 * @see #isIconDisp()
	 * @see #getNameHeight()
	 * @see #getIconLabelHeight(Font)
	 */
	public double getLabelHeight() {
		double labelHeight;
		// When the name is drawn outside the icon, the icon label height replaces the inside-name
		// height.
		if (isOuterNameIconDisp()) {		// 名前をアイコンの外に表示するとき
			labelHeight = getIconLabelHeight(getFont());
		} else {		// 名前を図形の内側に表示するとき
			labelHeight = getNameHeight();
		}

		return labelHeight;
	}

	private double getOffset(){
		// Only in icon notation do the "signal sending" and "signal receipt" stereotypes, matched
		// ignoring case, get their own margins; all other cases use W_OFFSET.
		double offset = W_OFFSET;
		if (getNotationType() == NOTATION_ICON) {
			if ("signal sending".equalsIgnoreCase(getStereotype())) {
				offset = SENDING_W_OFFSET;
			} else if ("signal receipt".equalsIgnoreCase(getStereotype())) {
				offset = RECEIPT_W_OFFSET;
			}
		}
		return offset;
	}

	/**
	 * Returns the width of the name.
	 *
	 * @return the width of the name
	 * @see #getName()
	 */
	public double getNameWidth() {
		
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return resizeLogic.getNameWidth(this);
		}
		
		// Width is 0 when there is no model or the model's name is null; otherwise the label is
		// measured with the name font.
		return (model != null && model.getNameString() != null) ? FontUtils.measureWidth(getNameFont(), this.getLabel()) : 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public Font getNameFont() {
		return getFont();
	}

	/**
	 * Returns the minimum width of the activity state.
	 *
	 * @return the minimum width of the activity state
	 * @see #getMinHeight()
	 * @see #isIconDisp()
	 */
	public double getMinWidth() {
		// Without custom logic, the first tagged value with body "true" whose resource
		// "activity.<tag>.width" is positive sets the minimum; otherwise it is 30.
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return resizeLogic.getMinWidth(this);
		}

		UActionState actionState = getActionState();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String shapeKey = "activity." + taggedValue.getTag().getName() + ".width";
				String result = JomtUtilities.getResourceString(shapeKey);
				if (result != null && Double.parseDouble(result) > 0) {
					return Double.parseDouble(result);
				}
			}
		}
		return 30.0;
	}

	/**
	 * Returns the minimum height of the activity state.
	 *
	 * @return the minimum height of the activity state
	 * @see #getMinWidth()
	 * @see #isIconDisp()
	 */
	public double getMinHeight() {
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return resizeLogic.getMinHeight(this);
		}

		// Same lookup as getMinWidth with the ".height" resource; the fallback is 20.
		UActionState actionState = getActionState();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String shapeKey = "activity." + taggedValue.getTag().getName() + ".height";
				String result = JomtUtilities.getResourceString(shapeKey);
				if (result != null && Double.parseDouble(result) > 0) {
					return Double.parseDouble(result);
				}
			}
		}

		return 20;
	}

	/**
	 * 状態に接続されているピンの一覧を取得します。
	 * 
	 * @return 状態に接続されているピンの一覧を戻します。
	 */
	private List<PinPresentation> getPins() {
		// Pins are the observers that are PinPresentation instances; a null observer list yields
		// an empty list.
		List<PinPresentation> pins = new ArrayList<PinPresentation>();
		List<?> obs = getObservers();
		if (obs == null) {
			return pins;
		}
		Iterator<?> i = obs.iterator();
		while (i.hasNext()) {
			Object obj = i.next();
			if (obj instanceof PinPresentation) {
				pins.add(PinPresentation.class.cast(obj));
			}
		}
		return pins;
	}
	
	/**
	 * 状態の左右の辺にあるピンの一覧を取得します。
	 * 
	 * @return 状態の左右の辺にあるピンの一覧を戻します。
	 */
	private List<PinPresentation> getSidePins() {
		List<PinPresentation> pins = new ArrayList<PinPresentation>();
		Iterator<PinPresentation> i = getPins().iterator();
		while (i.hasNext()) {
			PinPresentation p = i.next();
			// A pin counts as a side pin when it reaches past the left or the right edge of the
			// shape.
			if (p.getMinX() < getMinX() || p.getMaxX() > getMaxX()) {
				pins.add(p);
			}
		}
		return pins;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeLeftWidth() {
		// カスタムアイコン表示時は固定の最小幅とする
		if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			// A valid custom icon uses a fixed minimum of 20 and ignores pins.
			return 20.0;
		}
		
		double minResizeLeftWidth = getMinWidth();
		
		Iterator<PinPresentation> i = getPins().iterator();
		PinPresentation p = null;
		while (i.hasNext()) {
			PinPresentation pin = i.next();
			// Side pins are skipped because they limit the height, not the width.
			if (getSidePins().contains(pin)) {
				continue;
			}
			if (p == null || p.getLocation().x > pin.getLocation().x) {
				p = pin;
			}
		}
		
		if (p != null) {
			// The width must reach from the leftmost pin's left edge to the shape's right edge;
			// for example x 100, width 80 and pin x 110 give 70, raised to at least the default
			// width and replacing getMinWidth.
			double wCand = getLocation().x + getWidth() - p.getRect().getX();
			minResizeLeftWidth = Math.max(getDefaultWidth(), wCand);
		}
		return minResizeLeftWidth;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeRightWidth() {
		// カスタムアイコン表示時は固定の最小幅とする
		if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return 20.0;
		}
		
		double minResizeRightWidth = getMinWidth();

		Iterator<PinPresentation> i = getPins().iterator();
		PinPresentation p = null;
		while (i.hasNext()) {
			PinPresentation pin = i.next();
			if (getSidePins().contains(pin)) {
				continue;
			}
			if (p == null || p.getLocation().x < pin.getLocation().x) {
				p = pin;
			}
		}
		
		if (p != null) {
			Rectangle2d rect = p.getRect();
			// The width must reach from the shape's left edge to the rightmost pin's right edge;
			// for example x 100 and a pin spanning 160 to 170 give 70.
			double wCand = rect.getX() + rect.getWidth() - getLocation().x;
			minResizeRightWidth = Math.max(getDefaultWidth(), wCand);
		}
		return minResizeRightWidth;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeUpHeight() {
		if(this.isCustomIconDisp()){
			return 20.0;
		} 
		
		double minResizeUpHeight = getMinHeight();
				
		PinPresentation p = null;
		// Only side pins are checked; the topmost one sets how far the top edge may move.
		Iterator<PinPresentation> i = getSidePins().iterator();
		while (i.hasNext()) {
			PinPresentation pin = i.next();
			if (p == null || p.getLocation().y > pin.getLocation().y) {
				p = pin;
			}
		}
		
		if (p != null) {
			// The height must reach from the pin's top to the shape's bottom; for example y 50,
			// height 40 and pin y 45 give 45, and the result is kept only if it exceeds
			// getMinHeight.
			double hCand = getLocation().y + getHeight() - p.getRect().getY();
			double minResizeUpCand = Math.max(getDefaultHeight(), hCand);
			minResizeUpHeight = (minResizeUpCand > minResizeUpHeight) ? minResizeUpCand : minResizeUpHeight;
		}
		return minResizeUpHeight;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeDownHeight() {
		if (this.isCustomIconDisp()) {
			return 20.0;
		}
		
		double minResizeDownHeight = getMinHeight();
		
		// Every side pin is checked so the bottom edge stays below the lowest pin's bottom.
		Iterator<PinPresentation> i = getSidePins().iterator();
		while (i.hasNext()) {
			PinPresentation p = i.next();
			Rectangle2d rect = p.getRect();
			double hCand = rect.getY() + rect.getHeight() - getLocation().y;
			double minResizeDownCand = Math.max(getDefaultHeight(), hCand);
			minResizeDownHeight = (minResizeDownCand > minResizeDownHeight) ? minResizeDownCand : minResizeDownHeight;
		}
		return minResizeDownHeight;
	}
	
	/**
	 * 横幅のデフォルト値を戻します。
	 * 
	 * @return 横幅のデフォルト値を戻します。
	 */
	public double getDefaultWidth() {
		// Order of precedence: a resource width for a tagged value, then a valid custom icon's
		// width, then the name or superclass width plus margins; the last two are at least the
		// additional width.
		double width = 0;
		if ((width = getSpecialWidth()) > 0) {
			return width;
		}
		if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return getCustomIconWidth();
		}
		
		double tmpW = getAdditionalWidth(); 
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return Math.max(getNameWidth() + getOffset() * 2.0, tmpW);
		}
		return Math.max(super.getDefaultWidth() + 2.0 * getOffset(), tmpW);
	}

	/**
	 * デフォルトの横幅に加算する横幅を戻します。
	 * 
	 * @return デフォルトの横幅に加算する横幅を戻します。
	 */
	private double getAdditionalWidth() {
		// Starts from the stereotype text width and widens to the width of "{reporter}" when a
		// true-valued tag's own name maps to the resource value "true".
		double width = getStereotypesWidth();
		UActionState actionState = getActionState();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String baseKey = taggedValue.getTag().getName();
				String str = JomtUtilities.getResourceString(baseKey);
				if (str != null && str.equals("true")) {
					String reporter = "{reporter}";
					return Math.max(FontUtils.measureWidth(getFont(), reporter), width);
				}
			}
		}
		return width;
	}
	
	/**
	 * Returns the first positive "activity.<tag>.width" resource for a true-valued tag; 0 means
	 * none was found.
	 */
	private double getSpecialWidth() {
		UActionState actionState = getActionState();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String shapeKey = "activity." + taggedValue.getTag().getName() + ".width";
				String result = JomtUtilities.getResourceString(shapeKey);
				if (result != null && Double.parseDouble(result) > 0) {
					return Double.parseDouble(result);
				}
			}
		}
		
		return 0.0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		if (model == null) {
			return null;
		}
		
		UActionState actionState = getActionState();
		// For special states the base name is appended after a colon; for example "Act" with base
		// "Svc" gives "Act:Svc".
		String name = model.getName().getName();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String baseKey = "activity." + taggedValue.getTag().getName() + ".base";
				if (JomtUtilities.getResourceString(baseKey) != null) {
					String base = getBaseName(actionState);
					return name + ":" + base;
				}
			}
		}

		return name;
	}
	
	private String getBaseName(UActionState state) {
		String name = "";
		// Searches the client dependencies for a true-valued tag with a ".base" resource and
		// returns the name of that dependency's first supplier; an empty string results when
		// nothing matches.
		Iterator<?> i = state.getClientDependencys().iterator();
		while (i.hasNext()) {
			UDependency dependency =  (UDependency)i.next();
			Iterator<UTaggedValue> it = dependency.getTaggedValue().iterator();
			while (it.hasNext()) {
				UTaggedValue taggedValue =  it.next();
				if (taggedValue.getValue().getBody().equals("true")) {
					String baseKey = "activity." + taggedValue.getTag().getName() + ".base";
					if (JomtUtilities.getResourceString(baseKey) != null) {
						return ((UClassifier)dependency.getSupplier().get(0)).getNameString();
					}
				}
			}
		}
		return name; 
	}
	
	/**
	 * 高さのデフォルト値を戻します。
	 * 
	 * @return 高さのデフォルト値を戻します。
	 */
	public double getDefaultHeight() {
		// Order of precedence: a resource height for a tagged value, then a valid custom icon's
		// height, then the summed text heights.
		double height = 0;
		if ((height = getSpecialHeight()) > 0) {
			return height;
		}
		if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return getCustomIconHeight();
		}
		
		double tmpH = getTaggedValuesHeight(true);
		double additionalHeight = getAdditionalHeight(); 
		double TWO_OFFSET = 5.0;		// 矩形 w/ ネームラベル
		double REPORTER_OFFSET = 3.0;
		double STEREOTYPE_OFFSET = 0.0;
		// For example, name height 25 with no additional or tagged-value height gives 5 + 25 + 3 =
		// 33, which is then kept at least at getMinHeight.
		tmpH = TWO_OFFSET + this.getNameHeight() + REPORTER_OFFSET + STEREOTYPE_OFFSET + additionalHeight + tmpH;

		return Math.max(tmpH, getMinHeight());
	}

	/**
	 * デフォルトの高さに加算する高さを戻します。
	 * 
	 * @return デフォルトの高さに加算する高さを戻します。
	 */
	public double getAdditionalHeight() {
		double height = getStereotypesHeight();
		UActionState actionState = getActionState();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				String key = taggedValue.getTag().getName();
				String str = JomtUtilities.getResourceString(key);
				if (str != null && str.equals("true")) {
					// Adds the height of the "{reporter}" text under the same rule that widens
					// getAdditionalWidth.
					return FontUtils.measureTextHeight(getFont(), "{reporter}") + height;
				}
			}
		}
		return height;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getStereotypesHeight(){
		// While the custom logic applies, stereotype text adds no height or width to the default
		// size.
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return 0.0;
		}
		
		return super.getStereotypesHeight();
	}

	/**
	 * {@inheritDoc}
	 */
	public double getStereotypesWidth(){
		if (resizeLogic != null && resizeLogic.isApplicable(this)) {
			return 0.0;
		}

		return super.getStereotypesWidth();
	}

	private double getSpecialHeight() {
		UActionState actionState = getActionState();
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				// Same lookup as getSpecialWidth using the ".height" resource.
				String shapeKey = "activity." + taggedValue.getTag().getName() + ".height";
				String result = JomtUtilities.getResourceString(shapeKey);
				if (result != null && Double.parseDouble(result) > 0) {
					return Double.parseDouble(result);
				}
			}
		}
		return 0.0;
	}

	//****************************************************************************
	// Persistent
	//****************************************************************************

	/**
	 * <p>Reads this object.</p>
	 *
	 * @param in a input stream
	 * @exception IOException if an I/O error occurs
	 * @exception ClassNotFoundException if the class of a serialized object cannot be found
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Uses default deserialization, so signalReverse is restored from the stream.
		in.defaultReadObject();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isSignalReverse() {
		return signalReverse;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setSignalReverse(boolean flag) {
		// setChanged only marks this observable as changed; observers are not notified here.
		setChanged();
		signalReverse = flag;
	}

	//****************************************************************************
	// StoreRestorable
	//****************************************************************************


	/**
	 * {@inheritDoc}
	 */
	public void storeState(Hashtable ht) {
		// The flag is stored under "signalReverse" next to the superclass state.
		ht.put("signalReverse", Boolean.valueOf(signalReverse));
		super.storeState(ht);
	}

	/**
	 * {@inheritDoc}
	 */
	public void restoreState(Hashtable ht) {
		setChanged();
		Object obj = null;
		// The current flag is kept when the table has no "signalReverse" entry.
		if ((obj = ht.get("signalReverse")) != null) {
			signalReverse = ((Boolean)obj).booleanValue();
		}
		super.restoreState(ht);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ActionState,");
		sb.append(super.toString());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 表示の階層の深さを返します。
	 * 
	 * @return 表示の階層の深さ
	 */
	public int getDepth() {
		UActionState actionState = getActionState(); 
		Iterator<UTaggedValue> i = actionState.getTaggedValue().iterator();
		while (i.hasNext()) {
			UTaggedValue taggedValue =  i.next();
			if (taggedValue.getValue().getBody().equals("true")) {
				// The first true-valued tag with a ".depth" resource sets the depth, which is
				// parsed as an integer.
				String key = "activity." + taggedValue.getTag().getName() + ".depth";
				String result = JomtUtilities.getResourceString(key);
				if (result != null) {
					return Integer.parseInt(result);
				}
			}
		}
		return super.getDepth();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void update(Observable o, Object arg) {
		// Invalid presentations ignore updates; otherwise the superclass update receives a null
		// argument and the shape resizes after every update.
		if (!isValid()) {
			return;
		}
		super.update(o, null);
		resize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resize() {
		// No resizing happens while suppressed or invalid.
		if (suppressResize || (!isValid())) {
			return;
		}
		
		if (resizeLogic != null && resizeLogic.isApplicable(this)){
			// The custom path keeps the center, moves attached clients and resizes the swimlane,
			// then returns before the stereotype margin step below.
			Rectangle2d oldR = getRect();
			resizeLogic.resize(this);
			keepCenter(oldR);
			adjustAttachedClients(oldR, getRect());
			resizeSwimlane();
			return;
		}
		
		// With auto-resize and pins attached, sizing runs in two passes: the first fits the right
		// and bottom pins, the second fits the left and top pins.
		if (doAutoResize && !getPins().isEmpty()) {
			Rectangle2d oldR = getRect();
			// 右・下方向のピンが収まるように大きさを調整する
			setWidth(Math.max(getMinResizeRightWidth(), getDefaultWidth()));
			setHeight(Math.max(getMinResizeDownHeight(), getDefaultHeight()));
			keepCenter(oldR);
			adjustAttachedClients(oldR, getRect());
			// 左・上方向のピンが収まるように大きさを調整する
			double wCand = Math.max(getMinResizeLeftWidth(), getDefaultWidth());
			double hCand = Math.max(getMinResizeUpHeight(), getDefaultHeight());
			Rectangle2d oldR2 = getRect();
			if (oldR2.getWidth() != wCand || oldR2.getHeight() != hCand) {
				// When the center is not kept, shifting the location by the size change pins the
				// right and bottom edges; for example width 100 growing to 120 gives dw -20,
				// moving minX 20 to the left.
				if (!shouldKeepCenter()) {
					double dw = oldR2.getWidth() - wCand;
					double dh = oldR2.getHeight() - hCand;
					setLocation(new Pnt2d(oldR2.getMinX() + dw, oldR2.getMinY() + dh));
				}
				setWidth(wCand);
				setHeight(hCand);
				keepCenter(oldR2);
				adjustAttachedClients(oldR2, getRect());
			}
		} else if (!doAutoResize && isNameInside()) {
			// Without auto-resize and with the name inside, the free resize takes over.
			freeResize();
		} else {
			super.resize();
		}

		// ステレオタイプ表示の左右マージンを確保します。
		double w = getWidth();
		// Outside custom-icon display the width must fit the stereotype text plus W_OFFSET on each
		// side; for example text 60 and offset 8 require at least 76.
		double textW = getStereotypesWidth();
		if (w < textW + W_OFFSET * 2 && !this.isCustomIconDisp()) {
			Rectangle2d oldRect = getRect();
			setWidth(textW + W_OFFSET * 2);
			adjustAttachedClients(oldRect, getRect());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof ActionStatePresentation)) {
			return false;
		}
		ActionStatePresentation pres = (ActionStatePresentation)p;
		// A differing signalReverse flag alone makes the attributes unequal.
		if (pres.signalReverse != signalReverse) {
			return false;
		}
		return super.attributesEqual(pres);
	}

	/**
	 * {@inheritDoc}
	 */
	public Rectangle2d getTextScrollRect() {
		Rectangle2d rect = getBoundsRect();
		
		if(this.getNotationType() == NOTATION_NORMAL){
			//何もしない
		} else if((this.getNotationType() == NOTATION_ICON && StereotypeUtil.outTextFlowchart(model.getStereotypeString())) || this.getNotationType() == NOTATION_CUSTOMIZED_ICON){
			double width = FontUtils.measureWidth(this.getFont(),this.getLabel());
			double minX = this.getCenterX() - width/2.0;
			double maxX = minX + width;
			
			double height = this.getLabelHeight();
			// The label starts a quarter of its height below the shape; for example maxY 100 and
			// height 16 span 104 to 120.
			double minY = this.getMaxY() + height/4.0;
			double maxY = minY + height;
			rect.add(minX, minY);
			rect.add(maxX, maxY);
		}
		
		return rect;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isNameInside() {
		// Non-icon notation always places the name inside, and a custom icon never does; otherwise
		// the StereotypeInfo entry decides before the NAME_INSIDE_STEREOTYPES set is checked.
		if (!isIconDisp()) {
			return true;
		}
		
		if (this.isCustomIconDisp()) {
			return false;
		}
		
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(getStereotype());
		if (stereotypeInfo != null) {
			return stereotypeInfo.isNameInside();
		}
		else if (PresentationUtil.NAME_INSIDE_STEREOTYPES.contains(this.getStereotype())) {
			return true;
		}
		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean isOuterNameIconDisp() {
		return isIconDisp() && !isNameInside();
	}
}
