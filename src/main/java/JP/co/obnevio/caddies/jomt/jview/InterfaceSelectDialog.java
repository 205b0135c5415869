/*
 * Lets the user tick which provided and required interfaces to show. Each key of the given map is
 * a UDependency, and its Boolean value is the row's initial tick. createTablePane turns the map
 * into rows of tick, first supplier and a Provided/Required label, and only the tick column is
 * editable. On OK, findDependency maps each row back to its dependency, the dependency and its
 * tick go into resultMap, and result becomes 0. Cancel, any other command and Escape set result to
 * 2 and leave resultMap untouched. Callers read getResult and getResultMap after the modal dialog
 * closes.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;

import unnamed.DataTable;
import unnamed.DataTableModel;

/**
 * Provided及びRequiredインターフェイスを選択させるダイアログ
 */
public class InterfaceSelectDialog extends BaseDialog implements ActionListener {

    /** 選択結果 */
    private int result;

    /** 依存関係マップ */
    private Map dependencyMap;

    /** 結果マップ */
    private Map resultMap = new HashMap();

    /** テーブルモデル */
    DataTableModel model;
    /**
     * Header texts are translated once, when the class is initialised, and the same strings serve
     * as column names and as the identifiers that configureColumns looks up.
     */
    private static final String SHOW_HEADER_KEY = translate(
        "projectview.table.header.show.label");
    private static final String NAME_HEADER_KEY = translate(
        "projectview.table.header.name.label");
    private static final String TYPE_HEADER_KEY = translate(
        "projectview.table.header.type.label");
    /**
     * This column order must match the element order of each row built in buildRows and the
     * indices 0, 1 and 2 read in actionPerformed.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        SHOW_HEADER_KEY, NAME_HEADER_KEY, TYPE_HEADER_KEY };
    /**
     * Row type labels; findDependency compares a row's label against these exact strings to find
     * its dependency again.
     */
    private static final String PROVIDED_LABEL_KEY = translate(
        "projectview.provided.label");
    private static final String REQUIRED_LABEL_KEY = translate(
        "projectview.required.label");

    /**
     * コンストラクタ
     * @param owner Owner
     * @param dependencyMap 依存関係マップ
     */
    public InterfaceSelectDialog(JFrame owner, Map dependencyMap) {
        super(owner, true);
        this.dependencyMap = dependencyMap;
        // The table is built first because createTablePane assigns model, which every button
        // handler reads.
        JScrollPane tablePane = createTablePane();
        JPanel buttonPanel = createButtonPanel();

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(tablePane, BorderLayout.CENTER);
        c.add(buttonPanel, BorderLayout.SOUTH);

        setTitle(translate("ui.show_interface_dialog.title"));
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * インターフェイス選択用テーブルを設定
     * @return JScrollPane
     */
    private JScrollPane createTablePane() {
        Object[][] data = buildRows();
        // DependencyTableModel allows editing only in column 0, so names and types stay as built.
        model = new DependencyTableModel(this, data, COLUMN_NAMES);
        JTable table = new DataTable(model);

        table.getTableHeader().addMouseListener(
                new HeaderClickListener(this));

        configureColumns(table);

        return new JScrollPane(table);
    }

    /**
     * テーブルのカラム設定
     * @param table テーブル
     */
    private void configureColumns(JTable table) {
        // getColumn finds columns by identifier, which here is the translated header text.
        table.getColumn(SHOW_HEADER_KEY).setPreferredWidth(40);
        table.getColumn(NAME_HEADER_KEY).setPreferredWidth(300);
        table.getColumn(TYPE_HEADER_KEY).setPreferredWidth(60);
        table.getColumn(NAME_HEADER_KEY)
                .setCellRenderer(new NameCellRenderer(this));
    }

    /**
     * テーブルのデータを構築
     * @return データ配列
     */
    private Object[][] buildRows() {
        List dataList = new ArrayList();
        // One row per dependency, in the iteration order of the map's key set; only the first
        // supplier of each dependency is shown.
        for (Iterator it = dependencyMap.keySet().iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            Boolean selected = (Boolean) dependencyMap.get(dependency);
            UClassifier supplier = (UClassifier) dependency.getSupplier()
                    .get(0);
            String type;
            // A row is labelled Provided when the dependency has the realization stereotype.
            // Every other dependency is labelled Required.
            if (StereotypeUtil.isRealization(dependency)) {
                type = PROVIDED_LABEL_KEY;
            } else {
                type = REQUIRED_LABEL_KEY;
            }
            dataList.add(new Object[] { selected, supplier, type });
        }
        return (Object[][]) dataList.toArray(new Object[0][0]);
    }

    /**
     * ボタンパネル
     * @return JPanel
     */
    private JPanel createButtonPanel() {
        JButton selectButton = new JButton(
                translate("projectview.button.select_all.label"));
        selectButton.setActionCommand("SELECT ALL");
        selectButton.addActionListener(this);

        JButton unselectButton = new JButton(
                translate("projectview.button.deselect_all.label"));
        unselectButton.setActionCommand("UNSELECT ALL");
        unselectButton.addActionListener(this);

        JButton okButton = new JButton(
                translate("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(
                translate("projectview.button.cancel.label"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // On Mac each pair is reversed: deselect before select and cancel before OK.
        if (Platform.isMac()) {
            buttonPanel.add(unselectButton);
            buttonPanel.add(selectButton);

            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
        } else {
            buttonPanel.add(selectButton);
            buttonPanel.add(unselectButton);

            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }

        JPanel p = new JPanel(new BorderLayout());
        p.add(new JSeparator(), BorderLayout.NORTH);
        p.add(buttonPanel, BorderLayout.SOUTH);

        return p;
    }

    /**
     * 翻訳
     * @param key キー
     * @return 翻訳値
     */
    private static String translate(String key) {
        String value
            = SystemSettings.getMessageResource().getString(key);
        if (value == null) {
            value = key;
        }
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            result = 0;
            // Every row's tick, true or false, is stored, so resultMap lists deselected
            // dependencies as well as selected ones.
            for (int i = 0; i < model.getRowCount(); i++) {
                Object flag = model.getValueAt(i, 0);
                UClassifier supplier = (UClassifier) model.getValueAt(i, 1);
                String type = (String) model.getValueAt(i, 2);
                resultMap.put(findDependency(supplier, type), flag);
            }
            dispose();
        } else if (e.getActionCommand().equals("SELECT ALL")) {
            selectAll();
        } else if (e.getActionCommand().equals("UNSELECT ALL")) {
            deselectAll();
        } else {
            // Any command other than OK and the two select buttons, including "Cancel", ends with
            // result 2.
            result = 2;
            dispose();
        }
    }

    /**
     * すべて選択
     */
    private void selectAll() {
        // Writes Boolean.TRUE into column 0 of every row, and OK later reads these values back;
        // deselectAll does the same with FALSE.
        for (int i = 0; i < model.getRowCount(); i++) {
            model.setValueAt(Boolean.TRUE, i, 0);
        }
    }

    /**
     * すべて未選択
     */
    private void deselectAll() {
        for (int i = 0; i < model.getRowCount(); i++) {
            model.setValueAt(Boolean.FALSE, i, 0);
        }
    }

    /**
     * 依存関係を検索
     * @param supplier サプライヤー
     * @param type タイプ
     * @return UDependency
     */
    private UDependency findDependency(UClassifier supplier, String type) {
        for (Iterator it = dependencyMap.keySet().iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            // A Required label matches only dependencies with the usage stereotype, and a Provided
            // label only those with the realization stereotype. Among those, the first whose first
            // supplier is the same object as the row's supplier is returned; if none matches, null
            // is returned.
            if ((type.equals(REQUIRED_LABEL_KEY)
                    && StereotypeUtil.isUsage(dependency))
                    || (type.equals(PROVIDED_LABEL_KEY)
                            && StereotypeUtil.isRealization(dependency))) {
                if (dependency.getSupplier().get(0) == supplier) {
                    return dependency;
                }
            }
        }
        return null;
    }

    /**
     * 結果を取得します。
     * @return result
     * @see #result
     */
    public int getResult() {
        // 0 after OK and 2 after cancel or Escape; it also reads 0 before any button is pressed,
        // since the int field starts at its default.
        return result;
    }

    /**
     * 結果マップを取得します。
     * @return resultMap
     * @see #resultMap
     */
    public Map getResultMap() {
        return resultMap;
    }

    /** {@inheritDoc} */
    @Override
    public void keyPressed(KeyEvent e) {
        // Escape is handled like Cancel; other keys, Enter included, do nothing here.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            result = 2;
            dispose();
        }
    }
}
