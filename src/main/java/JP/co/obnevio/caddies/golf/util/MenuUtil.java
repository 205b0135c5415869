package JP.co.obnevio.caddies.golf.util;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * ポップアップメニューの項目を名前 (バーリソースの項目のキー) で探し、項目に対象を持たせます。
 */
public final class MenuUtil {

    /** 検索の対象を持たせる項目のクライアントプロパティのキー。 */
    public static final String SEARCH_TARGET = "search.target";

    /** 対象の下位の要素も検索するかを持たせる項目のクライアントプロパティのキー。 */
    public static final String SEARCH_RECURSIVE = "search.recursive";

    private MenuUtil() {
    }

    /**
     * @param elements 探すメニューの要素 (下位メニューの中も探します)
     * @param name 項目の名前
     * @return 名前が name の項目。無ければ null
     */
    public static JMenuItem findMenuItem(MenuElement[] elements, String name) {
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof JMenuItem && name.equals(((JMenuItem) elements[i]).getName())) {
                return (JMenuItem) elements[i];
            }
            JMenuItem found = findMenuItem(elements[i].getSubElements(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * 検索の項目に対象を持たせます。項目のコマンドはイベントの発生元 (この項目) から対象を読みます。
     *
     * @param target 検索の対象
     * @param item 検索の項目。null なら何もしません
     * @param recursive 対象の下位の要素も検索するなら true
     */
    public static void setSearchTarget(Object target, JComponent item, boolean recursive) {
        if (item != null) {
            item.putClientProperty(SEARCH_TARGET, target);
            item.putClientProperty(SEARCH_RECURSIVE, Boolean.valueOf(recursive));
        }
    }
}
