/*
 * Lets a presentation's text be edited in place through a shared editor host. setEditing(true)
 * records the current text in savedText and binds the host's input field to this element; while
 * editing, getText reads the field. finishEditing reads the field before unbinding and keeps the
 * result in editedText only if it differs from savedText, while restoreText drops that edit.
 * getText thus tries the live field, then editedText, then the presentation.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 図の上で直接編集できる文字の要素。文字の位置 (モデル座標) を持ち、検索の一致はこの位置の順に並びます。
 */
public class EditableTextElement extends AbstractDiagramElement {

    /** 文字の左上の x 座標 (モデル座標)。 */
    public double locationX;

    /** 文字の左上の y 座標 (モデル座標)。 */
    public double locationY;

    /**
     * True between setEditing(true) and setEditing(false); getText and restoreText read the input
     * field only while it is set.
     */
    private boolean editing;

    /**
     * When true at the start of editing, the input field keeps its current content instead of
     * being overwritten with savedText.
     */
    private boolean changed;

    /**
     * Cleared whenever editing ends, so each editing session starts with it false.
     */
    private boolean typingStarted;

    /** 直接編集を始めたときの文字。 */
    private String savedText;

    /** 直前の直接編集で変えた文字。変えていないか、次の編集を始めたら null。 */
    private String editedText;

    /**
     * @param presentation 表す文字のプレゼンテーション
     */
    public EditableTextElement(IUPresentation presentation) {
        super(presentation);
        // The location fields are filled here and again on each updateLayout; before that they are
        // 0.
        updateLocation();
    }

    /**
     * 配置をやり直し、文字の位置をプレゼンテーションの位置に合わせます。
     */
    @Override
    public void updateLayout() {
        super.updateLayout();
        // The location is re-read after the superclass layout so that it reflects any position
        // that layout changed.
        updateLocation();
    }

    /**
     * 文字を編集する順番。手前にある (深さの小さい) 要素ほど先に編集の対象になります。
     *
     * @return 深さ
     */
    public int getOrder() {
        // Same value as getDepth, so editing order follows the depth order.
        return getDepth();
    }

    /**
     * @return この要素そのもの (文字の要素は自分の文字を編集します)
     */
    @Override
    public EditableTextElement getTextElement() {
        return this;
    }

    /**
     * 図エディタの入力欄を返します。入力欄が空いていれば、この要素の文字に合った種類 (複数行を許すか) にします。
     *
     * @return 図エディタの入力欄。図エディタに置かれていなければ null
     */
    @Override
    public ClassifierVisibility getEditorHost() {
        // Because the multiline flag is set on every call, a host shared by several elements is
        // reconfigured for whichever element asked last; setEditing and setSelectAll both go
        // through here.
        ClassifierVisibility host = super.getEditorHost();
        if (host != null) {
            IUPresentation presentation = getPresentation();
            // Multiline is on only for an ILabelPresentation that allows multi-line labels; any
            // other presentation gets single-line.
            host.setMultiline(presentation instanceof ILabelPresentation
                    && ((ILabelPresentation) presentation).isAllowedMultiLineLabel());
        }
        return host;
    }

    /**
     * @return 直接編集中なら入力欄の文字、直前の編集で変えた文字があればその文字、なければ表示している文字
     *         (文字のプレゼンテーションならその文字、ほかは名前)
     */
    @Override
    public String getText() {
        // The superclass getEditorHost is used here so that reading the text does not reset the
        // host's multiline setting.
        ClassifierVisibility host = editing ? super.getEditorHost() : null;
        if (host != null) {
            return host.getTextComponent().getText();
        }
        if (editedText != null) {
            return editedText;
        }
        IUPresentation presentation = getPresentation();
        // An ITextPresentation supplies its own text; any other presentation falls back to the
        // superclass text.
        return presentation instanceof ITextPresentation ? ((ITextPresentation) presentation).getText() : super.getText();
    }

    /**
     * @return 直接編集中なら true
     */
    public boolean isEditing() {
        return editing;
    }

    /**
     * 直接編集を始めるか終えます。始めるときは今の文字を覚えて図エディタの入力欄をこの要素に結びつけ、
     * 入力欄をまだ変えていなければ (setChanged(true) でなければ) 今の文字を入れます。
     * 終えるときは入力欄を外します (文字は finishEditing か restoreText で決めます)。
     *
     * @param editing 編集を始めるなら true、終えるなら false
     */
    public void setEditing(boolean editing) {
        // Repeating the current state does nothing, so savedText is not overwritten by a second
        // setEditing(true).
        if (this.editing == editing) {
            return;
        }
        ClassifierVisibility host = getEditorHost();
        if (editing) {
            // Read before editing is set to true, so savedText comes from editedText or the
            // presentation and never from the input field; editedText is cleared only after it has
            // been captured.
            savedText = getText();
            editedText = null;
            this.editing = true;
            if (host != null) {
                if (!changed) {
                    // Example: with changed false and savedText "A", the field is set to "A"
                    // before binding; with changed true the characters already typed stay in the
                    // field.
                    host.getTextComponent().setText(savedText);
                }
                host.bindComponent(this);
            }
        } else {
            this.editing = false;
            typingStarted = false;
            // The host is unbound only if it is still bound to this element, so ending this edit
            // does not detach another element that has since taken the host.
            if (host != null && host.getElement() == this) {
                host.bindComponent(null);
            }
        }
    }

    /**
     * 直接編集を終え、入力欄の文字が編集前と違えばそれをこの要素の文字にします。
     */
    public void finishEditing() {
        if (!editing) {
            return;
        }
        // The text must be read before setEditing(false), because once editing is false getText no
        // longer reads the input field.
        String text = getText();
        setEditing(false);
        // Example: savedText "A" and field "B" gives editedText "B"; field "A" or null gives null,
        // so getText falls back to the presentation.
        editedText = text != null && !text.equals(savedText) ? text : null;
    }

    /**
     * 文字を編集を始める前のものに戻します (編集中なら入力欄も)。
     */
    public void restoreText() {
        // Clears the finished edit even when not editing; the input field is reset only while
        // editing and only if savedText is set.
        editedText = null;
        ClassifierVisibility host = editing ? super.getEditorHost() : null;
        if (host != null && savedText != null) {
            host.getTextComponent().setText(savedText);
        }
    }

    /**
     * @param selectAll 入力欄の文字を全部選ぶなら true。編集中ならすぐに選びます
     */
    public void setSelectAll(boolean selectAll) {
        // Without a host nothing is recorded, so the request is lost.
        ClassifierVisibility host = getEditorHost();
        if (host == null) {
            return;
        }
        host.setSelectAllOnBind(selectAll);
        if (selectAll && editing) {
            // Binding again while editing applies the select-all setting at once instead of at the
            // next bind.
            host.bindComponent(this);
        }
    }

    /**
     * @param changed 入力で文字を変えたなら true
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * @return 入力で文字を変えたなら true
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * @param typingStarted 編集中に文字を打ち始めたなら true
     */
    public void setTypingStarted(boolean typingStarted) {
        this.typingStarted = typingStarted;
    }

    /**
     * @return 編集中に文字を打ち始めたなら true
     */
    public boolean isTypingStarted() {
        return typingStarted;
    }

    /**
     * @return 入力欄に "名前:型" の形で型も打てる要素 (インスタンス、ライフライン、オブジェクトフロー状態) の文字なら true
     */
    public boolean isTypeInputAllowed() {
        IUPresentation presentation = getPresentation();
        // A missing presentation gives a null model, and the result is false.
        Object model = presentation != null ? presentation.getModel() : null;
        return model instanceof UInstance || model instanceof UClassifierRole || model instanceof UObjectFlowState;
    }

    /**
     * Only an IJomtPresentation with a non-null location updates the fields; otherwise the
     * previous coordinates stay.
     */
    private void updateLocation() {
        IUPresentation presentation = getPresentation();
        if (presentation instanceof IJomtPresentation) {
            Pnt2d location = ((IJomtPresentation) presentation).getLocation();
            if (location != null) {
                locationX = location.x;
                locationY = location.y;
            }
        }
    }
}
