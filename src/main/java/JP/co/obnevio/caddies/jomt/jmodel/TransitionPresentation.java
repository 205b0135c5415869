/*
 * Draws a state-machine or activity transition between two presentations, together with an
 * optional weight label. The weight label is created lazily, owned as a composite child, and
 * placed on the line whenever the points update. That placement uses the weight tagged value and a
 * point just above the line's middle. The label also takes part in bounds, owned presentations,
 * cloning and saved state. Stereotype placement moves up to sit above a visible weight label.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.Font;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.ModelElementText;

/**
 *  状態遷移図の遷移プレゼンテーション機能を提供するクラスです。
 */
public class TransitionPresentation//
		extends BinaryRelationPresentation//
		implements ITransitionPresentation {

	static final long serialVersionUID = 282392447573938866L;

	/**
     * 重みプレゼンテーション。
     */
    protected ILabelPresentation  weightPresentation;


    /**
     * Only UTransition models are accepted, and only if they also pass the superclass check.
     */
    public boolean isValidModel(UModelElement m) {
        if (m instanceof UTransition){
            if (super.isValidModel(m)) {
                return true;
        	}
        }

        return false;
    }

    public boolean isObjectFlow(){
        final UTransition trans = (UTransition)model;
        // A transition counts as an object flow when either end is an object flow state.
        if((trans.getSource() instanceof UObjectFlowState || trans.getTarget() instanceof UObjectFlowState)){
            return true;
        }
        return false;
    }



    public Rectangle2d getBoundsRect(){
        Rectangle2d bounds = super.getBoundsRect();
        // The weight label adds to the bounds only when it has text, so an empty label does not
        // enlarge the area.
        if(weightPresentation!=null && !weightPresentation.getLabel().equals("")){
            bounds.add(weightPresentation.getBoundsRect());
        }
        return bounds;
    }

    /**
     * 重みプレゼンテーションを戻します<br>
     *
     * @return 重みプレゼンテーション
     */
    public ILabelPresentation getWeightPresentation() {
        // The first call creates an empty LabelPresentation and attaches it through
        // setWeightPresentation. After that, the field is never null.
        if (weightPresentation == null) {
            setWeightPresentation(new LabelPresentation());
        }
        return weightPresentation;
    }

    /**
     * 重みプレゼンテーションをセットします。<br>
     * すでに重みプレゼンテーションが設定してある場合、その親子関係を解除します。
     * @param pres 重みプレゼンテーション
     */
    public void setWeightPresentation(ILabelPresentation pres) {
        setChanged();
        // The previous label is detached before the new one is attached, so at most one label
        // points back to this transition as its parent.
        if (weightPresentation != null) {
            weightPresentation.setCompositeParent(null);
        }

        weightPresentation = pres;
        weightPresentation.setCompositeParent(this);
    }


    /**
     *重みプレゼンテーションを配置しなおします。
     */
    public void updateWeightPresentation(){
        if(weightPresentation == null){
            return;
        }
        setChanged();
        UTaggedValue tmpTv = getWeight();
        Pnt2d weightPnt = getDefaultWeightPnt();

        // With no weight tagged value, the label is emptied and its offset reset. It then stays
        // inside the bounds through getBoundsRect only when non-empty, which it no longer is.
        if(tmpTv == null){
            weightPresentation.setLabel("");
            weightPresentation.resize();
            weightPresentation.setLocalMovement(new Vec2d());
        }else if(weightPnt != null){
            // The label's text is the bare value, but its size is measured on "{weight=value}". It
            // is centred horizontally on the weight point with its bottom on that point. For
            // example, point (100,45.5), width 60 and height 12 give a location of (70,33.5).
            final String value = tmpTv.getValue().getBody();
            weightPresentation.setLabel(value);
            weightPresentation.resize();
            final Font font = weightPresentation.getFont();
            final String toStringValue = "{weight="+value+"}";
            weightPresentation.setWidth(FontUtils.measureWidth(font, toStringValue));
            weightPresentation.setHeight(FontUtils.measureTextHeight(font, toStringValue));

            final double x =  weightPnt.x - weightPresentation.getWidth() / 2.0;
            final double y =  weightPnt.y - weightPresentation.getHeight();
            weightPresentation.setLocation(new Pnt2d(x , y ));
        }
    }


    public Pnt2d getDefaultStereotypePnt(){
        if(weightPresentation!=null){
            final String value = weightPresentation.getLabel();
            if(value != null && value.length() > 0){
                // When a weight is shown, the stereotype point is the weight point raised by the
                // weight label's height, so the stereotype sits above it.
                Pnt2d pStereotypePnt = getDefaultWeightPnt();
                if (pStereotypePnt != null) {
                    pStereotypePnt.y -= weightPresentation.getHeight();
                    return pStereotypePnt;
                }
            }
        }
        return super.getDefaultStereotypePnt();
    }

    public Pnt2d getDefaultWeightPnt(){
        // The weight point is the line's middle point raised by 4.5. For example, middle (100,50)
        // gives (100,45.5). There is no point when the middle is null.
        Pnt2d p = getMiddlePnt();
        if(p == null){
            return null;
        }
        p.y -= 4.5;
        return p;
    }


    /**
     * この遷移のモデルの重みを表す、taggedValueを返します。
     * @return 重みを表すtaggedValue
     */
    public UTaggedValue getWeight(){
        return ModelKindUtil.getWeight((UTransition)model);
    }

    /**
     * オブザーバを通知します。<br>
     *
     * @param arg オブザーバに定義されている追加情報
     */
    public void update (Observable o, Object arg) {
        // Invalid presentations ignore notifications. Valid ones update through the superclass
        // with a null argument and then notify their own observers.
        if (!isValid()) {
            return;
        }

        super.update(o, null);
        notifyObservers(null);
    }

    public void updatePoints() {
        super.updatePoints();
        // The weight label is repositioned after every point update unless updates are suppressed.
        if (!isSuppressUpdate()) {
            updateWeightPresentation();
        }

    }


    // ////////////////////////////////////////////////
    //
    //            保存関連
    //
    // ////////////////////////////////////////////////


    /**
     * プレゼンテーションの状態を格納する。
     *
     * @param htbl 状態格納テーブル
     */
    public void storeState(Hashtable htbl) {
        if (weightPresentation != null) {
            // A clone of the label is stored, not the live label, so later edits do not change the
            // saved state.
            htbl.put("weightPresentation",
                ((LabelPresentation)weightPresentation).clone());
        }
        super.storeState(htbl);
    }

    /**
     * プレゼンテーションの状態を復帰する。
     *
     * @param htbl 状態格納テーブル
     */
    public void restoreState(Hashtable htbl) {
        setChanged();
        Object param = htbl.get("weightPresentation");
        // A restored label is re-parented to this transition. The previous label is replaced
        // without being detached.
        if (param instanceof ILabelPresentation) {
            weightPresentation = (ILabelPresentation)param;
            weightPresentation.setCompositeParent(this);
        }
        super.restoreState(htbl);
    }


    /**
     * このプレゼンテーションのコピーを生成する。
     */
    public Object clone() {
        TransitionPresentation p = (TransitionPresentation)super.clone();
        if (weightPresentation != null) {
            // The copy's field is cleared first so that setWeightPresentation does not detach
            // whatever label super.clone left in it, which may be this presentation's label. The
            // copy then gets its own cloned label with its clients removed.
            p.weightPresentation = null;
            p.setWeightPresentation((ILabelPresentation)((LabelPresentation)weightPresentation).clone());
            p.weightPresentation.removeAllClients();
        }
        return p;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("[Transition,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }

    // ////////////////////////////////////////////////
    //
    //            名前、属性関連
    //
    // ////////////////////////////////////////////////

    /**
     * @return 名前のフォント
     */
    public java.awt.Font getNameFont() {
    	return FontUtils.getDefaultFont();
    }

    /**
     * サポートするスタイルかどうかを判定します.<br>
     *
     *
     * @param key スタイルのキー
     * @return サポートするスタイルならtrue
     */
    public boolean isSupportedStyleKey(String key) {
        if (key.equals("line.type")
            || key.equals("line.arrow.type")) {

            return true;
        }

        return super.isSupportedStyleKey(key);
    }

    /**
     * プレゼンテーションの名前を戻します<br>
     *
     * @return 名前
     */
    public String getName() {
        // The name text has its middle brackets removed and is trimmed only when ModelKindUtil
        // reports this for the transition. Otherwise the plain name text is returned.
        if (model instanceof UTransition && ModelKindUtil.shouldRemoveMiddleBracket((UTransition)model)) {
            return  JomtUtilities.removeMiddleBracket(ModelElementText.getNameText(model)).trim();
        }
        return ModelElementText.getNameText(model);
    }

    // ////////////////////////////////////////////////
    //
    //            関連表現プレゼンテーション関連
    //
    // ////////////////////////////////////////////////

    /**
     * 関連表現プレゼンテーションを戻します。<br>
     */
    public List getOwnedPresentations() {
        // The weight label is added to the superclass's list when present, so it is handled along
        // with the other owned presentations.
        List list = super.getOwnedPresentations();
        if (weightPresentation != null) {
            list.add(weightPresentation);
        }
        return list;
    }

    // ////////////////////////////////////////////////
    //
    //            初期化関連
    //
    // ////////////////////////////////////////////////

    /**
     * プレゼンテーションを初期化する。
     */
    public void initPosition() {
        super.initPosition();
        if (weightPresentation != null) {
            weightPresentation.initPosition();
        }
    }
}
