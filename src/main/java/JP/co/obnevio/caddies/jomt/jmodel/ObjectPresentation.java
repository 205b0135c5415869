/*
 * Acts as the diagram-side mediator for a UML classifier role (an object) on sequence and
 * collaboration diagrams. It builds the "name : Base" label, sizes the box from that label and the
 * visible stereotypes, or switches to icon sizes when an icon notation applies. It keeps name,
 * base, base-stereotype, active and icon flags, which it saves and restores through a Hashtable
 * and reads back from serialized streams. Each visibility setter calls setChanged before changing
 * its flag and then resize. notifyRelatedModel marks the first presentation of each attached
 * association role and message as changed so that links and messages redraw after this object
 * moves or resizes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jutil.ProfileUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ClassifierNames;

/**
 * オブジェクトのMediator.
 */
public class ObjectPresentation extends LabelPresentation
        implements IObjectPresentation {

    static final long serialVersionUID = -7699298180141174565L;

    /** 上側のマージン */
    public static final double NAME_TOP_OFFSET = 4.0;

    /** 下側のマージン */
    public static final double NAME_BOTTOM_OFFSET = 7.0;

    /** マージン */
    public static final double LINE_OFFSET = 0.0;

    /** 基底表示属性 */
    protected boolean baseVisibility = true;

    /** インスタンス名表示属性 */
    private boolean nameVisibility = true;

    /** 基底ステレオタイプ表示属性 */
    protected boolean baseStereotypeVisibility = true;

    /** アクティブ属性 */
    protected boolean isActive = false;

    /** アイコン表記属性 */
    private boolean iconNotation = false;

    /** ロガー。 */
    private static final Logger logger = LoggerFactory.getLogger(ObjectPresentation.class);

    /**
     * デフォルトコンストラクタ。
     */
    public ObjectPresentation() {
        // Starts at the fixed minimum box of 40 by 30 rather than the label-derived default size.
        setWidth(getMinWidth());
        setHeight(getMinHeight());
    }

    /**
     * このPresentationに適合するModelか判定する。
     * @param model チェック対象のModel
     * @return UClassifierRoleの場合return true
     */
    @Override
    public boolean isValidModel(UModelElement model) {
        // Both conditions must hold: the model must be a UClassifierRole and must also pass the
        // superclass check.
        return model instanceof UClassifierRole && super.isValidModel(model);
    }

    /**
     * 該当するUClassifierRoleを返す。
     * @return UClassifierRole
     */
    @Override
    public UClassifierRole getClassifierRole() {
        return (UClassifierRole) getModel();
    }

    /**
     * 表示ラベルを取得する。
     * @return Name[ : 基底] String形式の表示ラベル
     */
    @Override
    public String getLabel() {
        // Starts empty so that a hidden name still lets the base part be appended. With name "a"
        // and base "Order" the result is "a : Order"; with the name hidden it is " : Order"; with
        // no base or base hidden it is just "a".
        String l = "";
        if (getNameVisibility()) {
            l = getName();
        }
        if (getClassifierRole() != null
                && getClassifierRole().getBase() != null
                && getBaseVisibility()) {
            l += " : " + ClassifierNames.getDisplayName((Object) getClassifierRole().getBase());
        }
        return l;
    }

    @Override
    public String getLabelForDBTest() {
        // Returns the stored label field directly, not the text that getLabel composes.
        return label;
    }

    @Override
    public boolean isValidIcon() {
        // Depends only on whether the role's stereotype setup allows an icon, not on the current
        // notation type.
        return StereotypeUtil.canObjectBeIcon(getClassifierRole());
    }

    @Override
    public boolean isIconNotation() {
        // Decides from the base classifier alone, not from the iconNotation field; a role without
        // a base never gets an icon.
        UClassifier baseClass = getBaseClass();
        if (baseClass == null) {
            return false;
        }

        // Use cases and subsystems as bases become icons only when their preference flags are on,
        // and they skip the stereotype check below.
        final boolean isAllowUseCaseBaseClass =
                AppContext.preferences.getBoolean("basic.seq_col.allow_usecase_base_class");
        final boolean isAllowSubsystemBaseClass =
                AppContext.preferences.getBoolean("basic.seq_col.allow_subsystem_base_class");
        if ((baseClass instanceof UUseCase && isAllowUseCaseBaseClass)
                || (baseClass instanceof USubsystem && isAllowSubsystemBaseClass)) {
            return true;
        }
        String stereoType = baseClass.getStereotypeString();
        if (stereoType == null) {
            return false;
        }
        boolean canDomainBeIcon =
                AppContext.preferences.getBoolean("basic.seq_col.use_package_icon_domain_base_class");

        // Exact, case-sensitive matches; "domain" qualifies only when its preference is on, and
        // any other stereotype gives false.
        if (stereoType.equals("interface")
                || stereoType.equals("actor")
                || stereoType.equals("control")
                || stereoType.equals("boundary")
                || (stereoType.equals("domain") && canDomainBeIcon)
                || stereoType.equals("entity")) {
            return true;
        }
        return false;
    }

    /**
     * アイコン表記属性を設定する。
     * @param ina アイコン表記属性
     */
    @Override
    public void setIconNotation(boolean ina) {
        // Unlike the other flag setters, this one does not call resize.
        setChanged();
        this.iconNotation = ina;
    }

    @Override
    public double getMinWidth() {
        return 40;
    }

    @Override
    public double getMinHeight() {
        return 30;
    }

    @Override
    public double getDefaultWidth() {
        // In icon modes the icon width wins outright. Otherwise the text width gets 20 of padding,
        // and stereotypes can widen it: a super width of 60 gives 80, but a stereotype width of 90
        // raises it to 110.
        if (isNormalIconDisp()) {
            return getObjectIconWidth();
        } else if (isCustomIconDisp()) {
            return getCustomIconWidth();
        }

        double width = super.getDefaultWidth() + 20;
        if (stereotypeVisibility) {
            width = Math.max(getStereotypesWidth() + 20, width);
        }
        return width;
    }

    @Override
    public double getObjectIconWidth() {
        UClassifier baseClass = getBaseClass();
        // A non-zero preferred width is used as is. Only a zero falls back to 30 for a use case or
        // 20 for a subsystem; any other base keeps 0.
        double width = getIconPreferredWidth(baseClass);
        if (width != 0.0) {
            return width;
        } else if (baseClass instanceof UUseCase) {
            width = 30;
        } else if (baseClass instanceof USubsystem) {
            width = 20;
        }

        return width;
    }

    @Override
    public double getObjectIconHeight() {
        UClassifier baseClass = getBaseClass();
        // Same rule as the width: a non-zero preferred height wins, and only zero falls back, to
        // 20 for both use cases and subsystems.
        double height = getIconPreferredHeight(baseClass);
        if (height != 0.0) {
            return height;
        } else if (baseClass instanceof UUseCase) {
            height = 20;
        } else if (baseClass instanceof USubsystem) {
            height = 20;
        }

        return height;
    }

    protected double getIconPreferredWidth(UModelElement model) {
        // A missing model and a "domain" stereotype both get a fixed 20 before the stereotype
        // utility is consulted; the height variant below mirrors this.
        if (model == null) {
            return 20;
        } else if ("domain".equals(model.getStereotypeString())) {
            return 20;
        }
        return StereotypeUtil.getIconPreferredWidthForRole(model);
    }

    protected double getIconPreferredHeight(UModelElement model) {
        if (model == null) {
            return 20;
        } else if ("domain".equals(model.getStereotypeString())) {
            return 20;
        }
        return StereotypeUtil.getIconPreferredHeightForRole(model);
    }

    @Override
    public double getDefaultHeight() {
        if (isNormalIconDisp()) {
            return getObjectIconHeight();
        } else if (isCustomIconDisp()) {
            return getCustomIconHeight();
        }

        double height = 0;
        // Stacks the top margin, the wrapped name height and the bottom margin. A name height of
        // 14 gives 4+14+7=25, which the minimum raises to 30; adding a visible stereotype height
        // of 16 gives 41 instead.
        height = NAME_TOP_OFFSET + getNameHeight() + NAME_BOTTOM_OFFSET;
        if (stereotypeVisibility) {
            height += getStereotypesHeight();
        }

        return Math.max(height, getMinHeight());
    }

    /**
     * The flag is ignored; resize calls this overload so that subclasses can react to it.
     */
    protected double getDefaultHeight(boolean check) {
        return getDefaultHeight();
    }

    @Override
    public double getNameHeight() {
        // In icon display the label sits under the icon as a single label height, and an empty
        // label takes no space. In box display the text wraps at the width minus 20, so a box 100
        // wide wraps at 80.
        if (isIconDisp()) {
            String label = getLabel();
            if (label == null || label.isEmpty()) {
                return 0;
            }
            return getLabelHeight();
        } else {
            double maxWidth = getWidth() - 20;
            return FontUtils.measureWrappedHeight(getFont(),
                    getLabel(), maxWidth, LINE_OFFSET);
        }
    }



    @Override
    public void update(Observable o, Object arg) {
        // Invalid presentations ignore updates entirely. Otherwise the superclass handles the
        // update with a null argument before this object's own observers are notified.
        if (!isValid()) {
            return;
        }
        super.update(o, null);
        notifyObservers(null);
    }

    /**
     * 基底表示属性を取得する。
     * @return baseVisibility 表示true 非表示 false.
     */

    @Override
    public boolean getBaseVisibility() {
        return baseVisibility;
    }

    /**
     * 基底表示属性を設定する。
     * @param bv  表示true 非表示 false.
     */

    @Override
    public void setBaseVisibility(boolean bv) {
        // setChanged comes first so that observers notified later see this change; resize then
        // fits the box to the new label.
        setChanged();
        this.baseVisibility = bv;
        resize();
    }

    /**
     * 基底ステレオタイプ表示属性を取得する。
     * @return baseStereotypeVisibility 表示true 非表示 false.
     */

    @Override
    public boolean getBaseStereotypeVisibility() {
        return baseStereotypeVisibility;
    }

    /**
     * 基底ステレオタイプ表示属性を設定する。
     * @param bsv  表示true 非表示 false.
     */

    @Override
    public void setBaseStereotypeVisibility(boolean bsv) {
        setChanged();
        this.baseStereotypeVisibility = bsv;
        resize();
    }

    /**
     * インスタンス名表示属性取得する。
     * @return nameVisibility 表示true 非表示 false.
     */

    @Override
    public boolean getNameVisibility() {
        return nameVisibility;
    }

    /**
     * インスタンス名表示属性設定。
     * @param nv  表示true 非表示 false.
     */

    @Override
    public void setNameVisibility(boolean nv) {
        setChanged();
        this.nameVisibility = nv;
        resize();
    }

    /**
     * アクティブ属性を取得。
     * @return isActive アクティブclassifierか。
     */
    @Override
    public boolean getActive() {
        // When a base exists, its active flag overwrites the stored one, so setActive only lasts
        // for roles without a base.
        UClassifier cl = getClassifierRole().getBase();
        if (cl != null) {
            isActive = cl.isActive();
        }
        return isActive;
    }

    /**
     * アクティブフラグ設定。
     * @param active アクティブフラグ
     */
    @Override
    public void setActive(boolean active) {
        setChanged();
        this.isActive = active;
        resize();
    }

    /**
     * 基底Classifierを返す。
     * @return 基底Classifier
     */
    protected UClassifier getBaseClass() {
        // Null-safe helper that most icon and stereotype methods go through; it gives null when
        // there is no role or no base.
        UClassifierRole role = getClassifierRole();
        if (role != null) {
            return role.getBase();
        } else {
            return null;
        }
    }

    /**
     * 基底Classifierからステレオタイプのリストを返す。
     * @return ステレオタイプ名のリスト
     */
    @Override
    public java.util.List getBaseStereotypes() {
        return StereotypeUtil.getStereotypes(getBaseClass());
    }


    /**
     * 関連するオブジェクトに変更を通知する。
     * (自分自身に変更、リサイズ、移動が発生したので
     *  関連するClassifierRoleからMediatorに対して関連線種類を変えてもらう）
     */
    @Override
    public void notifyRelatedModel() {

        // 関連線に通知
        UClassifierRole classifierRole = (UClassifierRole) this.getModel();
        // Only the first presentation of each association role is updated, with its points
        // recomputed and the link marked changed.
        for (UAssociationEndRole assocEnd
                : (List<UAssociationEndRole>) classifierRole.getAssociationEnds()) {
            UAssociationRole assoc
                    = (UAssociationRole) assocEnd.getAssociation();
            ILinkPresentation link
                    = (ILinkPresentation) assoc.getPresentations().get(0);
            link.updateAllPoints();
            link.setChanged();
        }

        // メッセージに通知
        for (UMessage message
                : (List<UMessage>) classifierRole.getReceiverInvs()) {
            ((IMessageCLPresentation) message.getPresentations().get(0))
                    .setChanged();
        }
        for (UMessage message
                : (List<UMessage>) classifierRole.getSenderInvs()) {
            ((IMessageCLPresentation) message.getPresentations().get(0))
                    .setChanged();
        }
    }

    /**
     * このオブジェクトの状態を保存する<br>
     *　　※同一パッケージ間かつ再利用限定する。<br>
     * 状態には下記の点を含める<br>
     *　　　・サイズ<br>
     *　　　・フォントサイズ<br>
     *　　　・　etc.
     * @param ht 状態保存領域
     */
    @Override
    public void storeState(Hashtable ht) {
        // The five flags are stored under their field names before the superclass adds its own
        // state; restoreState reads the same keys.
        ht.put("baseVisibility", baseVisibility);
        ht.put("nameVisibility", nameVisibility);
        ht.put("isActive", isActive);
        ht.put("iconNotation", iconNotation);
        ht.put("baseStereotypeVisibility", baseStereotypeVisibility);
        super.storeState(ht);
    }

    /**
     * 状態を復元する<br>
     * 　　同一パッケージ間かつ再利用限定する<br>
     * 　　　　※継承クラスの状態を復元する際にこのメソッドを使用する。<br>
     * 　　　　※後にレイヤーを分ける。
     * @param ht 状態保存領域
     */
    @Override
    public void restoreState(Hashtable ht) {
        // Keys missing from the table leave the current values untouched, so a partial table
        // restores only what it contains.
        setChanged();
        Object obj = null;

        obj = ht.get("baseVisibility");

        if (obj != null) {
            baseVisibility = ((Boolean) obj).booleanValue();
        }

        obj = ht.get("nameVisibility");
        if (obj != null) {
            nameVisibility = ((Boolean) obj).booleanValue();
        }

        obj = ht.get("isActive");
        if (obj != null) {
            isActive = ((Boolean) obj).booleanValue();
        }

        obj = ht.get("iconNotation");
        if (obj != null) {
            iconNotation = ((Boolean) obj).booleanValue();
        }

        obj = ht.get("baseStereotypeVisibility");
        if (obj != null) {
            baseStereotypeVisibility = ((Boolean) obj).booleanValue();
        }

        super.restoreState(ht);
    }

    /**
     * コピーする<br>
     * @return Object 自分のコピーインスタンス 特殊な事情がないかぎり<br>
     * 　　　　この実装に従うべきである。
     */
    @Override
    public Object clone() {
        // Adds nothing to the superclass copy; the flags come along with whatever that copy
        // carries.
        return super.clone();
    }

    /**
     * 保存データの読み込み。
     * @param in 入力ストリーム
     * @exception IOException 入出力エラー
     * @exception ClassNotFoundException クラスが見つからない
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // Set before defaultReadObject so that a stream without this field leaves it true instead
        // of the serialization default false.
        nameVisibility = true;
        in.defaultReadObject();
        // 旧形式のアイコン表記属性を表記種別(アイコン)に移行する
        if (iconNotation) {
            // A set icon flag is moved into notationType as 1 and cleared, so it is not migrated
            // twice.
            this.notationType = 1;
            iconNotation = false;
        }

    }

    /**
     * 適用するステレオタイプモデルを返す。
     * ステレオタイプがインスタンスのみや基底のみの場合も考慮するので
     * 制約に合わせたステレオタイプを返す。
     * @return ステレオタイプモデル
     */
    @Override
    public UStereotype getStereotypeModel() {
        // Chooses between stereotypes of the base and of the role so that the applied style
        // follows the instance-only or base-only constraints.
        return ProfileUtilities.firstStereotypeForStyle(
                getBaseClass(), getClassifierRole());
    }

    /**
     * 塗り色とフォント関連のスタイルのみをサポートする。
     *
     * @param key
     *            スタイルキー
     * @return サポートしていればtrue
     */
    @Override
    public boolean isSupportedStyleKey(String key) {
        // "font.color.subitem" is matched by contains, so keys that only include it also count;
        // every other key is unsupported.
        if (key.equals("fill.color")
                || key.equals("font")
                || key.equals("font.color")
                || key.contains("font.color.subitem")) {
            return true;
        }
        return false;
    }

    public boolean isNormalNotation() {
        // An icon notation falls back to the normal box when the icon cannot be shown, such as a
        // customized icon that is not valid.
        if ((getNotationType() == NOTATION_ICON)
                && StereotypeUtil.canObjectBeIcon(getClassifierRole())) {
            return false;
        } else if ((getNotationType() == NOTATION_CUSTOMIZED_ICON)
                && isValidCustomIcon()) {
            return false;
        }
        return true;
    }

    @Override
    public void resize() {
        // suppressResize blocks all resizing, including the superclass path.
        if (suppressResize) {
            return;
        }

        // This branch only grows the box, never shrinking it below what the user set; auto-resize
        // and icon display go to the superclass instead.
        if (!doAutoResize && !isIconDisp()) {
            Rectangle2d rect = getRect();
            // 幅調整
            double width = Math.max(getMinWidth(), getStereotypesWidth());
            if (width > rect.width) {
                setWidth(width);
            }
            // 高さ調整
            double height = getDefaultHeight(false);
            if (height > getHeight()) {
                setHeight(height);
            }

            // A final floor of the width of "mm" in the current font keeps at least a couple of
            // characters visible.
            double minWidth = FontUtils.measureWidth(getFont(), "mm");
            if (getWidth() < minWidth) {
                setWidth(minWidth);
            }
            // Gets the rectangle from before the changes, so the box grows around its old center.
            keepCenter(rect);
        } else {
            super.resize();
        }
    }

    /**
     * 左幅変更時の最小値を取得する。
     * @return 最小左幅
     */
    @Override
    public double getMinResizeLeftWidth() {
        // A normal icon cannot be narrower than the icon itself, a custom icon can shrink to 20,
        // and a box keeps room for its stereotypes; getMinResizeRightWidth below applies the same
        // limits.
        if (isNormalIconDisp()) {
            return getObjectIconWidth();
        } else if (isCustomIconDisp()) {
            return 20;
        }
        return Math.max(getMinWidth(), getStereotypesWidth());
    }

    /**
     * 上高さ変更時の最小値を取得する。
     * @return 最小上高さ
     */
    @Override
    public double getMinResizeUpHeight() {
        // Same idea for height: the icon height for a normal icon, 20 for a custom icon, and
        // otherwise the fixed box minimum; getMinResizeDownHeight below matches this.
        if (isNormalIconDisp()) {
            return getObjectIconHeight();
        } else if (isCustomIconDisp()) {
            return 20;
        }
        return getMinHeight();
    }

    /**
     * 右幅変更時の最小値を取得する。
     * @return 最小右幅
     */
    @Override
    public double getMinResizeRightWidth() {
        if (isNormalIconDisp()) {
            return getObjectIconWidth();
        } else if (isCustomIconDisp()) {
            return 20;
        }
        return Math.max(getMinWidth(), getStereotypesWidth());
    }

    /**
     * 下高さ変更時の最小値を取得する。
     * @return 最小下高さ
     */
    @Override
    public double getMinResizeDownHeight() {
        if (isNormalIconDisp()) {
            return getObjectIconHeight();
        } else if (isCustomIconDisp()) {
            return 20;
        }
        return getMinHeight();
    }
    
    /**
     * テキストを表示するための行数を取得する。
     *
     * @param  text 文字列
     * @return 行数
     */
    @Override
    public int getLineCount(String text) {
        // Null and empty text count as zero lines rather than one.
        if (text == null || text.equals("")) {
            return 0;
        }
        // Divides the text width by the wrap width (box width minus 20), truncates and adds one.
        // With text 250 wide in a box 100 wide, 250/80 = 3.125 gives 4; text exactly 160 wide
        // gives 3.
        return (int) (FontUtils.measureWidth(getFont(), text)
                / (getWidth() - 20)) + 1;
    }

    protected boolean isIconNotationType() {
        // Checks only the notation setting, not whether the icon can actually be drawn;
        // isNormalNotation makes that check.
        return (getNotationType() == NOTATION_ICON)
                || (getNotationType() == NOTATION_CUSTOMIZED_ICON);
    }

    /**
     * 表示するステレオタイプリストを取得する
     *  インスタンスのステレオタイプ + 基底のステレオタイプ。
     *
     *  インスタンスのステレオタイプが存在し、かつ表示属性が表示
     *    インスタンスのステレオタイプをリストに入れる。
     *
     *  基底のステレオタイプが存在し、かつ表示属性が表示
     *    インスタンスのステレオタイプがない場合　基底のステレオタイプをリストに入れる。
     *    インスタンスのステレオタイプがある場合   基底のステレオタイプを除いてリストに入れる。
     * @return ステレオタイプリスト
     */
    @Override
    public List getVisibleStereotypes() {
        // The merge skips base stereotypes that the instance already carries, and drops base
        // stereotypes entirely when the flag is off.
        return ProfileUtilities.mergeVisibleInstanceAndBaseStereotypes(
                getClassifierRole(), getBaseClass(), getBaseStereotypeVisibility());
    }


    @Override
    public boolean attributesEqual(UPresentation presentation) {
        // Any other presentation type is unequal. Of this class's flags only name, base and
        // base-stereotype visibility are compared before deferring to the superclass.
        if (!(presentation instanceof ObjectPresentation)) {
            return false;
        }
        final ObjectPresentation other = (ObjectPresentation) presentation;
        if (other.nameVisibility != this.nameVisibility
                || other.baseVisibility != this.baseVisibility
                || other.baseStereotypeVisibility != this.baseStereotypeVisibility) {
            return false;
        }

        return super.attributesEqual(other);
    }

    @Override
    public UModelElement getModelForIcon() {
        // Icons follow the base classifier when there is one and fall back to the role itself.
        final UClassifier base = getBaseClass();
        if (base != null) {
            return base;
        }
        return getClassifierRole();
    }

    @Override
    public List getFontColorSubItems() {
        // Base stereotypes are appended to the list the superclass returns, so they become extra
        // font-color sub-items next to the inherited ones.
        final List items = super.getFontColorSubItems();
        final UClassifier base = getBaseClass();
        if (base != null) {
            items.addAll(base.getStereotypes());
        }
        return items;
    }
}
