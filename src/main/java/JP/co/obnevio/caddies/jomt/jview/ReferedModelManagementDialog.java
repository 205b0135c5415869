/*
 * Shows and edits the chain of model files referenced by the current project, in a modal dialog.
 * reloadTree reads the reference count and paths stored as tagged values on the model, builds a
 * ReferModelNode tree from them and mirrors it into a fully expanded JTree. refreshDetail runs on
 * every selection change and fills the right-hand detail panel, the state style and the button
 * enablement. Button actions turn the selection into ReferedModelEntry lists, absolute reference
 * chains and child-index paths, pass them to command objects run through CommandExecutor, and then
 * rebuild the tree. The selection survives a rebuild through two pending fields, which reloadTree
 * consumes and clears.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jcontrol.AddReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClearReferenceModelInformationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyReferencedPathCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferenceChainCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.ApiElementConverter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;

/**
 * A single actionPerformed handles every button except Refresh, dispatching on the action command
 * string; keyPressed overrides a BaseDialog hook so that Escape closes the dialog.
 */
public class ReferedModelManagementDialog
    extends BaseDialog
    implements ActionListener {

    //JTreeコンポーネント
    private JTree tree;
    /**
     * Shows the path exactly as stored on the selected node; for the root it shows the root's
     * getName2 instead.
     */
    private JTextArea storedPathArea;
    /**
     * Shows the stored path resolved to an absolute file name against the parent's directory; for
     * the root it shows the current project file.
     */
    private JTextArea resolvedPathArea;
    private JLabel lastTimeStampLabel;
    private JLabel builtinTimeStampLabel;
    /**
     * Both scroll panes have their scrollbars turned off, so long paths wrap by word;
     * setPathAreaHeight resizes them.
     */
    private JScrollPane storedPathScrollPane;
    private JScrollPane resolvedPathScrollPane;

    private JPanel warningPanel;
    private JTextArea warningArea;
    /**
     * Holds the three label/value rows for the two timestamps and the state; the root branch of
     * refreshDetail hides it and showDetailRows shows it again.
     */
    private JPanel timeStampPanel;
    private JLabel timeStampTitleLabel;
    private JLabel builtinTimeStampTitleLabel;
    private JLabel stateTitleLabel;

    private JPanel statePanel;
    /**
     * Text and style are set together, through getStateText and updateStateStyle, from the
     * selected node's state number.
     */
    private JTextArea stateArea;
    private JButton modifyPathButton;
    private JButton deleteButton;
    private JButton updateButton;
    private JButton clearButton;
    private JButton addButton;


    /**
     * Set after each command; when true, reloadTree flushes ApiElementConverter once more after
     * rebuilding the tree.
     */
    protected boolean modified = false;

    /**
     * A single child-index path from the root used to reselect one node after a rebuild, e.g. {0,
     * 2} is the third child of the root's first child; reloadTree nulls it once used.
     */
    private int[] pendingSelectionIndices = null;
    /**
     * A list of int[] child-index paths used to restore a multi-row selection; reloadTree tries it
     * before pendingSelectionIndices and then nulls it.
     */
    private java.util.List pendingSelectionPaths = null;
    /**
     * Colours used by updateStateStyle for states 1, 2 and 3 respectively; every other state uses
     * the look-and-feel foreground.
     */
    static final Color orangeColor = new Color(230, 120, 30);
    static final Color grayColor = Color.GRAY;
    static final Color redColor = Color.RED;

    private static final org.slf4j.Logger logger =
        org.slf4j.LoggerFactory
            .getLogger(ReferedModelManagementDialog.class);

    /**
     * ダイアログを生成します。
     *
     * @param parent
     */
    public ReferedModelManagementDialog(Frame parent) {
        // The second argument makes the dialog modal, so the caller blocks until Close or Escape
        // hides it.
        super(parent, true);

        // The content and button panels must exist before reloadTree runs, because reloading sets
        // the tree model and refreshDetail writes to the detail fields and buttons.
        Container contentPane = getContentPane();
        JPanel rootPanel = new JPanel(new BorderLayout(8, 12));
        rootPanel.setBorder(new EmptyBorder(12, 12, 8, 12));
        rootPanel.add(createContentPanel(), BorderLayout.CENTER);
        contentPane.add(rootPanel, BorderLayout.CENTER);

        JPanel buttonArea = new JPanel(new BorderLayout());
        buttonArea.setBorder(new EmptyBorder(0, 12, 12, 12));
        buttonArea.add(createButtonPanel(), BorderLayout.CENTER);
        contentPane.add(buttonArea, BorderLayout.SOUTH);

        // With no pending selection set yet, reloadTree already selects the root; selectRoot then
        // selects it again.
        reloadTree(); // ツリーを更新
        selectRoot();
        setTitle(translate("ui.refered_model_management_dialog.title"));
        // pack runs after all components are added so their preferred sizes are known, and
        // centring on the parent comes after pack so it uses the final size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Splits the tree on the left from the details on the right; a resize weight of 0.4 gives the
     * tree 40% of any extra width.
     */
    private JPanel createContentPanel() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(createTreePanel());
        splitPane.setRightComponent(createDetailPanel());
        splitPane.setResizeWeight(0.4);
        // The preferred size follows the icon scale, e.g. a scale of 1.5 gives ceil(800*1.5)=1200
        // by ceil(360*1.5)=540 pixels.
        double scale = JomtUtilities2.getIconDefaultScale();
        int prefWidth = (int) Math.ceil(800 * scale);
        int prefHeight = (int) Math.ceil(360 * scale);
        splitPane.setPreferredSize(new Dimension(prefWidth, prefHeight));
        JPanel container = new JPanel(new BorderLayout());
        container.add(splitPane, BorderLayout.CENTER);
        return container;
    }

    /**
     * Builds the titled tree column; the tree field is created here and so is not usable until
     * this method has run.
     */
    private JPanel createTreePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(new EmptyBorder(4, 0, 0, 0));
        JLabel treeLabel =
            new JLabel(translate("ui.refered_model_management_dialog.tree.title"));
        panel.add(treeLabel, BorderLayout.NORTH);
        tree = new JTree();
        // Discontiguous selection lets several rows be selected at once for update, delete and
        // clear; add and modify path reject multi-row selections themselves.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        tree.setRootVisible(true);
        // The renderer receives the dialog itself.
        tree.setCellRenderer(new ReferTreeCellRenderer(this));
        // Every selection change, including those made by reloadTree and selectRoot, recomputes
        // the detail panel and the buttons.
        tree.addTreeSelectionListener(e -> refreshDetail());
        var scrollPane = new javax.swing.JScrollPane(tree);
        scrollPane.setPreferredSize(new java.awt.Dimension(280, 300));
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Lays the details out as one GridBag column: row 0 a spacer, rows 1 to 4 the stored and
     * resolved path labels and areas, row 5 the timestamp rows with the per-selection buttons, and
     * row 6 an empty filler that takes all spare height.
     */
    private JPanel createDetailPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(4, 0, 0, 0));
        panel.setMinimumSize(new Dimension(280, 0));
        panel.setPreferredSize(new Dimension(380, 320));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 8, 0);
        // The label is only measured, never added, so the spacer's height equals the tree title's
        // height plus 8 and the first detail label lines up with the top of the tree.
        JLabel spacerLabel =
            new JLabel(translate("ui.refered_model_management_dialog.tree.title"));
        panel.add(
            Box.createVerticalStrut(spacerLabel.getPreferredSize().height + 8),
            gbc
        );

        gbc.gridy = 1;
        gbc.gridwidth = 2;
        var pathStoredLabel = new JLabel(translate("ui.dialog.refer_model_management.detail.path_stored") + ":");
        pathStoredLabel.setToolTipText(translate("ui.dialog.refer_model_management.detail.path_stored.tooltip"));
        panel.add(pathStoredLabel, gbc);
        storedPathArea = new JTextArea(4, 30);
        storedPathArea.setEditable(false);
        storedPathArea.setLineWrap(true);
        storedPathArea.setWrapStyleWord(true);
        storedPathArea.setMargin(new Insets(8, 4, 8, 4));

        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        storedPathScrollPane = new JScrollPane(storedPathArea);
        // Keeps the default width but fixes the height at 72 pixels; refreshDetail later changes
        // it through setPathAreaHeight.
        storedPathScrollPane.setPreferredSize(new Dimension(storedPathScrollPane.getPreferredSize().width, 72));
        storedPathScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        storedPathScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        panel.add(storedPathScrollPane, gbc);

        gbc.gridy = 3;
        panel.add(new JLabel(translate("ui.dialog.refer_model_management.detail.path_resolved") + ":"), gbc);
        resolvedPathArea = new JTextArea(4, 30);
        resolvedPathArea.setEditable(false);
        resolvedPathArea.setLineWrap(true);
        resolvedPathArea.setWrapStyleWord(true);
        resolvedPathArea.setMargin(new Insets(8, 4, 8, 4));
        resolvedPathArea.setToolTipText(translate("ui.dialog.refer_model_management.detail.path_resolved.tooltip"));
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        resolvedPathScrollPane = new JScrollPane(resolvedPathArea);
        resolvedPathScrollPane.setPreferredSize(new Dimension(resolvedPathScrollPane.getPreferredSize().width, 72));
        resolvedPathScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        resolvedPathScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        panel.add(resolvedPathScrollPane, gbc);

        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;

        gbc.gridx = 0;
        gbc.gridy = 5;
        JPanel bottomPanel = new JPanel(new BorderLayout(0, 0));
        bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        bottomPanel.setMinimumSize(new Dimension(0, 90));
        bottomPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 90));
        JPanel bottomNorthPanel = new JPanel();
        bottomNorthPanel.setLayout(new BoxLayout(bottomNorthPanel, BoxLayout.Y_AXIS));
        bottomNorthPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        warningPanel = new JPanel(new BorderLayout(0, 0));
        warningPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        warningArea = new JTextArea();
        warningArea.setEditable(false);
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        warningArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        warningArea.setMargin(new Insets(0, 0, 0, 0));
        // The warning text takes the panel's background so it reads as a plain label rather than
        // an input box.
        warningArea.setBackground(panel.getBackground());
        warningPanel.add(warningArea, BorderLayout.CENTER);
        warningPanel.setVisible(false);
        bottomNorthPanel.add(warningPanel);
        timeStampPanel = new JPanel(new GridBagLayout());
        GridBagConstraints timeStampGbc = new GridBagConstraints();
        timeStampGbc.anchor = GridBagConstraints.NORTHWEST;
        timeStampGbc.insets = new Insets(0, 0, 0, 8);
        timeStampGbc.gridx = 0;
        timeStampGbc.gridy = 0;
        timeStampGbc.weightx = 0;
        // Each title label is given a fixed width of 150 pixels so that the value column starts at
        // the same x on all three rows.
        timeStampTitleLabel = new JLabel(translate("ui.table.header.refered_models_time_stamps.label") + ":");
        timeStampTitleLabel.setPreferredSize(
            new Dimension(150, timeStampTitleLabel.getPreferredSize().height)
        );
        timeStampPanel.add(timeStampTitleLabel, timeStampGbc);
        timeStampGbc.gridx = 1;
        timeStampGbc.insets = new Insets(0, 0, 0, 0);
        timeStampGbc.fill = GridBagConstraints.HORIZONTAL;
        timeStampGbc.weightx = 1.0;
        lastTimeStampLabel = new JLabel();
        timeStampPanel.add(lastTimeStampLabel, timeStampGbc);
        timeStampGbc.gridx = 0;
        timeStampGbc.insets = new Insets(0, 0, 0, 8);
        timeStampGbc.fill = GridBagConstraints.NONE;
        timeStampGbc.weightx = 0;
        timeStampGbc.gridy = 1;
        // The title of the second timestamp row depends on the merge_model.use_builtin_time
        // preference, which updateAllReferences also passes to the update-all command.
        String builtinTimeStampKey =
            AppContext.preferences.getBoolean("merge_model.use_builtin_time")
                ? "ui.table.header.refered_models_time_stamps3.label"
                : "ui.table.header.refered_models_time_stamps2.label";
        builtinTimeStampTitleLabel = new JLabel(translate(builtinTimeStampKey) + ":");
        builtinTimeStampTitleLabel.setPreferredSize(
            new Dimension(150, builtinTimeStampTitleLabel.getPreferredSize().height)
        );
        timeStampPanel.add(builtinTimeStampTitleLabel, timeStampGbc);
        timeStampGbc.gridx = 1;
        timeStampGbc.insets = new Insets(0, 0, 0, 0);
        timeStampGbc.fill = GridBagConstraints.HORIZONTAL;
        timeStampGbc.weightx = 1.0;
        builtinTimeStampLabel = new JLabel();
        timeStampPanel.add(builtinTimeStampLabel, timeStampGbc);
        timeStampGbc.gridx = 0;
        timeStampGbc.insets = new Insets(0, 0, 0, 8);
        timeStampGbc.fill = GridBagConstraints.NONE;
        timeStampGbc.weightx = 0;
        timeStampGbc.gridy = 2;
        stateTitleLabel = new JLabel(translate("ui.table.header.refered_models_state.label") + ":");
        stateTitleLabel.setPreferredSize(
            new Dimension(150, stateTitleLabel.getPreferredSize().height)
        );
        timeStampPanel.add(stateTitleLabel, timeStampGbc);
        timeStampGbc.gridx = 1;
        timeStampGbc.insets = new Insets(0, 0, 0, 0);
        // The state value sits in column 1 of row 2; its constraints still carry fill NONE and
        // weightx 0 from the title label, and showDetailRows later rewrites them.
        this.stateArea = new JTextArea(2, 28);
        stateArea.setEditable(false);
        stateArea.setLineWrap(true);
        stateArea.setWrapStyleWord(true);
        stateArea.setBorder(
            BorderFactory.createEmptyBorder(2, 0, 0, 0)
        );
        stateArea.setMargin(new Insets(0, 0, 0, 0));
        statePanel = new JPanel(new BorderLayout(0, 0));
        statePanel.add(stateArea, BorderLayout.CENTER);
        timeStampPanel.add(statePanel, timeStampGbc);
        // These settings, together with gridy 5, are the constraints used when rightArea is added
        // further down.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.gridwidth = 2;
        timeStampPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        bottomNorthPanel.add(timeStampPanel);
        bottomPanel.add(bottomNorthPanel, BorderLayout.SOUTH);

        JPanel rightArea = new JPanel();
        rightArea.setLayout(new BoxLayout(rightArea, BoxLayout.Y_AXIS));
        rightArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightArea.add(bottomPanel);
        rightArea.add(Box.createVerticalStrut(14));

        // Holds the buttons that act on the current tree selection; update, delete and clear start
        // disabled, and refreshDetail sets all of them on every selection change.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        addButton = new JButton(translate("projectview.button.add.label") + translate("projectview.button.three_dot_leader.label"));
        addButton.setActionCommand("add");
        addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip"));
        addButton.addActionListener(this);
        buttonPanel.add(addButton);
        updateButton = new JButton(translate("projectview.button.update.label"));
        updateButton.setActionCommand("update");
        updateButton.setToolTipText(translate("ui.dialog.refer_model_management.button.update.tooltip"));
        updateButton.addActionListener(this);
        updateButton.setEnabled(false);
        buttonPanel.add(updateButton);
        deleteButton = new JButton(translate("projectview.button.delete.label"));
        deleteButton.setActionCommand("delete");
        deleteButton.setToolTipText(translate("ui.dialog.refer_model_management.button.delete.tooltip"));
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(false);
        buttonPanel.add(deleteButton);
        clearButton = new JButton(translate("ui.dialog.refer_model_management.button.clear.label"));
        clearButton.setActionCommand("clear");
        clearButton.setToolTipText(translate("ui.dialog.refer_model_management.button.clear.tooltip"));
        clearButton.addActionListener(this);
        clearButton.setEnabled(false);
        buttonPanel.add(clearButton);
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightArea.add(buttonPanel);

        // パス変更ボタンも同じ行に配置
        modifyPathButton = new JButton(translate("ui.dialog.refer_model_management.button.modify_path.label") + translate("projectview.button.three_dot_leader.label"));
        modifyPathButton.setActionCommand("modifyPath");
        modifyPathButton.setToolTipText(translate("ui.dialog.refer_model_management.button.modify_path.tooltip"));
        modifyPathButton.addActionListener(this);
        buttonPanel.add(modifyPathButton);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Row 5 holds the timestamp block, a 14-pixel gap and the per-selection buttons stacked
        // vertically.
        panel.add(rightArea, gbc);

        // The empty panel with weighty 1.0 absorbs the spare height, so the rows above stay pinned
        // to the top.
        gbc.gridy = 6;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        panel.add(new JPanel(), gbc);
        gbc.gridwidth = 1;
        gbc.weighty = 0;
        return panel;
    }

    /**
     * Picks one of five layouts: nothing usable selected, entries without a model node on the lead
     * path, the root, a circular node, or an ordinary reference node. Only the first selected path
     * decides the detail text, while the button enablement depends on whether any selected rows
     * produced entries.
     */
    private void refreshDetail() {
        java.util.List refs = getSelectedReferences();
        ReferModelNode node = getSelectedNode();
        // Nothing usable is selected: the text is cleared, the actions on the selection are
        // disabled, and add stays enabled so a reference can be added at the top level.
        if (node == null && refs.isEmpty()) {
            storedPathArea.setText("");
            resolvedPathArea.setText("");
            lastTimeStampLabel.setText("");
            builtinTimeStampLabel.setText("");
            warningPanel.setVisible(false);
            warningArea.setText("");
            setPathAreaHeight(36);
            showDetailRows();
            stateArea.setText("");
            updateStateStyle(-1);
            setButtonsEnabled(false);
            addButton.setEnabled(true);
            addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip"));
            return;
        }
        // This branch is reached when the selection produced entries but the lead path does not
        // end in a ReferModelNode; the detail text is blank, yet the actions stay enabled for the
        // entries.
        if (node == null) {
            warningPanel.setVisible(false);
            setPathAreaHeight(36);
            showDetailRows();
            storedPathArea.setText("");
            resolvedPathArea.setText("");
            lastTimeStampLabel.setText("");
            builtinTimeStampLabel.setText("");
            stateArea.setText("");
            updateStateStyle(-1);
            setButtonsEnabled(true);
            addButton.setEnabled(true);
            addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip"));
            return;
        }
        // The root never becomes an entry, so the actions are enabled only if other selected rows
        // produced entries. The timestamp rows are hidden, and revalidating the parent lets the
        // layout close the gap they leave.
        if (node.isRoot()) {
            storedPathArea.setText(node.getName2());
            resolvedPathArea.setText(getCurrentProjectPath());
            lastTimeStampLabel.setText("");
            builtinTimeStampLabel.setText("");
            setPathAreaHeight(36);
            warningPanel.setVisible(false);
            timeStampPanel.setVisible(false);
            timeStampPanel.getParent().revalidate();
            setButtonsEnabled(!refs.isEmpty());
            addButton.setEnabled(true);
            addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip"));
            return;
        }

        warningPanel.setVisible(false);
        setPathAreaHeight(36);
        showDetailRows();
        // A circular node keeps modify, update, delete and clear available for the selection, but
        // add is disabled and the state shows the cycle text in red bold, matching state 3.
        if (node.isCircular()) {
            storedPathArea.setText(node.getPath());
            ReferModelNode parent = getParentNode();
            // When the parent is the root, parentDir is null; otherwise only the parent's own
            // stored path is made absolute, not the whole chain above it.
            String parentDir = (parent != null && !parent.isRoot())
                ? resolveAbsolutePath(parent.getPath()) : null;
            resolvedPathArea.setText(ReferModelUtil.resolveRefPathToAbsolute(node.getPath(), parentDir));
            lastTimeStampLabel.setText("");
            builtinTimeStampLabel.setText("");
            stateArea.setText(translate("ui.refered_model_management_dialog.detail.cycle"));
            updateStateStyle(3);
            setButtonsEnabled(!refs.isEmpty());
            addButton.setEnabled(false);
            addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip.disabled_cycle"));
            return;
        }
        // State 2 disables add and gives it the not-found tooltip; addReferences also returns
        // early for this state.
        if (node.getState() == 2) {
            addButton.setEnabled(false);
            addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip.disabled_not_found"));
        } else {
            addButton.setEnabled(true);
            addButton.setToolTipText(translate("ui.dialog.refer_model_management.button.add.tooltip"));
        }

        storedPathArea.setText(node.getPath());
        ReferModelNode parent = getParentNode();
        String parentDir = (parent != null && !parent.isRoot())
            ? resolveAbsolutePath(parent.getPath()) : null;
        resolvedPathArea.setText(ReferModelUtil.resolveRefPathToAbsolute(node.getPath(), parentDir));
        // The merged timestamp goes in the first row and the project timestamp in the second,
        // whose title depends on the preference read when the panel was built.
        lastTimeStampLabel.setText(node.getMergedTimeStamp());
        builtinTimeStampLabel.setText(node.getProjectTimeStamp());
        stateArea.setText(getStateText(node.getState()));
        updateStateStyle(node.getState());
        setButtonsEnabled(!refs.isEmpty());
    }

    /**
     * Converts a pixel height into a row count for both path areas, e.g. 36 pixels with a 17-pixel
     * font line gives max(2, 36/17)=2 rows. The line height is never taken below 16 and the row
     * count never below 2.
     */
    private void setPathAreaHeight(int pixels) {
        int lineHeight = 18;
        java.awt.Font font = storedPathArea.getFont();
        if (font != null) {
            lineHeight = storedPathArea.getFontMetrics(font).getHeight();
        }
        lineHeight = Math.max(16, lineHeight);
        int pixelRows = Math.max(2, pixels / lineHeight);
        storedPathArea.setRows(pixelRows);
        resolvedPathArea.setRows(pixelRows);

        // 基準幅(初期preferredWidth)を保持したまま高さのみ変更
        int w = storedPathScrollPane.getPreferredSize().width;
        // A width below 100 means the pane has not yet been laid out, so 280 is used instead.
        if (w < 100) w = 280; // 未計算時フォールバック
        // The same Dimension instance becomes the preferred size of both panes, so the two path
        // areas always match.
        Dimension sz = new Dimension(w, pixels);
        storedPathScrollPane.setPreferredSize(sz);
        storedPathScrollPane.setMinimumSize(new Dimension(50, pixels));
        resolvedPathScrollPane.setPreferredSize(sz);
        resolvedPathScrollPane.setMinimumSize(new Dimension(50, pixels));

        // 上位方向に revalidate を伝搬させてスクロールペインのサイズ変更を即時反映
        java.awt.Container c = storedPathScrollPane.getParent();
        while (c != null) {
            c.revalidate();
            c = c.getParent();
        }
    }

    /**
     * Makes the timestamp block and its labels visible again after the root branch hid the block,
     * and puts the state cell back in column 1 with a width of one cell.
     */
    private void showDetailRows() {
        timeStampPanel.setVisible(true);
        timeStampTitleLabel.setVisible(true);
        lastTimeStampLabel.setVisible(true);
        builtinTimeStampTitleLabel.setVisible(true);
        builtinTimeStampLabel.setVisible(true);
        stateTitleLabel.setVisible(true);
        java.awt.GridBagLayout layout =
            (java.awt.GridBagLayout) timeStampPanel.getLayout();
        // GridBagLayout.getConstraints returns a copy, so the changed constraints only take effect
        // through setConstraints.
        java.awt.GridBagConstraints gbc =
            layout.getConstraints(statePanel);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        layout.setConstraints(statePanel, gbc);
        if (timeStampPanel.getParent() != null) {
            timeStampPanel.getParent().revalidate();
        }
    }

    /**
     * Styles the state text by state number: 1 orange, 2 gray and 3 red, each in bold; -1, 0 and
     * any other value use the look-and-feel foreground (black if none) in plain text.
     */
    private void updateStateStyle(int state) {
        java.awt.Font font = stateArea.getFont();
        // Falls back to the look-and-feel text area font; with no font at all the style is left
        // unchanged.
        if (font == null) font = javax.swing.UIManager.getFont("TextArea.font");
        if (font == null) return;
        // Normalising to plain first means repeated calls derive bold from plain and never stack
        // styles.
        if (font.getStyle() != java.awt.Font.PLAIN)
            font = font.deriveFont(java.awt.Font.PLAIN);
        if (state == 1) {
            stateArea.setForeground(orangeColor);
            stateArea.setFont(font.deriveFont(java.awt.Font.BOLD));
        } else if (state == 2) {
            stateArea.setForeground(grayColor);
            stateArea.setFont(font.deriveFont(java.awt.Font.BOLD));
        } else if (state == 3) {
            stateArea.setForeground(redColor);
            stateArea.setFont(font.deriveFont(java.awt.Font.BOLD));
        } else {
            Color fg = javax.swing.UIManager.getColor("TextArea.foreground");
            if (fg == null) fg = Color.BLACK;
            stateArea.setForeground(fg);
            stateArea.setFont(font);
        }
    }

    /**
     * Toggles the four actions that work on the current selection; add is handled separately by
     * each branch of refreshDetail.
     */
    private void setButtonsEnabled(boolean enabled) {
        modifyPathButton.setEnabled(enabled);
        updateButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    /**
     * Returns the absolute path of the current project file, or "" when there is no project, no
     * document, the document path equals "no_title", or the conversion throws; failures are logged
     * only at debug level.
     */
    private String getCurrentProjectPath() {
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            if (project == null || project.doc == null || "no_title".equals(project.doc.getFilePath())) return "";
            return ReferModelUtil.checkAbsolutePath(project.doc.getFilePath()).getAbsolutePath();
        } catch (Exception e) {
            logger.debug("Failed to get current project path", e);
            return "";
        }
    }

    /**
     * 指定パスを ReferModelUtil.checkAbsolutePath で絶対ファイル名に変換して返します。
     *
     * @param path 変換する参照パス
     * @return 絶対ファイル名。path が null または空の場合は空文字、変換に失敗した場合は path
     */
    private String resolveAbsolutePath(String path) {
        if (path == null || path.isEmpty()) return "";
        try {
            return ReferModelUtil.checkAbsolutePath(path).getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * ツリーパスの depth=1..depth の各ノードをルートから順に resolveRefPathToAbsolute し、絶対パスを返します。
     *
     * @param treePath 対象ツリーパス（root は除く）
     * @param depth 処理するノード数（depth=1 は root の直下から）
     * @return 絶対パス。途中にパスを持たないノードがある場合は null
     */
    private String resolveAbsolutePathAt(TreePath treePath, int depth) {
        // Resolves the chain from the node directly under the root down to the given depth, each
        // stored path relative to the previous result. For root, A, B and depth 2, A is resolved
        // with a null parent, then B against A's absolute path. The depth must be below the path
        // count, and any root, non-model or path-less node on the way yields null.
        if (treePath == null || depth < 1 || depth >= treePath.getPathCount()) return null;
        String parentResolved = null;
        for (int i = 1; i <= depth; i++) {
            Object n = treePath.getPathComponent(i);
            if (!(n instanceof DefaultMutableTreeNode)) return null;
            Object uo = ((DefaultMutableTreeNode) n).getUserObject();
            if (!(uo instanceof ReferModelNode)) return null;
            ReferModelNode rn = (ReferModelNode) uo;
            if (rn.isRoot()) return null;
            if (rn.getPath() == null) return null;
            parentResolved = ReferModelUtil.resolveRefPathToAbsolute(rn.getPath(), parentResolved);
        }
        return parentResolved;
    }

    /**
     * ツリーで選択されたノードの絶対パスを取得します。
     * ルートまたは未選択の場合は null を返します。
     */
    private String getSelectedAbsolutePath() {
        // Uses only the lead selection path and resolves the whole chain down to its last node.
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null || treePath.getPathCount() < 2) return null;
        return resolveAbsolutePathAt(treePath, treePath.getPathCount() - 1);
    }

    /**
     * Returns one absolute path per level below the root, ending with the selected node, e.g. for
     * root, A, B it returns [abs(A), abs(A then B)]. Entries are null where resolveAbsolutePathAt
     * gives null, and the result is null for a root or empty selection.
     */
    private String[] getSelectedAbsolutePaths() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null || treePath.getPathCount() < 2) return null;
        int n = treePath.getPathCount() - 1;
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            paths[i] = resolveAbsolutePathAt(treePath, i + 1);
        }
        return paths;
    }

    /**
     * Like getSelectedAbsolutePaths but stops at the parent of the selected node, so it needs at
     * least three path components: root, A, B gives [abs(A)], and a direct child of the root gives
     * null.
     */
    private String[] getParentAbsolutePaths() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null || treePath.getPathCount() < 3) return null;
        int n = treePath.getPathCount() - 2;
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            paths[i] = resolveAbsolutePathAt(treePath, i + 1);
        }
        return paths;
    }

    /**
     * Maps a state number to its label key: 1 update, 2 delete, 3 the cycle text, and anything
     * else the latest label.
     */
    private String getStateText(int state) {
        switch (state) {
        case 1: return translate("ui.table.header.refered_models_state.update.label");
        case 2: return translate("ui.table.header.refered_models_state.delete.label");
        case 3: return translate("ui.refered_model_management_dialog.detail.cycle");
        default: return translate("ui.table.header.refered_models_state.latest.label");
        }
    }

    /**
     * ボタンパネルを生成します。
     *
     * @return ボタンパネル
     */
    private JPanel createButtonPanel() {
        // Refresh calls reloadTree directly; with no pending selection set, the rebuilt tree
        // selects the root.
        JButton refreshButton = new JButton(translate("ui.dialog.refer_model_management.tree.popup.refresh.label"));
        refreshButton.setToolTipText(translate("ui.dialog.refer_model_management.tree.popup.refresh.tooltip"));
        refreshButton.addActionListener(e -> reloadTree());

        JButton updateAllButton = new JButton(translate("projectview.button.update_all.label"));
        updateAllButton.setToolTipText(translate("ui.dialog.refer_model_management.button.update_all.tooltip"));
        updateAllButton.setActionCommand("updateAll");
        updateAllButton.addActionListener(this);

        JButton updateAllForceButton =
            new JButton(translate("projectview.button.update_all_force.label"));
        updateAllForceButton.setToolTipText(translate("ui.dialog.refer_model_management.button.update_all_force.tooltip"));
        updateAllForceButton.setActionCommand("updateAllForce");
        updateAllForceButton.addActionListener(this);

        // Close is sent through actionPerformed with the "close" command, which only hides the
        // dialog.
        JButton okButton = new JButton(translate("projectview.button.close.label"));
        okButton.setActionCommand("close");
        okButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(8, 12, 8, 12);
        gbc.gridx = 0;
        gbc.gridy = 0;
        buttonPanel.add(refreshButton, gbc);

        gbc.gridx = 1;
        buttonPanel.add(updateAllButton, gbc);

        gbc.gridx = 2;
        buttonPanel.add(updateAllForceButton, gbc);
        gbc.gridx = 3;
        buttonPanel.add(okButton, gbc);

        return buttonPanel;
    }

    /**
     * 翻訳文字列を取得する。
     * @param key 翻訳キー
     * @return 翻訳文字列
     */
    private static String translate(String key) {
        // Falls back to the key itself when the resource has no text for it, so a missing
        // translation shows as its key rather than as null.
        String translated =
            SystemSettings.getMessageResource().getString(key);
        if (translated == null) {
            return key;
        }
        return translated;
    }

    /**
     * ボタンのアクションコマンドに応じた処理を呼び出す。
     *
     * @param e イベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands other than those listed below are ignored.
        String cmd = e.getActionCommand();
        if (cmd.equals("close")) {
            this.setVisible(false);
        } else if (cmd.equals("add")) {
            addReferences(); // 追加コマンドを行う。
        } else if (cmd.equals("delete")) {
            deleteReferences(); // 削除コマンドを行う。
        } else if (cmd.equals("update")) {
            updateReferences(); // 更新コマンドを行う。
        } else if (cmd.equals("updateAll")) {
            updateAllReferences(false); // すべてを更新する。
        } else if (cmd.equals("updateAllForce")) {
            updateAllReferences(true); // 強制的にすべてを更新する。
        } else if (cmd.equals("modifyPath")) {
            modifyPath();
        } else if (cmd.equals("clear")) {
            clearReferences();
        }
    }

    private void modifyPath() {
        // Needs exactly one selected path that yields exactly one entry; an empty selection
        // returns silently, and anything else shows a warning.
        TreePath[] paths = tree.getSelectionPaths();
        java.util.List refs = getSelectedReferences();
        if (refs.isEmpty()) return;
        if (paths == null || paths.length != 1 || refs.size() != 1) {
            ErrorReporter.showWarning("app", "refer_model_modify_path_select_one.message");
            return;
        }

        ModifyReferencedPathCommand comm = null;
        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                String className = resource.getProperty("jude.modify_refered_path_command");
                // The command class is named by a property in the settings resource and created by
                // reflection; without the resource nothing happens, and any failure, including a
                // bad class name, is only logged.
                comm = (ModifyReferencedPathCommand)Class.forName(className).newInstance();
                comm.setReferInfo((ReferedModelEntry) refs.get(0));
                // The chain passed here stops at the parent, because the command receives the
                // selected entry itself separately through setReferInfo.
                comm.setReferChain(getParentAbsolutePaths());
                comm.setDialog(this);
                // The lead node's index path is stored before execution so that the reload on
                // success reselects the same position.
                pendingSelectionIndices = getSelectedIndices();
                CommandExecutor.getInstance().execute(comm);
                // Reset to false so that the reload that follows does not flush
                // ApiElementConverter a second time.
                modified = false;
                if (comm.isSucceeded()) {
                    reloadTree();
                    ErrorReporter.showMessage("app", "refer_model_path_modified.message");
                }
            } catch (Exception e) {
                logger.error("error has occurred.", e);
            }
        }
    }

    /**
     * Clears the stored information of the selected references after confirmation, then reselects
     * a neighbour of the cleared rows, or the original rows if the command reports a lock.
     */
    private void clearReferences() {
        java.util.List refs = getSelectedReferences();
        if (refs.isEmpty()) return;
        // All entries must share the same referenceFilePath, as isSameDirectory checks; otherwise
        // a warning is shown and nothing runs.
        if (!isSameDirectory(refs)) {
            ErrorReporter.showWarning("app", "refer_model_delete_clear_select_siblings.message");
            return;
        }

        // Both the current index paths and the neighbour to select afterwards are computed here,
        // while the tree still matches the selection.
        java.util.List before = getSelectedIndexPaths();
        int[] afterIndices = computeSelectionAfterDelete(before);

        int ret = ErrorReporter.showConfirmDialog("app", "tell_no_clear_refer_model.message");
        // In silent mode the command runs whatever the dialog returns; otherwise any answer other
        // than 0 cancels.
        if (!ErrorReporter.isSilentMode() && ret != 0) {
            return;
        }

        ApiElementConverter.getInstance().flush();
        ClearReferenceModelInformationCommand comm = new ClearReferenceModelInformationCommand();
        comm.setEntries(refs);
        CommandExecutor.getInstance().execute(comm);
        modified = false;
        // A locked command restores the original rows; otherwise the neighbour computed earlier is
        // selected. Both setters rebuild the tree.
        if (comm.isLocked()) {
            setPendingSelectionPaths(before);
        } else {
            setPendingSelectionIndices(afterIndices);
        }
        // The completion message appears only when the command succeeded and was not locked.
        if (comm.isSucceeded() && !comm.isLocked()) {
            ErrorReporter.showMessage("app", "refer_model_clear_completed.message");
        }
    }

    /**
     * 参照モデルを追加します。
     */
    private void addReferences() {
        // Adding works from at most one selected node; with none or the root selected, the new
        // reference gets no parent path and no chain.
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null && paths.length > 1) {
            ErrorReporter.showWarning("app", "refer_model_add_select_one.message");
            return;
        }
        ReferModelNode selectedNode = getSelectedNode();
        // Circular nodes and nodes in state 2 cannot take children; refreshDetail has already
        // disabled the button for these cases.
        if (selectedNode != null && selectedNode.isCircular()) return;
        if (selectedNode != null && selectedNode.getState() == 2) return;

        // 親ディレクトリと参照チェーン(絶対パス)を決定
        //  - ルート選択 or 未選択: どちらも null
        //  - ノード選択: 選択ノードの絶対パスと、ルート直下から選択ノードまでの絶対パス列
        String parentPath = null;
        String[] selectedPaths = null;
        if (selectedNode != null && !selectedNode.isRoot()) {
            // For a real node, the file dialog starts from the node's absolute path, and the
            // command receives the chain from the node below the root down to the selected one.
            parentPath = getSelectedAbsolutePath();
            selectedPaths = getSelectedAbsolutePaths();
        }
        // The result is read as soon as setVisible returns; a null or empty result means nothing
        // is added.
        AddFileDialog addDialog = new AddFileDialog(this, "", parentPath);
        addDialog.setVisible(true);

        String filePath = addDialog.getResult();
        if (filePath != null && !filePath.equals("")) {
            ApiElementConverter.getInstance().flush();

            // 参照モデルの追加コマンド生成
            Resources resource = SystemSettings.getJudeProperties();
            if (resource != null) {
                try {
                    String className =
                        resource.getProperty("jude.add_refered_models_command");
                    AddReferedModelsCommand comm =
                        (AddReferedModelsCommand) Class.forName(className)
                            .newInstance();
                    // Only one file is added at a time, wrapped in a one-element array.
                    comm.setReferPaths(new String[]{filePath});
                    comm.canonicalPath(parentPath);
                    comm.setReferChain(selectedPaths);
                    // The lead node's child indices are passed to the command, and the command is
                    // then given the dialog through applySelectedIds.
                    comm.setSelectedIds(getSelectedIndices());
                    comm.applySelectedIds(this);
                    CommandExecutor.getInstance().execute(comm);
                    // modified follows the command's own updateNeeded flag, unlike delete and
                    // update, which always set it.
                    modified = comm.updateNeeded;
                } catch (Exception e) {
                    logger.error("error has occurred.", e);
                }
            }
        }
    }

    /**
     * 選択された参照モデルを削除します。
     */
    private void deleteReferences() {
        // Deletes the selected references after confirmation; like clear, it needs at least one
        // entry and all entries sharing a referenceFilePath.
        java.util.List refs = getSelectedReferences();
        if (refs.isEmpty()) return;
        if (!isSameDirectory(refs)) {
            ErrorReporter.showWarning("app", "refer_model_delete_clear_select_siblings.message");
            return;
        }
        // Unlike clear and the updates, only the dialog result decides here, with no silent-mode
        // check.
        if (ErrorReporter.showConfirmDialog("app", "tell_no_delete_refer_model.message") != 0) {
            return;
        }
        // The neighbour to select after deletion is computed before the tree changes and handed to
        // the command with setSelectionAfterDelete.
        java.util.List before = getSelectedIndexPaths();
        int[] afterIndices = computeSelectionAfterDelete(before);
        ApiElementConverter.getInstance().flush();
        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                String className =
                    resource.getProperty("jude.delete_refered_models_command");
                DeleteReferedModelsCommand comm =
                    (DeleteReferedModelsCommand) Class.forName(className)
                        .newInstance();
                comm.setReferItems(refs);
                comm.setDialog(this);
                comm.setSelectionAfterDelete(afterIndices);
                CommandExecutor.getInstance().execute(comm);
            } catch (Exception e) {
                logger.error("error has occurred.", e);
            }
        }
        // Set even when creating or running the command threw, so the next reload flushes
        // ApiElementConverter.
        modified = true;
    }

    /**
     * Returns the model node at the end of the lead selection path, or null when nothing is
     * selected or that tree node carries another kind of object.
     */
    private ReferModelNode getSelectedNode() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null) return null;
        Object node = treePath.getLastPathComponent();
        if (node instanceof DefaultMutableTreeNode) {
            Object uo = ((DefaultMutableTreeNode) node).getUserObject();
            if (uo instanceof ReferModelNode) return (ReferModelNode) uo;
        }
        return null;
    }

    /**
     * Returns the node just above the lead selection; a selected root has only one path component,
     * so the result is null.
     */
    private ReferModelNode getParentNode() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null || treePath.getPathCount() < 2) return null;
        Object parentNode = treePath.getPathComponent(treePath.getPathCount() - 2);
        if (parentNode instanceof DefaultMutableTreeNode) {
            Object uo = ((DefaultMutableTreeNode) parentNode).getUserObject();
            if (uo instanceof ReferModelNode) return (ReferModelNode) uo;
        }
        return null;
    }

    /**
     * Compares the referenceFilePath of every entry with the first one, treating null and "" as
     * equal; an empty list or a single entry passes.
     */
    private boolean isSameDirectory(java.util.List refs) {
        if (refs == null || refs.size() <= 1) return true;
        String firstDir = ((ReferedModelEntry) refs.get(0)).referenceFilePath;
        firstDir = (firstDir == null || firstDir.isEmpty()) ? "" : firstDir;
        for (int i = 1; i < refs.size(); i++) {
            String dir = ((ReferedModelEntry) refs.get(i)).referenceFilePath;
            dir = (dir == null || dir.isEmpty()) ? "" : dir;
            if (!firstDir.equals(dir)) return false;
        }
        return true;
    }

    /**
     * 選択されたノードから ReferedModelEntry を作成し、List で返す。
     *
     * @return 選択された ReferedModelEntry のリスト(空の場合は未選択)
     */
    private java.util.List getSelectedReferences() {
        // Builds one entry per selected path, skipping the root, non-model nodes, nodes without a
        // stored path and nodes whose getIndex is negative. The directory is null for a child of
        // the root; otherwise it is the parent's absolute path, e.g. for root, A, B it is
        // resolveAbsolutePathAt(path, 1), that is abs(A).
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) return new ArrayList<>();
        java.util.List refs = new ArrayList<>();
        for (TreePath path : paths) {
            if (path == null || path.getPathCount() < 2) continue;
            Object leaf = path.getLastPathComponent();
            Object parentNode = path.getPathComponent(path.getPathCount() - 2);
            if (!(leaf instanceof DefaultMutableTreeNode) || !(parentNode instanceof DefaultMutableTreeNode)) continue;
            Object leafObj = ((DefaultMutableTreeNode) leaf).getUserObject();
            Object parentObj = ((DefaultMutableTreeNode) parentNode).getUserObject();
            if (!(leafObj instanceof ReferModelNode) || !(parentObj instanceof ReferModelNode)) continue;
            ReferModelNode leafNode = (ReferModelNode) leafObj;
            ReferModelNode parentRefNode = (ReferModelNode) parentObj;
            if (leafNode.isRoot()) continue;
            if (leafNode.getPath() == null) continue;
            String dir = parentRefNode.isRoot() ? null : resolveAbsolutePathAt(path, path.getPathCount() - 2);
            int index = leafNode.getIndex();
            if (index < 0) continue;
            refs.add(new ReferedModelEntry(leafNode.getPath(), dir, index));
        }
        return refs;
    }

    /**
     * Collects a child-index path for each selected row below the root, and returns null rather
     * than an empty list when none remain.
     */
    private java.util.List getSelectedIndexPaths() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) return null;
        java.util.List indexPaths = new ArrayList<>();
        for (TreePath path : paths) {
            if (path == null || path.getPathCount() < 2) continue;
            int[] indices = getChildIndices(path);
            if (indices != null) indexPaths.add(indices);
        }
        return indexPaths.isEmpty() ? null : indexPaths;
    }

    /**
     * Records each node's position among its parent's children from the root down, e.g. the first
     * child of the root's second child gives {1, 0}; a node not found under its parent gives null.
     */
    private int[] getChildIndices(TreePath treePath) {
        if (treePath == null || treePath.getPathCount() < 2) return null;
        int[] indices = new int[treePath.getPathCount() - 1];
        for (int i = 1; i < treePath.getPathCount(); i++) {
            Object child = treePath.getPathComponent(i);
            Object parent = treePath.getPathComponent(i - 1);
            if (parent instanceof DefaultMutableTreeNode) {
                int index = ((DefaultMutableTreeNode) parent).getIndex((TreeNode) child);
                if (index < 0) return null;
                indices[i - 1] = index;
            }
        }
        return indices;
    }

    /**
     * Picks the node to select after the selected siblings are removed, using the parent of the
     * first selected path. With five children and {0,1},{0,3} selected, the sorted indices are
     * [1,3] and 3 < 4, so after = 3+1-2 = 2 and the result is {0,2}: the old fifth child after the
     * two removals.
     */
    private int[] computeSelectionAfterDelete(java.util.List selected) {
        if (selected == null || selected.isEmpty()) return null;
        int[] first = (int[]) selected.get(0);
        if (first == null || first.length == 0) return null;
        // Drops the last index to get the parent's path; for a direct child of the root it is
        // empty, so the search below starts at the tree root.
        int[] parentIndices = Arrays.copyOf(first, first.length - 1);

        int[] childIndices = new int[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            int[] path = (int[]) selected.get(i);
            childIndices[i] = path[path.length - 1];
        }
        Arrays.sort(childIndices);
        int minIndex = childIndices[0];
        int maxIndex = childIndices[childIndices.length - 1];

        Object modelRoot = tree.getModel().getRoot();
        if (!(modelRoot instanceof DefaultMutableTreeNode)) return null;
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) modelRoot;
        if (parentIndices.length > 0) {
            TreePath parentPath = findTreePath(rootNode, parentIndices);
            // If the parent cannot be found, a one-level parent path is still returned so that the
            // top-level node is selected; deeper paths give null.
            if (parentPath == null) {
                return parentIndices.length == 1 ? parentIndices : null;
            }
            rootNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        }

        int count = rootNode.getChildCount();
        int[] result = null;
        if (maxIndex < count - 1) {
            int after = maxIndex + 1 - childIndices.length;
            if (after >= 0) {
                result = Arrays.copyOf(parentIndices, parentIndices.length + 1);
                result[parentIndices.length] = after;
            }
        }
        // When the last selected row was the final child, the sibling before the first removed row
        // is chosen instead.
        if (result == null && minIndex > 0) {
            result = Arrays.copyOf(parentIndices, parentIndices.length + 1);
            result[parentIndices.length] = minIndex - 1;
        }
        // With no sibling left, the parent is selected; for top-level rows the result stays null
        // and reloadTree falls back to the root.
        if (result == null && parentIndices.length > 0) {
            result = parentIndices;
        }
        return result;
    }

    /**
     * 参照モデルを更新します。
     */
    private void updateReferences() {
        // Updates only the selected references, after confirmation, and keeps the current
        // selection for the reload that follows.
        java.util.List selected = getSelectedReferences();
        if (selected.isEmpty()) return;
        // 現在の選択状態を保存し、コマンド実行後に復元する。
        pendingSelectionPaths = getSelectedIndexPaths();
        // A copy is kept because reloadTree nulls pendingSelectionPaths once used; writing the
        // copy back after the command makes the next reload target the same rows again.
        java.util.List savedSelectedPath = pendingSelectionPaths != null
            ? new ArrayList(pendingSelectionPaths) : null;

        // 確認ダイアログ
        int ret = ErrorReporter.showConfirmDialog("app","tell_update_selected_refer_model.message");
        // In silent mode the update runs regardless of the answer; otherwise any result other than
        // 0 cancels without touching the saved selection copy.
        if (!ErrorReporter.isSilentMode() && ret != 0) {
            return;
        }

        ApiElementConverter.getInstance().flush();

        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                String className =
                    resource.getProperty("jude.update_refered_models_command");
                UpdateReferedModelsCommand comm =
                    (UpdateReferedModelsCommand) Class.forName(className)
                        .newInstance();
                // The selected entries go to a command created from the class named in the
                // settings resource; failures are only logged.
                comm.setReferItems(selected);
                comm.setDialog(this);
                CommandExecutor.getInstance().execute(comm);
            } catch (Exception e) {
                logger.error("error has occurred.", e);
            }
        }
        // Set even when the command failed, so the next reloadTree flushes ApiElementConverter.
        modified = true;

        pendingSelectionPaths = savedSelectedPath;
    }

    /**
     * すべての参照モデルを更新します。
     * 
     * @param force 強制更新するかどうか
     */
    private void updateAllReferences(boolean force) {
        // 確認ダイアログを表示
        String tellNoUpdate = force ? "tell_update_all_force_refer_model.message" : "tell_update_all_refer_model.message";
        // The force flag only chooses which confirmation message is shown here; the same flag is
        // passed on to the command below.
        int ret =
            ErrorReporter.showConfirmDialog("app",tellNoUpdate);
        if (!ErrorReporter.isSilentMode() && ret != 0) {
            return;
        }

        // 事前に選択状態を保存
        pendingSelectionPaths = getSelectedIndexPaths();

        ApiElementConverter.getInstance().flush();

        // すべて更新コマンドを作成
        UpdateReferenceChainCommand comm = new UpdateReferenceChainCommand();
        // Updates the whole reference chain rather than the selection; the command receives the
        // dialog, the force flag and the same built-in-time preference used for the second
        // timestamp title.
        comm.setDialog(this);
        comm.setForce(force);
        comm.setUseBuiltinTime(AppContext.preferences.getBoolean("merge_model.use_builtin_time"));
        
        // コマンドを実行
        CommandExecutor.getInstance().execute(comm);
        // The selection saved above stays in pendingSelectionPaths until a reloadTree consumes it.
        modified = true;
    }

    /**
     * Clears the path list so that reloadTree uses these indices, then rebuilds at once; it is
     * public so that commands given the dialog can set the selection after they run.
     */
    public void setPendingSelectionIndices(int[] indices) {
        pendingSelectionPaths = null;
        pendingSelectionIndices = indices;
        reloadTree();
    }

    /**
     * The counterpart for multi-row selections: it clears the single index path and rebuilds
     * immediately.
     */
    public void setPendingSelectionPaths(java.util.List indexPaths) {
        pendingSelectionPaths = indexPaths;
        pendingSelectionIndices = null;
        reloadTree();
    }

    /**
     * Builds a new tree model on every call, so TreePath objects from before a reload no longer
     * match; this is why selections are carried across as child-index paths.
     */
    public void reloadTree() {
        List paths = loadReferProjectPaths();
        ReferModelNode fullRoot = ReferModelNode.buildFullTree(paths);

        DefaultMutableTreeNode treeRoot = createTreeNode(fullRoot);
        DefaultTreeModel model = new DefaultTreeModel(treeRoot);
        tree.setModel(model);
        // Every non-leaf path is expanded so the whole chain is visible after each rebuild.
        expandAllPaths(tree, new TreePath(treeRoot));

        // Restoration order is the path list first, then the single index path, then the root;
        // paths that no longer exist are skipped, and if none remain the root is selected.
        if (pendingSelectionPaths != null && !pendingSelectionPaths.isEmpty()) {
            java.util.List treePaths = new ArrayList();
            for (Object selected : pendingSelectionPaths) {
                int[] indices = (int[]) selected;
                TreePath treePath = findTreePath(treeRoot, indices);
                if (treePath != null) treePaths.add(treePath);
            }
            if (!treePaths.isEmpty()) {
                tree.setSelectionPaths((TreePath[]) treePaths.toArray(new TreePath[0]));
                tree.scrollPathToVisible((TreePath) treePaths.get(0));
            } else {
                selectRoot();
            }
            pendingSelectionPaths = null;
        } else if (pendingSelectionIndices != null) {
            TreePath treePath = findTreePath(treeRoot, pendingSelectionIndices);
            if (treePath != null) {
                tree.setSelectionPath(treePath);
                tree.scrollPathToVisible(treePath);
            } else {
                selectRoot();
            }
            pendingSelectionIndices = null;
        } else {
            selectRoot();
        }
        // refreshDetail is also called directly, in addition to the selection listener, so the
        // details always match the final selection.
        refreshDetail();

        // A pending change is flushed after the rebuild, in addition to the flushes that the
        // commands trigger before running.
        if (modified) {
            ApiElementConverter.getInstance().flush();
        }
    }

    /**
     * Mirrors the ReferModelNode hierarchy recursively and keeps the child order, so positions in
     * the JTree match positions in getChildren.
     */
    private DefaultMutableTreeNode createTreeNode(ReferModelNode referNode) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(referNode);
        for (ReferModelNode child : (List<ReferModelNode>) referNode.getChildren()) {
            node.add(createTreeNode(child));
        }
        return node;
    }

    /**
     * Recursively expands every non-leaf node from the given path down; leaves are skipped because
     * they have nothing to expand.
     */
    private void expandAllPaths(JTree tree, TreePath treePath) {
        Object last = treePath.getLastPathComponent();
        if (!(last instanceof DefaultMutableTreeNode)) return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) last;
        if (node.isLeaf()) return;
        tree.expandPath(treePath);
        for (int i = 0; i < node.getChildCount(); i++) {
            expandAllPaths(tree, treePath.pathByAddingChild(node.getChildAt(i)));
        }
    }

    /**
     * Reads the reference count tag, then one path tag per index with the index appended, e.g. a
     * count of 2 reads the tags ending in .0 and .1. Missing tags and null bodies are skipped, so
     * the list can be shorter than the count; a non-numeric count throws NumberFormatException out
     * of reloadTree.
     */
    private java.util.List loadReferProjectPaths() {
        java.util.List paths = new ArrayList();
        UModel model = ModelUtil.getModel();
        UTaggedValue tag =
            SimpleModelElement.getTaggedValue(model, "jude.ref_prj.num");
        if (tag == null || tag.getValue() == null)
            return paths;
        int count = Integer.valueOf(tag.getValue().getBody()).intValue();
        for (int i = 0; i < count; i++) {
            tag = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path." + String.valueOf(i));
            if (tag == null || tag.getValue() == null) continue;
            String path = tag.getValue().getBody();
            if (path != null) paths.add(path);
        }
        return paths;
    }
    /**
     * Selects the tree root when the model has one; this is the fallback whenever no stored
     * selection can be restored.
     */
    private void selectRoot() {
        Object root = tree.getModel().getRoot();
        if (root != null) tree.setSelectionPath(new TreePath(root));
    }

    /**
     * Gives the same child-index path as getChildIndices, but for the lead selection only; it
     * returns null for the root or an empty selection.
     */
    private int[] getSelectedIndices() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null || treePath.getPathCount() < 2) return null;
        int[] indices = new int[treePath.getPathCount() - 1];
        for (int i = 1; i < treePath.getPathCount(); i++) {
            Object child = treePath.getPathComponent(i);
            Object parent = treePath.getPathComponent(i - 1);
            if (parent instanceof DefaultMutableTreeNode) {
                int index = ((DefaultMutableTreeNode) parent).getIndex((TreeNode) child);
                if (index < 0) return null;
                indices[i - 1] = index;
            }
        }
        return indices;
    }

    /**
     * Walks down from the root by child index, e.g. {1, 0} takes the second child and then its
     * first child. Null or empty indices give the root's own path, and any index out of range
     * gives null.
     */
    private TreePath findTreePath(DefaultMutableTreeNode root, int[] indices) {
        if (indices == null || indices.length == 0) return new TreePath(root);
        java.util.List nodes = new ArrayList();
        nodes.add(root);
        DefaultMutableTreeNode current = root;
        for (int index : indices) {
            if (index < 0 || index >= current.getChildCount()) return null;
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) current.getChildAt(index);
            nodes.add(child);
            current = child;
        }
        return new TreePath(nodes.toArray());
    }

    /**
     * Escape hides the dialog just like the Close button; all other keys are ignored.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE: {
                this.setVisible(false);
            }
        }
    }

}
