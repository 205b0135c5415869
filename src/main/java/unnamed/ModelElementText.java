/*
 * Turns model elements into display text and writes alias values. Names come from ElementNameUtil.
 * Transitions are assembled from trigger, guard, effect and a weight tag. Type text joins the type
 * name, the modifier and any non-default multiplicity. Element aliases go through a
 * SimpleModelElement bound to the current project's store, while presentation aliases are written
 * straight into the presentation's style map.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

/**
 * 画面に出すモデル要素の文字 (エディタのタブのタイトルとツールチップ、ノートの本文など)。
 */
public class ModelElementText {

    private ModelElementText() {
    }

    /**
     * @param element 要素 (null 可)
     * @return 要素の文字。モデル要素ならその名前、null や名前の無い要素では ""
     */
    public static String getText(Object element) {
        return ElementNameUtil.getName(element);
    }

    /**
     * 要素が置かれている場所を示すツールチップ。ルートを除く所有者の名前を "::" でつないだ完全名です。
     *
     * @param element モデル要素 (null 可)
     * @return 完全名。null なら ""
     */
    public static String getToolTip(UModelElement element) {
        if (element == null) {
            return "";
        }
        return element.getFullNameWithoutRoot("::");
    }

    /**
     * 図に描く要素の名前の文字。遷移は "トリガー [ガード] / エフェクト" の形で、重み (タグ "weight")
     * を持てば後ろに " {weight=値}" が付きます。それ以外の要素はその名前です。
     *
     * @param element モデル要素 (null 可)
     * @return 名前の文字。null や名前の無い要素では ""
     */
    public static String getNameText(UModelElement element) {
        if (element instanceof UTransition) {
            return getTransitionText((UTransition) element);
        }
        return ElementNameUtil.getName(element);
    }

    private static String getTransitionText(UTransition transition) {
        // Each part is added only when it is non-empty, and a space goes in only if something
        // precedes it. So trigger "t" with effect "e" gives "t / e", and a guard alone gives "[g]"
        // with no leading space.
        StringBuilder sb = new StringBuilder(ElementNameUtil.getName(transition.getTrigger()));
        String guard = ElementNameUtil.getName(transition.getGuard());
        if (guard.length() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append('[').append(guard).append(']');
        }
        String effect = ElementNameUtil.getName(transition.getEffect());
        if (effect.length() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("/ ").append(effect);
        }
        // The weight appears only when the tag, its value and the value's body all exist; trigger
        // "t" with body "2" gives "t {weight=2}".
        UTaggedValue weight = ModelKindUtil.getWeight(transition);
        if (weight != null && weight.getValue() != null && weight.getValue().getBody() != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("{weight=").append(weight.getValue().getBody()).append('}');
        }
        return sb.toString();
    }

    /**
     * 型の文字。型の名前に型修飾子 ("[]" など) を続け、多重度が 1 でなければ "[多重度]" を付けます。
     *
     * @param type 型 (null 可)
     * @param typeModifier 型修飾子 (null 可)
     * @param multiplicity 多重度 (null 可)
     * @return 型の文字。例えば "int[]"、"Item[0..*]"
     */
    public static String getTypeText(UClassifier type, String typeModifier, UMultiplicity multiplicity) {
        StringBuilder sb = new StringBuilder(ElementNameUtil.getName(type));
        if (typeModifier != null) {
            sb.append(typeModifier);
        }
        // The multiplicity is compared with a freshly constructed UMultiplicity, so a value equal
        // to the default is left out. Otherwise its string form goes in brackets after the
        // modifier.
        if (multiplicity != null && !multiplicity.equals(new UMultiplicity())) {
            sb.append('[').append(multiplicity).append(']');
        }
        return sb.toString();
    }

    /**
     * モデル要素の別名 1 (タグ付き値 "alias1") を今のプロジェクトのストアで設定します。null か "" なら取り除きます。
     * トランザクションの中で呼びます。
     */
    public static void setAlias1(UModelElement element, String alias) {
        // The store is looked up on every call, so the alias lands in whichever project is current
        // at that moment.
        new SimpleModelElement(currentStore(), element).setAlias1(alias);
    }

    /**
     * モデル要素の別名 2 (タグ付き値 "alias2") を設定します。null か "" なら取り除きます。
     */
    public static void setAlias2(UModelElement element, String alias) {
        new SimpleModelElement(currentStore(), element).setAlias2(alias);
    }

    /**
     * モデルの無いプレゼンテーションの別名 1 (スタイル "alias1") を設定します。null か "" なら取り除きます。
     */
    public static void setPresentationAlias1(IUPresentation presentation, String alias) {
        setPresentationAlias(presentation, "alias1", alias);
    }

    /**
     * モデルの無いプレゼンテーションの別名 2 (スタイル "alias2") を設定します。null か "" なら取り除きます。
     */
    public static void setPresentationAlias2(IUPresentation presentation, String alias) {
        setPresentationAlias(presentation, "alias2", alias);
    }

    private static void setPresentationAlias(IUPresentation presentation, String key, String alias) {
        // The change is recorded with EntityStore before the style map is touched, on both the add
        // path and the remove path.
        EntityStore.recordChange(presentation);
        // An empty string counts as null and removes the key instead of storing an empty alias.
        if (alias == null || alias.length() == 0) {
            presentation.removeStyleMap(key);
        } else {
            presentation.addStyleMap(key, alias);
        }
    }

    private static EntityStore currentStore() {
        // Reads the current project's document through the global project manager.
        return AppContext.projectManager.getCurrentProject().doc;
    }
}
