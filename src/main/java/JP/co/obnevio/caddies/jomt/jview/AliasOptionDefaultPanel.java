/*
 * Builds one editing row per preference key, choosing the editor from the key's default value: a
 * default of true or false in any case gives a check box, anything else a label with a text field.
 * setItems rebuilds the rows and the key-to-editor map, reload and restoreDefaults fill the
 * editors from current or default values, and getValues reads them back in key order.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 設定項目を一行ずつ並べる別名の設定パネルです。既定値が true か false の項目はチェックボックス、
 * それ以外はテキスト欄で編集します。表示名は設定の表示名 (キー + ".label") です。
 */
public class AliasOptionDefaultPanel extends AliasOptionPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Keys in the order given to setItems; every loop here follows this order.
     */
    private final List keys = new ArrayList();

    /**
     * Key to its JCheckBox or JTextField; insertion order matches keys.
     */
    private final Map editors = new LinkedHashMap();

    public AliasOptionDefaultPanel() {
        setLayout(new GridBagLayout());
    }

    @Override
    public void setItems(List keys) {
        // Old rows and maps are cleared first, so calling setItems again rebuilds the panel rather
        // than adding to it.
        removeAll();
        this.keys.clear();
        editors.clear();
        this.keys.addAll(keys);
        for (int row = 0; row < keys.size(); row++) {
            String key = (String) keys.get(row);
            String label = AppContext.preferences.getLabel(key);
            JComponent editor;
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 4, 2, 4);
            // For example a default of "TRUE" gives a check box spanning both columns, while "10"
            // gives a label in column 0 and a text field in column 1.
            if (isBoolean(AppContext.preferences.getDefaultValue(key))) {
                editor = new JCheckBox(label);
                c.gridx = 0;
                c.gridwidth = 2;
            } else {
                c.gridx = 0;
                add(new JLabel(label), c);
                editor = new JTextField(10);
                // The copy keeps the row, anchor and insets from the label's constraints while the
                // field moves to column 1 and stretches.
                c = (GridBagConstraints) c.clone();
                c.gridx = 1;
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
            }
            add(editor, c);
            editors.put(key, editor);
        }
        reload();
        revalidate();
    }

    @Override
    public void reload() {
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            showValue(key, AppContext.preferences.getString(key));
        }
    }

    @Override
    public void restoreDefaults() {
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            showValue(key, AppContext.preferences.getDefaultValue(key));
        }
    }

    @Override
    public Map getValues() {
        Map values = new LinkedHashMap();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            Object editor = editors.get(key);
            if (editor instanceof JCheckBox) {
                // Check boxes yield a Boolean and text fields a String, so callers get mixed value
                // types.
                values.put(key, Boolean.valueOf(((JCheckBox) editor).isSelected()));
            } else {
                values.put(key, ((JTextField) editor).getText());
            }
        }
        return values;
    }

    /**
     * parseBoolean turns any value other than "true" in any case, including null, into an
     * unchecked box; a null text becomes empty.
     */
    private void showValue(String key, String value) {
        Object editor = editors.get(key);
        if (editor instanceof JCheckBox) {
            ((JCheckBox) editor).setSelected(Boolean.parseBoolean(value));
        } else if (editor instanceof JTextField) {
            ((JTextField) editor).setText(value != null ? value : "");
        }
    }

    private static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }
}
