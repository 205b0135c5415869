/*
 * Checkbox that, on each user action, builds a ModelUpdateCommand carrying a new event with itself
 * as source and runs it through the shared command executor.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ModelUpdateCommand;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * 利用者が切り替えると、含まれるプロパティパネルの値をモデルへ書き戻すチェックボックスです。
 * プログラムからの setSelected では書き戻しません。
 */
public class ModelUpdateCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    /**
     * @param text ラベル
     */
    public ModelUpdateCheckBox(String text) {
        super(text);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ModelUpdateCommand command = new ModelUpdateCommand();
                // The command gets a fresh event whose command string is "ModelUpdate" instead of
                // the original event.
                command.setEvent(new ActionEvent(ModelUpdateCheckBox.this,
                        ActionEvent.ACTION_PERFORMED, "ModelUpdate"));
                CommandExecutor.getInstance().execute(command);
            }
        });
    }
}
