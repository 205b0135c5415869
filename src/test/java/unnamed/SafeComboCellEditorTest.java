/*
 * Checks that wrapping a cell editor around an editable combo box returns a SafeComboCellEditor.
 * Once the table asks for the editor component, the combo's editor is expected to be a text editor
 * built on a safe text field. An editor around a non-editable combo is returned as the very same
 * object.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class SafeComboCellEditorTest {

    @Test
    void editableComboEditorIsWrappedAndEditsThroughASafeTextField() {
        JComboBox combo = new JComboBox(new Object[] {"a", "b"});
        combo.setEditable(true);
        DefaultCellEditor wrapped = SafeComboCellEditor.wrap(new DefaultCellEditor(combo));
        assertInstanceOf(SafeComboCellEditor.class, wrapped);

        JTable table = new JTable(1, 1);
        // The replacement is checked only after this call, when the table requests the editor
        // component.
        wrapped.getTableCellEditorComponent(table, "b", false, 0, 0);
        assertInstanceOf(ComboBoxTextEditor.class, combo.getEditor());
        assertInstanceOf(SafeTextField.class, combo.getEditor().getEditorComponent());

        JComboBox fixed = new JComboBox(new Object[] {"a"});
        DefaultCellEditor plain = new DefaultCellEditor(fixed);
        assertSame(plain, SafeComboCellEditor.wrap(plain));
    }
}
