package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 登録されたコマンドを管理するクラス。<br>
 */
public class CommandRegistry {

    /**
     * One eagerly created instance is shared by all callers.
     */
    private static final CommandRegistry instance = new CommandRegistry();

    private List commands;

    private CommandRegistry() {
        commands = new ArrayList();
    }

    /**
     * コマンドを登録します。
     *
     * @param command Command
     */
    public void register(unnamed.Command command) {
        // Commands are kept in registration order, and duplicates are not checked.
        commands.add(command);
    }

    /**
     * 登録されたコマンド一覧をリストで返します。
     *
     * @return List 登録されたコマンド一覧(unnamed.Command のリスト)
     */
    public synchronized List getCommands() {
        // This is a read-only view, so later registrations show through it.
        return Collections.unmodifiableList(commands);
    }

    /**
     * インスタンスを取得します。<br>
     *
     * @return CommandRegistry インスタンス
     */
    public synchronized static CommandRegistry getInstance() {
        return instance;
    }

}
