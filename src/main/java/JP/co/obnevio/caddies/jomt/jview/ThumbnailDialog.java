/*
 * A single, non-modal dialog showing thumbnails of the diagrams related to a set of model
 * elements, filtered by name and laid out in a grid whose column count follows the viewport width.
 * setElements stores the elements; updateThumbnailList gathers either the diagrams the elements
 * own or the diagrams their presentations appear on, depending on the view mode, then drops
 * duplicates and applies the filter text. refreshThumbnails then reconciles the existing buttons
 * with that list and sorts them by name. While visible, the dialog listens to the current
 * project's entity store and repeats this cycle on each change; hiding it disposes all thumbnails.
 * Keyboard handling keeps a selected index and an anchor for shift range selection, and scrolls to
 * the selected button.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.util.DisplayScaling;
import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import unnamed.IconTextField;
import unnamed.SwingFrameFacade;
import unnamed.PopupMenuView;

public class ThumbnailDialog extends BaseDialog implements EntityStoreListener {
    private static ThumbnailDialog instance;

    /**
     * Created on the first call as a non-modal child of the main frame and centered on it;
     * resourceHelper is set only here, so getPopupMenu depends on the dialog being obtained this
     * way.
     */
    public static ThumbnailDialog getInstance() {
        if (instance == null) {
            Frame frame = ((SwingFrameFacade)AppContext.applicationContext.getMainFrame().getComponent()).getFrame();
            instance = new ThumbnailDialog(frame, false);
            instance.setLocationRelativeTo(frame);
            instance.resourceHelper = new BarFactory(SystemSettings.getProjectViewResource());
        }
        return instance;
    }

    /**
     * The filtered, de-duplicated diagrams to show; elements is the source set they are derived
     * from.
     */
    private List diagrams = new ArrayList();
    private Set elements = new HashSet();
    /**
     * Package-visible for the helper classes; kept sorted by diagram name after each refresh.
     */
    List thumbnails = new ArrayList();
    JPanel thumbnailPanel;
    private JScrollPane scrollPane;
    private JPanel toolBarPanel;
    IconTextField filterField;

    private Map keyActions;

    private BarFactory resourceHelper;

    /**
     * HiDPI halves every size: thumbnail 100, GAP 3, MARGIN 5, instead of 200, 6 and 10.
     */
    private static final double SCALE = DisplayScaling.isHiDpi() ? 0.5 : 1.0;

    static final int THUMB_WIDTH = (int)(200 * SCALE);
    static final int THUMB_HEIGHT = (int)(200 * SCALE);
    static final int GAP = (int)(6 * SCALE);

    private static final int MARGIN = (int)(10 * SCALE);

    private ThumbnailViewMode viewMode = ThumbnailViewMode.Owned;

    static final Logger LOGGER = LoggerFactory.getLogger(ThumbnailDialog.class);

    protected ThumbnailDialog(Frame f, boolean isModal) {
        super(f, isModal);
        // Uses only the static size constants, so it can run before the components exist.
        setSize(computeDialogSize());
        Resources resources = SystemSettings.getMessageResource();
        setIconImage(JomtUtilities2.getIcon(resources.getString("product.icon.name")).getImage());
        setTitle(resources.getString("basic.thumbnail.dialog.label"));

        initComponents();

        Resources keyResources = SystemSettings.getProjectViewResource();
        String[] keyBinds = keyResources.getStringArray("thumbnailview.keybind_menu");
        keyActions = new HashMap();
        // Each resource entry maps its keystroke to an ActionAdapter named by the entry's
        // ".action" value.
        for (String keyBind : keyBinds) {
            KeyStroke key = BarFactory.getKeyStroke(keyResources, keyBind);
            ActionAdapter action = new ActionAdapter(keyResources.getString(keyBind + ".action"));
            keyActions.put(key, action);
        }
        // Added last, so Ctrl+A replaces any resource binding for the same keystroke.
        keyActions.put(KeyStroke.getKeyStroke("ctrl pressed A"), new SelectAllAction(this));
    }

    public void setViewMode(ThumbnailViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setElements(Collection elems) {
        // The caller's collection is copied, so later changes to it are not seen, and duplicate
        // elements collapse.
        elements = new HashSet(elems);
        updateThumbnailList();
        refreshThumbnails();
    }

    final void updateThumbnailList() {
        diagrams = new ArrayList();
        if (viewMode == ThumbnailViewMode.Owned) {
            diagrams = collectOwnedDiagrams();
        }else {
            diagrams = collectReferencedDiagrams();
        }
        // distinct keeps the first occurrence of each equal diagram, in collection order.
        diagrams = (List)diagrams.stream().distinct().collect(Collectors.toList());

        String filter = filterField.getText();
        // An empty or null filter keeps the whole list.
        if (filter == null || filter.isEmpty()) { return; }
        // Each diagram's name string is tested against the filter text with a KeywordMatcher.
        KeywordMatcher filterPattern = new KeywordMatcher(filter,
                                                             true, false, true);
        diagrams = (List)diagrams.stream()
                    .filter(d -> filterPattern.matches(((UDiagram)d).getNameString()))
                    .collect(Collectors.toList());
    }

    private List collectOwnedDiagrams() {
        List ret = new ArrayList();
        for (Object element: elements) {
            // Every element must be a UModelElement; any other type throws ClassCastException.
            UModelElement uElem = (UModelElement)element;
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(uElem);
            ret.addAll(JomtUtilities.cast(UDiagram.class, simpleUml.getDiagrams(true)));
        }
        return ret;
    }

    private List collectReferencedDiagrams() {
        List ret = new ArrayList();
        for (Object element: elements) {
            UModelElement uElem = (UModelElement)element;
            // A mind map diagram given as an element is listed itself when ModelKindUtil accepts
            // it as a target diagram.
            if (uElem instanceof UMindMapDiagram
                && ModelKindUtil.isTargetDiagram((UMindMapDiagram)uElem)) {
                ret.add((UDiagram)uElem);
            }
            // Combines the element's related presentations with presentations of models it refers
            // to; the diagram of each is added, and repeats are removed later by distinct.
            List presentations = new ArrayList();
            presentations.addAll(JomtUtilities.cast(IUPresentation.class,
                                                    PresentationUtil.getAllRelatedPresentations(uElem)));
            presentations.addAll(PresentationUtil.getAllRefferredModelPresentations(uElem));
            presentations.stream().map(p -> ((IUPresentation)p).getDiagram()).forEach(ret::add);
        }
        return ret;
    }

    /**
     * Selection is read from each button's border flag, in the buttons' sorted order.
     */
    public List getSelectedDiagrams() {
        return (List)thumbnails.stream()
            .filter(t -> ((ThumbnailButton)t).isThumbnailSelected())
            .map(t -> ((ThumbnailButton)t).getDiagram())
            .collect(Collectors.toList());
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        toolBarPanel = new JPanel();
        filterField = new IconTextField();
        filterField.setFieldIcon(JomtUtilities2.getIcon(SystemSettings.getProjectViewResource()
                .getString("projectview.button.alias.filter.image")));
        filterField.setToolTipText(SystemSettings.getMessageResource()
                .getString("basic.thumbnail.dialog.filter.tooltip"));
        filterField.setMargin(new Insets(4, 0, 4, 0));
        toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.X_AXIS));
        filterField.addActionListener(new FilterActionListener(this));
        filterField.addFocusListener(new FilterFocusListener(this));
        toolBarPanel.add(filterField);
        getContentPane().add(toolBarPanel, BorderLayout.NORTH);

        thumbnailPanel = new JPanel();
        thumbnailPanel.setFocusable(true);
        thumbnails = new ArrayList();

        scrollPane = new JScrollPane(thumbnailPanel,
                                                          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setFocusable(true);
        scrollPane.setViewportBorder(new EmptyBorder(5, MARGIN, 5, MARGIN));
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.setBackground(getBackground());
        // Clearing this input map stops the scroll pane's default scrolling keys from acting while
        // a child has focus.
        scrollPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
        JPanel center = new JPanel();

        final ComponentListener updater = new ScrollPaneResizeListener(this);
        scrollPane.addComponentListener(updater);
        // JPanel uses FlowLayout by default, so the wrapper lets the grid keep its preferred size
        // instead of stretching to the viewport.
        center.add(thumbnailPanel);
        scrollPane.setViewportView(center);
        add(scrollPane);
        // The viewport width is still 0 at this point, so both the column count and the width here
        // are based on a single column.
        center.setMaximumSize(computeContentSize());
        thumbnailPanel.setLayout(new GridLayout(0, getColumnCount(), MARGIN, MARGIN));
        setFocusTraversalPolicy(new ThumbnailFocusTraversalPolicy(this));

        addWindowFocusListener(new ThumbnailWindowFocusListener(this));
    }

    /**
     * 200 + 10 + 6 = 216 pixels per column normally, 108 on HiDPI.
     */
    static final int CELL_STRIDE = THUMB_WIDTH + MARGIN + GAP;

    final int getColumnCount() {
        int columns;
        int w = scrollPane.getViewport().getSize().width;
        // Example with a stride of 216: a width of 700 gives 3 columns with a remainder of 52, so
        // it stays 3; a width of 500 gives 2 with a remainder of 68, which is over 60 and adds a
        // column, making 3.
        columns = w / CELL_STRIDE;
        if (w % CELL_STRIDE > 60) columns++;
        // Never fewer than one column, even for a zero width.
        return Math.max(1, columns);
    }

    private Dimension computeDialogSize() {
        // Sized for three columns and three rows; without HiDPI the width is 20 + 212*3 + 40 = 696
        // plus the scroll bar width, and the height is 696.
        int width = MARGIN * 2 +
                    (THUMB_WIDTH + GAP + GAP) * 3 + (MARGIN * 4) +
                    UIManager.getInt("ScrollBar.width");
        int height = MARGIN * 2 +
                     (THUMB_HEIGHT + GAP + GAP) * 3 + (MARGIN * 4);
        return new Dimension(width, height);
    }

    final Dimension computeContentSize() {
        int cellInsets = MARGIN + GAP + GAP;
        // With 3 columns: 3 * (200 + 22) + 10 = 676 pixels wide; the height is left unbounded.
        int w = getColumnCount() * (THUMB_WIDTH + cellInsets) + MARGIN;
        int h = Integer.MAX_VALUE;
        return new Dimension(w, h);
    }

    final void refreshThumbnails() {
        List newDiagrams = new ArrayList();
        List newThumbnails = new ArrayList();
        boolean refreshed = false;
        // Buttons whose diagram is still listed are kept, including their selection border; the
        // others are disposed.
        for (Object thumbnail : thumbnails) {
            ThumbnailButton thumb = (ThumbnailButton)thumbnail;
            UDiagram d = thumb.getDiagram();
            if (diagrams.contains(d)) {
                newDiagrams.add(d);
                newThumbnails.add(thumb);
            }else {
                thumb.dispose();
                refreshed = true;
            }
        }
        for (Object diagram : diagrams) {
            UDiagram d = (UDiagram)diagram;
            // New buttons are made only for listed diagrams without a kept button; matrix and
            // table diagrams are never shown.
            if (!newDiagrams.contains(d) && isListable(d)) {
                ThumbnailButton thumb = createThumbnail(d);
                newThumbnails.add(thumb);
                // Rendering starts right away, one thread per new button.
                thumb.startRendering();
                refreshed = true;
            }
        }
        thumbnails = newThumbnails;
        // Sorted by compareTo, that is, by diagram full name.
        Collections.sort(thumbnails);
        // The panel is rebuilt from scratch in sorted order, then laid out again.
        thumbnailPanel.removeAll();
        thumbnails.stream().forEach(t -> thumbnailPanel.add((ThumbnailButton)t));
        scrollPane.invalidate();
        scrollPane.validate();
        // Only when a button was added or removed are all borders reset, which also clears the
        // selection.
        if (refreshed) {
            repaintThumbnails();
        }
    }

    private boolean isListable(UDiagram d){
        return !(d instanceof UMatrixDiagram)
              && !(d instanceof UModelElementTable);
    }

    private ThumbnailButton createThumbnail(UDiagram diagram) {
        return new ThumbnailButton(this, diagram);
    }

    /**
     * 表示の切り替えに合わせて、リスナーの登録と解除を行います。
     * 非表示にするときは、保持しているサムネイルも破棄します。
     * @param isVisible
     */
    @Override
    public void setVisible(boolean isVisible) {
        // The listener is registered before the dialog is shown; hiding it unregisters the
        // listener and clears all state.
        if (isVisible) {
            registerListener();
        }else {
            unregisterListener();
        }
        super.setVisible(isVisible);
    }

    private void registerListener() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (store != null) {
            store.addEntityStoreListener(this);
        }
    }

    private void unregisterListener() {
        // Hiding empties the elements, diagrams and buttons, so a reopened dialog shows nothing
        // until setElements is called again.
        elements.clear();
        diagrams.clear();
        thumbnails.stream().forEach(t -> ((ThumbnailButton)t).dispose());
        thumbnails.clear();
        if (thumbnailPanel != null) {
            thumbnailPanel.removeAll();
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (store != null) {
            store.removeEntityStoreListener(this);
        }
    }

    @Override
    public void entityStoreChanged(EntityStoreEvent ese) {
        // Edit type 1 hides the dialog, which also disposes every thumbnail; other edits rebuild
        // the list and the buttons.
        if (ese.getEditType() == 1) {
            this.setVisible(false);
        }else {
            updateThumbnailList();
            refreshThumbnails();
        }
    }

    /**
     * selectedIndex is the last selected position, anchorIndex the fixed end of a shift range, and
     * rangeSelecting whether that range is still being extended.
     */
    int selectedIndex = 0;
    boolean rangeSelecting = false;
    int anchorIndex = 0;

    protected ThumbnailButton getSelectedThumbnail() {
        // selectedIndex is not adjusted when the list changes, so it must still lie within the
        // list.
        return (ThumbnailButton)thumbnails.get(selectedIndex);
    }

    protected void selectThumbnail(int index, boolean rangeSelect) {
        ThumbnailButton thumbnail = (ThumbnailButton)thumbnails.get(index);
        // All borders are cleared first, so only the new single button or range ends up selected.
        repaintThumbnails();
        if (rangeSelect) {
            // The first shift move anchors the range at the previously selected index.
            if (!rangeSelecting) {
                anchorIndex = selectedIndex;
                rangeSelecting = true;
            }
            // The anchor is clamped in case the list shrank. Example: anchor 2 and index 5 select
            // 2 through 5; moving to 0 then selects 0 through 2.
            anchorIndex = Math.min(anchorIndex, thumbnails.size() - 1);
            int start = Math.min(index, anchorIndex);
            int end = Math.max(index, anchorIndex);
            for (int i = start; i <= end; i++) {
                ThumbnailButton.select((ThumbnailButton)thumbnails.get(i));
            }
        }else{
            rangeSelecting = false;
            ThumbnailButton.select(thumbnail);
        }
        selectedIndex = index;

        final JViewport viewport = scrollPane.getViewport();
        final Rectangle viewR = viewport.getViewRect();
        int bot = thumbnail.getY() + thumbnail.getHeight();
        // If the button's bottom lies below the visible area, the view scrolls so it is
        // bottom-aligned.
        if (viewR.getMaxY() < bot) {
            viewport.setViewPosition(new Point((int)viewR.getX(), (int)(bot - viewR.getHeight())));
        }
        // Checked after the bottom case, so a button taller than the view ends up top-aligned.
        if (thumbnail.getY() < viewR.getMinY()) {
            viewport.setViewPosition(new Point((int)viewR.getX(), thumbnail.getY()));
        }
    }

    final void selectAll() {
        thumbnails.forEach((Consumer<ThumbnailButton>) t -> ThumbnailButton.select(t));
    }

    final void repaintThumbnails() {
        thumbnails.forEach(t -> ((ThumbnailButton)t).applyNormalBorder());
    }

    @Override
    public void keyPressed(KeyEvent e) {
        KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
        // Keys that the filter field has its own action for are left to the field.
        if (e.getSource() == filterField && stroke != null
            && filterField.getActionForKeyStroke(stroke) != null) {
            return;
        }
        int newIndex = selectedIndex;
        switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_KP_LEFT:
            // Left and right move by one; up and down move by a whole row of getColumnCount. With
            // 3 columns, up from 4 goes to 1, while up from 1 would give -2 and is ignored.
            newIndex--;
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_KP_RIGHT:
            newIndex++;
            break;
        case KeyEvent.VK_UP:
        case KeyEvent.VK_KP_UP:
            newIndex -= getColumnCount();
            break;
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_KP_DOWN:
            newIndex += getColumnCount();
            break;
        default:
            // Other keys go to the key-binding map first, and reach the base dialog only if no
            // bound action consumed them.
            dispatchKeyAction(e);
            if (!e.isConsumed()) { super.keyPressed(e); }
            return;
        }
        if (0 <= newIndex && newIndex < thumbnails.size()) {
            // Moves outside the list are ignored; holding Shift extends a range from the anchor.
            selectThumbnail(newIndex, e.isShiftDown());
        }
    }

    private void dispatchKeyAction(KeyEvent e) {
        // Looks up the action by the event's keystroke; its NAME becomes the action command of the
        // event.
        Action action = (Action)keyActions.get(KeyStroke.getKeyStrokeForEvent(e));
        if (action != null) {
            action.actionPerformed(new ActionEvent(
                                           this, ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME)));
            e.consume();
        }
    }

    PopupMenuView popupMenu = null;

    final PopupMenuView getPopupMenu() {
        // Created on first use from resourceHelper, which is set in getInstance.
        if (popupMenu == null) {
            popupMenu = new PopupMenuView(resourceHelper.createPopupMenu("thumbnailview.popupmenu.thumbnail_select_popup"));
        }
        return popupMenu;
    }

    /**
     * Taken from the look-and-feel defaults and used as the selected border color.
     */
    final static Color selectionColor = UIManager.getColor("List.selectionBackground");
    /**
     * Adds the button as a listener of the given store; the method is static and synchronized on
     * the class.
     */
    static synchronized void registerThumbnail(EntityStore doc, ThumbnailButton thumb) {
        doc.addEntityStoreListener(thumb);
    }
}
