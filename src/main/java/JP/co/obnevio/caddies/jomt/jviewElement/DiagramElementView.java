/*
 * Lets one presentation appear on the diagram canvas: the constructor copies the presentation's
 * bounds into the public x, y, width and height fields, and getScreenBounds converts those bounds
 * to screen pixels through a CoordinateConverter. Depth comes from the presentation when it is an
 * IJomtPresentation. A text element for direct editing is created lazily for label presentations.
 * The editor host used for editing is found by walking up the chain of owners, so setting it once
 * on the top view serves every view below it.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ButtonElement;
import unnamed.CoordinateConverter;
import unnamed.DiagramElement;

/**
 * 図のキャンバス上で一つのプレゼンテーションを表すビュー。
 * プレゼンテーションの深さ (奥行き) に従って重ねて描かれます。
 */
public class DiagramElementView extends DiagramElement {

    /** ビューの左上の x 座標 (モデル座標)。 */
    public double x;

    /** ビューの左上の y 座標 (モデル座標)。 */
    public double y;

    /** ビューの幅 (モデル座標)。 */
    public double width;

    /** ビューの高さ (モデル座標)。 */
    public double height;

    /** ボタンを押されて操作の対象になっているなら true。 */
    private boolean activated;

    /**
     * プレゼンテーションを持たない要素 (図全体など) を作ります。
     */
    protected DiagramElementView() {
        // No presentation is given, so updateBounds is not run and x, y, width and height stay 0
        // until set.
        super();
    }

    /**
     * @param presentation 表すプレゼンテーション
     */
    public DiagramElementView(IUPresentation presentation) {
        super(presentation);
        // Runs after super(presentation) because getBounds needs the presentation that the
        // superclass constructor stores.
        updateBounds();
    }

    /**
     * ビューの位置と大きさ (x, y, width, height) をプレゼンテーションの外接矩形に合わせます。
     */
    public void updateBounds() {
        Rectangle2D bounds = getBounds();
        // With no bounds the fields keep their previous values (0 right after construction)
        // instead of being cleared.
        if (bounds != null) {
            x = bounds.getX();
            y = bounds.getY();
            width = bounds.getWidth();
            height = bounds.getHeight();
        }
    }

    /**
     * @param converter モデル座標から画面座標への変換
     * @return プレゼンテーションの外接矩形の画面上の範囲。外接矩形がなければ null
     */
    public Rectangle2d getScreenBounds(CoordinateConverter converter) {
        Rectangle2D bounds = getBounds();
        if (bounds == null) {
            return null;
        }
        // Only the top-left corner is converted directly; width and height are the differences of
        // the converted corners, so both edges are rounded the same way (if toScreenX doubled,
        // model x 10 to 30 would give left 20, width 40).
        int left = converter.toScreenX(bounds.getMinX());
        int top = converter.toScreenY(bounds.getMinY());
        return new Rectangle2d(left, top, converter.toScreenX(bounds.getMaxX()) - left,
                converter.toScreenY(bounds.getMaxY()) - top);
    }

    /**
     * @return プレゼンテーションの深さ。大きいほど奥に描かれます。図要素でなければ 0
     */
    @Override
    public int getDepth() {
        IUPresentation presentation = getPresentation();
        // Any other presentation, including none, falls back to the superclass depth.
        return presentation instanceof IJomtPresentation ? ((IJomtPresentation) presentation).getDepth() : super.getDepth();
    }

    /** ビューに付いた飾り (矢じりなど)。 */
    private final List decorations = new ArrayList();

    /**
     * @return ビューに付いた飾り (Decoration) のリスト
     */
    public List getDecorations() {
        // The live list is returned, so callers add and remove decorations on it directly.
        return decorations;
    }

    /**
     * @return 子の要素。このビューは子を持たないので空
     */
    public List getChildElements() {
        // An immutable shared empty list; subclasses that own children must override this for
        // showButtons and hideButtons to reach them.
        return Collections.EMPTY_LIST;
    }

    /**
     * 子のボタン (ButtonElement) を表示します。
     */
    public void showButtons() {
        setButtonsShown(true);
    }

    /**
     * 子のボタン (ButtonElement) を隠します。
     */
    public void hideButtons() {
        setButtonsShown(false);
    }

    private void setButtonsShown(boolean shown) {
        // Only ButtonElement children are toggled; other children are skipped. With the empty
        // child list of this class the loop does nothing.
        for (Object child : getChildElements()) {
            if (child instanceof ButtonElement) {
                ((ButtonElement) child).setShown(shown);
            }
        }
    }

    /**
     * このビューを操作の対象にします (setActivated(true))。
     */
    public void activate() {
        setActivated(true);
    }

    /**
     * @param activated ボタンを押されて操作の対象になったなら true
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /** 図エディタの直接編集の入力欄 (図全体の要素に設定します)。 */
    private ClassifierVisibility editorHost;

    /** このビューの名前を直接編集するための文字の要素。初めて求められたときに作ります。 */
    private EditableTextElement textElement;

    /**
     * @param editorHost 図エディタの直接編集の入力欄
     */
    public void setEditorHost(ClassifierVisibility editorHost) {
        this.editorHost = editorHost;
    }

    /**
     * @return 図エディタの直接編集の入力欄。このビューに無ければ持ち主から探します。見つからなければ null
     */
    public ClassifierVisibility getEditorHost() {
        // A host set on this view wins; otherwise the search moves one owner up and repeats until
        // a host is found or an owner is not a DiagramElementView, which yields null.
        if (editorHost != null) {
            return editorHost;
        }
        DiagramElement owner = getOwner();
        return owner instanceof DiagramElementView ? ((DiagramElementView) owner).getEditorHost() : null;
    }

    /**
     * @return 名前を直接編集する文字の要素。ラベルを持つプレゼンテーション (ILabelPresentation) でなければ null
     */
    public EditableTextElement getTextElement() {
        // Created at most once and then cached; presentations that are not ILabelPresentation get
        // null on every call.
        if (textElement == null && getPresentation() instanceof ILabelPresentation) {
            textElement = new EditableTextElement(getPresentation());
            // Ties the new text element to this view as its owner.
            textElement.setOwner(this);
        }
        return textElement;
    }

    /**
     * @return 名前を表示する文字の要素 (getTextElement())
     */
    public EditableTextElement getLabel() {
        return getTextElement();
    }
}
