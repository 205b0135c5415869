/*
 * Dialog that lists each installed OSGi bundle except the system bundle in a table, one row per
 * bundle, showing name, version, description, symbolic name and state, with a button bound to
 * DownloadSiteAction. All labels come from PluginLocalization when the class is first loaded. Rows
 * are filled once in the constructor from the given BundleContext, and a null context or bundle
 * array leaves the table empty.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jview.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Dictionary;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class PluginListDialog extends BaseDialog {

    /**
     * These lookups run during class initialization, so a missing key makes ResourceBundle throw
     * MissingResourceException and initialization of the class fails.
     */
    private static final String title = localize("pluginlistdialog.title");
    private static final String nameHeader = localize("pluginlistdialog.name");
    private static final String versionHeader = localize("pluginlistdialog.version");
    private static final String descriptionHeader = localize("pluginlistdialog.description");
    private static final String symbolicNameHeader = localize("pluginlistdialog.symbolicname");
    private static final String stateHeader = localize("pluginlistdialog.state");
    /**
     * The header order must match the cell order built in bundleRow.
     */
    private static final String[] columnHeaders = { nameHeader, versionHeader, descriptionHeader, symbolicNameHeader, stateHeader };
    private DefaultTableModel tableModel;

    public PluginListDialog(JFrame frame, BundleContext bundleContext) {
        super(frame, true);
        setTitle(title);
        setPreferredSize(new Dimension(900, 400));

        tableModel = new PluginListTableModel(this, columnHeaders, 0);

        JTable table = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(createDownloadButton());
        panel.add(buttonPanel, BorderLayout.SOUTH);
        table.setShowGrid(true);
        getContentPane().add(panel);

        // Only the first four columns get a preferred width; the state column keeps the table
        // default.
        table.getColumnModel().getColumn(0).setPreferredWidth(115);
        table.getColumnModel().getColumn(1).setPreferredWidth(65);
        table.getColumnModel().getColumn(2).setPreferredWidth(500);
        table.getColumnModel().getColumn(3).setPreferredWidth(220);

        if (bundleContext != null) {
            Bundle[] bundles = bundleContext.getBundles();
            if (bundles != null) {
                addBundleRows(bundles);
            }
        }

        // Packed before positioning so the final size is used. The dialog is centred over its
        // owner frame.
        pack();
        if (frame != null) {
            setLocationRelativeTo(frame);
        }
    }

    private JButton createDownloadButton() {
        JButton button = new JButton(localize("pluginlistdialog.download_site.label"));
        button.addActionListener(new DownloadSiteAction(this));
        return button;
    }

    private void addBundleRows(Bundle[] bundles) {
        for (Bundle bundle : bundles) {
            // Bundle id 0 is the OSGi system bundle, the framework itself.
            if (isFramework(bundle)) {
                continue;
            }
            String[] row = bundleRow(bundle);
            tableModel.addRow(row);
        }
    }

    private String[] bundleRow(Bundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        String version = toText(bundle.getVersion());
        Dictionary headers = bundle.getHeaders();
        // A null header dictionary, or a missing Bundle-Name or Bundle-Description header, leaves
        // that cell as an empty string.
        String name = "";
        String description = "";
        if (headers != null) {
            name = toText(headers.get(Constants.BUNDLE_NAME));
            description = toText(headers.get(Constants.BUNDLE_DESCRIPTION));
        }
        String state = stateName(bundle.getState());
        return new String[] { name, version, description, symbolicName, state };
    }

    private boolean isFramework(Bundle bundle) {
        return bundle.getBundleId() == 0;
    }

    /**
     * Maps the single OSGi bundle state constants to their names; any other value, such as a
     * combined bit mask, shows as UNKNOWN.
     */
    private String stateName(int state) {
        switch (state) {
        case Bundle.UNINSTALLED:
            return "UNINSTALLED";
        case Bundle.INSTALLED:
            return "INSTALLED";
        case Bundle.RESOLVED:
            return "RESOLVED";
        case Bundle.STARTING:
            return "STARTING";
        case Bundle.STOPPING:
            return "STOPPING";
        case Bundle.ACTIVE:
            return "ACTIVE";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Turns null into an empty string so these cells never hold null.
     */
    private String toText(Object value) {
        String text = "";
        if (value != null) {
            text = value.toString();
        }
        return text;
    }

    /**
     * Reads a label from the bundle supplied by PluginLocalization; used for the static headers
     * and the download button.
     */
    private static String localize(String key) {
        return resourceBundle().getString(key);
    }

    private static ResourceBundle resourceBundle() {
        return PluginLocalization.getBundle();
    }
}
