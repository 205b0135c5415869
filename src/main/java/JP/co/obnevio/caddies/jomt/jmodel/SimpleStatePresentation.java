/*
 * Computes the size and text of a simple-state node from its name, its visible stereotypes, and
 * its entry, do and exit actions and internal transitions. Each action row is a three-string array
 * in the form trigger, guard, effect, and getDummyDrawingActionStr formats one row for display.
 * Default width and height feed the superclass resize. When auto-resize is off and no icon is
 * shown, resizing only grows the node to its default height and a two-letter minimum width, keeps
 * its centre, and then adjusts the swimlane and attached clients. Tagged values are shown only
 * when a diagram-wide option and a style entry both allow it. Individual tags are hidden by
 * storing their tag as a key in the style map.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SimpleStatePresentation extends StatePresentation implements
		ISimpleStatePresentation {
	static final long serialVersionUID = -1104792225784671574L;

	/*-----------------------------------------------------------------
	 * constants
	 *-----------------------------------------------------------------*/
	/** ネームエリアの上のオフセット **/
	public static final double NAME_TOP_OFFSET = 5.0;
	/** ネームエリアの下のオフセット **/
	public static final double NAME_BOTTOM_OFFSET = 3.0;
	/** アクションエリアの上のオフセット **/
	public static final double ACTION_TOP_OFFSET = 3.0;
	/** アクションエリアの下のオフセット **/
	public static final double ACTION_BOTTOM_OFFSET = 4.0;
	/** ネームエリアとアクションエリアの境界線のオフセット **/
	public static final double LINE_OFFSET = 0.0;

	public SimpleStatePresentation() {
	}


	public USimpleState getSimpleState(){
		return (USimpleState)getModel();
	}

	/**
	 * @return true if model is instance of USimpleState class.
	 */
	public boolean isValidModel(UModelElement model) {
		// Any model that is not a USimpleState is rejected before the superclass checks run.
		if(!(model instanceof USimpleState)){
			return false;
		}
		return super.isValidModel(model);
	}

	/*-----------------------------------------------------------------
	 * implements StatePresentation abstract method
	 *-----------------------------------------------------------------*/
	/**
	 * @return minimum width of SipmleStatePresentation.
	 */
	public double getMinWidth() {
	    return 90.0 ;
	}

	/**
	 * @return minimum height of SipmleStatePresentation.
	 */
	public double getMinHeight() {
		return 40.0 ;
	}

	/**
	 * calcurate min width and return it.
	 * @return min with of State Presentation.
	 */
	public double getDefaultWidth() {
		double w = 0.0;

		w = getNameMaxWidth();
		// This pads the wider of the name and the stereotypes by 10 on each side, with a floor of
		// 90; a name 60 wide with a stereotype 85 wide gives 105, while a name 40 wide alone gives
		// 90.
		w = Math.max(10.0 + Math.max(getActionMaxWidth(), w) + 10.0, getMinWidth()) ;
		return w;
	}

	/**
	 * @return max of Name String.
	 */
	double getNameMaxWidth(){
		// For a multi-line label, the widest line sets the width.
		String[] nameStr = JomtUtilities.splitMultiLineString(getLabel());
		double res = 0.0;
		for(int i=0;i<nameStr.length;i++){
			res = Math.max(res,FontUtils.measureWidth(getFont() , nameStr[i]));
		}
		return res;
	}

	/**
	 * @return offset width.
	 */
	protected double getWOffset() {
		return 10.0;
	}


	/**
	 * @return max width of the visible stereotype strings.
	 */
	public double getActionMaxWidth(){
		//ステレオタイプの表示・非表示フラグを参照して、非表示の場合は
		//テキストの横幅は0.0として処理する。
		if (!stereotypeVisibility) {
		    return 0;
		}
		List l = getVisibleStereotypes();
		double res = 0.0;
		for(int i = 0 ; i < l.size() ; i++){
			UStereotype s = (UStereotype)l.get(i);
			// Each stereotype is measured as it is drawn, wrapped in guillemet-style brackets.
			String str = "<<" + s.getNameString() +">>";
			double x = FontUtils.measureWidth(getFont(), str);
			if(x>res){
				res = x;
			}
		}
		return res;
	}


	/**
	 * @return <entry or exit or do> action and <internal transition> is returned as List.
	 *            <entry or exit or do> action is returned as String array.
	 */
	public List getAllActionInfos(){
		// Entry, do and exit rows come first in that order, then one row per internal transition;
		// missing trigger, guard or effect parts become "", and the list is read-only.
		UState st = (USimpleState)this.model;

		List ret = new ArrayList(1);

		createEntryExitDoActionInfos(st,ret);

		//内部遷移
		List t = st.getInternalTransition();
		for(int i=0 ; i < t.size() ; i++){
			UTransition tr = (UTransition)t.get(i);
			String[] l = new String[3];
			if(tr.getTrigger() != null)l[0] = tr.getTrigger().getNameString();
			else l[0] = "";
			if(tr.getGuard() != null)l[1] = tr.getGuard().getNameString();
			else l[1] = "";
			if(tr.getEffect() != null)l[2] = tr.getEffect().getNameString();
			else l[2] = "";

			ret.add(l);
		}
		return Collections.unmodifiableList(ret);
	}

	/**
	 * Only actions that exist add a row, and each row holds the keyword, an empty guard and the
	 * action's name.
	 */
	private static void createEntryExitDoActionInfos(UState st,List ret){
		//entry action
		if(st.getEntry() != null){
			String[] l = new String[3];
			l[0] = "entry";
			l[1] = "";
			l[2] = st.getEntry().getNameString();

			ret.add(l);
		}

		//do action
		if(st.getDoActivity() != null){
			String[] l = new String[3];
			l[0] = "do";
			l[1] = "";
			l[2] = st.getDoActivity().getNameString();

			ret.add(l);
		}

		//exit action
		if(st.getExit() != null){
			String[] l = new String[3];
			l[0] = "exit";
			l[1] = "";
			l[2] = st.getExit().getNameString();

			ret.add(l);
		}
	}

	/**
	 * trigger, guard, effect を表示用の文字列に変換する。
	 * @param ret trigger,guard,effect
	 * @return "trigger [guard] / effect" 形式の文字列
	 */
	public static String getDummyDrawingActionStr(String[] ret){
		// A null trigger is skipped, and an empty guard or effect is omitted; {"entry","","init"}
		// gives "entry / init" and {"ev","x>0",""} gives "ev [x>0]".
		String trgger = ret[0];
		String guard = ret[1];
		String effect = ret[2];
		StringBuilder contents = new StringBuilder();
		if(trgger != null)contents.append(trgger);
		if(guard != null && !guard.equals("")){
			contents.append(" [");
			contents.append(guard);
			contents.append("]");
		}
		if(effect != null && !effect.equals("")){
			contents.append(" / ");
			contents.append(effect);
		}
		return contents.toString();
	}

	/**
	 * 高さを計算する
	 */
	public double getDefaultHeight(){
		double h = 0.0;

		// The name's text height is measured once and also used as the height of every action row.
		double fontHeight = FontUtils.measureTextHeight(getFont(), getName());
		h = NAME_TOP_OFFSET + fontHeight + NAME_BOTTOM_OFFSET;

		h += LINE_OFFSET;

		double actionHeight = ACTION_TOP_OFFSET;
		int actionNum = getNumOfAction();
		if (actionNum > 0) {
			// With LINE_OFFSET at 0, a font height of 12 and 2 actions give a name area of 20 plus
			// an action area of 3+24+4, for 51; with no actions the total is 27, raised to 40.
			actionHeight += (fontHeight + LINE_OFFSET) * actionNum - LINE_OFFSET;
		}
		actionHeight += ACTION_BOTTOM_OFFSET;
		h += actionHeight;

		h = Math.max(h, getMinHeight());

		return h;
	}

	/**
	 * @return number of action
	 */
	public int getNumOfAction(){
		USimpleState m = (USimpleState)getModel();
		int n = 0;
		if(m.getEntry() != null)n++;
		if(m.getExit() != null)n++;
		if(m.getDoActivity() != null)n++;
		// This count matches the number of rows getAllActionInfos builds.
		n += m.getInternalTransition().size();
		return n;
	}

	/*-----------------------------------------------------------------
	 * override Method
	 *-----------------------------------------------------------------*/

	/**
	 * resize
	 */
	public void resize(){
		// Resizing is skipped when suppressed or when the node is invalid.
		if ( suppressResize || !isValid() ) {
			return;
		}
		if(doAutoResize == false && isIconDisp() == false){
			freeResize();
		}else{
			super.resize();
		}
	}

	/**
	 * 自由リサイズ
	 */
	protected void freeResize() {
		// The old bounds are captured first so that keepCenter and adjustAttachedClients can
		// compare them with the new rect.
		Rectangle2d bounds = getRect();

	    double defaultHeight = getDefaultHeight();
	    // The size only grows here; a height the user made taller and any width of at least "mm"
	    // are kept.
	    if (defaultHeight > getHeight()) {
	        setHeight(defaultHeight);
	    }
		double defaultWidth = FontUtils.measureWidth(getFont(), "mm");
		if (getWidth() < defaultWidth) {
	        setWidth(defaultWidth);
	    }

	    keepCenter(bounds);
        resizeSwimlane();
	    adjustAttachedClients(bounds, getRect());
	}

	/**
	 * 表示するタグ付き値のテキストを返す
	 *
	 * @param dis データ表示の場合はtrue, 図形表示の場合はfalse
	 */
	public String getTaggedValueName( boolean dis ) {

		List tv = getShowTaggedValue();

		String str = "";
		if( dis ){
			// For data display a newline follows each comma; the figure keeps everything on one
			// line.
			str = createTaggedValueNameString( tv, "\n" );
		}else{
			str = createTaggedValueNameString( tv, "" );
		}

		return str;
	}

	/**
	 * 表示可能なタグ付き値一覧のリストを返す
	 *
	 */
	private List getShowTaggedValue(){
		//モデルからタグ付き値一覧を取得
		List tv = model.getTaggedValue();
		List showTv = new ArrayList();

		for(int i=0;i<tv.size();i++){
			UTaggedValue mtv = (UTaggedValue)tv.get(i);
			String name = mtv.getTag().getName();
			// Tags that PresentationUtil flags as invalid are never listed.
			if(!PresentationUtil.isInvalidateTaggedValue(name)){
				showTv.add(mtv);
			}
		}
		return showTv;
	}

	/**
	 * タグ付き値のテキストを返す
	 * @param listed 表示するタグ付き値のリスト
	 * @param sep 表示文字列
	 */
	private String createTaggedValueNameString(List listed,String sep){
		//タグ付き値から表示対象のタグ付き値一覧を取得
		String tvalue = "";

		for( int i = 0; i < listed.size(); i++ ){

			UTaggedValue tv = (UTaggedValue)listed.get(i);

			//非表示の設定がされているかどうか
			if(isHidenTaggedValue(tv))continue;

			String name = tv.getTag() + "=" + tv.getValue();
			if( tvalue.equals( "" ) ){
				tvalue = name;
			}else{
				// An entry is appended only when it differs from the whole text built so far, so
				// a, a gives {a=...} with one entry.
				if( !tvalue.equals( name ) ){
					tvalue += "," + sep + name;
				}
			}
		}

		// Null means nothing is visible, and the height and width methods treat null as 0.
		if( tvalue.equals( "" ) ){
			return null;
		}else{
			return  "{" + tvalue + "}";
		}
	}

	/*-----------------------------------------------------------------
	 * IJomtTaggedValuePresentation
	 * タグ付き値の可視性の設定
	 *-----------------------------------------------------------------*/

	/**
	 * タグ付き値を非表示にする場合はストレージに追加
	 * 表示する場合はストレージから削除する
	 *
	 */
	public void setTaggedValueVisibility( UTaggedValue tv, boolean b ){
		// Passing true stores the tag as a style key, which marks that tag hidden; passing false
		// removes it.
		if( true == b ){
			addStyleMap( tv.getTag().toString(), "true" );
		}else{
			removeStyleMap( tv.getTag().toString() );
		}
	}

	/**
	 * タグ付き値の非表示一覧
	 * @return 非表示設定されているタグ付き値
	 */
	public List getHideTaggedValues() {
		List values = this.getModel().getTaggedValue();

		// Without a style map, no tagged value counts as hidden.
		if(getStyleMap()==null){
			return new ArrayList();
		}

		List res = new ArrayList();
		for(Iterator iter = values.iterator();iter.hasNext();){
			UTaggedValue value = (UTaggedValue)iter.next();
			// Hiding depends only on whether the key is present; the stored value is not checked.
			if(getStyleMap().containsKey(value.getTag().toString()))res.add(value);
		}

		return res;
	}

	/**
	 * タグ付き値の情報の表示設定
	 */
	public boolean isShowTaggedValues() {
		if (!PresentationUtil.isShowTaggedValueOnDiagram()) {
			return false;
		}
		// Tagged values are shown only when the diagram-wide option is on and this style entry is
		// exactly "true"; a missing entry means they are not shown.
		if(getStyleMap() == null || getStyleMapFromKey("jude.hidetaggedvalue") == null){
			return false;
		}else{

			return getStyleMapFromKey("jude.hidetaggedvalue").equals("true");
		}
	}

	public void setShowTaggedValues(boolean value) {
		addStyleMap("jude.hidetaggedvalue", String.valueOf(value));
	}

	/**
	 * @return 非表示にするタグ付き値の時true
	 */
	public boolean isHidenTaggedValue(UTaggedValue tv) {
		// The hidden list is rebuilt from the model on every call.
		return getHideTaggedValues().contains(tv);
	}

	public double getTaggedValuesHeight(boolean isData) {
		String str = "";
		// The height is 0 when there is no model, no tagged value, or display is turned off.
		if(getModel() == null ||
			getModel().getTaggedValue().isEmpty() ||
			!isShowTaggedValues()){
			return 0.0;
		}else{
			str = getTaggedValueName(isData);
			if (str == null) {
				return 0.0;
			}else{
				return getMultiLineHeightWithOffset(str, 10.0);
			}
		}
	}

	protected double getMultiLineHeightWithOffset(String str, double offset) {
	    // The text wraps inside the width minus the offset on both sides, so a width of 120 with
	    // offset 10 wraps at 100.
	    double maxWidth = getWidth() - offset * 2.0;
		return FontUtils.measureWrappedHeight(getFont(), str, maxWidth, 0.0);
	}

	/**
	 * タグ付き値の幅
	 * @param isData データ表示の時は true、図形表示の時は false
	 * @return タグ付き値の幅
	 */
	public double getTaggedValuesWidth(boolean isData) {

		String str = "";
		if(getModel() == null ||
			getModel().getTaggedValue().isEmpty() ||
			!isShowTaggedValues()){
			return 0.0;
		}else{
			str = getTaggedValueName(isData);
			if (str == null) {
				return 0.0;
			}else{
				// The widest line of the tagged-value text sets the width.
				return FontUtils.measureMaxLineWidth(getFont(), str);
			}
		}
	}

}
