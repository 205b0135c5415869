package JP.co.obnevio.caddies.jomt.jcontrol;

import java.awt.event.ActionEvent;

/**
 * コマンドを運ぶイベント。<br>
 * エディタのモードや起動処理が、実行するコマンドをこのイベントに載せて渡します。
 */
public class CommandEvent extends ActionEvent {

    private static final long serialVersionUID = 1L;

    private final transient BaseCommand command;

    /**
     * @param source イベントの発生元
     * @param id イベント ID
     * @param action アクション名 (null 可)
     * @param command 実行するコマンド
     * @param modifiers 修飾キー
     */
    public CommandEvent(Object source, int id, String action, BaseCommand command, int modifiers) {
        super(source, id, action, modifiers);
        this.command = command;
    }

    /**
     * @param source イベントの発生元
     * @param id イベント ID
     * @param action アクション名 (null 可)
     * @param command 実行するコマンド
     * @param when 発生時刻
     * @param modifiers 修飾キー
     */
    public CommandEvent(Object source, int id, String action, BaseCommand command, long when,
            int modifiers) {
        super(source, id, action, when, modifiers);
        this.command = command;
    }

    /**
     * 実行するコマンドを返します。
     *
     * @return コマンド
     */
    public BaseCommand getCommand() {
        return command;
    }
}
