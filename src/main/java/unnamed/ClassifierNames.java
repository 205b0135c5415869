/*
 * Static helpers that turn a model element or any object into label text and never return null. A
 * UModelElement gives its name string, other objects give their toString, and null input or a
 * missing name becomes "". getDisplayName and nameOf hand their argument to getName unchanged.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 図要素のラベルに出すモデル要素 (分類子、パッケージ、インスタンスの型) の名前。
 */
public class ClassifierNames {

    /**
     * The private constructor prevents instances; every method is static.
     */
    private ClassifierNames() {
    }

    /**
     * 要素の名前。モデル要素ならその名前、それ以外は文字列表現。null や名前の無い要素では ""。
     */
    public static String getName(Object element) {
        if (element == null) {
            return "";
        }
        String name = element instanceof UModelElement
                ? ((UModelElement) element).getNameString()
                : element.toString();
        // Both getNameString and toString can return null, and mapping that to "" lets callers use
        // the result directly as text.
        return name != null ? name : "";
    }

    /**
     * ラベルに表示する名前 ({@link #getName(Object)} と同じ)。
     */
    public static String getDisplayName(Object element) {
        return getName(element);
    }

    /**
     * インスタンスの型として表示する分類子の名前 ({@link #getName(Object)} と同じ)。
     */
    public static String nameOf(Object classifier) {
        return getName(classifier);
    }

    /**
     * "::" で区切ったフルパス名。null では ""。
     */
    public static String getFullName(UModelElement element) {
        return element == null ? "" : element.getFullName("::");
    }
}
