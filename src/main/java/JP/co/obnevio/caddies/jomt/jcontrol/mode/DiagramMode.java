/*
 * Holds the shared state and helpers for diagram editor input modes, and answers every mouse and
 * key event with nothing until a subclass overrides it. setEditor must run first: it fills the
 * editor aliases, the coordinate converter, the canvas and the canvas's feedback layer, and most
 * helpers rely on them. Hit testing works in two steps. initFinder stores a front-to-back
 * candidate list, and findElements filters that list by the model point and by kind, then discards
 * it. executeCommand runs a command through the global CommandExecutor and then refreshes the
 * editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jview.CanvasScroller;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.AbstractDiagramElement;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.ButtonElement;
import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditMode;
import unnamed.FeedbackLayer;

/**
 * 図エディタのモードの基底クラス。結びつけた図エディタを editor (diagramView) に持ちます。
 * 入力の処理は何もしないので、サブクラスが扱う入力だけを上書きします。
 */
public abstract class DiagramMode implements EditMode {

    /**
     * Static, so the auto-pan choice is shared by every mode instance and every editor, not kept
     * per mode.
     */
    private static boolean autoPanToShow = true;

    /** このモードの図エディタ。 */
    protected DiagramView editor;

    /** このモードの図エディタ (editor と同じもの)。 */
    protected DiagramView diagramView;

    /** このモードの図エディタ (editor と同じもの)。 */
    protected DiagramView diagram;

    /** 図エディタのキャンバス。部品を作っていなければ null。 */
    protected DiagramCanvas canvas;

    /** 図エディタのモデル座標と画面座標の変換。 */
    protected CoordinateConverter converter;

    /** 図エディタのモデル座標と画面座標の変換 (converter と同じもの)。 */
    protected CoordinateConverter viewTransform;

    /** ドラッグ中の線や枠を描く層 (キャンバスのもの)。 */
    protected FeedbackLayer feedbackLayer = new FeedbackLayer();

    /** ボタンが押されている間 true。 */
    protected boolean pressing;

    /** ドラッグしている間 true。 */
    protected boolean dragging;

    /** 要素を探す種類のうち、図の要素に付くボタン (ButtonElement)。 */
    protected static final int FIND_BUTTONS = 2048;

    /** initFinder で用意した、探す対象の要素 (手前から奥へ)。 */
    private List finderCandidates;

    /**
     * @param autoPan 操作した要素が見えるように図を自動で動かすなら true
     */
    public static void setAutoPanToShow(boolean autoPan) {
        autoPanToShow = autoPan;
    }

    /**
     * @return 操作した要素が見えるように図を自動で動かすなら true
     */
    public static boolean isAutoPanToShow() {
        return autoPanToShow;
    }

    /**
     * @param editor このモードの図エディタ
     */
    public void setEditor(DiagramView editor) {
        // All three editor fields and both converter fields are set together, so subclasses may
        // read any alias and see the same object.
        this.editor = editor;
        this.diagramView = editor;
        this.diagram = editor;
        // A null editor also clears the converter and canvas, which makes isBlocked true and
        // leaves toModelPoint and findElements unusable until a real editor is set.
        this.converter = editor != null ? editor.getCoordinateConverter() : null;
        this.viewTransform = converter;
        this.canvas = editor != null ? editor.getCanvas() : null;
        // With no canvas, the previously held feedback layer is kept; at first that is the one
        // created by the field initializer.
        if (canvas != null) {
            feedbackLayer = canvas.getFeedbackLayer();
        }
    }

    /**
     * @return このモードの図エディタ
     */
    public DiagramView getEditor() {
        return editor;
    }

    /**
     * @return 図エディタがなく入力を処理できないなら true
     */
    protected boolean isBlocked() {
        return editor == null;
    }

    /**
     * @return 図エディタが表示している図、なければ null
     */
    protected UDiagram getDiagram() {
        return editor != null ? editor.getDiagram() : null;
    }

    /**
     * @param e キャンバス上のマウスのイベント
     * @return イベントの点のモデル座標
     */
    protected Pnt2d toModelPoint(MouseEvent e) {
        // Needs a converter, so it only works after setEditor has been given a non-null editor;
        // screen pixels are mapped separately on each axis.
        return new Pnt2d(converter.toModelX(e.getX()), converter.toModelY(e.getY()));
    }

    /**
     * @param editing false なら図エディタのラベルの直接編集を終えます (true は編集のモードに任せます)
     */
    protected void setEditing(boolean editing) {
        // Passing true does nothing here.
        if (!editing && editor != null) {
            editor.stopEditing();
        }
    }

    /**
     * キャンバスの要素の注目の印をすべて消します。
     */
    protected void clearHighlight() {
        if (canvas == null) {
            return;
        }
        // allElements flattens child elements too, so highlights on buttons and other children are
        // cleared along with their owners.
        for (Object element : allElements(canvas.getElements())) {
            if (element instanceof AbstractDiagramElement) {
                ((AbstractDiagramElement) element).setHighlighted(false);
            }
        }
        // Repaints once after the whole loop rather than once per element.
        canvas.repaint();
    }

    /**
     * 押された要素 (手前から奥へ並んだもの) のうち一番手前のプレゼンテーションの要素を選択します。
     * 既に選択されていれば選択を変えません (まとめてドラッグできるように)。
     *
     * @param elements 押された点にある要素
     * @return 選択した要素。プレゼンテーションの要素がなければ null
     */
    protected DiagramElement selectElement(List<DiagramElement> elements) {
        // The first element whose presentation is non-null wins; elements without a presentation,
        // such as buttons, are skipped. editor must be set, because it is used without a null
        // check.
        for (DiagramElement element : elements) {
            if (element.getPresentation() != null) {
                if (!editor.getSelectionManager().isSelected(element.getPresentation())) {
                    editor.selectPresentation(element.getPresentation());
                }
                return element;
            }
        }
        return null;
    }

    /**
     * 要素を探す用意をします: キャンバスの要素を、手前から奥への順に集めます。
     *
     * @param e キャンバス上のマウスのイベント
     * @param withChildren 要素の子 (ボタンなど) も探すなら true
     */
    protected void initFinder(MouseEvent e, boolean withChildren) {
        // With no canvas the candidate list is empty, so the following search finds nothing.
        List elements = canvas != null ? canvas.getElements() : new ArrayList();
        if (withChildren) {
            elements = allElements(elements);
        }
        List candidates = new ArrayList();
        // Reversing the canvas list gives the front-to-back order the searches return. With
        // children, [A, A's button b, B] becomes [B, b, A], so a button is tested before the
        // element that owns it.
        for (int i = elements.size() - 1; i >= 0; i--) {
            candidates.add(elements.get(i));
        }
        finderCandidates = candidates;
    }

    /**
     * initFinder で用意した要素から、イベントの点にあるものを探します。
     *
     * @param e キャンバス上のマウスのイベント
     * @param kinds 探す種類 ({@link #FIND_BUTTONS} ならボタン、それ以外のビットがあればプレゼンテーションの要素)
     * @param withHidden 隠れている要素も探すなら true
     * @return 点にある要素 (手前から奥へ)
     */
    protected List findElements(MouseEvent e, int kinds, boolean withHidden) {
        // Without a prior initFinder, only top-level canvas elements are searched, because
        // children are left out.
        if (finderCandidates == null) {
            initFinder(e, false);
        }
        double x = converter.toModelX(e.getX());
        double y = converter.toModelY(e.getY());
        List found = new ArrayList();
        for (Object candidate : finderCandidates) {
            DiagramElement element = (DiagramElement) candidate;
            boolean button = element instanceof ButtonElement;
            // kinds is a bit mask. For example, 2048 matches only ButtonElements, 1 matches only
            // non-button elements that have a presentation, and 2049 matches both.
            boolean wanted = button ? (kinds & FIND_BUTTONS) != 0
                    : (kinds & ~FIND_BUTTONS) != 0 && element.getPresentation() != null;
            // Hidden elements are dropped unless withHidden is true.
            if (!wanted || !(withHidden || element.isShown())) {
                continue;
            }
            // A button is hit-tested by its bounds rectangle, and a button without bounds is never
            // found; other elements use their own contains test.
            if (button ? element.getBounds() != null && element.getBounds().contains(x, y) : element.contains(x, y)) {
                found.add(element);
            }
        }
        // The candidates are used for one search only, so each findElements call needs a fresh
        // initFinder, or it falls back to the top-level list.
        finderCandidates = null;
        return found;
    }

    /**
     * キャンバスの要素とその子 (ボタンなど) から、イベントの点にあるものを探します。
     *
     * @param e キャンバス上のマウスのイベント
     * @param kinds 探す種類 ({@link #findElements(MouseEvent, int, boolean)} と同じ)
     * @param withHidden 隠れている要素も探すなら true
     * @return 点にある要素 (手前から奥へ)
     */
    protected List findElementsAt(MouseEvent e, int kinds, boolean withHidden) {
        initFinder(e, true);
        return findElements(e, kinds, withHidden);
    }

    /**
     * @param hits 点にある要素 (手前から奥へ)
     * @return 一番手前の要素。なければ null
     */
    protected DiagramElement pickElement(List hits) {
        // Relies on the front-to-back order from findElements, so index 0 is the frontmost hit.
        return hits.isEmpty() ? null : (DiagramElement) hits.get(0);
    }

    /**
     * マウスが見えている範囲の端の近くにあれば、許された方向へキャンバスをスクロールします。
     */
    protected void autoScroll(MouseEvent e, boolean left, boolean right, boolean top, boolean bottom) {
        // Without a view or inner editor component there is no visible rectangle to measure
        // against, so nothing scrolls.
        if (editor == null || editor.getEditor() == null) {
            return;
        }
        Rectangle visible = editor.getEditor().getVisibleRect();
        // Makes the mouse position relative to the visible area's top-left corner; with e.getX()
        // of 530 and visible.x of 500, the scroller receives 30.
        new CanvasScroller(editor).scrollCanvasAtEdges(e.getX() - visible.x, e.getY() - visible.y,
                left, right, top, bottom);
    }

    /**
     * イベントのコマンドを、現在のプロジェクトのストアのトランザクションで実行し、図エディタを描き直します。
     *
     * @param event 実行するコマンドを持つイベント
     */
    protected void executeCommand(CommandEvent event) {
        BaseCommand command = event.getCommand();
        if (command == null) {
            return;
        }
        // The command gets its triggering event before running, so it can read the source and
        // modifiers.
        command.setEvent(event);
        CommandExecutor.getInstance().execute(command);
        // A null command returns earlier, so nothing is run or refreshed in that case.
        if (editor != null) {
            editor.refresh();
        }
    }

    /**
     * Depth-first and pre-order: each element is followed directly by all of its descendants.
     */
    private static List allElements(List elements) {
        List all = new ArrayList();
        for (Object element : elements) {
            all.add(element);
            if (element instanceof DiagramElementView) {
                all.addAll(allElements(((DiagramElementView) element).getChildElements()));
            }
        }
        return all;
    }

    /**
     * Events a subclass leaves alone fall through here and are not consumed, so later modes still
     * receive them.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
