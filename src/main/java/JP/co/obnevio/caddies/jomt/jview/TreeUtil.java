package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

/**
 * 構造ツリーに何を載せるかの規則。製品の設定 jude.TreeUtil に書かれたクラスが使われます。
 */
public class TreeUtil {

    /**
     * @param object モデル要素など
     * @return object に構造ツリーの節を作るなら true。関連端は isVisibleEnd に従います
     */
    public boolean isTreeTarget(Object object) {
        if (object instanceof UAssociationEnd) {
            return isVisibleEnd((UAssociationEnd) object);
        }
        return object instanceof UModelElement;
    }

    /**
     * 反対側の関連端が無い関連端 (関連から外されたもの) は見せません。設定
     * basic.only_show_navigatable_associationend_on_the_tree が入っていれば、誘導可能な関連端
     * だけを見せます。
     *
     * @param end 関連端
     * @return end を構造ツリーに見せるなら true
     */
    public boolean isVisibleEnd(UAssociationEnd end) {
        if (end == null || SimpleAssociationEnd.getOppositeAssociationEnd(end) == null) {
            return false;
        }
        if (AppContext.preferences != null
                && AppContext.preferences.getBoolean("basic.only_show_navigatable_associationend_on_the_tree")) {
            return end.isNavigable();
        }
        return true;
    }

    /**
     * 関連端の節を置く要素: 反対側の関連端の型 (その型の属性として関連端を見せます)。
     *
     * @param end 関連端
     * @return 反対側の関連端の型。無ければ null
     */
    public UModelElement getOwnerElement(UAssociationEnd end) {
        UAssociationEnd opposite = SimpleAssociationEnd.getOppositeAssociationEnd(end);
        return opposite != null ? opposite.getType() : null;
    }

    /**
     * @param classifier 分類子
     * @return 節に出す分類子の名前。名前が無ければ ""
     */
    public String getClassifierName(UClassifier classifier) {
        return ElementNameUtil.getName(classifier);
    }

    /**
     * @param property 属性や関連端
     * @return 型の名前。型が無ければ ""
     */
    public String getTypeText(UProperty property) {
        return ElementNameUtil.getName(property.getType());
    }

    /**
     * @param property 属性や関連端
     * @return 型の後ろに付ける多重度 ("[0..*]" など)。多重度が無いか既定 (1) なら ""
     */
    public String getSuffixText(UProperty property) {
        UMultiplicity multiplicity = property.getMultiplicity();
        if (multiplicity == null || multiplicity.equals(new UMultiplicity())) {
            return "";
        }
        return "[" + multiplicity + "]";
    }

    /**
     * @param holder 節が持つもの
     * @param property 型を持つ属性や関連端
     * @return "名前:型[多重度]"
     */
    public String getPropertyText(PresentationHolder holder, UProperty property) {
        return ElementNameUtil.getName(property) + ":" + getTypeText(property) + getSuffixText(property);
    }

    /**
     * @param attribute ER の属性
     * @return データ型の名前に、長さと精度があれば "(10,2)" のように続けたもの
     */
    public String getAttributeTypeText(ERAttribute attribute) {
        String length = ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute)).getLengthAndPrecision();
        return getTypeText(attribute) + (length == null || length.length() == 0 ? "" : "(" + length + ")");
    }

    /**
     * @param property ER の属性
     * @return "名前:データ型" (例えば "id:INT(10)")
     */
    public String getAttributeText(UProperty property) {
        return ElementNameUtil.getName(property) + ":" + getAttributeTypeText((ERAttribute) property);
    }
}
