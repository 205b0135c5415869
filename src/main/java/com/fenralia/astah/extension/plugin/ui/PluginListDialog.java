/*
 * Lists the framework's bundles in a table showing name, version, description, symbolic name,
 * Astah requirement, run state and enabled flag, with toolbar buttons to enable or disable
 * plugins. The constructor loads or receives a PluginsConfiguration, loads the icons, builds the
 * table, toolbar and optional footer, then fills rows from the bundle context, skipping the
 * framework bundle. The actions and listeners are given the dialog itself and reach its
 * package-visible fields. The stored bundle array lets a table row be mapped back to its Bundle.
 */
package com.fenralia.astah.extension.plugin.ui;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.BaseDialog;

import com.fenralia.astah.extension.plugin.DownloadSiteAction;
import com.fenralia.astah.extension.plugin.PluginLocalization;
import com.fenralia.astah.extension.plugin.PluginsConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Dictionary;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PluginListDialog extends BaseDialog {
    /**
     * Labels are looked up once, when the class is initialised, through PluginLocalization;
     * ResourceBundle.getString throws MissingResourceException for an absent key, which would fail
     * class initialisation.
     */
    private static final String TITLE_TEXT = 
        localize("pluginlistdialog.title");
    private static final String NAME_LABEL =
        localize("pluginlistdialog.name");
    private static final String VERSION_LABEL =
        localize("pluginlistdialog.version");
    private static final String DESCRIPTION_LABEL =
        localize("pluginlistdialog.description");
    private static final String SYMBOLIC_NAME_LABEL =
        localize("pluginlistdialog.symbolicname");
    private static final String ASTAH_LABEL =
        localize("pluginlistdialog.astah");
    private static final String STATE_LABEL =
        localize("pluginlistdialog.state");
    private static final String ENABLED_LABEL =
        localize("pluginlistdialog.enabled");

    /**
     * The order here must match the array built in toRow, since both describe the same seven
     * columns.
     */
    private static final String[] COLUMN_LABELS = new String[]{
        NAME_LABEL, VERSION_LABEL, DESCRIPTION_LABEL, SYMBOLIC_NAME_LABEL, ASTAH_LABEL, STATE_LABEL, ENABLED_LABEL    
    };
    
    private DefaultTableModel tableModel;
    PluginsConfiguration configuration = null;
    private Bundle[] bundles = null;
    JTable table;

    DisablePluginAction disableAction;
    EnablePluginAction enableAction;
    /**
     * addIcon and deleteIcon serve both as toolbar button icons and as the enabled and disabled
     * marks in the last column.
     */
    ImageIcon deleteIcon;
    ImageIcon addIcon;
    private ImageIcon acceptIcon;
    private ImageIcon warningIcon;
    
    public PluginListDialog(JFrame parent, BundleContext bundleContext) {
        this(parent, bundleContext, null);
    }
    
    public PluginListDialog(JFrame parent, BundleContext bundleContext, PluginsConfiguration configuration) {
        super(parent, true);
        // Without a supplied configuration a fresh one is used, loaded only when preferences
        // exist; otherwise it stays unloaded.
        if (configuration == null) {
            this.configuration = new PluginsConfiguration();
            if (AppContext.preferences != null) {
                this.configuration.load(AppContext.preferences);  
            }
        } else {
            this.configuration = configuration;    
        }
        
        // Icons must be loaded before rows are added, because toRow takes the state and enabled
        // icons from these fields.
        deleteIcon = loadIcon("icons/delete.png");
        addIcon = loadIcon("icons/add.png");
        acceptIcon = loadIcon("icons/accept.png");
        warningIcon = loadIcon("icons/exclamation.png");
        
        setTitle(TITLE_TEXT);
        setPreferredSize(new Dimension(900, 400));
        tableModel = new PluginTableModel(this, COLUMN_LABELS, 0);
        table = new PluginTable(this, tableModel);
        JScrollPane scrollPane = new JScrollPane(table);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(createToolBar(), BorderLayout.NORTH);
        addFooter(panel, BorderLayout.SOUTH);
        table.setShowGrid(true);
        getContentPane().add(panel);
        // Only the five text columns get preferred widths; the two icon columns keep the table's
        // default.
        table.getColumnModel().getColumn(0).setPreferredWidth(115);
        table.getColumnModel().getColumn(1).setPreferredWidth(65);
        table.getColumnModel().getColumn(2).setPreferredWidth(350);
        table.getColumnModel().getColumn(3).setPreferredWidth(220);
        table.getColumnModel().getColumn(4).setPreferredWidth(150);
        
        // With no context, or no bundles, the dialog opens with an empty table.
        if (bundleContext != null) {
            bundles = bundleContext.getBundles();
            if (bundles != null) {
                addBundleRows(bundles);
            }
        }
        table.getSelectionModel().addListSelectionListener(new PluginSelectionListener(this));
        addWindowListener(new DialogCloseListener(this));
        pack();
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
    }
    
    private JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(createEnableButton());
        toolbar.add(createDisableButton());
        toolbar.add(createTipLabel());
        return toolbar;
    }
    
    private JLabel createTipLabel() {
        return new JLabel(" " + localize("pluginlistdialog.tips"));
    }

    private JButton createDisableButton() {
        disableAction = new DisablePluginAction(this);
        JButton b = new JButton(disableAction);
        String name = (String)disableAction.getValue(Action.NAME);
        // The action's name is kept as the component name before the text is cleared, leaving an
        // icon-only button labelled by its tooltip.
        b.setName(name);
        clearButtonText(b);
        b.setToolTipText(localize("pluginlistdialog.disable_plugin"));
        b.setIcon(deleteIcon);
        return b;
    }
    
    private void clearButtonText(JButton b) {
        b.setText("");
    }
    
    private ImageIcon loadIcon(String path) {
        // The path is resolved by Class.getResource relative to this class's package.
        return new ImageIcon(findResource(path));
    }
    
    private JButton createEnableButton() {
        enableAction = new EnablePluginAction(this);
        JButton b = new JButton(enableAction);
        String name = (String)enableAction.getValue(Action.NAME);
        b.setName(name);
        clearButtonText(b);
        b.setToolTipText(localize("pluginlistdialog.enable_plugin"));
        b.setIcon(addIcon);
        return b;
    }

    private URL findResource(String path) {
        return getClass().getResource(path);
    }

    private void addFooter(JPanel panel, Object position) {
        // When the preference is false no footer is added at all, so the close button is absent
        // too.
        if (isDownloadButtonShown()) {
            JPanel footerPanel = new JPanel();
            footerPanel.add(createDownloadButton());
            footerPanel.add(createCloseButton());
            panel.add(footerPanel, position);
        }
    }

    private boolean isDownloadButtonShown() {
        PreferenceStore settings = AppContext.preferences;
        if (settings == null) {
            // if settings not found, show button.
            return true;
        }
        return settings.getBoolean("jude.plugin_list_dialog.show_download_site_button");
    }

    private JButton createDownloadButton() {
        JButton downloadButton = new JButton(localize("pluginlistdialog.download_site.label"));
        downloadButton.addActionListener(new DownloadSiteAction(this));
        return downloadButton;
    }

    private JButton createCloseButton() {
        JButton closeButton = new JButton(SystemSettings.getProjectViewResource().getString("projectview.button.close.label"));
        closeButton.addActionListener(new CloseDialogAction(this));
        return closeButton;
    }
    
    private void addBundleRows(Bundle[] bundles) {
        for (Bundle b : bundles) {
            // Only the framework bundle, id 0, is skipped, which keeps each table row one position
            // behind the bundles array.
            if (isFrameworkBundle(b)) continue;
            
            Object[] row = toRow(b);
            tableModel.addRow(row);
        }
    }

    private Object[] toRow(Bundle b) {
        String symname = b.getSymbolicName();
        String version = toText(b.getVersion());
        Dictionary dict = b.getHeaders();
        String name = "";
        String description = "";
        String astahVersion = "";
        if (dict != null) {
            name           = toText(dict.get("Bundle-Name"));           
            description    = toText(dict.get("Bundle-Description"));     
            String ver = toText(dict.get("Astah-Version"));
            String ed  = toText(dict.get("Astah-Edition"));
            // Astah column: version "7.0" and edition "standard" give "7.0 - standard"; either one
            // alone is shown as it is; neither gives an empty cell.
            if (!ver.isEmpty() && !ed.isEmpty()) {
                astahVersion = String.format("%s - %s", ver, ed);
            } else if (!ver.isEmpty()) {
                astahVersion = ver;
            } else if (!ed.isEmpty()) {
                astahVersion = ed;
            }
        }
        
        ImageIcon stateIcon = acceptIcon;
        // Any state other than ACTIVE, such as RESOLVED or INSTALLED, shows the warning icon.
        if (b.getState() != Bundle.ACTIVE) {
            stateIcon = warningIcon;
        }
        
        ImageIcon enabledIcon = addIcon;
        // The enabled column reflects the configuration, not whether the bundle is running.
        if (!configuration.isEnable(b)) {
            enabledIcon = deleteIcon;
        }
        
        return new Object[]{name, version, description, symname, astahVersion, stateIcon, enabledIcon};
    }

    private boolean isFrameworkBundle(Bundle b) {
        return b.getBundleId() == 0L;
    }
    
    /**
     * Null header values become empty strings, so the emptiness checks in toRow never see null.
     */
    private String toText(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }
    
    /**
     * Static so it can serve the static label initialisers above as well as instance code.
     */
    static String localize(String key) {
        return getMessages().getString(key);
    }
    
    private static ResourceBundle getMessages() {
        return PluginLocalization.getBundle();
    }

    private Bundle bundleAt(int row) {
        // Row 0 maps to bundles[1]; this offset holds only while the framework bundle is first in
        // the array and no other bundle is skipped.
        return bundles[row + 1];
    }
}
