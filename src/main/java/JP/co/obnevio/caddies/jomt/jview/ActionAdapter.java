/*
 * Runs the command named by a "Name%arg" action string when a menu item, tool bar button or key
 * binding fires it. Each actionPerformed builds a new command from the string through
 * CommandFactory, attaches a CommandEvent copied from the Swing event, and passes it to the shared
 * CommandExecutor; an unknown name is reported through ErrorReporter instead of being run.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * メニュー、ツールバー、キー操作から "Name%arg" で指定されたコマンドを実行するアクション。<br>
 * 実行のたびにコマンドを名前から生成し、{@link CommandExecutor} で実行します。
 */
public class ActionAdapter extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String command;

    /**
     * @param command "Name%arg" の形のアクション文字列
     */
    public ActionAdapter(String command) {
        super(command);
        this.command = command;
        // Buttons built from this action take ACTION_COMMAND_KEY as their action command, so they
        // carry the full "Name%arg" string.
        putValue(ACTION_COMMAND_KEY, command);
    }

    /**
     * アクション文字列を返します。
     *
     * @return "Name%arg" の形のアクション文字列
     */
    public String getCommand() {
        return command;
    }

    /**
     * コマンドを生成して実行します。名前が不明な場合はエラーを報告します。
     *
     * @param e アクションイベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        BaseCommand cmd = CommandFactory.createCommand(command);
        if (cmd == null) {
            ErrorReporter.showException(
                    new IllegalArgumentException("unknown command: " + command));
            return;
        }
        // A null event, as from a direct call, falls back to ACTION_PERFORMED, no modifiers and
        // this action as the source.
        int id = e != null ? e.getID() : ActionEvent.ACTION_PERFORMED;
        int modifiers = e != null ? e.getModifiers() : 0;
        Object source = e != null ? e.getSource() : this;
        cmd.setEvent(new CommandEvent(source, id, command, cmd, modifiers));
        CommandExecutor.getInstance().execute(cmd);
    }
}
