/*
 * Reopens an editor or model element from a history key in the form path:type:hash, split at its
 * last two colons. Because of this, the path part may itself contain colons. Subclasses supply the
 * key. openEntry first looks for an open editor whose hashCode matches. If none is found, it
 * resolves the path in the project's root model and runs the open command of each configured
 * editor whose type matches. Example: "a/b:diagram:12345" gives the hash 12345, the type "diagram"
 * and the path "a/b".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;

/**
 * 履歴をたどってダイアグラムやモデル要素を開くコマンド。
 */
public abstract class BackOrForwardCommand extends BaseCommand {

    /** インデックス */
    protected int index = -1;

    /**
     * インデックスを設定する。
     */
    @Override
    public void setArgument(String s) {
        // Non-numeric input makes Integer.parseInt throw NumberFormatException.
        index = Integer.parseInt(s);
    }

    /**
     * 履歴のキーを取得する。
     * 要素のパス、エディタの種類、エディタのハッシュコードを':'で区切った
     * 形式のStringを想定している。
     */
    protected abstract String getHistoryKey();

    /**
     * エントリーを探す。
     * ハッシュコードによってEditorを特定する。
     */
    protected EditableElement findHistoryEntry() {
        EditableElement element = null;
        String key = getHistoryKey();
        int lastColon = key.lastIndexOf(':');
        String hashcode = key.substring(lastColon + 1);
        for (Object component : AppContext.applicationContext.getOpenEditors()) {
            // Every open editor is compared, so if several share the hash, the last one wins. If
            // none matches, the result is null.
            if (component.hashCode() == Integer.parseInt(hashcode)) {
                element = (EditableElement) component;
            }
        }
        return element;
    }

    /**
     * ターゲットとなる要素を探す。
     */
    protected UModelElement findTargetElement() {
        UModelElement result = null;
        String key = getHistoryKey();
        int lastColon = key.lastIndexOf(':');
        String targetPath = key.substring(0, lastColon);
        lastColon = targetPath.lastIndexOf(':');
        // Takes everything before the second-to-last colon, so the editor type and hash are
        // removed from the path.
        String path = targetPath.substring(0, lastColon);
        result = ModelUtil.findByPath(AppContext.projectManager.getCurrentProject().doc.getRootModel(), path);
        return result;
    }

    /**
     * エディタの種類を取得する。
     */
    protected String getEditorType() {
        String key = getHistoryKey();
        int lastColon = key.lastIndexOf(':');
        String targetPath = key.substring(0, lastColon);
        lastColon = targetPath.lastIndexOf(':');
        return targetPath.substring(lastColon + 1);
    }

    /**
     * エントリーを開く。
     */
    protected void openEntry() {
        // 対象となるコンポーネントを探す。
        EditableElement element = findHistoryEntry();
        // The existing editor is brought forward inside a busy period, and no new editor is
        // opened.
        if (element != null) {
            AppContext.applicationContext.beginBusy();
            AppContext.applicationContext.showElement(element);
            AppContext.applicationContext.endBusy();
            return;
        } else {
            // なければ 要素を開く。
            UModelElement target = findTargetElement();
            // target may be null when the path no longer resolves. It is still passed to each
            // matching open command.
            try {
                String[] editors = SystemSettings.getMessageResource()
                        .getStringArray("editors"); //$NON-NLS-1$

                String type = getEditorType();
                for (int i = 0; i < editors.length; i++) {
                    // Every editor whose configured type equals the key's type gets its own
                    // command, so more than one can open.
                    if (getSettingOrDefault(editors[i] + ".type").equals(type)) { //$NON-NLS-1$
                        AbstractEditorOpenCommand command = (AbstractEditorOpenCommand) CommandFactory
                                .createCommand(getSettingOrDefault(editors[i]
                                        + ".command_to_open")); //$NON-NLS-1$

                        command.setTarget(target);
                        executeCommand(command);
                    }
                }
            } catch (Exception ex) {
                ErrorReporter.showException(ex);
            }
        }
    }

    /**
     * アプリの設定値を取得する。
     */
    protected static String getSettingOrDefault(String key) {
        // When a setting is missing, the key itself is returned, so the comparison above just
        // fails to match instead of throwing.
        String value = SystemSettings.getMessageResource().getString(key);
        if (value == null) {
            return key;
        }
        return value;
    }

}
