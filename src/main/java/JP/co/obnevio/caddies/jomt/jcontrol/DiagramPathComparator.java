/*
 * Orders diagrams by a three-level key, so the result does not depend on input order; a null name,
 * id or namespace compares as an empty string.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Comparator;

/**
 * 図を、所有する名前空間のフルパス、図の名前、ID の順で並べる比較器です。
 * 同じ一覧を何度書き出しても同じ順になります。
 */
public class DiagramPathComparator implements Comparator {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object o1, Object o2) {
        UDiagram d1 = (UDiagram) o1;
        UDiagram d2 = (UDiagram) o2;
        int result = ownerPath(d1).compareTo(ownerPath(d2));
        if (result == 0) {
            // Later keys only break ties: two diagrams in the same namespace named Main and Flow
            // sort Flow first, and the id decides only when the names also match.
            result = text(d1.getNameString()).compareTo(text(d2.getNameString()));
        }
        if (result == 0) {
            result = text(d1.getId()).compareTo(text(d2.getId()));
        }
        return result;
    }

    private static String ownerPath(UDiagram diagram) {
        UNamespace namespace = diagram.getNamespace();
        return namespace == null ? "" : text(namespace.getFullName());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
