/*
 * Lets the user merge a reference model root into a base model. Conflicts appear in a tree on the
 * left, and a conflict table with merge-method radio buttons appears on the right. The static
 * instance() keeps at most one dialog; OK, Cancel and Escape each end by calling clear(), which
 * drops and disposes it. initComponents marks which items the default element filter accepts,
 * applies smart merge to each conflict, and then builds the panels. Selecting in the tree refills
 * the table and syncs the radio buttons. Every button, radio and check box sends its action
 * command to actionPerformed, which passes it to three handlers; a radio command re-merges the
 * conflicts under the selection and relabels the tree.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jcontrol.tools.CompareDiagramCommand;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.ElementFilter;
import JP.co.obnevio.caddies.jomt.jutil.ElementFilters;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.StopWatch;

public class FlexibleMergeDialog extends MergeDialog
    implements TreeSelectionListener {
    private static final Logger logger = LoggerFactory.getLogger(FlexibleMergeDialog.class);

    /**
     * Holds the one dialog shared by instance() and clear(). It is null when no dialog is open.
     */
    private static MergeDialog instance;
    
    /**
     * Created in createTreePanel. Almost every handler reads it, so it must exist before any event
     * arrives.
     */
    public ConflictTree tree;
    
    protected ConflictTable conflictTable;
    
    private ButtonGroup mergeMethodGroup;
    
    private JCheckBox showOnlyConflictsBox;
    /**
     * Preference key that sets the box's starting state. The matching label key is this same
     * string with a "ui." prefix and a ".label" suffix.
     */
    private final String showOnlyConflictsKey =
    		"flexible_merge_dialog.button.show_only_conflicts";
    
    JCheckBox hideTreeAttributesBox;
    private final String hideTreeAttributesKey =
        "flexible_merge_dialog.button.hide_tree_different_presentation_attributes";
    
    private JCheckBox showInTableRecursivelyBox;
    private final String showInTableRecursivelyKey =
    		"flexible_merge_dialog.button.show_in_table_recursively";
    
    private JCheckBox showInTableAttributesBox;
    /**
     * This preference is stored inverted: the box starts selected when the preference is false
     * (see createTableOptionsPanel and setVisible).
     */
    private final String showInTableAttributesKey =
        "flexible_merge_dialog.button.show_in_table_different_presentation_attributes";
    
    private JCheckBox showAutoSolvedBox;
    private final String showAutoSolvedKey = "flexible_merge_dialog.button.show_auto_solved";
    
    private JButton diagramDifferenceButton;
    
    /**
     * Static, so every dialog shares it. It is built with this class's logger, and initComponents
     * marks its laps.
     */
    private static final StopWatch timer = new StopWatch(logger);

    /**
     * Only the first call builds a dialog. Later calls return that same dialog and ignore their
     * arguments until clear() has run.
     */
    public static MergeDialog instance(Component dialog, List items, EntityRoot base, EntityRoot reference, boolean bool, boolean b2) {
	if(instance == null) {
	    instance = create(dialog, items, base, reference, bool, b2);
	}
	return instance;
    }
    
    /**
     * The static field is reset before the old dialog is disposed, so the next instance() call
     * builds a new one.
     */
    public static void clear() {
	if(instance != null) {
	    MergeDialog temp = instance;
	    instance = null;
	    temp.dispose();
	}
    }
    
    protected FlexibleMergeDialog(JFrame frame, List items, EntityRoot base, EntityRoot reference, boolean bool, boolean b2) {
        super(frame, items, base, reference, bool, b2);
    }

    protected FlexibleMergeDialog(JDialog dialog, List items, EntityRoot base, EntityRoot reference, boolean bool, boolean b2) {
        super(dialog, items, base, reference, bool, b2);
    }

    /**
     * A JDialog or JFrame owner is cast to match a constructor. Any other component, and null too
     * (instanceof is false for null), gives a dialog with no owner frame.
     */
    private static FlexibleMergeDialog create(Component dialog, List items, EntityRoot base, EntityRoot reference, boolean bool, boolean b2) {
	if(dialog instanceof JDialog) {
            return new FlexibleMergeDialog((JDialog) dialog, items, base, reference, bool, b2);
	} else if(dialog instanceof JFrame) {
            return new FlexibleMergeDialog((JFrame) dialog, items, base, reference, bool, b2);
	} else {
            return new FlexibleMergeDialog((JFrame) null, items, base, reference, bool, b2);
	}
    }
    
    @Override
    protected void initComponents() {
        // The window's close button does not hide the dialog by itself. Closing is left to the
        // adapter added next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new FlexibleMergeDialogCloseAdapter(this));
        AppContext.applicationContext.beginBusy();
        timer.start();
        // Each item's accepted flag is set and each conflict gets its initial smart merge and
        // status before any panel exists. That way the tree and table are built from the resolved
        // state.
        List conflicts = ConflictItem.filterConflicts(items);
        markVisibleItems(items);
        for (Iterator iter = conflicts.iterator(); iter.hasNext();) {
            ConflictItem item = (ConflictItem) iter.next();
            item.applySmartMerge(keepBase, items);
            item.updateStatus(items);
        }
        timer.lap("init merge methods");
        getContentPane().add("Center", createSplitPane());
        getContentPane().add("South", createButtonPanel());
        AppContext.applicationContext.endBusy();
        timer.lap("create panel");
    }

    /**
     * An item is accepted only when both its base element and its reference element pass the
     * default filter. If either fails, the item is set to not accepted.
     */
    private void markVisibleItems(List items) {
        ElementFilter filter = ElementFilters.getDefault();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            ConflictItem item = (ConflictItem) iter.next();
            if (filter.accepts(item.baseElement)
                && filter.accepts(item.referenceElement)) {
                item.setAccepted(true);
            } else {
                item.setAccepted(false);
            }
        }
    }

    /**
     * Keeps the items whose isConflict is true, in their input order. An empty input gives an
     * empty list.
     */
    private List selectConflicts(List items) {
        List ret = new ArrayList();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            ConflictItem item = (ConflictItem) iter.next();
            if (item.isConflict()) {
                ret.add(item);
            }
        }
        return ret;
    }
    
    /**
     * The first row is selected only after both panels exist. That selection fires valueChanged,
     * which uses the conflict table, the table check boxes and mergeMethodGroup, all of which
     * createMergePanel builds.
     */
    protected JSplitPane createSplitPane() {
        JPanel panel = createTreePanel();
        JPanel mergePanel = createMergePanel();
        tree.setSelectionRow(0);
        
        // The small minimum sizes let the divider push either side almost closed.
        panel.setMinimumSize(new Dimension(10, 10));
        mergePanel.setMinimumSize(new Dimension(10, 10));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, mergePanel);
        splitPane.setOneTouchExpandable(true);
        // The 250-pixel divider position is scaled with the icon scale. For example, a scale of
        // 1.5 gives ceil(375.0) = 375.
        splitPane.setDividerLocation((int) Math.ceil(250 * JomtUtilities2.getIconDefaultScale()));
        splitPane.setContinuousLayout(true);
        
        return splitPane;
    }

    private JPanel createTreePanel() {
        tree = createTree();
        tree.setKeepBase(keepBase);
        // The tree is built from both roots but only from the conflicting items.
        tree.buildTree(baseRoot, referenceRoot, selectConflicts(items));
        tree.addTreeSelectionListener(this);

        JScrollPane scroller = new JScrollPane(tree);
        
        showOnlyConflictsBox = new JCheckBox(localize("ui.flexible_merge_dialog.button.show_only_conflicts.label"));
        showOnlyConflictsBox.setActionCommand("ShowOnlyConflicts");
        showOnlyConflictsBox.addActionListener(this);
        // setSelected fires no ActionEvent. So the tree is given the stored state directly on the
        // next line, and the change listener is added only after seeding.
        showOnlyConflictsBox.setSelected(AppContext.preferences.getBoolean(showOnlyConflictsKey));
       	tree.setShowOnlyConflicts(isShowOnlyConflicts());
       	showOnlyConflictsBox.addChangeListener(new ShowOnlyConflictsListener(this));

       	diagramDifferenceButton 
        	= new JButton(
        			localize("ui.flexible_merge_dialog.button.show_Diagram_Difference.label"));
       	diagramDifferenceButton.setActionCommand("ShowDiagramDifference");
       	diagramDifferenceButton.addActionListener(this);
		// The diagram-difference button can be enabled only in edition "P". In that edition
		// valueChanged turns it on or off for each selection.
		if (!SystemSettings.getEdition().equals("P")) {
			diagramDifferenceButton.setEnabled(false);
		}

        JPanel showOnlyConflictPanel = new JPanel(new BorderLayout());
        showOnlyConflictPanel.add(BorderLayout.NORTH, showOnlyConflictsBox);
        showOnlyConflictPanel.add(BorderLayout.CENTER, createHideTreeAttributesPanel());
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, showOnlyConflictPanel);
        panel.add(BorderLayout.CENTER, scroller);
        panel.add(BorderLayout.SOUTH, diagramDifferenceButton);
        return panel;
    }

    private JPanel createHideTreeAttributesPanel() {
        hideTreeAttributesBox = new JCheckBox(
            localize("ui.flexible_merge_dialog.button.hide_tree_different_presentation_attributes.label"));
        hideTreeAttributesBox.setActionCommand("HideDifferentTreePresentationAttributes");
        hideTreeAttributesBox.addActionListener(this);
        hideTreeAttributesBox.addChangeListener(
            new HideTreeDiffAttributesListener(this));
        boolean hideTree = AppContext.preferences.getBoolean(hideTreeAttributesKey);
        hideTreeAttributesBox.setSelected(hideTree);
        boolean showOnly = AppContext.preferences.getBoolean(showOnlyConflictsKey);
        // At build time, the enabled state follows the stored show-only-conflicts preference, not
        // the box's current state.
        hideTreeAttributesBox.setEnabled(showOnly);

        // Seeding the box fired no action, so the tree needs the starting value pushed directly.
        tree.setHideDifferentPresentationAttributes(hideTree);
        
        // indent the check box so that it lines up with the text of the check box above
        Icon icon = UIManager.getIcon("CheckBox.icon");
        // Illustrative values: a left inset of 4, an icon width of 13 and a text gap of 4 give an
        // indent of 21 pixels.
        int tabsize = hideTreeAttributesBox.getInsets().left 
            + icon.getIconWidth() + hideTreeAttributesBox.getIconTextGap();
        
        return wrapCheckBox(tabsize, "(", hideTreeAttributesBox, ")");
    }
    
    protected ConflictTree createTree() {
        // The tree flag is the inverse of isKeepBaseDefault, which is true here and so gives
        // false. A subclass that overrides that hook changes the flag.
        ConflictTree ret = new ConflictTree(!isKeepBaseDefault());
        ret.addMouseListener(new TreeMouseListener(this));
        return ret;
    }
    
    protected JPanel createMergePanel() {
        JPanel mergetypePanel = createMergeMethodPanel();
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(mergetypePanel, BorderLayout.NORTH);
        panel.add(createConflictPanel(), BorderLayout.CENTER);
        
        return panel;
    }
    
    private JPanel createMergeMethodPanel() {
        JLabel mergeLabel = new JLabel(
            localize("ui.flexible_merge_dialog.text.merge_method.label"));
        
        JRadioButton ignoreRButton = new JRadioButton(
            localize("ui.flexible_merge_dialog.button.all_keep_base.label"));
        // Each radio's action command is a ConflictTree label constant. applyMergeMethod,
        // applyMergeMethodTo and findRadioButton all match on these strings, so they must stay the
        // same.
        ignoreRButton.setActionCommand(ConflictTree.IGNORE_LABEL);
        ignoreRButton.addActionListener(this);
        
        JRadioButton replaceRButton = new JRadioButton(
            localize("ui.flexible_merge_dialog.button.all_keep_reference.label"));
        replaceRButton.setActionCommand(ConflictTree.REPLACE_LABEL);
        replaceRButton.addActionListener(this);
        
        JRadioButton workingRButton = new JRadioButton(
            localize("ui.flexible_merge_dialog.button.smart_keep_base.label"));
        workingRButton.setActionCommand(ConflictTree.WORK_LABEL);
        workingRButton.addActionListener(this);
                   
        JRadioButton importRButton = new JRadioButton(
            localize("ui.flexible_merge_dialog.button.smart_keep_reference.label"));
        importRButton.setActionCommand(ConflictTree.IMPORT_LABEL);
        importRButton.addActionListener(this);

        JRadioButton freeRButton = new JRadioButton(
            localize("ui.flexible_merge_dialog.button.free.label"));
        freeRButton.setActionCommand(ConflictTree.FREE_LABEL);
        freeRButton.addActionListener(this);

        // The group makes the five methods mutually exclusive and lets updateMergeMethodSelection
        // select one by its model.
        mergeMethodGroup = new ButtonGroup();
        mergeMethodGroup.add(ignoreRButton);
        mergeMethodGroup.add(replaceRButton);
        mergeMethodGroup.add(workingRButton);
        mergeMethodGroup.add(importRButton);
        mergeMethodGroup.add(freeRButton);

        // The starting selection matches defaultMergeMethod: WORK when keepBase is set, IMPORT
        // otherwise.
        if (keepBase) {
        	workingRButton.setSelected(true);
        } else {
        	importRButton.setSelected(true);
        }
        
        // Seven rows: the heading, the five radios, and an empty label as filler.
        JPanel methodPanel = new JPanel(new GridLayout(7, 1));
        methodPanel.add(mergeLabel);
        methodPanel.add(ignoreRButton);
        methodPanel.add(replaceRButton);
        methodPanel.add(workingRButton);
        methodPanel.add(importRButton);
        methodPanel.add(freeRButton);
        methodPanel.add(new JLabel(""));

        return methodPanel;
    }

    protected JPanel createConflictPanel() {
        JLabel label2 = new JLabel(
            localize("ui.flexible_merge_dialog.text.conflict_list.label"));
        
        JPanel tableOptionsPanel = createTableOptionsPanel();
        
        conflictTable = createConflictTable();
        conflictTable.getTable().getColumnModel().addColumnModelListener(
            new ColumnOrderListener(this));
        // The table starts with all conflicting items. After that, refreshTable refills it from
        // the tree selection.
        conflictTable.setItems(selectConflicts(items));
        
        JPanel showAllPanel = new JPanel(new BorderLayout());
        showAllPanel.add(BorderLayout.NORTH, label2);
        showAllPanel.add(BorderLayout.CENTER, tableOptionsPanel);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, showAllPanel);
        panel.add(BorderLayout.CENTER, conflictTable);
        
        return panel;
    }

    @Override
    protected String getTableHeaderKey() {
        return "flexible_merge_dialog.table_header.merge";
    }

    protected ConflictTable createConflictTable() {
    	return new ConflictTable(this);
    }
    
    protected JPanel createTableOptionsPanel() {
        showInTableRecursivelyBox = new JCheckBox(localize("ui.flexible_merge_dialog.button.show_in_table_recursively.label"));
        showInTableRecursivelyBox.setActionCommand("ShowInTableRecursively");
        showInTableRecursivelyBox.addActionListener(this);
        showInTableRecursivelyBox.setSelected(AppContext.preferences.getBoolean(showInTableRecursivelyKey));
        showInTableRecursivelyBox.addChangeListener(new ShowInTableRecursivelyListener(this));
        
        showInTableAttributesBox = new JCheckBox(
            localize("ui.flexible_merge_dialog.button.show_in_table_different_presentation_attributes.label"));
        showInTableAttributesBox.setActionCommand("HideDifferentPresentationAttributes");
        showInTableAttributesBox.addActionListener(this);
        showInTableAttributesBox.addChangeListener(new ShowTableDiffAttributesListener(this));
        // Inverted: the box is selected when the stored preference is false.
        showInTableAttributesBox.setSelected(
            !AppContext.preferences.getBoolean(showInTableAttributesKey));
        
        showAutoSolvedBox = new JCheckBox(
                localize("ui.flexible_merge_dialog.button.show_auto_solved.label"));
        showAutoSolvedBox.setActionCommand("showAutoSolved");
        showAutoSolvedBox.addActionListener(this);
        showAutoSolvedBox.setSelected(AppContext.preferences.getBoolean(showAutoSolvedKey));
        showAutoSolvedBox.addChangeListener(new AutoSolvedListener(this));
        
        // In compact mode the auto-solved box is left out and the grid has 2 rows instead of 3.
        // The box is still created and seeded, so isShowAutoSolved still reads its state.
        GridLayout layout = compact ? new GridLayout(2, 1) : new GridLayout(3, 1);
        layout.setHgap(5);
        layout.setVgap(3);
        JPanel panel = new JPanel(layout);
        panel.add(showInTableRecursivelyBox);
        panel.add(showInTableAttributesBox);
        if (!compact) {
            panel.add(showAutoSolvedBox);
        }
        
        return panel;
    }
    
    protected JPanel createButtonPanel() {
        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setToolTipText(localize("projectview.button.ok.tooltip"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        
        JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setToolTipText(
            localize("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        // Three empty panels fill the first three cells of the one-row grid, which pushes OK and
        // Cancel into the last two cells. Their order follows the system setting.
        JPanel ret = new JPanel(new GridLayout());
        ret.add(new JPanel());
        ret.add(new JPanel());
        ret.add(new JPanel());
        if (SystemSettings.isCancelButtonFirst()) {
        	ret.add(cancelButton);
        	ret.add(okButton);
        } else {
        	ret.add(okButton);
        	ret.add(cancelButton);
        }
        return ret;
    }
    
    @Override
    public void updateUI(ConflictItem changedItem) {
        tree.applyLabels();
        updateMergeMethodSelection();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every command goes to all three handlers. Each handler acts only on the strings it knows
        // and ignores the rest.
        String command = e.getActionCommand();
        handleButtonAction(command);
        applyMergeMethod(command);
        handleCheckBoxAction(command);
    }

    private void handleButtonAction(String command) {
        // OK applies the merge before setting confirmed and hiding. Both OK and Cancel then drop
        // the singleton through clear().
        if("OK".equals(command)) {
            applyMerge();
            confirmed = true;
            setVisible(false);
            clear();
        }
        else if("Cancel".equals(command)) {
            confirmed = false;
            setVisible(false);
            clear();
        } else if ("ShowDiagramDifference".equals(command)) {
        	showDiagramDifference();
        }
    }

    private void showDiagramDifference() {
      // The command is given both keep-base flags, the tree and this dialog, and then runs at
      // once.
      CompareDiagramCommand command = new CompareDiagramCommand();
      command.setKeepBaseDefault(isKeepBaseDefault());
      command.setEasyMergeKeepBase(isEasyMergeKeepBase());
      command.setTree(tree);
      command.setDialog(this);
      command.execute();
	}

    /**
     * Fixed to true here. Subclasses can override it to change the tree flag and the flag passed
     * to CompareDiagramCommand.
     */
    protected boolean isKeepBaseDefault() {
        return true;
    }

    /**
     * Runs only for the five radio commands. The targets are the selected elements, plus their
     * tree nodes when recursive display is on. Each target's status-map entry is gathered, and
     * collectLowConflicts narrows it, with the flag true for the two keep-base methods (IGNORE,
     * WORK). The chosen method is applied, and then each target and the other node with the same
     * id are relabelled.
     */
    private void applyMergeMethod(String command) {
        if(ConflictTree.IGNORE_LABEL.equals(command)
            || ConflictTree.REPLACE_LABEL.equals(command)
            || ConflictTree.WORK_LABEL.equals(command)
            || ConflictTree.IMPORT_LABEL.equals(command)
            || ConflictTree.FREE_LABEL.equals(command)) {
            Collection selectedRoots = collectWithRelated(tree.getSelectedElements());
            List list = new ArrayList();
            for (Iterator iter = selectedRoots.iterator(); iter.hasNext();) {
                UModelElement element = (UModelElement) iter.next();
                // The status map is fetched again for each element. Elements that have no entry
                // add nothing.
                Map statusMap = tree.getStatusMap(false);
                if (statusMap.containsKey(element)) {
                    list.addAll((Collection) statusMap.get(element));
                }
            }
            // For FREE, applyMergeMethodTo changes no resolution but still updates each item's
            // status and refreshes the table.
            applyMergeMethodTo(command,
                ConflictItem.collectLowConflicts(list,
                    ConflictTree.IGNORE_LABEL.equals(command)
                    || ConflictTree.WORK_LABEL.equals(command)));
            for (Iterator iter = selectedRoots.iterator(); iter.hasNext();) {
                UModelElement selected = (UModelElement) iter.next();
                tree.setLabel(selected, command);
                UModelElement duplicated = findDuplicateElement(selected);
                tree.setLabel(duplicated, command);
            }
            tree.applyLabels();
            updateMergeMethodSelection();
        }
    }

    /**
     * A HashSet merges the roots with their tree nodes, so an element reached both ways counts
     * once. Iteration order is not kept.
     */
    private Collection collectWithRelated(List selectedRoots) {
        Collection collection = new HashSet();
        collection.addAll(selectedRoots);
        if (isShowInTableRecursively()) {
            for (Iterator iter = selectedRoots.iterator(); iter.hasNext();) {
                UModelElement root = (UModelElement) iter.next();
                List nodes = tree.findNodes(root);
                if (nodes != null) {
                    collection.addAll(nodes);
                }
            }
        }
        return collection;
    }
    
    /**
     * Turning recursive display on or off also changes whether leaf selections disable the radios,
     * so the radios are rechecked before the table is refreshed.
     */
    private void handleCheckBoxAction(String command) {
        if("ShowOnlyConflicts".equals(command)) {
            tree.setShowOnlyConflicts(isShowOnlyConflicts());
        }
        else if("ShowInTableRecursively".equals(command)) {
            updateRadioButtonsEnabled();
            refreshTable();
        } 
        else if("showAutoSolved".equals(command)) {
            refreshTable();
        }
        else if("HideDifferentPresentationAttributes".equals(command)) {
            applyHideTableAttributes();
        }
        else if("HideDifferentTreePresentationAttributes".equals(command)) {
            applyHideTreeAttributes();
        }
    }

    private void applyHideTreeAttributes() {
        boolean selected = hideTreeAttributesBox.isSelected();
        tree.setHideDifferentPresentationAttributes(selected);
    }

    private void applyHideTableAttributes() {
        boolean selected = showInTableAttributesBox.isSelected();
        conflictTable.setHideDifferentPresentationAttributes(selected);
    }
    
    /**
     * The hide flag is cleared, the table is refilled from the current tree selection, and the
     * auto-solved filter is set. Then the hide flag is applied again from the box's current state.
     */
    private void refreshTable() {
        conflictTable.setHideDifferentPresentationAttributes(false);
        List list = tree.getSelectedElements();
        tree.showInTable(list, isShowInTableRecursively());
        conflictTable.setShowAutoSolved(isShowAutoSolved());
        applyHideTableAttributes();
    }
    
    /**
     * IGNORE and REPLACE keep all of base or all of reference. WORK and IMPORT smart-merge toward
     * base or toward reference. FREE makes no merge call. Each item's status is updated and the
     * table refreshed after every item.
     */
    private void applyMergeMethodTo(String command, Collection lowConflicts) {
        for (Iterator iter = lowConflicts.iterator(); iter.hasNext();) {
            ConflictItem item = (ConflictItem) iter.next();
            if(command.equals(ConflictTree.IGNORE_LABEL)) {
                item.applyKeepAll(true, items);
            }
            else if(command.equals(ConflictTree.REPLACE_LABEL)) {
                item.applyKeepAll(false, items);
            }
            else if(command.equals(ConflictTree.WORK_LABEL)) {
                item.applySmartMerge(true, items);
            }
            else if(command.equals(ConflictTree.IMPORT_LABEL)) {
                item.applySmartMerge(false, items);
            }
            item.updateStatus(items);
            conflictTable.refresh();
        }
    }
    
    // Finds another element in the tree that has the same id as the given one.
    private UModelElement findDuplicateElement(UModelElement selected) {
        if (selected == null) {
            return null;
        }
        for (Iterator iter = tree.getNodeMap().keySet().iterator(); iter
                .hasNext();) {
            UModelElement element = (UModelElement) iter.next();
            if (element != selected && element.getId().equals(selected.getId())) {
                return element;
            }
        }
        return null;
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath oldPath = e.getOldLeadSelectionPath();
        List selected = tree.getSelectedElements();
        if (selected.isEmpty() && oldPath != null) {
            tree.setSelectionPath(oldPath);
        }
        
        updateMergeMethodSelection();
        refreshTable();
        
		// Only the first selected element decides. The button is enabled for a UDiagram that is
		// neither a matrix diagram nor a model-element table. An empty selection leaves the button
		// as it was.
		if (SystemSettings.getEdition().equals("P")) {
			if (!selected.isEmpty()) {
				UModelElement element = (UModelElement) selected.get(0);
				boolean b = element instanceof UDiagram
					&& !(element instanceof UMatrixDiagram)
					&& !(element instanceof UModelElementTable);
				diagramDifferenceButton.setEnabled(b);
			}
		}
    }

    /**
     * Does nothing while no node is selected or before the radio group has been built. A computed
     * method with no matching radio falls back to the FREE radio.
     */
    private void updateMergeMethodSelection() {
        if(tree.getSelectedNodes().isEmpty() || mergeMethodGroup == null) {
            return;
        }
        updateRadioButtonsEnabled();
        JRadioButton radio = findRadioButton(computeMergeMethod());
        if (radio == null) {
            radio = findRadioButton(ConflictTree.FREE_LABEL);
        }
        if(radio != null) {
            mergeMethodGroup.setSelected(radio.getModel(), true);
        }
    }

    // Returns the merge method shared by the selected elements, or the free method when they differ.
    private String computeMergeMethod() {
        List selected = tree.getSelectedElements();
        if (selected == null || selected.isEmpty()) {
            return ConflictTree.FREE_LABEL;
        }
        Map labels = tree.getLabels();
        if (labels == null || labels.isEmpty()) {
            return defaultMergeMethod();
        }
        // With recursive display on, the selection is extended with child nodes that are
        // UModelElements. Iterating over a copy keeps the loop apart from the set being extended.
        Set set = new LinkedHashSet(selected);
        if (isShowInTableRecursively()) {
            for (Iterator iter = new ArrayList(selected).iterator(); iter.hasNext();) {
                UModelElement element = (UModelElement) iter.next();
                List children = tree.findNodes(element);
                if (children == null) {
                    continue;
                }
                for (Iterator iter2 = children.iterator(); iter2
                    .hasNext();) {
                    Object next = iter2.next();
                    if (next instanceof UModelElement) {
                        UModelElement child = (UModelElement) next;
                        set.add(child);
                    }
                }
            }
        }
        // Example: two selected packages labelled WORK and IMPORT give a set of size 2, so the
        // result is FREE. If no element is mergeable, the default method is used.
        Set mergeMethodSet = new LinkedHashSet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            UModelElement element = (UModelElement) iter.next();
            if (!isMergeableElement(element)) {
                continue;
            }
            mergeMethodSet.add(getMergeMethod(element, labels));
        }
        if (mergeMethodSet.size() > 1) {
            return ConflictTree.FREE_LABEL;
        } else if (mergeMethodSet.size() == 1) {
            return (String) mergeMethodSet.iterator().next();
        } else {
            return defaultMergeMethod();
        }
    }

    /**
     * WORK when keepBase is set, otherwise IMPORT.
     */
    private String defaultMergeMethod() {
        return keepBase ? ConflictTree.WORK_LABEL : ConflictTree.IMPORT_LABEL;
    }

    /**
     * The same four element kinds that containsLeafNode treats as non-leaf.
     */
    private static boolean isMergeableElement(UModelElement element) {
        return (element instanceof UPackage)
        || (element instanceof UDiagram)
        || (element instanceof UClassifier)
        || (element instanceof UOperation);
    }

    private String getMergeMethod(UModelElement element, Map labels) {
        if (!labels.containsKey(element)) {
            return defaultMergeMethod();
        }
        String mergeMethod = (String) labels.get(element);
        if (mergeMethod == null || mergeMethod.isEmpty()) {
            return defaultMergeMethod();
        }
        return mergeMethod;
    }
    
    /**
     * The radios are disabled only when recursive display is off and the selection contains a
     * leaf. An empty selection counts as containing a leaf.
     */
    private void updateRadioButtonsEnabled() {
        boolean flag = true;
        if(!isShowInTableRecursively()
        		&& containsLeafNode(tree.getSelectedNodes())) {
            flag = false;
        }
        if(mergeMethodGroup != null) {
            for(Enumeration e = mergeMethodGroup.getElements(); e.hasMoreElements(); ) {
                JRadioButton b = (JRadioButton)e.nextElement();
                b.setEnabled(flag);
            }
        }
    }
    
    // True when nothing is selected or a selected node is not a package, diagram, classifier or operation.
    private boolean containsLeafNode(List nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return true;
        }
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            // Expects JomtTreeNode entries whose user object is a PresentationHolder. A node whose
            // content is a String counts as a leaf whatever its element type.
            JomtTreeNode node = (JomtTreeNode) iter.next();
            PresentationHolder ew = (PresentationHolder) node.getUserObject();
            UElement element = ew.getElement();
            if (ew.getContent() instanceof String) {
                return true;
            }
            if (element instanceof UPackage
                || element instanceof UDiagram
                || element instanceof UClassifier
                || element instanceof UOperation
                ) {
                continue;
            }
            return true;
        }
        return false;
    }


    /**
     * Needs mergeMethodGroup to be built. Gives the first radio whose action command equals the
     * string, or null.
     */
    private JRadioButton findRadioButton(String command) {
        for(Enumeration e = mergeMethodGroup.getElements(); e.hasMoreElements(); ) {
        	JRadioButton b = (JRadioButton)e.nextElement();
            if(b.getActionCommand().equals(command)) {
                return b;
            }
        }
        return null;
    }

    /**
     * These three read the check boxes' live state, so they work only after the panels are built.
     */
    private boolean isShowOnlyConflicts() {
        return showOnlyConflictsBox.isSelected();
    }
    
    private boolean isShowInTableRecursively() {
        return showInTableRecursivelyBox.isSelected();
    }
    
    private boolean isShowAutoSolved() {
        return showAutoSolvedBox.isSelected();
    }

    @Override
    protected Dimension getDefaultSize() {
        // The 900x600 base size is scaled and rounded up. For example, a scale of 1.25 gives
        // 1125x750.
        double scale = JomtUtilities2.getIconDefaultScale();
        int width = (int)Math.ceil(900 * scale);
        int height = (int)Math.ceil(600 * scale);
        return new Dimension(width, height);
    }

    @Override
    protected String[] getSizeKeys() {
        // Keys in the order width, height, x, y.
        return new String[] {
            "ui.flexibleMergeDialog.size.width",
            "ui.flexibleMergeDialog.size.height",
            "ui.flexibleMergeDialog.location.x",
            "ui.flexibleMergeDialog.location.y",
        };
    }

    @Override
    public boolean isKeepBaseMatrixValue() {
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            ConflictItem item = (ConflictItem) iter.next();
            if (item.isMatrixValue()) {
                return item.isKeepBase();
            }
        }
        return false;
    }
    
    @Override
    public void keyPressed(KeyEvent e) {
        // Escape cancels exactly as the Cancel button does.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            confirmed = false;
            setVisible(false);
            clear();
        }
    }
    
    @Override
    public void setVisible(boolean isVisible) {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        manager.setDismissDelay(isVisible ? Integer.MAX_VALUE : 10000);
        conflictTable.setHideDifferentPresentationAttributes(!AppContext.preferences.getBoolean(showInTableAttributesKey));
        super.setVisible(isVisible);
    }
}
