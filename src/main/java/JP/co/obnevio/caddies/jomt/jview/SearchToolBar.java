/*
 * Incremental search toolbar for the current diagram. Button actions and the key listeners call
 * showNextMatch or showPreviousMatch. Each reloads the editor's element list when reloadRequired
 * is set, filters it through findMatches, sorts it by position, and moves a per-diagram index held
 * in SearchIndexStore, wrapping only after the user confirms. The chosen element is then selected
 * in the model, selected on the canvas and scrolled into view. update refreshes match highlighting
 * without moving, and hiding the toolbar clears that highlighting.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UnfoldMMTopicCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;
import JP.co.obnevio.caddies.jomt.jviewElement.MMTopicElement;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.jomt.license.SearchIndexStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import unnamed.DiagramElement;
import unnamed.EditorPane;
import unnamed.SearchableTextElement;

public class SearchToolBar extends javax.swing.JToolBar
            implements java.awt.event.ActionListener{
    
    private JButton _closeButton = null;
    
    JTextField _keywordField = null;
    
    private JButton _previousButton = null;
    
    private JButton _nextButton = null;
    
    /**
     * Cached editor elements from the last reload. It is null until the first navigation, and
     * while it is null findMatches returns nothing.
     */
    private List elements;
    /**
     * Starts true so that the first navigation loads elements. It is set again by update or by a
     * changed options dialog, and cleared after each reload.
     */
    private boolean reloadRequired = true;
    private static boolean debugEnabled = false;
    private static final Logger logger = LoggerFactory.getLogger(SearchToolBar.class);
    /**
     * Writes at debug level only when debugEnabled is true; the same switch gates logSelection.
     */
    static void debugLog(final String message) {
        if (debugEnabled) {
            logger.debug(message);
        }
    }
    /**
     * Shared comparator used to sort matches into top-to-bottom, left-to-right order before they
     * are indexed.
     */
    private final static Comparator positionComparator = new PositionComparator();

    
    public SearchToolBar() {
        
        initComponents();
        if (JP.co.obnevio.caddies.golf.util.LafUtil.isPanelBackgroundNeeded()) {
            setBackground(UIManager.getColor("Panel.background"));
        }
        
        setFloatable(false);
        
        // The toolbar starts hidden; setVisible(true) shows it and moves focus to the keyword
        // field.
        setVisible(false);
    }
    
    
    private void initComponents() {
        initSearchField();
        
        initNavigationButtons();
    }
    
    private void initSearchField() {
        _closeButton = new JButton(IconSet.getCloseIcon());
        
        _closeButton.setToolTipText(getMessage("ui.search_toolbar.button.close.label"));
        
        _closeButton.addActionListener(this);
        
        _closeButton.setActionCommand("Close");
        _closeButton.addKeyListener(new ToolBarKeyListener(this));
        add(_closeButton);
        
        JLabel searchLabel = new JLabel(getMessage("ui.search_toolbar.button.find.label"));
        searchLabel.setToolTipText(getMessage("ui.search_toolbar.button.find.tooltip"));
        
        add(searchLabel);
        
        _keywordField = new JTextField();
        
        _keywordField.addMouseListener(new KeywordFieldMouseListener());
        
        _keywordField.setActionCommand("Keyword");
        
        // The field is thirty widths of the letter m in the field's font, and keeps its own
        // preferred height.
        int width = _keywordField.getFontMetrics(_keywordField.getFont()).
                stringWidth("m") * 30;
        int height = _keywordField.getPreferredSize().height;
        _keywordField.setPreferredSize(new Dimension(width, height));
        
        // Focus selects all the text, and key releases drive navigation or reset the stored index
        // after an edit.
        _keywordField.addFocusListener(new SearchFocusListener(this));
        
        _keywordField.addKeyListener(new SearchKeyListener(this));
        
        add(_keywordField);
    }
    
    public void setVisible(boolean visible) {
        super.setVisible(visible);

            _keywordField.requestFocus();

        // Nothing is cleared if no search has loaded elements yet, because findMatches returns
        // early on a null list.
        if (!visible) {
            // Clears the match highlighting of all elements
            findMatches("");
        }
    }
    
    private void initNavigationButtons() {
        _previousButton = JomtUtilities2.getPreviousButton();
        
        _previousButton.addActionListener(this);
        
        _previousButton.setActionCommand("Previous");
        
        _previousButton.addKeyListener(new PreviousKeyListener(this));
        
        add(_previousButton);
        
        _nextButton = JomtUtilities2.getNextButton();
        
        _nextButton.addActionListener(this);
        
        _nextButton.setActionCommand("Next");
        
        _nextButton.addKeyListener(new NextKeyListener(this));
        
        add(_nextButton);
        
        final JButton optionsButton = JomtUtilities2.getOptionIconButton();
        
        optionsButton.addActionListener(this);
        
        
        optionsButton.setActionCommand("Options");
        
        optionsButton.addKeyListener(new OptionsKeyListener(this));
        
        add(optionsButton);
    }
    
    /**
     * Looks up a localized string. A missing entry falls back to the key itself, so labels are
     * never null.
     */
    private static String getMessage(String key) {
        String r = SystemSettings.getInstance().getString(key);
        if (r==null){
            r=key;
        }
        return r;
    }

    /**
     * Routes by the action command strings set on each button; unknown commands are ignored.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        
        if (command.equals("Previous")) {
            showPreviousMatch();
        }
        
        else if (command.equals("Next")) {
            showNextMatch();
        }
        
        else if (command.equals("Options")) {
            showOptions();
        }
        
        else if (command.equals("Close")) {
            setVisible(false);
        }
    }
    /**
     * Moves to the next match in the view's diagram. With updateOnly set, it only recomputes the
     * match flags and restores the focused element's highlight.
     */
    private void navigateNext(final DiagramView view, final boolean updateOnly) {
        UDiagram dgm = view.getDiagram();
        debugLog("■次へ" + SearchIndexStore.getInstance().getIndex(dgm));
        SelectableElement focusElement = view.getSelectedElement();
        if (!updateOnly) {
            // ModifyNameCommand is executed only for real navigation, before the match list is
            // built.
            submitPendingEdit();
        }
        if (focusElement != null) {
            // The previously selected element loses its highlight here. In update mode it is
            // highlighted again below, after the matches are recomputed.
            focusElement.setHighlighted(false);
        }
        EditorPane sr = view.getEditor();
        // beginSearch and endSearch bracket the reload when an application context exists, and
        // prepareElements runs on the fresh list before it is cached.
        if (reloadRequired) {
            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.beginSearch();
            }
            elements = sr.getElements();
            ElementNameUtil.prepareElements(elements);
            reloadRequired = false;
            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.endSearch();
            }
        }

        Vector vec = findMatches(_keywordField.getText());
        // Sorting gives the index a stable reading order, so the same index denotes the same
        // element across calls while nothing moves.
        Collections.sort(vec, positionComparator);

        if (updateOnly) {
            if (focusElement != null) {
                focusElement.setHighlighted(true);
            }
            view.refresh();
            return;
        }

        if (vec.size() == 0) {
            // With no matches the stored index is left unchanged and focus returns to the keyword
            // field.
            ErrorReporter.showMessage("app", "diagram_search_not_found.message", (Object[])null);

            _keywordField.requestFocus();
            view.refresh();
            return;
        }

        else {

            int count = 0;

            // bkIndex keeps the old value so that a declined wrap can restore it. Example: after a
            // keyword edit the index is -1, so count becomes 0 and the first match is shown.
            int bkIndex = SearchIndexStore.getInstance().getIndex(dgm);
            count = bkIndex + 1;
            SearchIndexStore.getInstance().setIndex(dgm, count);

            // A stored index below -1 yields a negative count, which is clamped to the first match
            // without asking.
            if (count < 0) {
                count = 0;
                SearchIndexStore.getInstance().setIndex(dgm, count);
            }

            else if (vec.size() < (count + 1)) {
                // Passed the last match: wrap to the first one if the user agrees
                count = 0;
                SearchIndexStore.getInstance().setIndex(dgm, count);
                // Example: with 3 matches and a stored index of 2, count is 3; since 3 < 4 the
                // index goes to 0. Cancelling the dialog puts 2 back and shows nothing new.
                int rv = ErrorReporter.showConfirmDialog("app", "diagram_search_last.message");
                if (rv != JOptionPane.OK_OPTION) {
                    SearchIndexStore.getInstance().setIndex(dgm, bkIndex);
                    return;
                }
                _keywordField.requestFocus();
            }

            // Selects the model element, then selects the match on the canvas, then scrolls its
            // presentation into the editor's visible rectangle.
            DiagramElement element = (DiagramElement )vec.get(count);
            selectElementInModel(element);
            revealElement(view.getEditor(), element, view);
            IUPresentation pre = element.getPresentationHolder().getPresentation();
            scrollToPresentation(sr.getVisibleRect(), pre, view);
        }
    }

    final void showNextMatch() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        navigateNext(view, false);
    }

    /**
     * Runs a new ModifyNameCommand through the shared CommandExecutor before navigation moves the
     * selection.
     */
    private void submitPendingEdit() {
        ModifyNameCommand command = new ModifyNameCommand();
        CommandExecutor.getInstance().execute(command);
    }

    /**
     * Returns the selectable elements whose element name matches the keyword, and as a side effect
     * sets the matched flag on searchable text elements. An empty keyword only clears those flags
     * and returns an empty vector.
     */
    private Vector findMatches(final String keywordText) {
        final Vector result = new Vector();

        if (elements == null) {
            return result;
        }
        if ("".equals(keywordText)) {
            for (Object o : elements) {
                DiagramElement de = (DiagramElement )o;
                if (de instanceof SearchableTextElement) {
                    ((SearchableTextElement )de).setMatched(false);
                }
            }
        } else {
            // Case sensitivity and camel-case matching are read from preferences on every call, so
            // option changes apply to the next search.
            final boolean distinguishCaps = AppContext.preferences.getBoolean("ui.search_toolbar.distinguish_upper_lower");
            final boolean camelCaseSearch = AppContext.preferences.getBoolean("ui.search_toolbar.camel_case_search");
            final KeywordMatcher matcher = new KeywordMatcher(keywordText, !distinguishCaps, false, camelCaseSearch);
            for (Object o : elements) {
                DiagramElement de = (DiagramElement )o;
                PresentationHolder ph;
                if (de.isSelectable() == true) {
                    if (de instanceof SearchableTextElement && de.getPresentationHolder() != null && de.getModel() != null) {
                        ph = de.getPresentationHolder();
                        // Elements whose holder owner is "spec" or "real" are skipped entirely:
                        // their flag is left as it is and they never enter the result.
                        if ("spec".equals(ph.getOwner())||"real".equals(ph.getOwner())){
                           continue;
                        }
                        String name;
                        // Comments are matched on their visible text, and other elements on their
                        // model's display name.
                        if (ph.getElement() instanceof UComment) {
                            name = ((SearchableTextElement )de).getText();
                        } else {
                            name = ElementNameUtil.getDisplayName(de.getModel(), true);
                        }
                        ((SearchableTextElement )de).setMatched(matcher.matches(name));
                    }
                    // The result list is decided by ElementNameUtil.getElementName, a separate
                    // call from the one that set the flag above. Elements whose name is empty are
                    // never results.
                    String displayedName = ElementNameUtil.getElementName(de);
                    if ("".equals(displayedName)) {
                        continue;
                    }
                    if (matcher.matches(displayedName)) {
                        result.add(de);
                    }
                }
            }
        }
        debugLog("■ヒット件数=" + result.size());
        return result;
    }

    /**
     * Mirrors navigateNext in the backward direction, but does not run ModifyNameCommand, does not
     * clear the old highlight and has no update mode.
     */
    final void showPreviousMatch() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        UDiagram dgm = view.getDiagram();
        debugLog("■前へ" + SearchIndexStore.getInstance().getIndex(dgm));
        EditorPane sr = view.getEditor();

        if (reloadRequired) {
            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.beginSearch();
            }
            elements = sr.getElements();
            ElementNameUtil.prepareElements(elements);
            reloadRequired = false;
            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.endSearch();
            }
        }
        
        Vector vec = findMatches(_keywordField.getText());
        Collections.sort(vec, positionComparator);
        
        if (vec.size() == 0) {
            ErrorReporter.showMessage("app", "diagram_search_not_found.message", (Object[])null);

            _keywordField.requestFocus();
            return;
        }

        else {

            int count = 0;

            int bkIndex = SearchIndexStore.getInstance().getIndex(dgm);

            // Example: after a keyword edit the index is -1, so count is -2 and the wrap branch
            // below offers to jump to the last match.
            count = bkIndex - 1;

            SearchIndexStore.getInstance().setIndex(dgm, count);

            if (count < 0) {
                // Passed the first match: wrap to the last one if the user agrees
                count = vec.size() - 1;
                SearchIndexStore.getInstance().setIndex(dgm, count);

                // Declining restores bkIndex and leaves the selection where it was.
                int rv = ErrorReporter.showConfirmDialog("app", "diagram_search_top.message");
                if (rv != JOptionPane.OK_OPTION) {
                    SearchIndexStore.getInstance().setIndex(dgm, bkIndex);
                    return;
                }
                _keywordField.requestFocus();
            }

            else if (vec.size() < (count + 1)) {
                // The index points past the end: for example, 5 matches and a stored 7 give a
                // count of 6. It is clamped to the last match, index 4, without asking.
                count = vec.size() - 1;
                SearchIndexStore.getInstance().setIndex(dgm, count);
            }

            DiagramElement element = (DiagramElement )vec.get(count);
            selectElementInModel(element);
            revealElement(view.getEditor(), element, view);
            IUPresentation pre = element.getPresentationHolder().getPresentation();
            scrollToPresentation(sr.getVisibleRect(), pre, view);
        }
    }

    /**
     * Opens the options dialog and, once setVisible returns, marks the elements for reload if the
     * dialog reports a change. A reload that is already pending is never cancelled here.
     */
    final void showOptions() {
        debugLog("■オプション表示");
        SearchOptionsDialog dlg = SearchOptionsDialog.create(
                AppContext.applicationContext.getMainFrame().getFrame());
        dlg.setVisible(true);
        reloadRequired = reloadRequired || dlg.isChanged();
    }

    /**
     * Selects the model element behind a match. When the holder has no element, it falls back to
     * the owning holder's element. Null elements, missing holders and elements that are not model
     * elements select nothing.
     */
    private static void selectElementInModel(DiagramElement element) {
        if (element == null) {
            return;
        }

        PresentationHolder pHolder = element.getPresentationHolder();
        if (!(pHolder instanceof PresentationHolder)) {
            return;
        }

        UElement ue = pHolder.getElement();
        if (ue instanceof UModelElement) {
            AppContext.applicationContext.selectElement((UModelElement)ue);
        } else if (ue == null) {
            // Falls back to the model element of the owning presentation holder
            Object owner = pHolder.getOwner();
            if (!(owner instanceof PresentationHolder)) {
                return;
            }
            ue = ((PresentationHolder)owner).getElement();
            if (ue instanceof UModelElement) {
                AppContext.applicationContext.selectElement((UModelElement)ue);
            }
        }
    }

    /**
     * Resets the editor, unfolds the parent of a topic element, marks the element selected and
     * redraws, then logs the selection.
     */
    private static void revealElement(EditorPane context, DiagramElement element, DiagramView view) {

        context.reset();

        unfoldTopic(element);

        element.setSelected(true);

        view.refresh();

        logSelection(element);
    }

    /**
     * Acts only on MMTopicElement matches whose presentation is an IMMTopicPresentation with a
     * parent; that parent is unfolded through an UnfoldMMTopicCommand. Topics without a parent and
     * all other elements are left alone.
     */
    private static void unfoldTopic(DiagramElement element) {
        if (element == null || !(element instanceof MMTopicElement)) {
            return;
        }
        PresentationHolder ph = element.getPresentationHolder();
        if (ph == null) {
            return;
        }
        IUPresentation pre = ph.getPresentation();
        if (!(pre instanceof IMMTopicPresentation)) {
            return;
        }
        IMMTopicPresentation topic = ((IMMTopicPresentation )pre).getParent();
        if (topic == null) {
            return;
        }
        UnfoldMMTopicCommand command = new UnfoldMMTopicCommand();
        command.setTopic(topic);
        CommandExecutor.getInstance().execute(command);
    }

    /**
     * Debug output only. The non-label branch treats the presentation as a binary relation and
     * reads its name label.
     */
    private static void logSelection(DiagramElement element) {
        if (debugEnabled) {
            IUPresentation pre = element.getPresentationHolder().getPresentation();
            if (element instanceof EditableTextElement) {
                if (pre instanceof ILabelPresentation) {
                    logger.debug("[選択]={} [ラベル]={} GNODE位置=({},{}) PS位置={}", new Object[]{element.getClass().getName(), ((ILabelPresentation) pre).getLabel(), ((EditableTextElement) element).locationX, ((EditableTextElement) element).locationY, ((IJomtPresentation) element.getPresentationHolder().getPresentation()).getLocation()});
                } else {
                    logger.debug("[選択]={} [ラベル]={} GNODE位置=({},{}) PS位置={}", new Object[]{element.getClass().getName(), ((IBinaryRelationPresentation) pre).getNamePresentation().getLabel(), ((EditableTextElement) element).locationX, ((EditableTextElement) element).locationY, ((IJomtPresentation) element.getPresentationHolder().getPresentation()).getLocation()});
                }
            } else {
                if (pre instanceof ILabelPresentation) {
                    logger.debug("[選択]={} [ラベル]={} PS位置={}", new Object[]{element.getClass().getName(), ((ILabelPresentation) pre).getLabel(), ((IJomtPresentation) element.getPresentationHolder().getPresentation()).getLocation()});
                } else {
                    logger.debug("[選択]={} [ラベル]={} PS位置={}", new Object[]{element.getClass().getName(), ((IBinaryRelationPresentation) pre).getNamePresentation().getLabel(), ((IJomtPresentation) element.getPresentationHolder().getPresentation()).getLocation()});
                }
            }
        }
    }
    // Scrolls the view by the smallest offset that brings the presentation's bounds into the visible area
    private static void scrollToPresentation(final Rectangle outRect, 
            final IUPresentation pre, final DiagramView view) {
        List list = new ArrayList();
        list.add(pre);

        // A null or empty bounds rectangle leaves the view untouched.
        Rectangle2D elementRect = PresentationUtil.getBoundsRect(list, true);
        if (elementRect == null || elementRect.isEmpty()) {
            return;
        }

        double left = view.getViewport().getX();
        double top = view.getViewport().getY();

        view.getEditor().validateLayout();

        double barH = 0;
        double barW = 0;
        JScrollBar vverticalScrollBar = view.getVerticalScrollBar();
        if (vverticalScrollBar != null) {
            barW = vverticalScrollBar.getWidth();
        }

        JScrollBar horizontalScrollBar = view.getHorizontalScrollBar();
        if (horizontalScrollBar != null) {
            barH = horizontalScrollBar.getHeight();
        }

        double scale = view.getViewport().getScale();
        // The visible size is divided by the viewport scale and then reduced by the scroll bar
        // thickness. Example: a width of 1000 at scale 2 with a 20-wide bar gives a viewW of 480.
        double viewW = (outRect.getWidth() / scale) - barW;
        double viewH = (outRect.getHeight() / scale) - barH;

        double rectW = elementRect.getWidth();
        double rectH = elementRect.getHeight();
        double newX = 0;
        double newY = 0;
        // An element wider than the view is scrolled only when its left edge is off screen, and
        // the scroll aligns that edge with the view's left side.
        if (viewW < rectW) {
            if (!(left <= elementRect.getX()&& elementRect.getX() <= left + viewW )) {
                    newX = elementRect.getX() - left;
            }
        } else {
            if (!(left < elementRect.getX() && elementRect.getX() + elementRect.getWidth() < left + viewW)) {
                if (elementRect.getX() < left) {
                    newX = elementRect.getX() - left;
                } else if (left + viewW < elementRect.getX() + elementRect.getWidth()) {
                    // Example: left 0, viewW 500, element x 450 and width 100 give newX = 550 -
                    // 500 = 50. Since 450 is not below 50, the scroll stands. It would be
                    // cancelled if it pushed the left edge out of view.
                    newX = elementRect.getX() + elementRect.getWidth() - (left + viewW);
                    if (elementRect.getX() < left + newX) {
                        newX = 0;
                    }
                }
            }
        }

        // Vertical handling mirrors the horizontal case, except that classifier-role and frame
        // presentations are never scrolled down to show their bottom edge, only up to show their
        // top.
        if (viewH < rectH) {
            if (!(top <= elementRect.getY() && elementRect.getY() <= top + viewH)) {
                newY = elementRect.getY() - top;
            }
        } else {
            if (!(top < elementRect.getY() && elementRect.getY() + elementRect.getHeight() < top + viewH)) {
                if (elementRect.getY() < top) {
                    newY = elementRect.getY() - top;
                } else if (!(pre instanceof IClassifierRolePresentation) && !(pre instanceof IFramePresentation) && (top + viewH < elementRect.getY() + elementRect.getHeight())) {
                    newY = elementRect.getY() + elementRect.getHeight() - (top + viewH);
                    if (elementRect.getY() < top + newY) {
                        newY = 0;
                    }
                }
            }
        }

        // scrollBy takes a relative offset, so zero on both axes means the element was already
        // visible, and no scroll or redraw is done.
        if (newX != 0 || newY != 0) {
            view.scrollBy(new Vec2d(newX, newY));
            view.refresh();
        }
    }
    
    /**
     * Sets the keyword without searching; the stored index is not reset here.
     */
    public void setKeyword(final String text) {
        _keywordField.setText(text);
    }
    
    // Refreshes the match highlighting without moving to another match
    public void update(final DiagramView view, final boolean reload) {
        // Overwrites any pending reload flag with the caller's value, and only a visible toolbar
        // recomputes its matches.
        reloadRequired = reload;
        if (isVisible() == true) {
            navigateNext(view, true);
        }
    }
}
