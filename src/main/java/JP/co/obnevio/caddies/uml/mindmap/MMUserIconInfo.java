/*
 * Serializable, ordered list of user icons kept unique by UUID. Additions append, and UUID lookups
 * scan in insertion order. The backing list is created once and never replaced, so the list
 * returned by getUserIcons always reflects later changes.
 */
package JP.co.obnevio.caddies.uml.mindmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 登録した順に並べたマインドマップのユーザーアイコンの一覧。
 */
public class MMUserIconInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List userIcons = new ArrayList();

    /** @return 登録した順のアイコン (リストそのもの) */
    public List getUserIcons() {
        return userIcons;
    }

    /** icon を末尾に加える。同じ UUID のアイコンがあれば加えない。 */
    public void addUserIcon(UserIcon icon) {
        // A null icon, or one whose UUID is already present, is ignored, so the first icon added
        // with a given UUID stays.
        if (icon != null && getUserIcon(icon.getUuid()) == null) {
            userIcons.add(icon);
        }
    }

    /** @return index 番目 (0 から) のアイコン */
    public UserIcon getUserIcon(int index) {
        return (UserIcon) userIcons.get(index);
    }

    /** @return UUID が uuid のアイコン。無ければ null */
    public UserIcon getUserIcon(String uuid) {
        for (Iterator it = userIcons.iterator(); it.hasNext();) {
            UserIcon icon = (UserIcon) it.next();
            if (icon.getUuid().equals(uuid)) {
                return icon;
            }
        }
        return null;
    }

    /** icon を一覧から外し、外れたことを icon の観察者に知らせられるようにする。 */
    public void removeUserIcon(UserIcon icon) {
        // setChanged runs only when the list actually held the icon.
        if (userIcons.remove(icon)) {
            icon.setChanged();
        }
    }

    /** すべてのアイコンを外す。 */
    public void clear() {
        userIcons.clear();
    }
}
