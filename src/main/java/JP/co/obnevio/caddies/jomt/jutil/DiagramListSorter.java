/*
 * Provides one shared, stateless instance. Its sort copies the given list into a new ArrayList and
 * sorts the copy with a fresh DiagramPathComparator, leaving the caller's list unchanged.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jcontrol.DiagramPathComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 図の一覧を、所有する名前空間のフルパス、図の名前、ID の順に並べます。
 */
public class DiagramListSorter {

    private static final DiagramListSorter INSTANCE = new DiagramListSorter();

    private DiagramListSorter() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static DiagramListSorter getInstance() {
        return INSTANCE;
    }

    /**
     * @param diagrams UDiagram のリスト (変えません)
     * @return 並べた新しいリスト
     */
    public List sort(List diagrams) {
        List sorted = new ArrayList(diagrams);
        Collections.sort(sorted, new DiagramPathComparator());
        return sorted;
    }
}
