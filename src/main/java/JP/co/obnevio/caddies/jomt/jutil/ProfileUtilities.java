/*
 * Decides which stereotypes of an instance and its base classifier are shown and used for style,
 * tests a stereotype string against an element, names element types for custom property
 * definitions, and moves kind stereotypes to the front. The style and merge methods prefer the
 * instance's stereotypes over the base's. The ordering method works by removing and re-adding
 * stereotypes on the element itself.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * インスタンス (オブジェクト) とその基底分類子のステレオタイプの扱い。
 */
public class ProfileUtilities {

    /** 要素の種類 (アイコン) を決めるステレオタイプ。先頭のステレオタイプだけが種類として見られる */
    private static final String[] KIND_STEREOTYPES = {"interface", "actor", "control", "boundary", "entity"};

    private ProfileUtilities() {
    }

    /**
     * スタイル (色など) に使うステレオタイプ。インスタンス自身のステレオタイプがあればその先頭、
     * 無ければ基底のステレオタイプの先頭。どちらにも無ければ null。
     *
     * @param base 基底分類子 (null 可)
     * @param instance インスタンスのモデル (null 可)
     */
    public static UStereotype firstStereotypeForStyle(UModelElement base, UModelElement instance) {
        // The base is consulted only when the instance has no stereotype, so any stereotype on the
        // instance hides the base's for style.
        UStereotype s = first(instance);
        return s != null ? s : first(base);
    }

    private static UStereotype first(UModelElement element) {
        // A null element, a null list and an empty list all give null.
        if (element == null || element.getStereotypes() == null || element.getStereotypes().isEmpty()) {
            return null;
        }
        return (UStereotype) element.getStereotypes().get(0);
    }

    /**
     * 表示するステレオタイプのリスト。インスタンスのステレオタイプを入れ、基底の表示が on なら
     * 基底のステレオタイプのうちインスタンスに同名の無いものを後ろに加える。
     *
     * @param instance インスタンスのモデル (null 可)
     * @param base 基底分類子 (null 可)
     * @param baseVisible 基底のステレオタイプを表示するか
     * @return UStereotype のリスト
     */
    public static List mergeVisibleInstanceAndBaseStereotypes(UModelElement instance, UModelElement base,
            boolean baseVisible) {
        List result = new ArrayList();
        // The instance's stereotypes come first and are copied whole, including any repeated
        // names.
        if (instance != null && instance.getStereotypes() != null) {
            result.addAll(instance.getStereotypes());
        }
        // When the base is hidden, the result holds only the instance's stereotypes, and it is
        // always a new list.
        if (!baseVisible || base == null || base.getStereotypes() == null) {
            return result;
        }
        for (Iterator i = base.getStereotypes().iterator(); i.hasNext();) {
            UStereotype s = (UStereotype) i.next();
            // Names are checked against the growing result, so a base stereotype whose name is
            // already present is dropped; e.g. instance [entity] and base [entity, persistent]
            // give the instance's entity followed by persistent.
            if (!containsName(result, s.getNameString())) {
                result.add(s);
            }
        }
        return result;
    }

    private static boolean containsName(List stereotypes, String name) {
        for (Iterator i = stereotypes.iterator(); i.hasNext();) {
            String n = ((UStereotype) i.next()).getNameString();
            // Two null names count as equal.
            if (n == null ? name == null : n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 要素のステレオタイプとして使えない文字列か。要素がその名前のステレオタイプを持たなければ使えない
     * (複数のステレオタイプをつないだ文字列 "a,b" など)。
     *
     * @param stereotype ステレオタイプの文字列
     * @param element 要素
     * @return 要素がその名前のステレオタイプを持たなければ true
     */
    public static boolean isInValidateStereotype(String stereotype, UModelElement element) {
        // The element must not be null, and the result is only the negation of hasStereotype.
        return !element.hasStereotype(stereotype);
    }

    /**
     * カスタムプロパティの定義 (言語ごとのステレオタイプ、タグ) の対象として見る要素の種類名。
     * インタフェース (ステレオタイプ "interface" を持つ要素) は "Interface"、それ以外は UML の
     * メタクラス名 (UClassImp なら "Class", UAttributeImp なら "Attribute")。
     */
    public static String getType(UModelElement element) {
        // The interface test comes before the class name, so an interface stereotype overrides the
        // metaclass name.
        if (element.hasStereotype("interface")) {
            return "Interface";
        }
        // Strips a trailing Imp and then one leading U; e.g. UOperationImp gives UOperation and
        // then Operation, and a name with neither keeps its simple name.
        String name = element.getClass().getSimpleName();
        if (name.endsWith("Imp")) {
            name = name.substring(0, name.length() - "Imp".length());
        }
        return name.startsWith("U") ? name.substring(1) : name;
    }

    /**
     * 要素の種類を決めるステレオタイプ (interface, actor, control, boundary, entity) を先頭に寄せる。
     * 種類 (インタフェース、アクター)、アイコン、色は先頭のステレオタイプで決まるので、後から付けた
     * 種類のステレオタイプも先頭に来るようにする。それぞれの中の順は変えない。
     *
     * @param element 要素
     */
    public static void changeStereotypesOrder(UModelElement element) {
        // Works on a copy, so removing and adding on the element does not disturb the scan.
        List stereotypes = new ArrayList(element.getStereotypes());
        int firstOther = -1;
        int lastKind = -1;
        // Records the first non-kind index and the last kind index. If there is no non-kind
        // stereotype, or every kind stereotype already comes before the first non-kind one, the
        // order is left as it is.
        for (int i = 0; i < stereotypes.size(); i++) {
            if (isKindStereotype((UStereotype) stereotypes.get(i))) {
                lastKind = i;
            } else if (firstOther < 0) {
                firstOther = i;
            }
        }
        if (firstOther < 0 || lastKind < firstOther) {
            return;
        }
        // 種類でないものを元の順に後ろへ付け直す
        for (int i = 0; i < stereotypes.size(); i++) {
            // Re-adding the non-kind stereotypes in the copy's order puts them behind the kind
            // stereotypes and keeps the order within each group; e.g. [a, entity, b, control]
            // becomes [entity, control, a, b].
            UStereotype s = (UStereotype) stereotypes.get(i);
            if (!isKindStereotype(s)) {
                element.removeStereotype(s);
                element.addStereotype(s);
            }
        }
    }

    private static boolean isKindStereotype(UStereotype stereotype) {
        for (int i = 0; i < KIND_STEREOTYPES.length; i++) {
            // Matching is exact and case sensitive, and a null name never matches.
            if (KIND_STEREOTYPES[i].equals(stereotype.getNameString())) {
                return true;
            }
        }
        return false;
    }
}
