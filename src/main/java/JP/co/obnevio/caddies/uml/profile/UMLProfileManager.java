package JP.co.obnevio.caddies.uml.profile;

import java.util.HashMap;
import java.util.Map;

/**
 * 読み込んだ UML プロファイル (ステレオタイプ定義の集まり) を名前で持つ、唯一の管理者。
 */
public class UMLProfileManager {

    private static final UMLProfileManager instance = new UMLProfileManager();

    /** 名前からプロファイル。 */
    private final Map profiles = new HashMap();

    private UMLProfileManager() {
    }

    /** @return 唯一の管理者 */
    public static UMLProfileManager instance() {
        return instance;
    }

    /**
     * 名前のプロファイルを返します。まだ無ければ空のプロファイルを作って登録します。
     *
     * @param name プロファイル名
     * @return プロファイル
     */
    public synchronized UMLProfile getProfile(String name) {
        UMLProfile profile = (UMLProfile) profiles.get(name);
        if (profile == null) {
            profile = new UMLProfile(name);
            profiles.put(name, profile);
        }
        return profile;
    }

    /** 登録したプロファイルをすべて捨てます (プロジェクトを閉じたとき)。 */
    public synchronized void clearProfiles() {
        profiles.clear();
    }
}
