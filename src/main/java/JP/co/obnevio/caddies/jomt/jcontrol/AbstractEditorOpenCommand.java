package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.ActionMap;

/**
 * 図や表のエディタを開くコマンドの基底クラス。<br>
 * 開く対象は {@link #setTarget(Object)} で渡すか、"Name%id" の引数で指定します。
 */
public abstract class AbstractEditorOpenCommand extends BaseCommand {

    /** 開く対象 */
    protected Object target;

    /**
     * 開く対象を設定します。サブクラスは受け付ける型だけを取り込みます。
     *
     * @param target 開く対象 (図、表など)
     */
    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * 図エディタのリソースで keyName に書かれたキーに、アクションを割り当てます。
     * キーが書かれていなければ何も割り当てません。
     *
     * @param map 割り当て先
     * @param keyName キーのリソースのキー (例 "diagramview.popupmenu.method.key")
     * @param action 割り当てるアクション
     */
    protected void bindAction(ActionMap map, String keyName, Action action) {
        String stroke = SystemSettings.getDiagramViewResource() != null
                ? SystemSettings.getDiagramViewResource().getString(keyName) : null;
        KeyStroke key = stroke != null ? KeyStroke.getKeyStroke(stroke) : null;
        if (key != null && action != null) {
            map.put(key, action);
        }
    }

    /**
     * アクション表で actionName のアクション (なければその名前から作ったもの) を、
     * 図エディタのリソースで keyName に書かれたキーに割り当てます。
     *
     * @param map 割り当て先
     * @param actionTable アクション文字列 ("Name%arg") からアクションへの表
     * @param keyName キーのリソースのキー
     * @param actionName アクション文字列
     */
    protected void bindNamedAction(ActionMap map, Map actionTable, String keyName, String actionName) {
        if (actionName == null) {
            return;
        }
        Action action = actionTable != null ? (Action) actionTable.get(actionName) : null;
        if (action == null) {
            action = new ActionAdapter(actionName);
        }
        bindAction(map, keyName, action);
    }
}
