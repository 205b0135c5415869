/*
 * Records, per diagram, the index of the last chosen search match in one shared map with
 * synchronized access. Weak keys let entries go once a diagram is no longer referenced elsewhere.
 */
package JP.co.obnevio.caddies.jomt.license;

import java.util.Map;
import java.util.WeakHashMap;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * 図ごとの、検索で最後に選んだ一致の位置。
 */
public class SearchIndexStore {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock and always returns this
     * one object.
     */
    private static final SearchIndexStore instance = new SearchIndexStore();

    /** 図ごとの位置。閉じて使われなくなった図は自然に消える。 */
    private final Map indices = new WeakHashMap();

    private SearchIndexStore() {
    }

    /**
     * インスタンスを取得する。
     * @return 検索位置の記録
     */
    public static SearchIndexStore getInstance() {
        return instance;
    }

    /**
     * 図で最後に選んだ一致の位置。
     * @param diagram 図
     * @return 位置。まだ選んでいなければ -1
     */
    public synchronized int getIndex(UDiagram diagram) {
        // A diagram that was never recorded has no entry and reads as -1, the same as a stored -1,
        // so both start the next search at the first match.
        Integer index = (Integer) indices.get(diagram);
        return index != null ? index.intValue() : -1;
    }

    /**
     * 図で最後に選んだ一致の位置を記録する。
     * @param diagram 図
     * @param index 位置 (-1 なら次の検索は最初の一致から)
     */
    public synchronized void setIndex(UDiagram diagram, int index) {
        indices.put(diagram, Integer.valueOf(index));
    }
}
