package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 比較・マージの一項目。同じ ID を持つ、作業側 (base) の要素とインポート側 (reference) の要素の組です。
 * 片方だけにある要素は追加 ("+") または削除 ("-")、両方にあって内容が違う要素は変更 ("*") です。
 * 状態は base から見たもので、reference にしかない要素が "+" です。
 */
public class ConflictItem {

    /** 作業側の要素 (作業側に無ければ null) */
    public final Object baseElement;

    /** インポート側の要素 (インポート側に無ければ null) */
    public final Object referenceElement;

    /** true ならこの項目を取り込まず、作業側のままにする */
    private boolean ignored;

    /**
     * @param base 作業側の要素 (無ければ null)
     * @param reference インポート側の要素 (無ければ null)
     * @param ignored 作業側のままにするかどうかの初期値
     */
    public ConflictItem(Object base, Object reference, boolean ignored) {
        this.baseElement = base;
        this.referenceElement = reference;
        this.ignored = ignored;
    }

    /**
     * 変更の状態を返します。作業側から見て追加なら "+"、削除なら "-"、変更なら "*" です。
     * インポート側から見る (leftSide) ときは追加と削除が入れ替わります。rightSide も立っていれば
     * 作業側から見たものに戻ります。
     * @param leftSide インポート側から見るとき true
     * @param rightSide 作業側の表示を重ねて見るとき true
     * @return "+", "-", "*"
     */
    public String getStatus(boolean leftSide, boolean rightSide) {
        boolean swap = leftSide && !rightSide;
        if (baseElement == null) {
            return swap ? "-" : "+";
        }
        if (referenceElement == null) {
            return swap ? "+" : "-";
        }
        return "*";
    }

    /**
     * @return true ならこの項目は取り込まれない (作業側のまま)
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * @param ignored true なら作業側のまま、false ならインポート側の内容を取り込む
     */
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    /**
     * 表示用の要素 (インポート側があればそれ、無ければ作業側) を返します。
     */
    public Object getElement() {
        return referenceElement != null ? referenceElement : baseElement;
    }

    /**
     * 要素の種類の表示名を返します。プレゼンテーションはそのモデルの種類に "Presentation" を付けたものです。
     */
    public String getKind() {
        Object element = getElement();
        if (element instanceof IUPresentation) {
            Object model = ((IUPresentation) element).getModel();
            return model != null ? kindOf(model) + " Presentation" : "Presentation";
        }
        return kindOf(element);
    }

    private static String kindOf(Object element) {
        String name = element.getClass().getSimpleName();
        if (name.startsWith("U") && name.length() > 1 && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        return name.endsWith("Imp") ? name.substring(0, name.length() - 3) : name;
    }

    /**
     * 要素の表示名を返します。作業側とインポート側で名前が違えば「作業側 → インポート側」です。
     */
    @Override
    public String toString() {
        String base = nameOf(baseElement);
        String reference = nameOf(referenceElement);
        if (base == null) {
            return reference;
        }
        if (reference == null || reference.equals(base)) {
            return base;
        }
        return base + " \u2192 " + reference;
    }

    private static String nameOf(Object element) {
        if (element == null) {
            return null;
        }
        if (element instanceof UModelElement) {
            String name = ((UModelElement) element).getNameString();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        if (element instanceof IUPresentation && ((IUPresentation) element).getModel() != null) {
            return nameOf(((IUPresentation) element).getModel());
        }
        return JomtEntityStore.getDisplayName(element);
    }
}
