/*
 * Base for diagram elements. It keeps an ordered child list, copies the presentation's depth onto
 * the element during layout, and runs that layout again when an observed presentation changes.
 * Children get this element as owner through setOwner when added and are detached when removed.
 * getAllElements flattens the tree with each parent before its children. Match, highlight and
 * active flags are stored here, and paint draws a two-pixel frame around the bounds when an
 * element is matched or highlighted.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.CoordinateConverter;
import unnamed.DiagramElement;
import unnamed.SearchableTextElement;

/**
 * 図の要素の基底クラス。一つのプレゼンテーションを表し (図全体の要素ではプレゼンテーションを持たず)、
 * 子の要素を持てます。プレゼンテーションの変更を Observer として受け、配置をやり直します。
 * 種類ごとのサブクラスが描き方を変えないかぎり、プレゼンテーションの外接矩形と名前で描かれます。
 */
public abstract class AbstractDiagramElement extends DiagramElementView
        implements Observer, DepthElement, SelectableElement, SearchableTextElement, FoldableElementView {

    /** 子の要素 (重ねる順)。 */
    protected List elements = new ArrayList();

    /**
     * Only stored and returned here; subclasses give the bits their meaning.
     */
    private int extraFlags;

    /** 検索の語に合った要素の印の色。 */
    private static final Color MATCH_COLOR = new Color(255, 160, 0);

    /** 注目している要素の印の色。 */
    private static final Color HIGHLIGHT_COLOR = new Color(0, 160, 255);

    /**
     * Together with highlighted, decides whether paint adds a frame.
     */
    private boolean matched;

    private boolean highlighted;

    /**
     * Only stored and returned in this class; paint does not read it.
     */
    private boolean active;

    /**
     * プレゼンテーションを持たない要素 (図全体など) を作ります。
     */
    protected AbstractDiagramElement() {
        super();
    }

    /**
     * @param presentation 表すプレゼンテーション
     */
    protected AbstractDiagramElement(IUPresentation presentation) {
        super(presentation);
    }

    /**
     * 描く前の準備をします。子の要素の配置をプレゼンテーションに合わせます。
     */
    public void prepare() {
        // Loops over a copy, so children may change the list during updateLayout without a
        // ConcurrentModificationException. Children that are not AbstractDiagramElement are
        // skipped.
        for (Object element : new ArrayList(elements)) {
            if (element instanceof AbstractDiagramElement) {
                ((AbstractDiagramElement) element).updateLayout();
            }
        }
    }

    /**
     * 子の要素をすべて外します。
     */
    public void release() {
        // The copy is required because removeElement removes from elements while the loop runs.
        for (Object element : new ArrayList(elements)) {
            removeElement((DiagramElement) element);
        }
    }

    /**
     * プレゼンテーションの深さを要素に写します (奥行きの順に描くため)。
     */
    public void updateLayout() {
        applyDepth();
    }

    /**
     * プレゼンテーションの深さを要素に写します。
     */
    public void applyDepth() {
        IUPresentation presentation = getPresentation();
        // A presentation that is not an IJomtPresentation, or no presentation at all, leaves the
        // depth unchanged.
        if (presentation instanceof IJomtPresentation) {
            setDepth(((IJomtPresentation) presentation).getDepth());
        }
    }

    /**
     * @param displayed 表示するなら true
     */
    public void setDisplayed(boolean displayed) {
        setShown(displayed);
    }

    /**
     * @param extraFlags 種類ごとの追加のフラグ
     */
    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    /**
     * @return 種類ごとの追加のフラグ
     */
    public int getExtraFlags() {
        return extraFlags;
    }

    /**
     * 子の要素を一番上に加えます。
     *
     * @param element 加える要素
     */
    public void addElement(DiagramElement element) {
        // Duplicates are not checked, so adding the same element twice lists it twice.
        elements.add(element);
        element.setOwner(this);
    }

    /**
     * @param element 取り除く子の要素
     */
    public void removeElement(DiagramElement element) {
        // detach runs only if the element was in the list, so removing a non-child does nothing;
        // one call removes one occurrence.
        if (elements.remove(element)) {
            element.detach();
        }
    }

    @Override
    public DiagramElement getParentElement() {
        return getOwner();
    }

    /**
     * 文字の直接編集を始めるか終えます。文字は子の文字の要素 (EditableTextElement) が持つので、
     * 最初の文字の子に任せます。
     */
    @Override
    public void setEditing(boolean editing) {
        // Only the first EditableTextElement child is switched. Later text children and
        // grandchildren are left alone, and with no text child the call does nothing.
        for (Object child : elements) {
            if (child instanceof EditableTextElement) {
                ((EditableTextElement) child).setEditing(editing);
                return;
            }
        }
    }

    /**
     * @return 子の要素 (重ねる順)
     */
    public List getChildren() {
        // Returns the live list, so changes made through it skip setOwner and detach.
        return elements;
    }

    /**
     * @return 子の要素 (重ねる順)
     */
    @Override
    public List getChildElements() {
        return elements;
    }

    /**
     * @return 表示されている (折りたたまれて隠れていない) なら true
     */
    public boolean isDisplayed() {
        return isShown();
    }

    /**
     * @return 子の要素とその子孫すべて (重ねる順、親が子より先)
     */
    public List getAllElements() {
        List all = new ArrayList();
        // Depth-first: for children A (holding A1) and B the result is A, A1, B.
        for (Object element : elements) {
            all.add(element);
            if (element instanceof AbstractDiagramElement) {
                all.addAll(((AbstractDiagramElement) element).getAllElements());
            }
        }
        return all;
    }

    /**
     * @return 子の要素のうち図の要素 (プレゼンテーションを表すもの)
     */
    protected List getDiagramElements() {
        List ret = new ArrayList();
        for (Object element : elements) {
            // Every child is cast to DiagramElement, so the list may hold only DiagramElements.
            if (((DiagramElement) element).getPresentation() != null) {
                ret.add(element);
            }
        }
        return ret;
    }

    /**
     * 子の要素の配置をプレゼンテーションに合わせます。
     *
     * @param element 子の要素
     */
    public void updateElement(DiagramElement element) {
        if (element instanceof AbstractDiagramElement) {
            ((AbstractDiagramElement) element).updateLayout();
        }
    }

    /**
     * @param r 矩形 (モデル座標)
     * @return この要素の外接矩形が矩形と重なれば true
     */
    public boolean intersects(Rectangle2d r) {
        Rectangle2D bounds = getBounds();
        // No bounds counts as no overlap.
        return bounds != null && bounds.intersects(r);
    }

    /**
     * プレゼンテーションが変わったときに呼ばれ、配置をやり直します (取り除かれたプレゼンテーションは除きます)。
     */
    public void update(Observable o, Object arg) {
        IUPresentation presentation = getPresentation();
        // A presentation that is no longer valid is skipped, so a removed presentation triggers no
        // layout. Elements with no presentation still update.
        if (presentation != null && !presentation.isValid()) {
            return;
        }
        updateLayout();
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public boolean isMatched() {
        return matched;
    }

    /**
     * @return 要素に表示している文字 (モデル要素の名前)
     */
    public String getText() {
        return getLabelText();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * @param active この要素の図が現在のエディタの図なら true
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return この要素の図が現在のエディタの図なら true
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 要素を描き、検索の語に合っていれば、または注目していれば、外接矩形のまわりに印を描きます。
     */
    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        super.paint(g, converter);
        Rectangle2D bounds = getBounds();
        // No frame is drawn when neither flag is set, the element is hidden, or it has no bounds.
        if ((!matched && !highlighted) || !isShown() || bounds == null) {
            return;
        }
        // A copy keeps the colour and stroke changes off the caller's Graphics2D, and dispose in
        // finally frees it even if drawing throws.
        Graphics2D mark = (Graphics2D) g.create();
        try {
            // Highlight wins when both flags are set.
            mark.setColor(highlighted ? HIGHLIGHT_COLOR : MATCH_COLOR);
            mark.setStroke(new BasicStroke(2f));
            // Bounds are in model coordinates. The origin is converted by toViewX/Y and the size
            // is scaled by getScale, then the frame grows 3 pixels on each side. If toViewX(10) is
            // 20 and toViewY(20) is 40, bounds 10,20 of size 100x40 at scale 2 give a frame at
            // 17,37 of size 206x86.
            mark.drawRect((int) Math.round(converter.toViewX(bounds.getX())) - 3,
                    (int) Math.round(converter.toViewY(bounds.getY())) - 3,
                    (int) Math.round(bounds.getWidth() * converter.getScale()) + 6,
                    (int) Math.round(bounds.getHeight() * converter.getScale()) + 6);
        } finally {
            mark.dispose();
        }
    }
}
