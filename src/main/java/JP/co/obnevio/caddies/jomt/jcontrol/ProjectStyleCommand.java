/*
 * Base for commands that write project styles. collectStyleKeys fills keys with the preference
 * names that contain ".color.", and collectStyleValues reads their values into valueMap. Values
 * are read only for keys already collected, so collectStyleKeys must run first. isDiagramTarget
 * tells subclasses whether the selection is a diagram of the store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * プロジェクトのスタイル (ルートモデルのスタイルマップ) を設定するコマンドの基底。
 * 書き込むキーを {@link #keys} に、その値を {@link #valueMap} に集めます。
 */
public abstract class ProjectStyleCommand extends BaseCommand {

    /** プロジェクトに書き込むスタイルのキー (集めた順)。 */
    protected List keys = new ArrayList();

    /** キーごとの値。 */
    protected Map valueMap = new HashMap();

    /**
     * @param store 現在のプロジェクトのストア
     * @return 選択されているモデルがそのストアの図なら true。false ならプロジェクト全体が対象
     */
    protected boolean isDiagramTarget(JomtEntityStore store) {
        UModelElement selected = SelectionManager.getInstance().getSelectedElement();
        // Needs a selected UDiagram that the given store contains; a diagram from another store
        // does not count.
        return selected instanceof UDiagram && store.contains(selected);
    }

    /**
     * 色のスタイルのキー (設定にある、名前に ".color." を含むキー。α値のキーも含む) を名前の順に集めます。
     */
    protected void collectStyleKeys() {
        keys.clear();
        List names = new ArrayList(AppContext.preferences.stringPropertyNames());
        // Sorting gives alphabetical key order; for example, a.color.fill comes before
        // b.color.line.
        Collections.sort(names);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            if (name.indexOf(".color.") != -1) {
                keys.add(name);
            }
        }
    }

    /**
     * 集めたキーの値を設定から読みます。
     */
    protected void collectStyleValues() {
        // Both collectors clear first, so repeated calls replace their results instead of
        // appending to them.
        valueMap.clear();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            valueMap.put(key, AppContext.preferences.getString(key));
        }
    }
}
