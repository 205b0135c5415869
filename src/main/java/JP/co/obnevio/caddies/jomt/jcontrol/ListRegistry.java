/*
 * Holds one shared list in a process-wide singleton and hands it out only as a read-only view.
 * Access is synchronized.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListRegistry {

    private static final ListRegistry INSTANCE = new ListRegistry();

    private List items = new ArrayList();

    private ListRegistry() {
    }

    public synchronized List getItems() {
        // Collections.unmodifiableList returns a view, so later changes to items show through it.
        return Collections.unmodifiableList(items);
    }

    public synchronized static ListRegistry getInstance() {
        return INSTANCE;
    }
}
