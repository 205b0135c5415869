package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Font;
import java.util.List;

/**
 * USClassifierのプレゼンテーション
 *
 * @see ILabelPresentation
 * @see IRectPresentation
 * @see IJomtPresentation
 * @see ISelectable
 * @see IMovable
 * @see IResizable
 * @see IDeletable
 */
public interface IClassifierPresentation extends IDrawable, ILabelPresentation, PresentationContainer, IStyled, ISelectable, IMovable, IResizable, IDeletable, IVisualElement {
    /** 通常のクラス */
    public static final int NORMAL_CLASS = 0;

    /** 構造クラス */
    public static final int STRUCTURE_CLASS = 1;

    /** 要求 */
    public static final int REQUIREMENT = 2;

    /** テストケース */
    public static final int TESTCASE = 3;

    /** 通常のインターフェース */
    public static final int NORMAL_INTERFACE = 0;

    /** リークイズド・インターフェース・タイプ */
    public static final int REQUIRED_INTERFACE = 1;

    /**
     * Notation value for the required-interface form. It is 3, one past the inherited
     * NOTATION_NORMAL, NOTATION_ICON and NOTATION_CUSTOMIZED_ICON (0 to 2), so it cannot collide
     * with them. Do not mix it up with REQUIRED_INTERFACE (1), which is an interface type and not
     * a notation type.
     */
    public static final int NOTATION_REQUIRED_INTERFACE = 3;

    /** 相手側と描画する距離 */
    public static final double DISTANCE_TO_PARTNER = 10.0;

    /***************************************************************/
    /************** feature ****************************************/
    /***************************************************************/

    /**
     * 見えない属性かどうかを調べる。見えないならtrue
     *
     * @param feature 調べるfeature
     * @return 見えないならtrue
     * @exception
     * @see
     */
    public boolean isFeatureVisible(UFeature feature);

    /**
     * Per-feature counterpart of isFeatureVisible. Keep it consistent with getInvisibleFeatures,
     * setInvisibleFeatures and removeAllInvlisibleFeatures, which work on the same list of
     * invisible features.
     */
    public void setFeatureVisibility(UFeature feature, boolean visibility);

    /**
     * 属性不可視リストからすべてのデータを取り除く。
     *
     * @param
     * @return
     * @exception
     */
    public void removeAllInvlisibleFeatures();

    /**
     * クラス名のイタリック属性を設定する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setClassNameItalic(boolean isItalic);

    /**
     * 名前表示用フォントを取得する
     *
     * @param
     * @return フォント
     * @exception
     * @see
     */
    public Font getNameFont();

    /**
     * クラス名のイタリック属性を取得する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public boolean getClassNameItalic();

    /**
     * DB のテストで使うラベルを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public String getLabelForDBTest();

    /**
     *
     * アクティブ・フラグセットする
     *
     * @param active
     * @return
     * @exception
     * @see
     */
    public void setActive(boolean active);

    /**
     *
     * アクティブ・フラグを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public boolean isActive();

    /**
     *
     * 属性描画用文字列を取得するための、文字列を取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public String getDummyDrawingAttrStr(String[] longerAlignStrings);

    /**
     * 属性文字列の幅を返す
     *
     * @param
     * @return  幅の長さ
     * @exception
     * @see
     */
    public double getAttrMaxWidth();

    /**
     *
     * メソッド描画用文字列を取得するための、文字列を作成する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public String getDummyDrawingMethodStr(List ops);

    /**
     * 操作文字列の幅を返す
     *
     * @param
     * @return  幅の長さ
     * @exception
     * @see
     */
    public double getMethodMaxWidth();

    /**
     *
     * 属性文字列部分の情報を取得する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public List getAttributeInfos();

    /**
     * 静的属性の数を調べる
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public int getNumOfStaticAttr();


    /**
     * 静的操作の数を調べる
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public int getNumOfStaticOp();


    /**
     * 属性数を調べる
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public int getNumOfAttribute();


    /**
     * 操作数を調べる
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public int getNumOfMethod();


    /**
     *
     * 操作文字列部分の情報を取得する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public List getOperationInfos();

    /***************************************************************/
    /************** feature end ************************************/
    /***************************************************************/

    /***************************************************************/
    /************** SimpleClass ************************************/
    /***************************************************************/
    /**
     * 見えない属性／操作のリストを返す
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public List getInvisibleFeatures();

    /**
     * 不可視リストをセットする
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setInvisibleFeatures(List l) throws
            IllegalArgumentException;

    /**
     * 属性の属性表示
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setAllAttributeVisibility(boolean vis);

    /**
     * 操作の属性表示
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setAllOperationVisibility(boolean vis);

    /**
     * 可視性の表示
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setVisibilityKindVisibility(boolean vis);

    /**
     * 属性の型の表示
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setAttributeTypeVisibility(boolean vis);


    /**
     * 属性・操作のスコープ（パス）の表示
     *
     * @param
     * @return
     * @exception
     */
    public void setPathVisibility(String vis);

    /**
     * 属性の初期値表示
     *
     * @param initValueVisibility
     * @return
     * @exception
     * @see
     */
    public void setAttributeInitValueVisibility(boolean initValueVisibility);

    /**
     * 属性の属性表示を取得する
     *
     * @param
     * @return 属性の属性表示
     * @exception
     * @see
     */
    public boolean getAllAttributeVisibility();

    /**
     * 操作の属性表示を取得する
     *
     * @param
     * @return 操作の属性表示
     * @exception
     * @see
     */
    public boolean getAllOperationVisibility();

    /**
     * 可視性の表示を取得する
     *
     * @param
     * @return 可視性の表示
     * @exception
     * @see
     */
    public boolean getVisibilityKindVisibility();

    /**
     * 属性の型の表示を取得する
     *
     * @param
     * @return 属性の型の表示
     * @exception
     * @see
     */
    public boolean getAttributeTypeVisibility();

    /**
     * 属性の初期値表示を取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public boolean getAttributeInitValueVisibility();

    /**
     * There is one query per visibility kind (private, protected, public, package) and per feature
     * kind (attribute, operation). All eight are separate methods, so each pair can answer
     * differently.
     */
    public boolean isPrivateAttributeVisibility();

    public boolean isPrivateOperationVisibility();

    public boolean isProtectedAttributeVisibility();

    public boolean isProtectedOperationVisibility();

    public boolean isPublicAttributeVisibility();

    public boolean isPublicOperationVisibility();


    /**
     * Package-level pair, completing the four visibility kinds for attributes and operations.
     */
    public boolean isPackageAttributeVisibility();


    public boolean isPackageOperationVisibility();

    /**
     * 属性可視性フィルタを設定する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setAttributeVisibilityFilter(String key);

    /**
     * 属性可視性フィルタを取り除く
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void removeAttributeVisibilityFilter(String key);

    /**
     * 操作可視性フィルタを設定する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setOperationVisibilityFilter(String key);

    /**
     * 操作可視性フィルタを取り除く
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void removeOperationVisibilityFilter(String key);

    /**
     * getNameHeight is documented as measured with this method's font, so a change to how the name
     * width is computed affects both.
     */
    public double getNameWidth();

    /**
     * getNameWidthのフォントの幅で求めた高さ
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getNameHeight();

    /**
     * サブサブエレメントすべてを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public List getAllSubSubElements(List list);

    /**
     *
     * 名前がイタリックかどうかを取得する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public boolean isClassNameItalic();

    /**
     * アイコン表示での高さを取得する
     *
     * @param
     * @return アイコン表示での高さ
     * @exception
     * @see
     */
    public double getHeightAsIconWithLabel();


    /**
     * クラスの分類との設定。これは下位での動作。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void setClassType(int type);

    /**
     * クラスの分類を返却する
     *
     * @param
     * @return クラス分類
     * @exception
     * @see
     */
    public int getClassType();

    /**
     * 加工されたモデルユメントと同じクラスのプロパティを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public List getSameTypeCompositeProp(UModelElement modelEele);

    /**
     * 加工されたモデルユメントと同じクラスのプロパティを取得する
     *
     * @param
     * @return
     * @exception
     */
    public List getSameTypeNonCompositeProp(UModelElement modelEle);


    /**
     * Takes the same argument as getSameTypeCompositeProp and getSameTypeNonCompositeProp, but is
     * not split by composition.
     */
    public List getSameTypeProperty(UModelElement modelEle);


    /**
     * Reduces the given end points to one location for the partner. DISTANCE_TO_PARTNER (10.0) is
     * the declared gap for drawing against the partner.
     */
    public Pnt2d getPartnerLoc(Pnt2d[] endPoints);


    /**
     * Returns a raw List. Callers cast the elements themselves.
     */
    public List getPartner();


    public IDependencyPresentation getFirstDependency();


    public IUsagePresentation getFirstUsage();


    /**
     * The return type is IUsagePresentation, the same as getFirstUsage, so realizations are handed
     * out through the usage type.
     */
    public IUsagePresentation getFirstRealization();


    public List getUsages();


    /**
     * Redeclared from IJomtPresentation. For classifiers, NOTATION_REQUIRED_INTERFACE (3) is valid
     * here in addition to the inherited 0 to 2.
     */
    @Override
    public void setNotationType(int notationType);


    /**
     * The interface type values are NORMAL_INTERFACE (0) and REQUIRED_INTERFACE (1). These reuse
     * the numbers of NORMAL_CLASS and STRUCTURE_CLASS, so never compare them with getClassType
     * results.
     */
    public int getInterfaceType();


    public void setPartnerVisibility(boolean visibility);


    public void updatePartner();


    /**
     * Returns a single presentation, while getCenterPartnerCount reports how many there are.
     */
    public IClassifierPresentation getCenterPartner();

    public int getCenterPartnerCount();

    public boolean isNameVisibility();

    public void setNameVisibility(boolean visibility);

    public boolean containsUsage();


    public boolean containsRealization();


    public boolean containsDependency();

    public void changeEndPointForIF();


    public void changeEndPoint(IBinaryRelationPresentation path);

    public void dispatchRelationsForInterface();

    public boolean isPartnerWithRelationOnly(IBinaryRelationPresentation rel);

    public boolean needCreatePartner();

    public Rectangle2d getCombinedInterfaceBound();

    /**
     * This is the "self only" form of deletion, kept apart from the partner handling declared
     * above (getPartner, updatePartner).
     */
    public void removeSelfOnly();

    public boolean isInterfaceAndInIconStatus();

    /**
     * Same split for movement: it moves this presentation by moveVal without the partner-aware
     * path of IMovable.
     */
    public void moveSelfOnly(Vec2d moveVal);


    public void resetToDefaultSize();


    public boolean isSpecialClass();

    public boolean isFeatureOwnHyperlinkAndVisble();

    /**
     * テンプレートパラメータを多段表示にするかどうか答える
     *
     * @return 複数段で表示するならtrue
     */
    public boolean isTemplateParameterMultiline();

    /**
     * テンプレートパラメータの多段表示/一段表示を設定する
     *
     * @param bln 複数段で表示するならtrue
     */

    public void setTemplateParameterMultiline(boolean bln);

    /**
     * テンプレートパラメータを可視化にするかどうかを調べる
     *
     * @return boolean 表示するならtrue
     */
    public boolean isTemplateParameterVisibility();

    /**
     * テンプレートパラメータを可視化にする/しないを設定する
     *
     * @param vis 表示するならtrue
     */
    public void setTemplateParameterVisibility(boolean vis);

    /**
     * クラス・テンプレートのバインド・パラメータが可視かどうかを調べる
     *
     * @return boolean true--> visible
     */
    public boolean isBoundClassTemplateParameterVisibility();

    /**
     * クラス・テンプレートのバインド・パラメータの可視属性を設定する
     *
     * @param vis false--> invisible
     */
    public void setBoundClassTemplateParameterVisibility(boolean vis);

    /**
     * クラス・テンプレートのバインド・パラメータ名の可視属性を調べる
     *
     * @return boolean true--> visible
     */
    public boolean isBoundClassTemplateParameterNameVisibility();

    /**
     * クラス・テンプレートのバインド・パラメータ名の可視属性を設定する
     *
     * @param vis false--> invisible
     */
    public void setBoundClassTemplateParameterNameVisibility(boolean vis);

    /**
     * テンプレートパラメータの描画領域を返す
     *
     * @return 描画領域
     */
    public Rectangle2d getTemplateParameterRect();

    /**
     * テンプレートパラメータの描画領域を含んだスペースを返す
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public Rectangle2d getBoundsRectWithParameter();

    /**
     * インターフェース名の可視属性を設定する
     *
     * @param boolean isVisibility
     * @return void
     * @exception
     * @see
     */
    public void setInterfaceNameVisibility(boolean isVisibility);

    /**
     * インターフェース名がアイコンとして表示されているかを調べる
     *
     * @return boolean
     * @exception
     * @see
     */
    public boolean isInterfaceNameVisible();

    /**
     *
     * 主キーの表示ステータスを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public boolean getPrimaryKeyVisibility();

    /**
     * 不可視プロパティを更新する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public void updateInvisibleFeatures();

    /**
     * 属性ブロックの高さに関する情報を取得して返却する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getAttrbuteBlockHeight();

    /**
     * 操作ブロックを取得する。
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public Rectangle2d getOperationRect();

    /**
     * 与えられたフィーチャの高さを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getFeatureHeight(UFeature attr);

    /**
     * 属性・操作オフセットを取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public double getAttributeOffset(int clsType);


    /**
     * clsType is read against the class type constants declared here, NORMAL_CLASS to TESTCASE (0
     * to 3). getAttributeOffset takes the same argument.
     */
    public double getOperationOffset(int clsType);

    /**
     * 構造クラス用の内部構造表示領域を再計算して取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public Rectangle2d getInternalStructureRectWithoutPadding();
}
