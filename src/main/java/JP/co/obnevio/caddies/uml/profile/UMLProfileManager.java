/*
 * Keeps UML stereotype profiles in one process-wide manager, using two maps. One holds profiles by
 * name, each created the first time it is asked for. The other holds profiles read from a
 * project's entity store, keyed by that store. store() flattens the "jude.profiles" profile into
 * rows that setProjectProfile() later reads back, so the two methods must agree on the row layout.
 * Every public instance method synchronizes on the single instance, so the maps are only touched
 * by one thread at a time through them.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 読み込んだ UML プロファイル (ステレオタイプ定義の集まり) を名前で持つ、唯一の管理者。
 */
public class UMLProfileManager {

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static final UMLProfileManager instance = new UMLProfileManager();

    /** 名前からプロファイル。 */
    private final Map profiles = new HashMap();

    /** プロジェクトの中でステレオタイプ定義を持つ名前付きエントリ (とプロファイル) の名前. */
    public static final String PROJECT_PROFILE_NAME = "jude.profiles";

    /** ストアからそのストアに保存されていたプロファイル。 */
    private final Map projectProfiles = new HashMap();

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
        // A missing name is never an error: the first request registers an empty profile, and
        // later requests return that same object.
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

    /**
     * プロファイル "jude.profiles" のステレオタイプ定義を、store の名前付きエントリ
     * "jude.profiles" に書きます (保存されるのはプロジェクトと一緒)。定義ごとに
     * { uuid, メタモデル, ステレオタイプ, 説明, アイコンの拡張子, アイコンの内容 } を並べます。
     *
     * @param store 書き込むストア (トランザクションの中で呼ぶ)
     */
    public synchronized void store(EntityStore store) {
        ArrayList entries = new ArrayList();
        for (Iterator it = getProfile(PROJECT_PROFILE_NAME).getAllStereotypeDefinitions().iterator(); it.hasNext();) {
            StereotypeDefinition d = (StereotypeDefinition) it.next();
            // The row layout is fixed by index: 0 uuid, 1 metamodel boxed as Integer, 2
            // stereotype, 3 description, 4 icon extension, 5 icon content; setProjectProfile()
            // reads the same indexes with matching casts.
            entries.add(new Object[] { d.getUuid(), Integer.valueOf(d.getMetaModel()), d.getStereotype(),
                    d.getDefinition(), d.getIconExtension(), d.getIconContent() });
        }
        // 前に書いた並びはストアから外して置き換える
        Object previous = store.lookup(PROJECT_PROFILE_NAME);
        if (previous != null) {
            store.remove(previous);
        }
        store.addModel(PROJECT_PROFILE_NAME, entries);
    }

    /**
     * store に保存されていたステレオタイプ定義を読み、そのストアのプロファイルとして登録します。
     *
     * @param store 読んだプロジェクトのストア
     * @return 登録したプロファイル (定義が無ければ空)
     */
    public synchronized UMLProfile setProjectProfile(EntityStore store) {
        UMLProfile profile = new UMLProfile(PROJECT_PROFILE_NAME);
        Object saved = store.lookup(PROJECT_PROFILE_NAME);
        // A missing entry, or anything that is not a List, gives an empty profile that is still
        // registered for the store; each element must be a six-element Object[] or the casts fail.
        if (saved instanceof List) {
            for (Iterator it = ((List) saved).iterator(); it.hasNext();) {
                Object[] e = (Object[]) it.next();
                profile.addStereotypeDefinition((String) e[0], ((Integer) e[1]).intValue(), (String) e[2],
                        (String) e[3], (String) e[4], (String) e[5]);
            }
        }
        // A later call for the same store replaces the earlier profile. This profile lives only in
        // the per-store map, and getProfile(PROJECT_PROFILE_NAME) returns the separate name-keyed
        // one.
        projectProfiles.put(store, profile);
        return profile;
    }

    /**
     * store のプロファイルを返します。登録していなければ null。
     */
    public synchronized UMLProfile getProjectProfile(EntityStore store) {
        return (UMLProfile) projectProfiles.get(store);
    }

    /**
     * {@link #setProjectProfile} で登録した store のプロファイルを外します。
     */
    public synchronized void removeProjectProfile(EntityStore store) {
        projectProfiles.remove(store);
    }
}
