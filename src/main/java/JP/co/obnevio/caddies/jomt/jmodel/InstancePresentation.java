/*
 * Presents a UML instance as a label with three display flags: the instance name, its type, and
 * the stereotypes of its base class. Each setter marks the presentation changed and then resizes
 * it. The flags travel through storeState and restoreState, Java serialization and attributesCopy,
 * and take part in attributesEqual. The base class is the first classifier of the instance and
 * feeds the icon model, the stereotype used for style, the visible stereotype list and the
 * font-color sub-items.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jutil.ProfileUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * インスタンスのプレゼンテーションを仕様するクラスです。
 * 
 */
public class InstancePresentation extends LabelPresentation implements
        IInstancePresentation {

    static final long serialVersionUID = 2232452873395465485L;

    /** インスタンスの型が表示されるかどうかです。 */
    protected boolean instanceTypeVisibility = true;

    /** ベースクラスを表すステレオタイプの表示/非表示を決定するフラグです。 */
    protected boolean baseStereotypeVisibility = true;

    /**
     * インスタンスの名前が表示されるかどうかです。
     */
    protected boolean instanceNameVisibility = true;


    /**
     * サポートしているサブアイテムは無いので渡されたリストをそのまま返します。
     * 
     * @param allsubModels
     *            なにも追加しない
     */
    public List getAllSubSubElements(List allsubModels) {
        return allsubModels;
    }

    /**
     * インスタンスの型が表示される場合は true を返します。
     * 
     * @return true / false
     */
    public boolean getInstanceTypeVisibility() {
        return instanceTypeVisibility;
    }

    /**
     * インスタンスの型が表示されるかどうかを設定します。
     * 
     * @param visibility
     *            true / false
     * 
     */
    public void setInstanceTypeVisibility(boolean visibility) {
        // setChanged comes before the update and resize after it, so resize sees the new flag; the
        // other two setters keep the same order.
        setChanged();
        instanceTypeVisibility = visibility;
        resize();
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#getBaseStereotypeVisibility()
     */
    public boolean getBaseStereotypeVisibility() {
        return baseStereotypeVisibility;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#setBaseStereotypeVisibility()
     */
    public void setBaseStereotypeVisibility(boolean visibility) {
        setChanged();
        baseStereotypeVisibility = visibility;
        resize();
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#getInstanceNameVisibility()
     */
    public boolean getInstanceNameVisibility() {
        return instanceNameVisibility;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#setInstanceNameVisibility()
     */
    public void setInstanceNameVisibility(boolean visibility) {
        setChanged();
        instanceNameVisibility = visibility;
        resize();
    }

    /**
     * 与えられた Hashtable からこのオブジェクトの状態を復元します。 読み込まれる項目は以下のとおりです。
     * <ul>
     * <li>instanceNameVisibility</li>
     * <li>instanceTypeVisibility</li>
     * <li>baseStereotypeVisibility</li>
     * </ul>
     * 
     * @param state
     *            Hashtable
     * 
     */
    public void restoreState(Hashtable state) {
        setChanged();
        Object visibility = null;

        // Each key is optional; a missing key keeps the current flag, and a present one must be a
        // Boolean.
        Object work = state.get("instanceNameVisibility");
        if (work != null) {
            instanceNameVisibility = (Boolean) work;
        }

        work = state.get("instanceTypeVisibility");
        if (work != null) {
            instanceTypeVisibility = (Boolean) work;
        }

        work = state.get("baseStereotypeVisibility");
        if (work != null) {
            baseStereotypeVisibility = (Boolean) work;
        }

        // The subclass flags are restored before super.restoreState, mirroring storeState, which
        // writes them before delegating.
        super.restoreState(state);

    }

    /**
     * このオブジェクトの状態を渡された Hashtable に保存します。 保存される項目は以下のとおりです。
     * <ul>
     * <li>instanceNameVisibility</li>
     * <li>instanceTypeVisibility</li>
     * <li>baseStereotypeVisibility</li>
     * </ul>
     * 
     * @param state
     *            Hashtable
     * 
     */
    public void storeState(Hashtable state) {
        // The flags are autoboxed, so restoreState reads them back as Boolean.
        state.put("instanceNameVisibility", instanceNameVisibility);
        state.put("instanceTypeVisibility", instanceTypeVisibility);
        state.put("baseStereotypeVisibility", baseStereotypeVisibility);
        super.storeState(state);
    }

    private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException {
        // The defaults are set before defaultReadObject so a stream without these fields shows
        // everything; fields present in the stream overwrite them.
        instanceTypeVisibility = true;
        instanceNameVisibility = true;
        baseStereotypeVisibility = true;
        in.defaultReadObject();
    }

    /**
     * 整合性チェックを行います。
     * 
     * @param store
     *            JOMT で保持しているユーザモデルへの参照群
     */
    public void validate(JomtEntityStore store) {
        super.validate(store);
    }

    /**
     * プレゼンテーションの持つ属性を比較します。
     * 
     * @param p
     *            比較対象
     * @return 属性が等しい場合は true
     */
    public boolean attributesEqual(UPresentation p) {
        // Only another InstancePresentation can be equal, and the three flags are compared before
        // the inherited attributes.
        if (!(p instanceof InstancePresentation)) {
            return false;
        }
        InstancePresentation ip = (InstancePresentation) p;
        if (instanceTypeVisibility != ip.instanceTypeVisibility
                || instanceNameVisibility != ip.instanceNameVisibility
                || baseStereotypeVisibility != ip.baseStereotypeVisibility) {
            return false;
        }
        return super.attributesEqual(p);
    }

    /**
     * 与えられたプレゼンテーションの属性をコピーします。
     * 
     * @param p
     *            プレゼンテーション
     */
    public void attributesCopy(UPresentation p) {
        // Inherited attributes are copied from any presentation, the flags only from another
        // InstancePresentation.
        super.attributesCopy(p);
        if (!(p instanceof InstancePresentation)) {
            return;
        }
        InstancePresentation another = (InstancePresentation) p;
        instanceTypeVisibility = another.instanceTypeVisibility;
        instanceNameVisibility = another.instanceNameVisibility;
        baseStereotypeVisibility = another.baseStereotypeVisibility;
    }

    /**
     * サポートしているスタイルキーかどうか調べる
     */
    public boolean isSupportedStyleKey(String key) {
        // key must not be null; besides three exact keys, any key that contains font.color.subitem
        // is accepted.
        if (key.equals("fill.color")
                || key.equals("font")
                || key.equals("font.color")
                || key.contains("font.color.subitem")) {
            return true;
        }
        return false;
    }

    /**
     * @see IInstancePresentation#getTextScrollRect()
     */
    public Rectangle2d getTextScrollRect() {
        // The whole bounds rectangle serves as the text scroll area.
        return getBoundsRect();
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#getBaseClass()
     */
    public UClassifier getBaseClass() {
        // getModel must be a UInstance or the cast fails; only the first classifier is consulted,
        // and the result is null when there are none or the first is not a UClassifier.
        UInstance instance = (UInstance) getModel();
        List classifiers = instance.getAllClassifiers();
        if (classifiers == null || classifiers.size() == 0) {
            return null;
        }
        Object classifier = classifiers.get(0);
        return (classifier instanceof UClassifier) ? (UClassifier)classifier : null;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#getModelForIcon()
     */
    public UModelElement getModelForIcon() {
        // Falls back to the instance itself when no base class is found.
        UClassifier base = getBaseClass();
        if (base != null) {
            return base;
        }
        return getModel();
    }

    /**
     * 
     * @see JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation#getStereotypeModel()
     */
    public UStereotype getStereotypeModel() {
        return ProfileUtilities.firstStereotypeForStyle(getBaseClass(), getModel());
    }

    /**
     * 表示すべきステレオタイプを取得する。
     * 
     * @return 表示すべきステレオタイプ
     */
    public List getVisibleStereotypes() {
        UModelElement model = getModel();
        // A model that is not a UInstance, including null, gives an empty list.
        if (!(model instanceof UInstance)) {
            return new ArrayList(0);
        }
        return ProfileUtilities.mergeVisibleInstanceAndBaseStereotypes(
                model, getBaseClass(), getBaseStereotypeVisibility());
    }

    public boolean isAllowedMultiLineLabel() {
        return true;
    }

    /**
     * サブアイテム-文字色 のリストを返します。
     * 
     * @return サブアイテム-文字色 のリスト
     */
    public List getFontColorSubItems() {
        // The list from the superclass is extended in place, so it must be modifiable; with no
        // base class it is returned unchanged.
        List subItems = super.getFontColorSubItems();

        UClassifier baseClass = getBaseClass();
        if (baseClass != null) {
            subItems.addAll(baseClass.getStereotypes());
        }
        return subItems;
    }

}
