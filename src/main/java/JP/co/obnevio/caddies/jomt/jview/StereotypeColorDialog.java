/*
 * Lists each named stereotype in the current project's entity store once, sorted by name, beside
 * its stored color, in a modal dialog. Clicking a color cell opens a color chooser and puts an
 * AwtColorValue in that cell. All three buttons go through close, which records the option. Only
 * for OK does close write each non-null color to the preferences before hiding. After the modal
 * setVisible returns, callers read getSelectedOption, getColorMap and isApplyToAll. The public
 * reset method clears the color column and sets the option back to cancel.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ProjectPropertyUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

/**
 * ステレオタイプ別の色を設定するモーダルダイアログです。現在のプロジェクトのステレオタイプを一覧にし、
 * 色の欄を押すと色を選べます。OK で閉じると選んだ色を設定 (stereotype.color.名前) に保存します。
 * リセットは選んだ色を消し、キャンセルは何も変えません。
 */
@SuppressWarnings("serial")
public class StereotypeColorDialog extends JDialog {

    /**
     * These codes are what getSelectedOption returns. Callers get them through getOkOption,
     * getResetOption and getCancelOption and compare against them.
     */
    private static final int OK_OPTION = 0;

    private static final int RESET_OPTION = 1;

    private static final int CANCEL_OPTION = 2;

    /**
     * Column 0 holds the name string and column 1 a ColorValue or null. Cells are read-only, so a
     * color changes only through the chooser opened on click.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {
        getText("stereotype"), getText("color")}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private final JTable table = new JTable(model);

    private final JCheckBox applyToAll = new JCheckBox(getText("apply_to_all"));

    /**
     * Starts as cancel, so closing the window with its frame button, which never reaches close,
     * reports cancel.
     */
    private int selectedOption = CANCEL_OPTION;

    /**
     * @param owner 親のフレーム (null 可)
     */
    public StereotypeColorDialog(Frame owner) {
        super(owner, getText("title"), true);
        // The TreeSet sorts the names and drops repeats, so two stereotypes with the same name
        // share one row.
        TreeSet names = new TreeSet();
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        for (Iterator it = store.getEntities().iterator(); it.hasNext();) {
            Object entity = it.next();
            // Null names are skipped because a TreeSet ordered by natural ordering cannot hold
            // null.
            if (entity instanceof UStereotype && ((UStereotype) entity).getNameString() != null) {
                names.add(((UStereotype) entity).getNameString());
            }
        }
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            // The stored color may be null, meaning no color is set for that name.
            model.addRow(new Object[] {name, ProjectPropertyUtil.getStereotypeColor(name)});
        }
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                    boolean focus, int row, int column) {
                // Passing "" instead of the value leaves the cell without text, so only its
                // background shows the color.
                super.getTableCellRendererComponent(t, "", selected, focus, row, column);
                // A null value falls back to the table background, so a row without a color looks
                // blank.
                setBackground(value != null ? ((ColorValue) value).getColor() : t.getBackground());
                return this;
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // Only clicks on the color column count; rowAtPoint gives -1 below the last row.
                if (row >= 0 && table.columnAtPoint(e.getPoint()) == 1) {
                    ColorValue current = (ColorValue) model.getValueAt(row, 1);
                    Color color = JColorChooser.showDialog(StereotypeColorDialog.this,
                            (String) model.getValueAt(row, 0), current != null ? current.getColor() : null);
                    // The chooser returns null when cancelled, which keeps the old cell value.
                    if (color != null) {
                        model.setValueAt(new AwtColorValue(color), row, 1);
                    }
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(applyToAll);
        // The look-and-feel's own OK and Cancel texts are used, so those buttons follow its
        // language.
        buttons.add(createButton(UIManager.getString("OptionPane.okButtonText"), OK_OPTION));
        buttons.add(createButton(getText("reset"), RESET_OPTION));
        buttons.add(createButton(UIManager.getString("OptionPane.cancelButtonText"), CANCEL_OPTION));
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private JButton createButton(String label, final int option) {
        JButton button = new JButton(label);
        button.addActionListener(e -> close(option));
        return button;
    }

    /**
     * Hides the dialog without disposing it, so the table model can still be read after the modal
     * call returns.
     */
    private void close(int option) {
        selectedOption = option;
        if (option == OK_OPTION) {
            for (int row = 0; row < model.getRowCount(); row++) {
                ColorValue color = (ColorValue) model.getValueAt(row, 1);
                // Rows without a color are skipped, so this loop writes nothing for them.
                if (color != null) {
                    // The key is the prefix plus the lower-cased name: for "Entity" the prefix is
                    // followed by "entity".
                    AppContext.preferences.setColor(ProjectPropertyUtil.STEREOTYPE_COLOR_PREFIX
                            + ((String) model.getValueAt(row, 0)).toLowerCase(), color.getColor());
                }
            }
        }
        setVisible(false);
    }

    private static String getText(String key) {
        // For example, getText("title") reads "ui.stereotype_color_dialog.title.label".
        return SystemSettings.getMessageResource().getString("ui.stereotype_color_dialog." + key + ".label");
    }

    /** @return 閉じたときに押されたボタン (OK、リセット、キャンセルのいずれか) */
    public int getSelectedOption() {
        return selectedOption;
    }

    /** @return OK ボタン */
    public int getOkOption() {
        return OK_OPTION;
    }

    /** @return リセットボタン */
    public int getResetOption() {
        return RESET_OPTION;
    }

    /** @return キャンセルボタン */
    public int getCancelOption() {
        return CANCEL_OPTION;
    }

    /**
     * @return 色を選んだステレオタイプの名前 (小文字) から色への表
     */
    public Map getColorMap() {
        Map map = new HashMap();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Keys are lower-cased as in close, so names that differ only in case collide and the
            // later row wins.
            if (model.getValueAt(row, 1) != null) {
                map.put(((String) model.getValueAt(row, 0)).toLowerCase(), model.getValueAt(row, 1));
            }
        }
        return map;
    }

    /**
     * @return すべての図の要素に適用するなら true、現在の図だけなら false
     */
    public boolean isApplyToAll() {
        return applyToAll.isSelected();
    }

    /**
     * 選んだ色をすべて消します。
     */
    public void reset() {
        for (int row = 0; row < model.getRowCount(); row++) {
            // Each setValueAt fires a model update, so the renderer repaints the cell blank.
            model.setValueAt(null, row, 1);
        }
        selectedOption = CANCEL_OPTION;
    }
}
