/*
 * Tree node whose user object is usually a PresentationHolder and which carries a type string used
 * to group its children. The insert-index methods keep children of one type together:
 * getInsertIndex places a new node after the last node of its type or at the end, and
 * getSortedInsertIndex also orders by name ignoring case; both rely on lastIndexOfType. findChild
 * locates a child by the presentation its holder wraps, and toString chooses the display text from
 * the holder.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 構造ツリーの節。ユーザーオブジェクトは要素を包んだ PresentationHolder で、節の種別
 * ("package", "class", "attribute" など) を持ちます。子は種別ごとにまとまり、同じ種別の中では
 * 名前順 (大文字小文字を区別しない) に並びます。
 */
public class JomtTreeNode extends FilterableNode {

    private static final long serialVersionUID = 1L;

    /** 節の種別。 */
    private String typeName;

    /**
     * @param userObject 節が持つもの (普通は PresentationHolder)
     */
    public JomtTreeNode(Object userObject) {
        super(userObject);
    }

    /**
     * @return 節の種別。決まっていなければ null
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @param typeName 節の種別
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * @param type 種別
     * @return この節が type の種別なら true
     */
    public boolean isSameType(String type) {
        // A node whose type is null never matches, not even a null type, so lastIndexOfType(null)
        // is -1 and such nodes go to the end.
        return typeName != null && typeName.equals(type);
    }

    /**
     * 種別 type の節を入れる位置: 同じ種別の節の並びの後ろ。同じ種別の節が無ければ末尾です。
     *
     * @param element 入れる節の要素 (使いません。図の要素の節は作った順に並べます)
     * @param type 入れる節の種別
     * @return 子の位置
     */
    public int getInsertIndex(UModelElement element, String type) {
        // Example: with children [class A, class C, attribute x], a new class goes to index 2,
        // right after class C; a new operation has no peers and goes to 3, the end.
        int index = lastIndexOfType(type);
        return index >= 0 ? index + 1 : getChildCount();
    }

    /**
     * 種別 type の節を名前順の位置に入れるときの位置: 同じ種別の節の中で element の名前より後ろの
     * 名前を持つ最初の節の位置。同じ種別の節が無ければ末尾です。
     *
     * @param element 入れる節の要素
     * @param type 入れる節の種別
     * @return 子の位置
     */
    public int getSortedInsertIndex(UModelElement element, String type) {
        int last = lastIndexOfType(type);
        if (last < 0) {
            return getChildCount();
        }
        // nameOf gives an empty string for a null name or a non-model element, so such nodes sort
        // ahead of every named node.
        String name = nameOf(element);
        // Only indexes up to the last node of the type are scanned, and other types in that range
        // are skipped. Example: children [class A, class C, attribute x] with a new class B give
        // last 1; A is not after B but C is, so the result is 1. A name equal to an existing one
        // goes after it.
        for (int i = 0; i <= last; i++) {
            JomtTreeNode child = (JomtTreeNode) getChildAt(i);
            if (child.isSameType(type) && nameOf(child.getElement()).compareToIgnoreCase(name) > 0) {
                return i;
            }
        }
        return last + 1;
    }

    /**
     * @return 最後の子の後ろの位置
     */
    public int getAppendIndex() {
        return getChildCount();
    }

    /**
     * @param presentation 図の要素
     * @return presentation を持つ子の節。無ければ null
     */
    public JomtTreeNode findChild(IUPresentation presentation) {
        for (int i = 0; i < getChildCount(); i++) {
            Object child = getChildAt(i);
            if (child instanceof JomtTreeNode) {
                Object holder = ((JomtTreeNode) child).getUserObject();
                if (holder instanceof PresentationHolder
                        && ((PresentationHolder) holder).getPresentation() == presentation) {
                    return (JomtTreeNode) child;
                }
            }
        }
        return null;
    }

    /**
     * @return 節に出す文字列: 要素の名前 (名前の無いモデル要素なら種類の名前)。要素の無い図の要素なら
     *         そのラベル
     */
    @Override
    public String toString() {
        Object holder = getUserObject();
        if (holder instanceof PresentationHolder) {
            PresentationHolder h = (PresentationHolder) holder;
            // Precedence: a model element's label from PropertyView, then the name of any other
            // element, then the label of a label presentation with no element. Any other user
            // object uses its own toString, and null gives an empty string.
            if (h.getElement() instanceof UModelElement) {
                return PropertyView.getLabel((UModelElement) h.getElement());
            }
            if (h.getElement() != null) {
                return ElementNameUtil.getName(h.getElement());
            }
            if (h.getPresentation() instanceof ILabelPresentation) {
                String label = ((ILabelPresentation) h.getPresentation()).getLabel();
                return label != null ? label : "";
            }
        }
        return holder != null ? holder.toString() : "";
    }

    private UElement getElement() {
        Object holder = getUserObject();
        return holder instanceof PresentationHolder ? ((PresentationHolder) holder).getElement() : null;
    }

    private int lastIndexOfType(String type) {
        // Scans from the end, so the first hit is the last child of the type; children that are
        // not JomtTreeNode are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            Object child = getChildAt(i);
            if (child instanceof JomtTreeNode && ((JomtTreeNode) child).isSameType(type)) {
                return i;
            }
        }
        return -1;
    }

    private static String nameOf(UElement element) {
        if (element instanceof UModelElement) {
            String name = ((UModelElement) element).getNameString();
            return name != null ? name : "";
        }
        return "";
    }
}
