/*
 * Single, eagerly created manager holding the loaded icons in one MMUserIconInfo.
 * writeProjectUserIconInfo copies the icons' UUIDs in list order into a new list and stores it
 * under PROJECT_USER_ICONS, first removing any entry already found under that name.
 * clearUserIconInfo empties the icon list.
 */
package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * マインドマップのユーザーアイコンの、唯一の管理者。読み込んだアイコンの一覧を持ち、
 * プロジェクトにはその UUID の並びを名前付きエントリ "jude.mindmap.user_icons" として書く。
 */
public class MMUserIconManager {

    /** プロジェクトの中でユーザーアイコンの UUID の並びを持つ名前付きエントリの名前. */
    public static final String PROJECT_USER_ICONS = "jude.mindmap.user_icons";

    private static final MMUserIconManager instance = new MMUserIconManager();

    private final MMUserIconInfo systemUserIconInfo = new MMUserIconInfo();

    private MMUserIconManager() {
    }

    /** @return 唯一の管理者 */
    public static MMUserIconManager instance() {
        return instance;
    }

    /** @return 読み込んだユーザーアイコンの一覧 */
    public MMUserIconInfo getSystemUserIconInfo() {
        return systemUserIconInfo;
    }

    /**
     * 今のユーザーアイコンの UUID の並びを store の名前付きエントリに書く (トランザクションの中で呼ぶ)。
     */
    public synchronized void writeProjectUserIconInfo(EntityStore store) {
        // A fresh list is built on each call, so a list stored by an earlier write is not changed
        // by this one.
        ArrayList uuids = new ArrayList();
        for (Iterator it = systemUserIconInfo.getUserIcons().iterator(); it.hasNext();) {
            uuids.add(((UserIcon) it.next()).getUuid());
        }
        // 前に書いた並びはストアから外して置き換える
        Object previous = store.lookup(PROJECT_USER_ICONS);
        if (previous != null) {
            store.remove(previous);
        }
        store.addModel(PROJECT_USER_ICONS, uuids);
    }

    /** 読み込んだユーザーアイコンをすべて捨てる (プロジェクトを閉じたとき)。 */
    public synchronized void clearUserIconInfo() {
        systemUserIconInfo.clear();
    }
}
