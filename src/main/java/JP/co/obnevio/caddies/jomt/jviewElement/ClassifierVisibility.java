/*
 * Manages one reusable text component placed on a diagram canvas for in-place editing.
 * bindComponent attaches it to an element that is being edited, places it at the element's bounds
 * converted to view coordinates, and registers this object as its key listener again. Binding
 * anything else takes the component off its parent. A single-line and a multi-line component are
 * each built once, and setMultiline picks between them only while nothing is bound. finishEditing
 * and stopEditing hand the result back to the bound EditableTextElement, and subclasses supply the
 * key handling.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;

import javax.swing.text.JTextComponent;

import unnamed.ComponentFacade;
import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditTextArea;
import unnamed.EditTextField;

/**
 * 図の上で文字を直接編集する入力欄。図エディタに一つあり、編集する文字の要素に結びつけると、
 * その要素の位置 (モデル座標) にキャンバスの子として入力欄を置きます。
 * 複数行を許す要素には複数行の入力欄 (EditTextArea)、それ以外には一行の入力欄 (EditTextField) を使います。
 * キー入力の扱いはサブクラスが決めます (入力欄に結びつけるたびにキーのリスナーとして付け直します)。
 */
public abstract class ClassifierVisibility implements KeyListener {

    /** 編集する要素に結びついていて、入力欄を表示しているなら true。 */
    protected boolean active;

    /** 次に結びつけるとき入力欄の文字を全部選ぶなら true。 */
    protected boolean selectAllOnBind;

    /** 直前のキーを離したことを扱わないなら true (入力メソッドが確定した文字のとき)。 */
    protected boolean skipKeyReleased;

    /** 複数行の入力欄を使っているなら true。 */
    protected boolean multiline;

    /** 表示倍率を掛ける前の入力欄の文字の大きさ。まだ決まっていなければ null。 */
    protected Font baseFont;

    /**
     * Both components are built once and reused for every edit; switching only changes which
     * holder is current.
     */
    private final ComponentFacade fieldHolder = new TextHolder(new EditTextField());

    private final ComponentFacade areaHolder = new TextHolder(new EditTextArea());

    /**
     * getTextComponent always reads through this field, so it must not change while bound, and
     * setMultiline ensures that.
     */
    private ComponentFacade holder = fieldHolder;

    /** 入力欄を置くキャンバス。 */
    private DiagramCanvas canvas;

    /** 結びついている要素。なければ null。 */
    private DiagramElement element;

    /**
     * left, top, boxWidth and boxHeight keep the last values passed to setBounds, in model
     * coordinates, even when there is no canvas.
     */
    private double left;

    private double top;

    private double boxWidth;

    private double boxHeight;

    /**
     * @param canvas 入力欄を置くキャンバス
     */
    public void setCanvas(DiagramCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * @return 入力欄を包むもの (getComponent() が入力欄)
     */
    public ComponentFacade getHolder() {
        return holder;
    }

    /**
     * @return 入力欄
     */
    public JTextComponent getTextComponent() {
        return (JTextComponent) holder.getComponent();
    }

    /**
     * 複数行の入力欄を使うかどうかを決めます。要素に結びついている間は変えません。
     *
     * @param multiline 複数行を許す要素を編集するなら true
     */
    public void setMultiline(boolean multiline) {
        // Ignored while active, so the component already on the canvas is not swapped out during
        // an edit.
        if (active) {
            return;
        }
        this.multiline = multiline;
        holder = multiline ? areaHolder : fieldHolder;
    }

    /**
     * @param selectAll 次に結びつけるとき文字を全部選ぶなら true
     */
    public void setSelectAllOnBind(boolean selectAll) {
        this.selectAllOnBind = selectAll;
    }

    /**
     * @return 結びついている要素。なければ null
     */
    public DiagramElement getElement() {
        return element;
    }

    /**
     * 入力欄を要素に結びつけます。編集中の文字の要素ならその位置に入力欄を置き、
     * そうでなければ (null も) 入力欄をキャンバスから外します。
     *
     * @param diagramElement 編集する要素
     */
    public void bindComponent(DiagramElement diagramElement) {
        JTextComponent component = getTextComponent();
        // Removing first keeps the listener from being registered twice when the same component is
        // bound again.
        component.removeKeyListener(this);
        // Only an EditableTextElement whose isEditing is true makes it active; null and any other
        // element take the unbind branch.
        active = diagramElement instanceof EditableTextElement && ((EditableTextElement) diagramElement).isEditing();
        if (!active) {
            element = null;
            Container parent = component.getParent();
            // The parent is repainted so the area under the removed component is redrawn.
            if (parent != null) {
                parent.remove(component);
                parent.repaint();
            }
            return;
        }
        // The position is set before the listener is added and before the component joins the
        // canvas.
        rebindElement(diagramElement);
        component.addKeyListener(this);
        // With no canvas the component is positioned but never added, and a component already on
        // the canvas is not added again.
        if (canvas != null && component.getParent() != canvas) {
            canvas.add(component);
        }
        component.setVisible(true);
    }

    /**
     * 入力欄のリスナーはそのままに、結びつける要素を替え、入力欄をその位置に置きます。
     *
     * @param diagramElement 編集する要素
     */
    protected void rebindElement(DiagramElement diagramElement) {
        rebindElementQuietly(diagramElement);
        // Null bounds keep the earlier position and size.
        Rectangle2D bounds = diagramElement.getBounds();
        if (bounds != null) {
            setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    /**
     * 入力欄の位置も大きさも変えずに、結びつける要素だけを替えます。
     *
     * @param diagramElement 編集する要素
     */
    protected void rebindElementQuietly(DiagramElement diagramElement) {
        this.element = diagramElement;
    }

    /**
     * 入力欄の位置と、編集する文字の枠の大きさを決め、入力欄をキャンバスのその位置に置きます。
     *
     * @param x 左上の x 座標 (モデル座標)
     * @param y 左上の y 座標 (モデル座標)
     * @param w 枠の幅
     * @param h 枠の高さ
     */
    public void setBounds(double x, double y, double w, double h) {
        this.left = x;
        this.top = y;
        this.boxWidth = w;
        this.boxHeight = h;
        // Without a canvas only the model values are stored and the component does not move.
        if (canvas != null) {
            CoordinateConverter converter = canvas.getContext().getCoordinateConverter();
            Component component = getTextComponent();
            // The location is rounded to the nearest pixel, while the size below is rounded up
            // with ceil.
            component.setLocation((int) Math.round(converter.toViewX(x)), (int) Math.round(converter.toViewY(y)));
            // The size is set only while the width or height is zero, so a size set elsewhere
            // survives later calls. For example, w=80 and h=20 at scale 1.5 give 120x30, and a
            // width of 80.2 becomes 81.
            if (component.getWidth() == 0 || component.getHeight() == 0) {
                component.setSize((int) Math.ceil(w * converter.getScale()), (int) Math.ceil(h * converter.getScale()));
            }
        }
    }

    /** @return 入力欄の左上の x 座標 (モデル座標) */
    public double getLeft() {
        return left;
    }

    /** @return 入力欄の左上の y 座標 (モデル座標) */
    public double getTop() {
        return top;
    }

    /** @return 編集する文字の枠の幅 */
    public double getBoxWidth() {
        return boxWidth;
    }

    /** @return 編集する文字の枠の高さ */
    public double getBoxHeight() {
        return boxHeight;
    }

    /**
     * 直接編集を終え、入力した文字を編集していた要素の文字にします (モデルはまだ変えません)。
     */
    public void finishEditing() {
        // Does nothing when unbound or bound to a non-text element, and it does not unbind the
        // component.
        if (element instanceof EditableTextElement) {
            ((EditableTextElement) element).finishEditing();
        }
    }

    /**
     * 直接編集を取りやめ、編集していた要素の文字を編集前に戻します。
     */
    public void stopEditing() {
        if (element instanceof EditableTextElement) {
            EditableTextElement textElement = (EditableTextElement) element;
            // The text is restored first, then the changed flag is cleared, then editing is
            // switched off, so the element leaves editing with its old text and no pending change.
            textElement.restoreText();
            textElement.setChanged(false);
            textElement.setEditing(false);
        }
    }

    /** 入力欄を包むもの。 */
    private static final class TextHolder implements ComponentFacade {

        private final JTextComponent component;

        TextHolder(JTextComponent component) {
            this.component = component;
        }

        /**
         * Returns the component given at construction, which getTextComponent casts back to
         * JTextComponent.
         */
        public Component getComponent() {
            return component;
        }
    }
}
