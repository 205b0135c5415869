/*
 * Modal dialog for two search preferences. create builds it with each check box set from
 * AppContext.preferences. OK writes both boxes back and hides the dialog. Cancel only hides it.
 * The caller reads isChanged afterwards to find out whether either preference really changed.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * 図の検索の設定 (大文字と小文字を区別するか、キャメルケース検索をするか) を変えるモーダルダイアログです。
 * OK で設定をユーザー設定に書き込みます。
 */
@SuppressWarnings("serial")
public class SearchOptionsDialog extends JDialog {

    /** 大文字と小文字を区別するかの設定のキー。 */
    public static final String DISTINGUISH_UPPER_LOWER = "ui.search_toolbar.distinguish_upper_lower";

    /** キャメルケース検索をするかの設定のキー。 */
    public static final String CAMEL_CASE_SEARCH = "ui.search_toolbar.camel_case_search";

    /**
     * Starts from the stored case-matching preference.
     */
    private final JCheckBox distinguishBox;

    /**
     * Starts from the stored camel case preference.
     */
    private final JCheckBox camelCaseBox;

    /** OK で設定が変わったとき true。 */
    private boolean changed;

    /**
     * ダイアログを作ります。チェックボックスには今の設定が入ります。
     *
     * @param owner 親のフレーム
     * @return ダイアログ
     */
    public static SearchOptionsDialog create(Frame owner) {
        return new SearchOptionsDialog(owner);
    }

    private SearchOptionsDialog(Frame owner) {
        // The third argument makes the dialog modal, so setVisible(true) blocks the caller until
        // OK or Cancel hides it.
        super(owner, getText("ui.search_options_dialog.title", "Search Options"), true);
        distinguishBox = new JCheckBox(getText("ui.search_options_dialog.distinguish_upper_lower.label",
                "Match case"), AppContext.preferences.getBoolean(DISTINGUISH_UPPER_LOWER));
        camelCaseBox = new JCheckBox(getText("ui.search_options_dialog.camel_case_search.label",
                "Camel case search"), AppContext.preferences.getBoolean(CAMEL_CASE_SEARCH));

        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        // OK applies before hiding, so changed is already set when the blocked caller resumes.
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
                setVisible(false);
            }
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // Cancel writes nothing and leaves changed as it was, false on a fresh dialog.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel options = new JPanel(new GridLayout(0, 1));
        options.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        options.add(distinguishBox);
        options.add(camelCaseBox);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // As the default button, OK also runs when Enter is pressed.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Falls back to the English text when SystemSettings has no string for the key.
     */
    private static String getText(String key, String defaultText) {
        String text = SystemSettings.getInstance().getString(key);
        return text != null ? text : defaultText;
    }

    /**
     * チェックボックスの状態を設定に書き込みます。どちらかが変わっていれば変わったことを覚えます。
     */
    void apply() {
        boolean distinguish = distinguishBox.isSelected();
        boolean camelCase = camelCaseBox.isSelected();
        // The comparison must run before the writes below, because afterwards the preferences
        // already hold the new values. For example, stored false and box checked gives true.
        changed = distinguish != AppContext.preferences.getBoolean(DISTINGUISH_UPPER_LOWER)
                || camelCase != AppContext.preferences.getBoolean(CAMEL_CASE_SEARCH);
        // Both preferences are written even when neither changed.
        AppContext.preferences.setBoolean(DISTINGUISH_UPPER_LOWER, distinguish);
        AppContext.preferences.setBoolean(CAMEL_CASE_SEARCH, camelCase);
    }

    /**
     * @return OK で設定が変わったなら true (検索の対象を読み直す必要があります)
     */
    public boolean isChanged() {
        return changed;
    }
}
