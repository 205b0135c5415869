/*
 * Switches to relation mode, replays a held mouse press to the mode handler's target, and then
 * clears the held event.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jutil.DiagramMouseHelper;
import JP.co.obnevio.caddies.jomt.jutil.MouseEventHolder;

import java.awt.event.MouseEvent;

import unnamed.ModeHandler;

/**
 * 関連モードの設定を行うクラスです。
 *
 */
public class SetRelationModeCommand extends SetModeCommand {

    /**
     * 関連モードを設定します。<br>
     * 保持しているマウスイベントを再送出します。<br>
     * <ol>
     * <li>ハンドラとイベントの取得を行う。</li>
     * <li>標準のモード遷移処理を行う。</li>
     * <li>press イベントの継続送出を行う。</li>
     * <li>保持しているイベントをクリアする。</li>
     * </ol>
     *
     */
    @Override
    public void execute() {
        ModeHandler handler = MouseEventHolder.getHandler();
        MouseEvent de = MouseEventHolder.getMouseEvent();
        // Without both a held handler and a held event nothing happens, not even the mode switch.
        if (handler == null || de == null) {
            return;
        }

        super.execute();

        // press イベントの継続。
        DiagramMouseHelper.sendEventsAndEscape(
                de, handler.getTarget());
        // Clearing after the replay keeps the same event from being replayed by a later run.
        MouseEventHolder.clear();
    }
}
