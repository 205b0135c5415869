/*
 * Combo box editor whose text field is a SafeTextField with TextFieldMouseListener attached. The
 * field's state is refreshed each time a new item is set.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.TextFieldMouseListener;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * このクラスはコンボボックス用に、TextFieldMouseListenerが適用された
 * テキストフィールドを提供します。
 * 
 */
public class ComboBoxTextEditor extends BasicComboBoxEditor {

    public ComboBoxTextEditor() {
        super();
        // editor already holds the SafeTextField made by createEditorComponent during super(), so
        // the listener lands on that field.
        TextFieldMouseListener.install(editor);
    }
    /**
     * エディターとして使用するテキストフィールドを生成します。
     * 
     * @return JTextField
     */
    @Override
    protected JTextField createEditorComponent() {
        return new SafeTextField("", 9);
    }
    @Override
    public void setItem(Object anObject) {
        super.setItem(anObject);
        // Refreshing after each setItem keeps the SafeTextField's state in step with the item just
        // shown.
        refreshEditorState();
    }
    public void refreshEditorState() {
        if(editor instanceof SafeTextField) {
            ((SafeTextField)editor).refreshState();
        }
    }
}
