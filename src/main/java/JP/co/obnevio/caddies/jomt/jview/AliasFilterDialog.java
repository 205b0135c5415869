/*
 * Modal dialog for editing alias preference values one group at a time. Group keys come from the
 * preference that getGroupKey reads, and each key becomes a node in a single-selection tree.
 * Selecting a node shows that group's option panel, which is built on first use and then kept in
 * panelCache under its key. Apply writes and saves only the shown panel's values. OK writes every
 * cached panel's values, saves, and hides the dialog, while Cancel or Escape only hide it; mode
 * records which of these closed it. One shared instance is reused across calls to getInstance.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.util.StringArrayUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class AliasFilterDialog extends BaseDialog
    implements ActionListener, TreeSelectionListener {

    /**
     * Set to 1 when the dialog is closed with OK and to 2 when it is closed with Cancel or Escape.
     * It starts at 2, and getInstance resets it to 2 before each reuse, so a caller reading
     * getMode after the dialog hides sees 1 only if OK was pressed during that showing.
     */
    protected int mode = 2;
    /**
     * Created lazily by getInstance and never replaced, so the panel cache and any unsaved panel
     * edits carry over from one opening to the next.
     */
    protected static AliasFilterDialog instance;
    protected JLabel statusLabel;
    protected AliasOptionPanel aliasPanel;
    /**
     * Maps each group key to its AliasOptionPanel. The empty key holds the placeholder panel made
     * in createContentPanel. OK saves the values of every panel in this map, including that
     * placeholder.
     */
    protected Map panelCache = new HashMap();
    protected JPanel contentPanel;
    protected JTree aliasTree;

    /**
     * Replaced by a new scroll pane on every group switch. switchAliasPanel removes the old pane
     * through this reference, so it must always point at the pane currently inside contentPanel.
     */
    protected JScrollPane scrollPane;

    /**
     * Steps run in a fixed order. The tree listener is registered inside createTree, and the
     * content panel's statusLabel, aliasPanel and scrollPane are built before row 0 is selected.
     * That selection calls valueChanged, which needs all of them in place to show the first group.
     */
    protected AliasFilterDialog(Frame parent) {
        super(parent,true);
        JTree tree = createTree();
        contentPanel = createContentPanel();
        JPanel buttonPanel = createButtonPanel();

        Container container = getContentPane();
        container.add(contentPanel, BorderLayout.CENTER);
        container.add(buttonPanel, BorderLayout.SOUTH);

        setDialogTitle();

        // The dialog is packed first so that its final size is known when it is centred on the
        // parent.
        pack();
        setLocationRelativeTo(parent);

        //ツリーの選択イベントを発生させる
        tree.setSelectionRow(0);
    }

    protected void setDialogTitle(){
        setTitle(SystemSettings.getMessageResource().getString("ui.dialog.alias_filter_option.title"));
    }
    /**
     * The group-key preference is split into names, and each name is wrapped as an AliasGroupNode
     * labelled through getAliasLabel. Passing an array to JTree makes each element a child of a
     * hidden root, with the AliasGroupNode as the node's user object; valueChanged relies on that
     * when it casts.
     */
    private JTree createTree() {
        String[] names = StringArrayUtil.split(getGroupKey());
        AliasGroupNode[] nodes = new AliasGroupNode[names.length];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new AliasGroupNode(this, names[i], getAliasLabel(names[i])) ;
        }
        aliasTree = new JTree(nodes);

       if(SystemSettings.isReadOnlyMode()){
          aliasTree.setEditable(false);
       }

       //アイコンがツリーに表示されないように
       DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
       renderer.setLeafIcon(null);
       aliasTree.setCellRenderer(renderer);

        aliasTree.setBorder(BorderFactory.createLoweredBevelBorder());
        // Single selection means each selection event carries exactly one group path.
        aliasTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        aliasTree.getSelectionModel().addTreeSelectionListener(this);
        return aliasTree;
    }
    /**
     * Overriding this method changes which groups the tree lists, because createTree splits
     * whatever string it returns.
     */
    protected String getGroupKey(){
        return AppContext.preferences.getString("ui.alias.group");
    }
    private static String getAliasLabel(String groupKey) {
        return AppContext.preferences.getLabel(groupKey);
    }

    /**
     * Lays out the centre area: the status label at the top, the scrolled option panel in the
     * middle, and the Apply and Restore Defaults buttons at the bottom. The first panel is created
     * with an empty key, so it has no items until a group is selected.
     */
    private JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createLineBorder(
                contentPanel.getBackground(), 5));

        statusLabel = new JLabel("");
        statusLabel.setBackground(new Color(200, 200, 255));
        statusLabel.setOpaque(true);
        aliasPanel = createAliasPanel("");
        JPanel applyButtonPanel = new JPanel(new FlowLayout(
                FlowLayout.RIGHT));

        JButton applyButton = new JButton(SystemSettings.getMessageResource()
                .getString("projectview.button.apply.label"));
        applyButton.setActionCommand("APPLY");
        applyButton.addActionListener(this);
        applyButtonPanel.add(applyButton);

        JButton restoreButton = new JButton(SystemSettings.getMessageResource()
                .getString("projectview.button.restore_defaults.label"));
        restoreButton.setActionCommand("DEFAULT");
        restoreButton.addActionListener(this);
        applyButtonPanel.add(restoreButton);

        contentPanel.add(statusLabel, BorderLayout.NORTH);

        scrollPane = new JScrollPane(aliasPanel);
        double iconScale = JomtUtilities2.getIconDefaultScale();
        // The preferred viewport size grows with the icon scale. For example, a scale of 1.5 gives
        // 375 by 225 pixels.
        Dimension dimScrolPane = new Dimension((int)(250*iconScale),(int)(150*iconScale));
        scrollPane.setPreferredSize(dimScrolPane);
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        contentPanel.add(applyButtonPanel, BorderLayout.SOUTH);
        contentPanel.doLayout();
        return contentPanel;
    }
    /**
     * Seeds a default panel with the names split from the group key's own preference value; an
     * empty key gives an empty list. The panel is cached under the key before it is returned, so a
     * later switch back to the same group reuses it instead of reading preferences again.
     */
    private AliasOptionPanel createAliasPanel(String groupKey) {
        AliasOptionPanel panel = new AliasOptionDefaultPanel();
        // 初期表示
        List list = new ArrayList();
        if (!groupKey.equals("")) {
            String[] names = StringArrayUtil.split(AppContext.preferences.getString(groupKey));
            for (int i = 0; i < names.length; i++) {
                list.add(names[i]);
            }
        }
        panel.setItems(list);
        panelCache.put(groupKey, panel);
        return panel;
    }

    /**
     * The OK and Cancel order follows the cancel-first setting. A separator sits above the
     * buttons.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(
                new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(SystemSettings.getMessageResource()
                .getString("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(SystemSettings.getMessageResource()
                .getString("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        if (SystemSettings.isCancelButtonFirst()) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }

        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(panel, BorderLayout.SOUTH);
        return south;
    }
    /**
     * Updates the label first, then swaps the panel, then lays out and repaints so that the new
     * scroll pane appears.
     */
    private void showGroup(String groupKey) {
        updateStatusLabel(groupKey);
        switchAliasPanel(groupKey);
        contentPanel.doLayout();
        aliasPanel.doLayout();
        contentPanel.repaint();
    }
    private void updateStatusLabel(String groupKey) {
        statusLabel.setText(getAliasLabel(groupKey));
    }
    /**
     * A panel that is not in the cache is created and then reloaded once. A cached panel is shown
     * as it is, keeping any unsaved edits. aliasPanel is reassigned so that Apply and Restore
     * Defaults act on the group being shown.
     */
    private void switchAliasPanel(String groupKey) {
        AliasOptionPanel panel =
            (AliasOptionPanel) panelCache.get(groupKey);
        if (panel == null) {
            panel = createAliasPanel(groupKey);
            panel.reload();
        }
        contentPanel.remove(scrollPane);
        scrollPane = new JScrollPane(panel);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        aliasPanel = panel;
    }

    /**
     * The parent is used only on the first call, when the dialog is built. Every call resets mode
     * to the cancel value and refreshes all cached panels.
     */
    public static AliasFilterDialog getInstance(Frame parent) {
        if (instance == null) {
            instance = new AliasFilterDialog(parent);
        }
        instance.mode = 2;
        instance.refresh();
        return instance;
    }

    /**
     * Does nothing while no panel is cached.
     */
    public void refresh() {
        if (panelCache == null || panelCache.isEmpty()) {
            return;
        }
        Collection values = panelCache.values();
        for (Iterator i = values.iterator(); i.hasNext();) {
            AliasOptionPanel panel = (AliasOptionPanel) i.next();
            panel.refresh();
        }
    }

    /**
     * @return 処理モードを返す。
     *
     * キャンセルでダイアログが閉じられた際にはキャンセルモード。
     * OKでダイアログが閉じられた際はOKモード。
     */
    public int getMode() {

        return mode;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if(cmd.equals("OK")){
            // OKモード
            mode=1;
            // OK writes values from every cached group, not just the visible one, before saving
            // and hiding.
            saveAllSettings();
            setVisible(false);

        }else if(cmd.equals("CANCEL")){
            // CANCELモード
            mode=2;
            setVisible(false);

        }else if(cmd.equals("APPLY")){
            // After the shown group's values are saved, the view manager is asked to update its
            // views so that the new values take effect.
            applySettings();
            AppContext.applicationContext
                    .getViewManager().updateViews();

        }else if(cmd.equals("DEFAULT")){
            restoreDefaults();
        }
    }
    /**
     * Copies the shown panel's values into preferences, saves them, and then reloads the panel
     * from the stored values.
     */
    private void applySettings() {
        applyValues(aliasPanel.getValues());
        AppContext.preferences.save();

        aliasPanel.reload();

        doLayout();
        aliasPanel.doLayout();
        contentPanel.doLayout();

        repaint();
    }
    private void saveAllSettings() {
        Collection values = panelCache.values();
        for (Iterator i = values.iterator(); i.hasNext();) {
            AliasOptionPanel panel = (AliasOptionPanel) i.next();
            applyValues(panel.getValues());
        }
        AppContext.preferences.save();
    }
    /**
     * Each map entry becomes one preference. Keys must be Strings, or the cast throws
     * ClassCastException.
     */
    private void applyValues(Map values) {
        for (Iterator i = values.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            Object value = values.get(key);
            AppContext.preferences.setValue(key, value);
        }
    }
    /**
     * Resets only the shown panel. Nothing reaches preferences until Apply or OK.
     */
    private void restoreDefaults() {
        aliasPanel.restoreDefaults();
    }

    /**
     * The node's user object is the AliasGroupNode created in createTree, and its groupKey selects
     * the panel to show.
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        AliasGroupNode aliasNode =
            (AliasGroupNode) node.getUserObject();
        showGroup(aliasNode.groupKey);
    }
    /**
     * Escape closes the dialog as a cancel, without writing any values.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            mode = 2;
            setVisible(false);
        }
    }
} // AliasFilterDialog
