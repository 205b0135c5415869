/*
 * Couples an in-diagram text component to the diagram: it handles that component's key,
 * input-method, caret, focus and document events, fits its size to the text, keeps the caret
 * scrolled into view and drives a completion candidate list held in a CompletionModel.
 * bindComponent attaches or detaches the listeners depending on active. Document edits queue
 * DocumentInsertUpdater or DocumentRemoveUpdater, and caret moves queue CaretScrollTask; these
 * call updateSize and scrollCaretIntoView, which runs either a light throttled scrollView or a
 * full scroll followed by a queued CaretRestorer. The shared volatile flags and the guard times
 * read by isRecentlyEdited decide which path runs.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.view.swing.KeyEventUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.CanvasScroller;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CandidateDisplayMode;
import unnamed.CandidateListState;
import unnamed.CandidateWord;
import unnamed.ComponentFacade;
import unnamed.CompletionModel;
import unnamed.CompletionTarget;
import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditTextArea;
import unnamed.EditTextField;
import unnamed.KeywordRange;
import unnamed.KeywordScanner;

/**
 * Acts as its own listener for each event kind it attaches, and bindComponent removes each of
 * these listeners before adding it again, so repeated binds keep one registration per kind.
 */
public class TextInputController extends ClassifierVisibility
        implements FocusListener, InputMethodListener, KeyListener, CaretListener, DocumentListener, CompletionTarget {

    /** Whether the last pressed key was Enter. */
    private boolean enterPressed = false;

    /**
     * True while the view is being scrolled to the caret.
     */
    volatile boolean scrolling = false;
    /** A scroll was requested while scrolling; it is run once scrolling ends. */
    volatile boolean scrollPending = false;

    /**
     * True while the caret is being restored after a scroll;
     * focus events arriving meanwhile are ignored.
     */
    volatile boolean restoring = false;

    /** Whether the last focus loss was temporary. */
    private boolean focusTemporary = false;
    /** True while the input method holds uncommitted text. */
    volatile boolean composing = false;

    /** Time of the last input method event. */
    private volatile long lastInputTime = 0;

    /** Time at which the last guarded scroll finished. */
    private volatile long lastFocusLostTime = 0;

    /** Time of the last guarded scroll (for throttling). */
    private volatile long lastScrollTime = 0;

    /** Guard interval after input. */
    private static final int INPUT_GUARD_MS = 500;
    /**
     * Guard interval after a guarded scroll.
     */
    private static final int FOCUS_LOST_GUARD_MS = 500;

    /**
     * Package-visible so that CaretRestorer can log through it when a caret restore fails.
     */
    static final Logger log = LoggerFactory.getLogger(TextInputController.class);

    /**
     * Completion state of the edited text.
     */
    private CompletionModel editState;

    /**
     * Whether input is being composed, or input or a guarded scroll happened just now.
     */
    final boolean isRecentlyEdited() {
        long now = System.currentTimeMillis();
        // Example: with the last input at 1000 ms and now at 1400 ms, 400 < 500, so the field
        // counts as recently edited; at 1500 ms it no longer does, unless text is being composed
        // or a guarded scroll ended less than 500 ms ago.
        return composing
                || now - lastInputTime < INPUT_GUARD_MS
                || now - lastFocusLostTime < FOCUS_LOST_GUARD_MS;
    }

    /** Records the time of the last input. */
    final void markInput() {
        // Called by caretPositionChanged and by DocumentInsertUpdater for inserts inside the guard
        // window, which pushes the end of the window another 500 ms out.
        lastInputTime = System.currentTimeMillis();
    }

    @Override
    public void setBounds(double x, double y, double w, double h) {
        super.setBounds(x, y, w, h);
        if (isEditing()) {
            // In the editable display mode the candidate list follows the field and sits 2 units
            // below its box; for example, a top of 100 and a box height of 20 put the list at 122.
            if (CandidateDisplayMode.CAD_EDITABLE == editState.getDisplayMode()) {
                editState.setListLocation(x, y + getBoxHeight() + 2);
            }
        }
    }

    @Override
    public void bindComponent(DiagramElement diagramElement) {
        // Inside the guard window the element is only rebound (through rebindElementQuietly while
        // a scroll runs), and the listener setup, select-all and refit below are skipped, so an
        // edit or scroll in progress is left alone.
        if (isRecentlyEdited()) {
            if (scrolling) {
                rebindElementQuietly(diagramElement);
            } else {
                rebindElement(diagramElement);
            }
            return;
        }

        super.bindComponent(diagramElement);

        // Assumes that after super.bindComponent the holder's component is a JTextComponent; any
        // other component makes this cast throw ClassCastException.
        JTextComponent textComponent = (JTextComponent) getHolder().getComponent();
        if (active) {
            // Each listener is removed before it is added, so binding the same component twice
            // still leaves a single registration.
            textComponent.removeInputMethodListener(this);
            textComponent.addInputMethodListener(this);
            log.trace("addDocumentListener listener = {}", this);
            textComponent.getDocument().removeDocumentListener(this);
            textComponent.getDocument().addDocumentListener(this);
            // The caret listener stays detached until the end of this block, so selectAll and the
            // queued refit below do not run caretUpdate hints or scrolls.
            unregisterCaretListener();
            textComponent.removeFocusListener(this);
            textComponent.addFocusListener(this);
            // Traversal keys are disabled so that Tab reaches keyReleased, where it applies the
            // selected candidate; the inactive branch turns them back on.
            textComponent.setFocusTraversalKeysEnabled(false);
            // Focus is requested through the background runner rather than directly inside this
            // bind.
            BackgroundRunner.invokeLater(new FocusRequester(this, textComponent));
            // The whole text is selected at most once per setSelectAllOnBind request, which is
            // cleared right after; this is skipped during a scroll and while the candidate list is
            // in any state other than CAS_NONE.
            if (selectAllOnBind && !scrolling
                    && (!isEditing() || CandidateListState.CAS_NONE == editState.getListState())) {
                try {
                    textComponent.selectAll();
                    setSelectAllOnBind(false);
                    if (textComponent instanceof EditTextField) {
                        EditTextField textField = (EditTextField) textComponent;
                        textField.refreshLayout();
                    } else if (textComponent instanceof EditTextArea) {
                        EditTextArea textArea = (EditTextArea) textComponent;
                        textArea.refreshLayout();
                    }
                } catch (NullPointerException e) {
                    log.error("error has occurred.", e);
                }
            }
            // The caret and the selection highlight are made visible on each active bind.
            textComponent.getCaret().setVisible(true);
            textComponent.getCaret().setSelectionVisible(true);
            if (!isRecentlyEdited()) {
                // A null event makes the queued DocumentInsertUpdater refit the size without
                // scrolling, and only outside the guard window.
                insertUpdate(null);
            }

            registerCaretListener();

        } else {
            // The inactive branch detaches each listener attached above and restores normal focus
            // traversal.
            textComponent.removeInputMethodListener(this);
            log.trace("removeDocumentListener listener = {}", this);
            textComponent.getDocument().removeDocumentListener(this);
            unregisterCaretListener();
            textComponent.removeFocusListener(this);
            textComponent.setFocusTraversalKeysEnabled(true);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        log.trace("keyTyped: e = {}", e);
        Container parent = getHolder().getComponent().getParent();
        // Typed keys are forwarded only when the component's direct parent is a DiagramCanvas;
        // otherwise nothing is forwarded.
        if (parent != null && parent instanceof DiagramCanvas) {
            DiagramCanvas dview = (DiagramCanvas) parent;
            dview.processKeyEvent(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        log.trace("keyPressed: e = {}", e);
        // Recorded so that keyReleased acts on Enter only when the matching press also reached
        // this component.
        enterPressed = (e.getKeyCode() == KeyEvent.VK_ENTER);
        // Navigation keys move the selection in the visible candidate list.
        if (isEditing() && '\n' != e.getKeyChar() && CandidateListState.CAS_SHOW == editState.getListState()) {
            // Each handled navigation key is consumed and returns here, so it neither moves the
            // caret nor reaches the Escape handling below.
            if (KeyEvent.VK_UP == e.getKeyCode()) {
                editState.selectPrevious();
                e.consume();
                return;
            } else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
                editState.selectNext();
                e.consume();
                return;
            } else if (KeyEvent.VK_PAGE_UP == e.getKeyCode()) {
                editState.selectPreviousPage();
                e.consume();
                return;
            } else if (KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
                editState.selectNextPage();
                e.consume();
                return;
            }
        }
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // ESC first closes the candidate list, otherwise it is passed on to the diagram view.
            if (isEditing() && CandidateListState.CAS_SHOW == editState.getListState()) {
                // Closing the list also detaches the caret listener, so later caret moves stop
                // refreshing candidates until bindComponent or CaretRestorer attaches it again.
                unregisterCaretListener();
                editState.setListState(CandidateListState.CAS_END);
                e.consume();
                return;
            }
            Container parent = e.getComponent().getParent();
            // Escape is forwarded to the canvas as a synthetic KEY_RELEASED copy of the press,
            // carrying the original key char.
            KeyEvent ke = toRE(e);
            if (parent != null && parent instanceof DiagramCanvas) {
                ke.setKeyChar(e.getKeyChar());
                DiagramCanvas dview = (DiagramCanvas) parent;
                dview.processKeyEvent(ke);
            }
        }
        // Reset on each key press, so a skip set by committed input-method text suppresses at most
        // the release handling before the next press.
        skipKeyReleased = false;

        if (multiline && (e.getKeyCode() != KeyEvent.VK_ESCAPE && e.getKeyCode() != KeyEvent.VK_ENTER)) {
            return;
        }
    }

    /**
     * Builds a new KEY_RELEASED event from the component, time, modifiers, key code and key char
     * of e; e itself is left unchanged.
     */
    private KeyEvent toRE(KeyEvent e) {
        return new KeyEvent(
                e.getComponent(),
                KeyEvent.KEY_RELEASED,
                e.getWhen(),
                e.getModifiers(),
                e.getKeyCode(),
                e.getKeyChar());
    }

    @Override
    public void keyReleased(KeyEvent e) {
        log.trace("keyReleased: e = {}", e);
        // Set when the input method committed text since the last key press, so that release is
        // not treated as typed input.
        if (skipKeyReleased) {
            return;
        }
        JTextComponent textComp = (JTextComponent) getHolder().getComponent();
        if (isEditing()) {
            JTextComponent component = (JTextComponent) getHolder().getComponent();
            // Enter or Tab applies the selected candidate.
            if (('\n' == e.getKeyChar()) || ('\t' == e.getKeyChar())) {
                CandidateWord reading = editState.getSelectedCandidate();
                // In the editable display mode a selected candidate is also committed to the
                // model; otherwise it is only applied, and a null candidate still closes a shown
                // list.
                if (reading != null && editState.getDisplayMode() == CandidateDisplayMode.CAD_EDITABLE) {
                    if (commitSuggestion(reading)) {
                        e.consume();
                        return;
                    }
                } else {
                    if (applySuggestion(reading)) {
                        e.consume();
                        return;
                    }
                }
            }
            // Candidate visibility is rechecked only when nothing is selected, and never for the
            // Enter or Escape characters.
            if (null == component.getSelectedText()) {
                if ('\n' != e.getKeyChar() && '\u001b' != e.getKeyChar()) {
                    updateCandidateVisibility(component);
                }
            }
        }

        // On an Enter release with Shift, the primary command key or Alt, a multi-line field gets
        // a line break in place of the selection; plain Enter, and any modified Enter in a
        // single-line field, is passed to keyTyped for the canvas.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && enterPressed) {
            int caretPos = textComp.getCaretPosition();
            String text = textComp.getText();
            String newText = text;
            int newCaretPos = caretPos;
            if (e.isShiftDown() || KeyEventUtil.isPrimaryCommandDown(e) || e.isAltDown()) {
                // With a modifier, a multi-line field gets a line break.
                if (this.multiline) {
                    log.trace("insert new line");
                    int start = textComp.getSelectionStart();
                    int end = textComp.getSelectionEnd();
                    if (start != end) {
                        // Example: text "abcd" with selection 1..3 becomes "a\nd", with the caret
                        // at 2.
                        newText = text.substring(0, start) + "\n" + text.substring(end);
                        newCaretPos = start + 1;
                    } else {
                        // Example: with no selection and the caret at 2, "abcd" becomes "ab\ncd",
                        // with the caret at 3.
                        newText = text.substring(0, caretPos) + "\n" + text.substring(caretPos);
                        newCaretPos = caretPos + 1;
                    }
                    // setText replaces the whole document and fires its own document events; the
                    // extra insertUpdate(null) also queues a size refit that does not scroll.
                    textComp.setText(newText);
                    textComp.setCaretPosition(newCaretPos);
                    insertUpdate(null);
                } else {
                    log.trace("setText");
                    textComp.setText(newText);
                    keyTyped(e);
                }
            } else {
                keyTyped(e);
            }
        }
        if (multiline && (e.getKeyCode() != KeyEvent.VK_ESCAPE && e.getKeyCode() != KeyEvent.VK_ENTER)) {
            return;
        }
    }

    /** Shows or hides the candidate list depending on the keyword at the caret. */
    private void updateCandidateVisibility(final JTextComponent component) {
        final String text = component.getText();
        final int pos = component.getCaret().getDot();
        final KeywordScanner scanner = editState.getScanner();
        // The list is toggled only when the shown state and the keyword presence disagree, so keys
        // that change neither leave it as it is.
        final boolean hasCandidate = scanner.hasKeyword(text, pos);
        if (CandidateListState.CAS_SHOW == editState.getListState() && !hasCandidate) {
            // The list is shown but there is no keyword: hide it.
            editState.setListState(CandidateListState.CAS_HIDE);
        } else if (CandidateListState.CAS_SHOW != editState.getListState() && hasCandidate) {
            // A keyword exists: set the text before it as the search target and show the list.
            int before = scanner.findKeyword(text, pos).getStart();
            // Example: if the keyword in "foo.ba" starts at index 4, the search text becomes
            // "foo.".
            editState.setSearchText(text.substring(0, before));
            showHint(pos);
        }
    }

    /**
     * Returns the text with the word found at position replaced by replaceText and records the
     * caret target; when the scanner finds no word, the text is returned unchanged.
     */
    private String replaceWord(String text, int position, String replaceText) {
        KeywordScanner scanner = editState.getScanner();
        KeywordRange r = scanner.findWord(text, position);
        if (null == r) {
            return text;
        }
        String word = scanner.getWord(text, position);

        StringBuilder str = new StringBuilder(text);

        // Replace the word unless it already is the chosen word (optionally followed by '*').
        if (!word.trim().matches(Pattern.quote(replaceText) + "\\**")) {
            // Example: the word "fo" starting at 3, replaced by "foo", deletes 3..5, inserts "foo"
            // and records caret 6; a word "foo" or "foo**" is kept, and no caret target is
            // recorded.
            str.delete(r.getStart(), r.getStart() + word.length());
            str.insert(r.getStart(), replaceText);
            // Applied later by focusGained in the CAD_KEY_LEFT_RIGHT end state, capped to the
            // document length.
            pendingCaretPosition = r.getStart() + replaceText.length();
        }
        return str.toString();
    }

    @Override
    public void caretPositionChanged(InputMethodEvent e) {
        // An input-method caret move counts as composing until inputMethodTextChanged reports no
        // uncommitted text or focus is lost permanently.
        markInput();
        composing = true;
    }

    /**
     * Tracks whether the input method holds uncommitted text.
     */
    @Override
    public void inputMethodTextChanged(InputMethodEvent e) {
        log.trace("inputMethodTextChanged: e = {}", e);
        AttributedCharacterIterator charactes = e.getText();
        // Stamped before the null check, so even an event without text opens the 500 ms guard
        // window.
        lastInputTime = System.currentTimeMillis();
        if (charactes == null) {
            composing = false;
            return;
        }
        // Example: an iterator of 5 characters with 3 committed leaves 2 uncommitted, so composing
        // stays true; 5 of 5 committed ends it.
        boolean hasUncommitted = e.getCommittedCharacterCount() < countCharacters(charactes);
        this.composing = hasUncommitted;
        // Committed text needs no handling on key release.
        if (!this.composing) skipKeyReleased = true;

        // ViewRefresher gets the composing state: it skips the resize while text is uncommitted,
        // then scrolls the caret into view.
        if (getHolder() instanceof ComponentFacade) {
            final boolean fIsCandidate = composing;
            BackgroundRunner.invokeLater(new ViewRefresher(this, fIsCandidate));
        }
    }

    /**
     * Counts the characters from first() to DONE, which leaves the iterator positioned at its end.
     */
    private static int countCharacters(final AttributedCharacterIterator charactes) {
        int committed = 0;
        for (char c = charactes.first(); c != AttributedCharacterIterator.DONE; c = charactes.next()) {
            committed++;
        }
        return committed;
    }

    /**
     * Fits the field size to its content.
     */
    final void updateSize() {
        // Wrapped text areas keep their width and take the preferred height plus 24; other
        // components take the preferred width plus 10 and the preferred height, so a preferred
        // 120x18 gives 130x18.
        JTextComponent textComponent = (JTextComponent) this.getHolder().getComponent();
        Dimension real = textComponent.getSize();

        boolean isChanged = false;
        if (textComponent instanceof JTextArea && ((JTextArea) textComponent).getLineWrap()) {
            Dimension pref = ((JTextArea) textComponent).getPreferredSize();
            log.trace("size = {} preferredSize = {}", textComponent.getSize(), pref);
            if (pref.height + 24 != real.height) {
                real.height = pref.height + 24;
                isChanged = true;
            }
        } else {
            Dimension pref = textComponent.getPreferredSize();
            if (pref.width + 10 != real.width) {
                real.width = pref.width + 10;
                isChanged = true;
            }
            if (pref.height != real.height) {
                real.height = pref.height;
                isChanged = true;
            }
        }
        // Only on a change are the component and this element's bounds updated; setBounds then
        // also moves an editable candidate list.
        if (isChanged) {
            textComponent.setSize(real);
            setBounds(getLeft(), getTop(), real.getWidth(), real.getHeight());
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes scroll only when they come from a real document event outside the
        // guard window.
        if (e == null) {
            return;
        }
        if (isRecentlyEdited()) {
            return;
        }
        scheduleScroll();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // A null event marks a call from this class rather than from the document, and the updater
        // then refits without scrolling.
        if (getHolder() instanceof ComponentFacade) {
            BackgroundRunner.invokeLater(new DocumentInsertUpdater(this, e != null));
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        if (getHolder() instanceof ComponentFacade) {
            BackgroundRunner.invokeLater(new DocumentRemoveUpdater(this, e != null));
        }
    }

    /**
     * Schedules scrolling the caret into view.
     */
    final void scheduleScroll() {
        // Queues a CaretScrollTask, so each request leads to a later scrollCaretIntoView; nothing
        // is queued unless the holder is a ComponentFacade.
        if (getHolder() instanceof ComponentFacade) {
            BackgroundRunner.invokeLater(new CaretScrollTask(this));
        }
    }

    /**
     * Scrolls the diagram so that the caret is visible.
     * <p>
     * A request arriving while scrolling is remembered in scrollPending and run afterwards.
     * </p>
     */
    final void scrollCaretIntoView() {
        // A request during a scroll only sets scrollPending; CaretRestorer or the catch block
        // below schedules it once afterwards, so several requests collapse into one.
        if (scrolling) {
            scrollPending = true;
            return;
        }

        if (AppContext.applicationContext != null) {
            if (AppContext.applicationContext.getCurrentDiagramView() == null) {
                return;
            }
        } else {
            return;
        }

        if (!(getHolder() instanceof ComponentFacade)) return;
        ComponentFacade holder = getHolder();
        if (!(holder.getComponent() instanceof JTextComponent)) return;
        JTextComponent textComp = (JTextComponent) holder.getComponent();
        try {
            int dot = textComp.getCaret().getDot();
            // The caret rectangle is in component coordinates; adding the element's screen origin
            // from the converter turns it into canvas coordinates.
            Rectangle2D caretRect = textComp.modelToView2D(dot);
            if (caretRect == null) return;

            DiagramView dview = AppContext.applicationContext.getCurrentDiagramView();
            CoordinateConverter trans = dview.getCoordinateConverter();
            double docX = trans.toScreenX(getLeft());
            double docY = trans.toScreenY(getTop());
            double absX = docX + caretRect.getX();
            // The Y target is the caret's bottom edge, so the whole caret line is brought into
            // view.
            double absY = docY + caretRect.getY() + caretRect.getHeight();

            // Right after input only a light scroll is done; while composing, room is left below the caret.
            if (isRecentlyEdited()) {
                scrollView(dview, absX + caretRect.getWidth(),
                        absY + (composing ? 24.0 : 0.0));
                return;
            }

            // Caret and selection are restored by CaretRestorer after the scroll.
            int mark = textComp.getCaret().getMark();
            // The scroll can disturb the caret, so dot and mark are captured first and handed to
            // CaretRestorer.
            boolean hadSelection = dot != mark;
            scrolling = true;
            try {
                // With a selection the target is the caret's left edge, otherwise its right edge.
                double scrollToX = hadSelection ? absX : (absX + caretRect.getWidth());
                new CanvasScroller(dview).scrollToPoint(scrollToX, absY);
            } finally {
                // Queued in finally, so a restore follows even if scrollToPoint throws; until it
                // runs, scrolling stays true and new requests become pending.
                BackgroundRunner.invokeLater(new CaretRestorer(this, textComp, hadSelection, dot, mark));
            }
        } catch (Exception e) {
            // Reset the flags and run a pending scroll request.
            scrolling = false;
            restoring = false;
            if (scrollPending) {
                scrollPending = false;
                scheduleScroll();
            }
        }
    }

    /**
     * Returns the diagram canvas shown in the view, or null.
     */
    private DiagramCanvas findContainer(DiagramView dview) {
        // Returns null unless the viewport is a ComponentFacade whose component is a
        // DiagramCanvas, in which case scrollView does nothing.
        Object viewport = dview.getViewport();
        if (!(viewport instanceof ComponentFacade)) return null;
        Object visible = ((ComponentFacade) viewport).getComponent();
        if (!(visible instanceof DiagramCanvas)) return null;
        return (DiagramCanvas) visible;
    }

    /** Overshoot below which the target is clamped to the edge. */
    private static final double SCROLL_DEAD_ZONE = 12.0;
    /** Maximum overshoot applied at once. */
    private static final double SCROLL_MAX_SPEED = 40.0;
    /** Minimum interval between guarded scrolls. */
    private static final long SCROLL_THROTTLE_MS = 80;

    /**
     * Example with canvas size 800 and margin 35 (max 765): a target of 700 stays 700, 770 (excess
     * 5) clamps to 765, 790 (excess 25) stays 790, and 900 (excess 135) is limited to 805.
     */
    private double clampScroll(final double target, final double canvasSize, final double scrollMargin) {
        double max = canvasSize - scrollMargin;
        if (target <= max) {
            return target;
        }
        double excess = target - max;
        if (excess < SCROLL_DEAD_ZONE) {
            return max;
        }
        return max + Math.min(excess, SCROLL_MAX_SPEED);
    }

    /**
     * Light scroll used inside the guard window: it clamps the target on both axes, asks
     * CanvasScroller for the edge offset and scrolls the canvas only when there is one.
     */
    private void scrollView(DiagramView dview, double caretAbsX, double caretAbsY) {
        long now = System.currentTimeMillis();
        final DiagramCanvas dv = findContainer(dview);
        if (dv == null) return;

        double canvasWidth = dview.getViewport().getViewWidth();
        double canvasHeight = dview.getViewport().getViewHeight();
        final double scrollMargin = 35.0;

        double adjustedX = clampScroll(caretAbsX, canvasWidth, scrollMargin);
        double adjustedY = clampScroll(caretAbsY, canvasHeight, scrollMargin);

        CanvasScroller cs = new CanvasScroller(dview);
        Vec2d o = cs.computeEdgeOffset(adjustedX, adjustedY, scrollMargin);
        // With no offset on either axis nothing is scrolled, and lastScrollTime is left unchanged.
        if (o.x == 0 && o.y == 0) return;

        // Throttle frequent scrolls unless the target lies beyond the right margin.
        if (now - lastScrollTime < SCROLL_THROTTLE_MS && adjustedX <= canvasWidth - scrollMargin) return;
        lastScrollTime = now;

        // scrolling covers only this synchronous scroll; finally clears it and stamps
        // lastFocusLostTime, which reopens the 500 ms guard so caret scrolls in that window also
        // take this light path.
        scrolling = true;
        try {
            cs.scrollToShowPoint(adjustedX, adjustedY, false, scrollMargin);
            dv.syncViewport();
            dv.refresh();
            dv.repaint();
        } finally {
            scrolling = false;
            lastFocusLostTime = System.currentTimeMillis();
        }
    }

    @Override
    public void caretUpdate(CaretEvent e) {

        // finds and shows hint list.
        showHint(e.getDot());

        // Caret moves that leave a selection never scroll, and neither do moves during a scroll,
        // during composing or inside the guard window.
        if (e.getDot() == e.getMark()) { // there is no selection
            if (scrolling || composing || isRecentlyEdited()) {
                return;
            }
            scheduleScroll();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {

        // Copied from the last focusLost, so after a temporary loss the editable mode leaves the
        // caret as it is.
        boolean isTemporary = focusTemporary ? true : false;
        // Assumes focus events come only from text components, as bindComponent attaches this
        // listener only to one.
        JTextComponent textComp = (JTextComponent) e.getComponent();
        // The zoom is applied on each focus gain, before any of the editing checks.
        applyZoom(textComp);
        if (isEditing()) {
            if (
                    (e.getComponent() instanceof EditTextField) ||
                            (e.getComponent() instanceof EditTextArea)
            ) {
                if (scrolling || restoring) return; // focus changes caused by scrolling are ignored
                switch (editState.getListState()) {
                    case CAS_SHOW:
                        switch (editState.getDisplayMode()) {
                            case CAD_KEY_LEFT_RIGHT:
                                // Setting the caret to its own position collapses any selection
                                // onto the caret.
                                textComp.setCaretPosition(textComp.getCaretPosition());
                                break;
                            case CAD_EDITABLE:
                                if (isTemporary) {
                                    break;
                                }
                                String text = textComp.getText();
                                int position = textComp.getCaret().getDot();
                                // Without a selection and with the caret at either end, select the whole text.
                                if (position == textComp.getCaret().getMark()) {
                                    // Example: a caret at 0 or at 5 in "hello" selects 0..5 and
                                    // leaves the caret at 0; a caret at 2 is kept as it is.
                                    if (position == 0 || position == text.length()) {
                                        textComp.setCaretPosition(text.length());
                                        textComp.moveCaretPosition(0);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    case CAS_HIDE:
                        textComp.setCaretPosition(textComp.getCaretPosition());
                        break;
                    case CAS_END:
                        switch (editState.getDisplayMode()) {
                            case CAD_KEY_LEFT_RIGHT:
                                // A caret target recorded by replaceWord is applied once, capped
                                // to the document length, then reset to -1.
                                if (0 <= pendingCaretPosition) {
                                    int docLength = textComp.getDocument().getLength();
                                    textComp.setCaretPosition(Math.min(pendingCaretPosition, docLength));
                                    pendingCaretPosition = -1;
                                }
                                break;
                            case CAD_EDITABLE:
                                // The editable mode drops the recorded caret target without using
                                // it.
                                pendingCaretPosition = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Scales the font and size of the text component according to the
     * current zoom ratio in diagramView.
     *
     * @param textComponent target textComponent, must not be null
     * @throws IllegalArgumentException if textComponent is null
     */
    private void applyZoom(JTextComponent textComponent) {
        if (textComponent == null) {
            throw new IllegalArgumentException("textComponent is null.");
        }
        DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
        if (dv == null) return;

        // The font is set before resizing because the preferred size read by resizeComponent
        // depends on the font.
        double zoom = dv.getZoom();
        scaleFont(textComponent, zoom);
        resizeComponent(textComponent, zoom);
    }

    /**
     * Scales the size of the text component according to the given zoom ratio.
     *
     * @param textComponent target textComponent, must not be null
     * @param zoom zoom ratio in DiagramView
     * @throws IllegalArgumentException if textComponent is null
     */
    private void resizeComponent(JTextComponent textComponent, double zoom) {
        if (textComponent == null) {
            throw new IllegalArgumentException("textComponent is null.");
        }
        // Example: a 100x20 box at zoom 1.5 gives a minimum of 150x30; a preferred size of 120x40
        // becomes 150x40, or 180x40 when line wrapping scales the width.
        Dimension prefSize = textComponent.getPreferredSize();
        double prefWidth = prefSize.getWidth();
        double prefHeight = prefSize.getHeight();

        // line wrapping case
        // width restricted, height extendable
        if (isLineWrapping(textComponent)) {
            prefWidth *= zoom;
        }

        // Minimum size of the text component
        double minimumW = getBoxWidth() * zoom;
        double minimumH = getBoxHeight() * zoom;

        double newWidth = Math.max(minimumW, prefWidth);
        double newHeight = Math.max(minimumH, prefHeight);

        // Rounded up, so 150.2 becomes 151 and the text is never clipped by truncation.
        textComponent.setSize((int) Math.ceil(newWidth), (int) Math.ceil(newHeight));
    }

    /**
     * Checks text component if line wrapping is set or not.
     *
     * @param textComponent checks target
     * @return True if the text component has line wrapping set, otherwise False
     */
    private boolean isLineWrapping(JTextComponent textComponent) {
        // Only EditTextArea is checked; any other component counts as not wrapping.
        return textComponent instanceof EditTextArea
                ? EditTextArea.class.cast(textComponent).getLineWrap()
                : false;
    }

    /**
     * Scales the font size of the text component according to the given zoom ratio.
     *
     * @param textComponent target textComponent, must not be null
     * @param zoom zoom ratio in DiagramView
     * @throws IllegalArgumentException if textComponent is null
     */
    private void scaleFont(JTextComponent textComponent, double zoom) {
        if (textComponent == null) {
            throw new IllegalArgumentException("textComponent is null.");
        }
        // The font is captured once and scaled from then on, so repeated zooming does not
        // compound: size 12 at zoom 1.25 gives 15, and at 1.1 gives ceil(13.2) = 14.
        Font font = baseFont;
        if (font == null) {
            font = textComponent.getFont();
            baseFont = font;
        }
        int newSize = (int) Math.ceil(font.getSize() * zoom);
        textComponent.setFont(new Font(font.getName(), font.getStyle(), newSize));
    }

    @Override
    public void focusLost(FocusEvent e) {
        this.focusTemporary = e.isTemporary() ? true : false;
        if (!e.isTemporary()) {
            // A permanent focus loss ends composing and clears the guard times.
            composing = false;
            // Zeroing both times ends the guard window at once, so the next edit can resize and
            // scroll straight away.
            lastInputTime = 0;
            lastFocusLostTime = 0;
        }
    }

    /**
     * -1 means no caret target is pending; replaceWord sets it and focusGained uses it.
     */
    private int pendingCaretPosition = -1;

    /**
     * Whether completion editing is enabled for this field.
     *
     * @return true while editing with completion
     */
    private boolean isEditing() {
        // False when no CompletionModel has been set, so completion code can check this before
        // touching editState.
        if (null != this.editState) {
            if (editState.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    final void registerCaretListener() {
        // Adds without removing first; both callers detach the listener beforehand, which keeps a
        // single registration.
        if (!active) {
            return;
        }
        JTextComponent component = (JTextComponent) getHolder().getComponent();
        component.addCaretListener(this);
    }

    /**
     * Detaches whether or not the controller is active.
     */
    final void unregisterCaretListener() {
        JTextComponent component = (JTextComponent) getHolder().getComponent();
        component.removeCaretListener(this);
    }

    /**
     * Updates the candidate list for the keyword at the given position.
     */
    private void showHint(int caretPosition) {
        // Refreshes candidates only while the list is shown, passing the trimmed keyword and the
        // context of the keyword range found at the caret.
        if (!isEditing()) {
            return;
        }
        if (CandidateListState.CAS_SHOW != editState.getListState()) {
            return;
        }
        if (!(getHolder().getComponent() instanceof JTextComponent)) return;
        JTextComponent component = (JTextComponent) getHolder().getComponent();

        KeywordScanner scanner = editState.getScanner();
        String keyword = scanner.getKeyword(component.getText(), caretPosition);
        if (null == keyword) {
            return;
        }
        keyword = keyword.trim();
        log.trace(keyword);
        editState.showCandidates(scanner.findKeyword(component.getText(), caretPosition).getContext(), keyword);
    }

    /**
     * Passing null turns completion off, since isEditing then returns false.
     */
    public void setEditState(CompletionModel editState) {
        this.editState = editState;
    }

    @Override
    public boolean applySuggestion(CandidateWord wrong) {
        // Acts only while the list is shown: a non-empty word replaces the word at the caret, then
        // the list is ended and the caret listener detached; returns whether the list was shown.
        if (CandidateListState.CAS_SHOW == editState.getListState()) {
            JTextComponent component = (JTextComponent) getHolder().getComponent();
            String replaced = "";
            if (null != wrong) {
                replaced = wrong.getWord();
            }
            if (null != replaced && !"".equals(replaced)) {
                log.trace("********** {} **********", replaced);
                // setText replaces the whole document and fires document events; the caret target
                // from replaceWord is kept in pendingCaretPosition.
                component.setText(replaceWord(component.getText(), component.getCaret().getDot(), replaced));
            }
            unregisterCaretListener();
            editState.setListState(CandidateListState.CAS_END);
            return true;
        }
        return false;
    }

    @Override
    public boolean commitSuggestion(CandidateWord wrong) {
        // The model is told about the commit only when the suggestion was actually applied.
        boolean applied = applySuggestion(wrong);
        if (applied) {
            editState.commitCandidate(wrong);
        }
        return applied;
    }

    @Override
    public Rectangle2d getScaledBounds(double viewZoomRate) {
        // Example: a 200x40 component at zoom 2 gives a 100x20 box at the element's left and top;
        // an inactive controller, a zoom of zero or below, a missing text component or an empty
        // size yields null.
        if (!active || viewZoomRate <= 0) {
            return null;
        }
        if (!(getHolder() instanceof ComponentFacade)) {
            return null;
        }
        ComponentFacade holder = getHolder();
        if (!(holder.getComponent() instanceof JTextComponent)) {
            return null;
        }
        JTextComponent component = (JTextComponent) holder.getComponent();
        Dimension size = component.getSize();
        if (size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        double width = size.getWidth() / viewZoomRate;
        double height = size.getHeight() / viewZoomRate;
        return new Rectangle2d(getLeft(), getTop(), width, height);
    }

    @Override
    public Rectangle2d getCaretDeviceBounds(CoordinateConverter trans) {
        if (!active || trans == null) {
            return null;
        }
        if (!(getHolder() instanceof ComponentFacade)) {
            return null;
        }
        ComponentFacade holder = getHolder();
        if (!(holder.getComponent() instanceof JTextComponent)) {
            return null;
        }
        JTextComponent component = (JTextComponent) holder.getComponent();
        try {
            // The caret rectangle is offset by the element's screen origin, and its width and
            // height are kept at least 1, so a zero-width caret still gives a box; any exception
            // yields null.
            Rectangle2D bounds = component.modelToView2D(component.getCaretPosition());
            if (bounds == null) {
                return null;
            }
            double ox = trans.toScreenX(getLeft());
            double oy = trans.toScreenY(getTop());
            double x = ox + bounds.getX();
            double y = oy + bounds.getY();
            double width = Math.max(bounds.getWidth(), 1);
            double height = Math.max(bounds.getHeight(), 1);
            return new Rectangle2d(x, y, width, height);
        } catch (Exception e) {
            log.trace("failed to compute caret device bounds", e);
            return null;
        }
    }
}
