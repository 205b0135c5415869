/*
 * Runs a named command when text input in a component is committed. install hooks three listeners:
 * document inserts and removals mark the component as edited, while focus loss, and Enter in a
 * JTextField, call commit. For UpdateFlagHolder components the flag links these. markEdited sets
 * it only while the component has focus, and commit runs the command only when the flag is set,
 * clearing it first. So Enter followed by focus loss runs the command once. Other components run
 * it on every commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.UpdateFlagHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * テキスト部品での入力の確定 (テキスト欄での Enter、フォーカスの喪失) で、名前で指定されたコマンド
 * (例 "ModelUpdate") を、その部品をイベントの発生元として実行するハンドラです。<br>
 * 部品が {@link UpdateFlagHolder} なら、フォーカスを持つ間に利用者がテキストを変えたときにフラグを立て、
 * フラグが立っているときだけ実行してフラグを下ろします。プログラムからの setText では実行しません。
 */
public class TextInputHandler {

    /**
     * Passed to CommandFactory on each commit, so every commit gets a fresh command object.
     */
    private final String commandName;

    /**
     * @param commandName 確定で実行するコマンドの名前 ("Name%arg" の形)
     */
    public TextInputHandler(String commandName) {
        this.commandName = commandName;
    }

    /**
     * @return 確定で実行するコマンドの名前
     */
    public String getCommandName() {
        return commandName;
    }

    /**
     * テキスト部品にリスナーを付けます。
     *
     * @param component テキスト部品
     */
    public void install(final JTextComponent component) {
        component.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                markEdited(component);
            }

            public void removeUpdate(DocumentEvent e) {
                markEdited(component);
            }

            // Attribute-only changes do not mark the text as edited.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit(component);
            }
        });
        if (component instanceof JTextField) {
            ((JTextField) component).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commit(component);
                }
            });
        }
    }

    private void markEdited(JTextComponent component) {
        // Text changes made while the component lacks focus, such as setText from code, leave the
        // flag unset.
        if (component instanceof UpdateFlagHolder && component.isFocusOwner()) {
            ((UpdateFlagHolder) component).setFlag(true);
        }
    }

    /**
     * 入力を確定し、コマンドを実行します。フラグが下りている部品では何もしません。
     *
     * @param component 確定した部品
     */
    public void commit(JTextComponent component) {
        if (component instanceof UpdateFlagHolder) {
            UpdateFlagHolder holder = (UpdateFlagHolder) component;
            if (!holder.getFlag()) {
                return;
            }
            // Cleared before the command runs, so a second commit straight after returns early.
            holder.setFlag(false);
        }
        BaseCommand command = CommandFactory.createCommand(commandName);
        // An unknown name is reported through ErrorReporter as an IllegalArgumentException instead
        // of being thrown.
        if (command == null) {
            ErrorReporter.showException(
                    new IllegalArgumentException("unknown command: " + commandName));
            return;
        }
        // The committed component is the event source, and the full command name is the action
        // command.
        command.setEvent(new CommandEvent(component, ActionEvent.ACTION_PERFORMED,
                commandName, command, 0));
        CommandExecutor.getInstance().execute(command);
    }
}
