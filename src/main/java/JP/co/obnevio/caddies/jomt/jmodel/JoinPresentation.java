/*
 * Presents a join pseudostate as a wide, thin shape, 50 by 5 by default and at least 5 by 5. Its
 * width and height can be overridden through tagged values: the first tag whose value is "true"
 * and whose resource activity.<tag>.width or .height holds a positive number replaces the stored
 * size. It also carries an isSwimlaneIndepent flag that travels through storeState and
 * restoreState.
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
 * シンクロナイゼーションのPresentationObject
 * 
 */
public class JoinPresentation extends PseudoStatePresentation implements
        IJoinPresentation {

    /**
     * serial version id
     */
    static final long serialVersionUID = 9214645497537807273L;

    /** スイムレーン独立アクティビティ */
    private boolean isSwimlaneIndepent;


    public boolean isValidModel(UModelElement e) {
        // Accepts only a UPseudostate whose kind is JOIN and then defers to the superclass;
        // getKind must not return null.
        if (e instanceof UPseudostate
                && ((UPseudostate) e).getKind().equals(UPseudostateKind.JOIN)
                && super.isValidModel(e)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 与えられたハッシュテーブルからこのオブジェクトの状態を復元します。 読み込まれる情報は以下のとおりです。
     * <ul>
     * <li>isSwimlaneIndepent : boolean</li>
     * </ul>
     * 
     * @param hash
     *            復元元のハッシュテーブル
     */
    public void restoreState(Hashtable hash) {
        setChanged();

        Object isIndepentObj = null;

        // スイムレーン独立アクティビティを設定
        isIndepentObj = hash.get("isSwimlaneIndepent");
        // A missing key keeps the current flag.
        if (isIndepentObj != null) {
            isSwimlaneIndepent = (Boolean) isIndepentObj;
        }

        super.restoreState(hash);
    }

    /**
     * このオブジェクトの状態を渡されたハッシュテーブルに保存します。 保存される情報は以下のとおりです。
     * <ul>
     * <li>isSwimlaneIndepent : boolean</li>
     * </ul>
     * 
     * @param hash
     *            保存先のハッシュテーブル
     */
    public void storeState(Hashtable hash) {
        // スイムレーン独立アクティビティの保存
        hash.put("isSwimlaneIndepent", isSwimlaneIndepent);

        super.storeState(hash);
    }

    /**
     * 保持しているモデル要素をUPseudostateとして返します。
     * 
     * @return UPseudostate
     */
    public UPseudostate getJoin() {
        // Returns null when there is no model; a model that is not a UPseudostate makes the cast
        // throw.
        return (UPseudostate) (getModel());
    }

    public void setWidth(double w) {
        super.setWidth(w);
    }

    public void setHeight(double h) {
        super.setHeight(h);
    }

    /**
     * The initial size is the default size, 50 by 5.
     */
    public double getInitialWidth() {
        return getDefaultWidth();
    }

    public double getInitialHeight() {
        return getDefaultHeight();
    }

    public double getMinWidth() {
        return 5;
    }

    public double getMinHeight() {
        return 5;
    }

    public double getDefaultWidth() {
        return 50;
    }

    public double getDefaultHeight() {
        return 5;
    }

    /**
     * 幅を取得します。<br>
     * 値が "true" のタグ付き値があり、リソースの activity.(タグ名).width が正の値であればその値を返します。
     * 
     * @return 幅
     * @see JP.co.obnevio.caddies.jomt.jmodel.IBoundsPresentation#getWidth()
     */
    public double getWidth() {
        // Tagged values are scanned in order and the first match wins; a tag named foo with value
        // true and resource activity.foo.width of 80 gives 80. A tag whose resource is missing or
        // not positive is skipped, and a non-numeric resource makes parseDouble throw
        // NumberFormatException.
        UPseudostate deg = getJoin();          // シンクを取得

        if (deg == null) {
            return super.getWidth();
        }
        List<?> taggedValues = deg.getTaggedValue();
        String Value = "";
        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tagValue = (UTaggedValue) taggedValues.get(i);
            // The body must equal "true" exactly, since equals is case-sensitive.
            Value = tagValue.getValue().getBody();
            if (Value.equals("true")) {          // tagvalueがtrueの場合のみ
                String widthText = JomtUtilities.getResourceString("activity."
                        + tagValue.getTag().getName() + ".width");
                if (widthText != null) {
                    double ew = Double.parseDouble(widthText);
                    if (ew > 0) {
                        return ew;
                    }
                }
            }
        }
        return super.getWidth();
    }

    /**
     * 高さを取得します。<br>
     * 値が "true" のタグ付き値があり、リソースの activity.(タグ名).height が正の値であればその値を返します。
     * 
     * @return 高さ
     * 
     * @see JP.co.obnevio.caddies.jomt.jmodel.IBoundsPresentation#getHeight()
     */

    public double getHeight() {

        // Same scan as getWidth but with the .height resource, so width and height may come from
        // different tags.
        UPseudostate deg = getJoin();          // シンクを取得

        if (deg != null) {
            List<?> taggedValues = deg.getTaggedValue();
            String Value = "";
            for (int i = 0; i < taggedValues.size(); i++) {
                UTaggedValue tagValue;
                tagValue = (UTaggedValue) taggedValues.get(i);

                Value = tagValue.getValue().getBody();      // tagvalueを取出す
                if (Value.equals("true")) {            // tagvalueがtrueの場合のみ
                    String heightText = JomtUtilities.getResourceString("activity."
                            + tagValue.getTag().getName() + ".height");
                    if (heightText != null) {
                        double ew = Double.parseDouble(heightText);
                        if (ew > 0) {
                            return ew;
                        }
                    }
                }
            }
        }
        return super.getHeight();
    }


    public boolean isSwimlaneIndependent() {
        return isSwimlaneIndepent;
    }


    public void setSwimlaneIndepent(boolean value) {
        this.isSwimlaneIndepent = value;
    }
}
