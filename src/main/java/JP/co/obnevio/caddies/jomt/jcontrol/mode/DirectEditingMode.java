/*
 * Lets the user type directly into the label of a selected diagram element. keyPressed decides
 * whether the keyTyped that follows should be skipped (copy, select-all, paste, Alt and other
 * Control shortcuts) and starts editing on the configured start key. keyTyped either starts
 * editing, with the typed character replacing the text, or appends the character to text being
 * edited. keyReleased restores the text on Escape and refreshes the editor while editing. The two
 * fields carry state across these three callbacks, and findActiveEditor chooses the target text
 * element from the current selection.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.view.swing.MouseEventUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.LinkElement;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;
import JP.co.obnevio.caddies.jomt.jviewElement.IndexedElement;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.text.JTextComponent;

import unnamed.DiagramElement;
import JP.co.obnevio.caddies.jomt.jviewElement.ClassifierVisibility;

/**
 * {@code ラベルの直編集を行うモードクラスです。}
 */
public class DirectEditingMode extends DiagramMode {

    /**
     * Set in keyPressed so that the keyTyped for the same key is skipped; keyReleased clears it on
     * every release.
     */
    private boolean ignoreKeyTyped = false;

    /**
     * keyTyped clears this when typing starts an edit. keyReleased acts on Enter or Escape only
     * while it is true and sets it back to true on any other release.
     */
    private boolean commitOnRelease = true;

    /**
     * constructor
     * 
     * @param table {@link Map}
     */
    public DirectEditingMode(Map table) {
    }

    /**
     * 何らかのキーが押されたとき。<br>
     * <br>
     * 必要に応じて keyTyped() での処理を抑制します。
     * 
     * @param e {@link KeyEvent}
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        EditableTextElement textElement = findActiveEditor();
        if (null == textElement) {
            ignoreKeyTyped = true;
        }
        // The flag is false at this point on every press; only the shortcut branches below set it.
        ignoreKeyTyped = false;
        // The menu shortcut mask, used below as the Control key for shortcuts.
        final int CONTROL_KEY = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // Escape skips every check here, so its keyTyped goes ahead and is handled there as a
        // cancel key.
        if (keyCode != KeyEvent.VK_ESCAPE) {
            // Alt+Ctrl+C
            if (keyCode == KeyEvent.VK_C && e.getModifiers() == (CONTROL_KEY | InputEvent.ALT_MASK)) {
                ignoreKeyTyped = true;
                return;
            }
            // Shift+Ctrl+C
            if (keyCode == KeyEvent.VK_C && e.getModifiers() == (CONTROL_KEY | InputEvent.SHIFT_MASK)) {
                ignoreKeyTyped = true;
                return;
            }
            // Ctrl+C
            if (keyCode == KeyEvent.VK_C && e.getModifiers() == CONTROL_KEY) {
                ignoreKeyTyped = true;
                return;
            }
            // Ctrl+A
            if (keyCode == KeyEvent.VK_A && e.getModifiers() == CONTROL_KEY) {
                ignoreKeyTyped = true;
                return;
            }
            // Ctrl+V
            if (keyCode == KeyEvent.VK_V && e.getModifiers() == CONTROL_KEY) {
                ignoreKeyTyped = true;
                return;
            }
            // The start-editing key code is read from the diagram view resource under
            // "diagramview.action.start_editing_node.key".
            if (keyCode == KeyBindings.getKeyCode(SystemSettings.getDiagramViewResource(), "diagramview.action.start_editing_node.key")) {
                startEditing();
            } else {
                // Any other combination with Control returns here, and keyTyped is suppressed when
                // the event carries a defined character.
                if ((e.getModifiers() & CONTROL_KEY) != 0) {
                    if (!(keyCode == CONTROL_KEY || e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)) {
                        ignoreKeyTyped = true;
                    }
                    return;
                }
                // Alt exactly, with no other modifier, also suppresses keyTyped.
                if (e.getModifiers() == InputEvent.ALT_MASK) {
                    ignoreKeyTyped = true;
                    return;
                }
            }
        }
    }

    /**
     * 選択している要素のラベルの直編集を、文字をすべて選んだ状態で始めます。
     * 編集対象が無いか、すでに編集中なら何もしません (編集開始のキーと StartEditingNode コマンドから呼ばれます)。
     */
    public void startEditing() {
        EditableTextElement textElement = findActiveEditor();
        // An element that is already being edited is left alone, so pressing the start key again
        // does not reselect its text.
        if (textElement != null && !textElement.isEditing()) {
            // [ ラベル文字列編集実行 ]
            textElement.setEditing(true);
            textElement.setSelectAll(true);
        }
    }

    /**
     * 何らかのキーで、文字が打たれたときに発生します。<br>
     * <br>
     * [ {@link DiagramElement} 選択時に編集モードに入る]<br>
     * [ 編集モード中のキー入力処理 : 文字コードに従ってラベルに反映 ]<br>
     * 終端処理はkeyRelease{@code で処理}<br>
     * <br>
     * @param e 発生した {@link KeyEvent}
     */
    @Override
    public void keyTyped(KeyEvent e) {
        if (ignoreKeyTyped) {
            return;
        }
        EditableTextElement textElement = findActiveEditor();
        if (textElement != null) {
            String str = "" + e.getKeyChar();
            // Carriage return, line feed, backspace and Escape are never inserted. Of these, only
            // a line feed without modifiers or Escape marks a commit and consumes the event.
            if (str.equals("") || str.equals("\r") || str.equals("\n") || str.equals("\010") || isCancelKey(e)) {
                if (isCommitKey(e)) {
                    commitOnRelease = true;
                    e.consume();
                }
                return;
            }
            textElement.setTypingStarted(true);
            JTextComponent textComponent = textElement.getEditorHost().getTextComponent();
            // The whole condition is false only when the typed character is Delete, so Delete is
            // not inserted.
            if (e.getKeyChar() != KeyEvent.VK_DELETE || e.getKeyChar() != KeyEvent.VK_DELETE && e.getKeyChar() != KeyEvent.VK_BACK_SPACE) {
                // When not yet editing, the typed character replaces the label text; for example,
                // typing "x" on a selected element makes its text "x" with no select-all. Focus
                // then moves to the text component.
                if (!textElement.isEditing()) {
                    // 入力された文字で編集を開始する
                    textElement.setChanged(true);
                    textComponent.setText(str);
                    textElement.setEditing(true);
                    textElement.setSelectAll(false);
                    textComponent.requestFocus();
                    commitOnRelease = false;
                    e.consume();
                } else if (e.getSource() != textComponent) {
                    // 編集中のテキストに文字を追加する
                    textElement.setChanged(true);
                    textComponent.setText(textComponent.getText() + str);
                    e.consume();
                }
            }
            textElement = null;
        }
    }

    /**
     * @param e {@link KeyEvent}
     * @return 入力終了のキーの場合 true
     */
    private boolean isCommitKey(KeyEvent e) {
        boolean result = false;
        // 修飾キー無しの改行キーは、入力終了と判断する
        if (e.getKeyChar() == KeyEvent.VK_ENTER && (!isNewlineModified(e))) {
            result = true;
        } else if (isCancelKey(e)) {
            result = true;
        }
        return result;
    }

    /**
     * @param e {@link KeyEvent}
     * @return Escape キーの場合 true
     */
    private boolean isCancelKey(KeyEvent e) {
        return e.getKeyChar() == KeyEvent.VK_ESCAPE;
    }

    /**
     * 編集対象の {@link EditableTextElement} を検索して返します。
     * 
     * @return EditableTextElement 見つからない場合はnullを返す
     */
    private EditableTextElement findActiveEditor() {
        EditableTextElement latestCreatedElement = null;
        List drawingElements = null;
        Object tempElement = null;
        drawingElements = editor.getEditor().getSelectedElements();
        for (Iterator i = drawingElements.iterator(); i.hasNext();) {
            tempElement = i.next();
            // Keeps the selected text element with the smallest getOrder value; for example,
            // orders 5 and 2 give the element with 2.
            if ((tempElement instanceof EditableTextElement) && ((latestCreatedElement == null) || (((EditableTextElement) tempElement).getOrder() < latestCreatedElement.getOrder()))) {
                latestCreatedElement = (EditableTextElement) tempElement;
            }
        }
        if (latestCreatedElement != null) {
            return latestCreatedElement;
        }
        // With no text element in the selection, the owners of the selected elements are searched;
        // an empty selection returns null.
        if (!drawingElements.isEmpty()) {
            return findEditableNode(drawingElements);
        }
        return null;
    }

    /**
     * 線以外の要素から編集対象のテキスト要素を返します。<br>
     * すべてが {@link IndexedElement} の場合は、インデックスの最も小さいものを優先します。
     */
    protected EditableTextElement findEditableNode(List drawingElements) {
        EditableTextElement editableTextElement = null;
        // Every selected object is cast to DiagramElement; only owners that are views and not
        // links are kept.
        List sources = (List) drawingElements.stream().map(DiagramElement.class::cast).map(DiagramElement::getOwnerElement).filter(DiagramElementView.class::isInstance)
                .filter(t -> !(t instanceof LinkElement)).map(DiagramElementView.class::cast).collect(Collectors.toList());
        // When every kept owner is an IndexedElement, the one with the smallest sort index wins.
        // An empty list also passes allMatch, but it yields null there and falls through to the
        // loop.
        if (sources.stream().allMatch(IndexedElement.class::isInstance)) {
            IndexedElement ie = (IndexedElement) sources.stream().map(IndexedElement.class::cast).sorted(Comparator.comparingInt(this::getSortIndex)).findFirst().orElse(null);
            if (ie != null) {
                return ie.getTextElement();
            }
        }
        // Otherwise, the first non-link view in selection order that has a text element is
        // returned.
        for (Object object : drawingElements) {
            if (object instanceof DiagramElement) {
                DiagramElement element = ((DiagramElement) object).getOwnerElement();
                if (element instanceof DiagramElementView && !(element instanceof LinkElement)) {
                    editableTextElement = ((DiagramElementView) element).getTextElement();
                    if (editableTextElement != null) {
                        return editableTextElement;
                    }
                }
            }
        }
        return null;
    }

    private int getSortIndex(DiagramElement de) {
        // Presentations that are not time units get -1, so they sort ahead of any time unit with a
        // non-negative index.
        IJomtPresentation p = (IJomtPresentation) ((PresentationHolder) de.getHolder()).getPresentation();
        if (p instanceof ITimeUnitPresentation) {
            return ((ITimeUnitPresentation) p).getIndex();
        }
        return -1;
    }

    /**
     * 改行キーが修飾キーと共に押されたかどうかを返します。
     * 
     * @param e {@link KeyEvent}
     * @return result
     */
    private boolean isNewlineModified(KeyEvent e) {
        boolean result = false;
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            // Enter with the command key, Shift or Alt counts as a newline rather than a commit.
            if (MouseEventUtil.isCommandDown(e) || e.isShiftDown() || e.isAltDown()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 最後のキーが開放されたとき。<br>
     * <br>
     * 編集モードの中で Enter または Escape キーを押されたときの処理。<br>
     * Escape:テキスト初期化,編集フラグOFF<br>
     * <br>
     * @param e 発生した {@link KeyEvent}
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // Clearing this on every release limits the keyTyped suppression to a single press and
        // release.
        ignoreKeyTyped = false;
        EditableTextElement textElement = findActiveEditor();
        if (textElement != null) {
            // Escape restores the original text, clears the changed and editing flags and
            // reactivates the current canvas. An unmodified Enter just returns from this method.
            if (isCommitKey(e) && commitOnRelease) {
                if (isCancelKey(e)) {
                    // 初期化処理、編集フラグOFF
                    textElement.restoreText();
                    textElement.setChanged(false);
                    textElement.setEditing(false);
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    if (view != null) {
                        view.getCanvas().activate();
                    }
                }
                return;
            }
            // Any other release re-arms commit handling for the next Enter or Escape.
            commitOnRelease = true;
            // 編集中の場合はエディタに通知してイベントを消費する
            if (textElement.isEditing()) {
                editor.refresh();
                e.consume();
            }
        }
    }
}
