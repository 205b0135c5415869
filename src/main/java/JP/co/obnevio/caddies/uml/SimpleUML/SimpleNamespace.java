/*
 * Namespace editor that deletes a namespace's contents before the namespace itself. remove gives
 * each owned element still in the store its own editor from SimpleUmlUtil.createSimpleUml, so
 * nested namespaces recurse through their own remove. Only then does the base removal detach and
 * drop this namespace. getAllSubOwnedElements walks the ownership tree and appends every
 * descendant to the caller's list.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 名前空間のエディタ。所有する要素ごと取り除く。
 */
public class SimpleNamespace extends SimpleModelElement {

    public SimpleNamespace() {
    }

    public SimpleNamespace(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleNamespace(EntityStore entityStore, UNamespace namespace) {
        super(entityStore, namespace);
    }

    /**
     * 編集対象の名前空間。
     */
    public UNamespace getUNamespace() {
        return (UNamespace) uElement;
    }

    /**
     * 所有する要素を配下までたどって list に加え、list を返す。
     */
    public List getAllSubOwnedElements(List list) {
        collect(getUNamespace(), list);
        return list;
    }

    /**
     * Adds each element before its contents. For a package owning class C and package Q, where Q
     * owns D, the list gets C, Q and D in that order when C comes first among the owned elements.
     */
    private static void collect(UNamespace namespace, List list) {
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement owned = (UModelElement) it.next();
            list.add(owned);
            if (owned instanceof UNamespace) {
                collect((UNamespace) owned, list);
            }
        }
    }

    /**
     * 所有する要素を (配下から) 取り除いてから、この名前空間を取り除く。
     */
    public void remove() {
        // The contents are copied first, because each removal takes an element out of this
        // namespace's list.
        List owned = new ArrayList(getUNamespace().getAllOwnedElements());
        for (Iterator it = owned.iterator(); it.hasNext();) {
            UModelElement element = (UModelElement) it.next();
            // Elements already gone from the store, for example through an earlier removal in this
            // loop, are skipped.
            if (entityStore != null && !entityStore.contains(element)) {
                continue;
            }
            SimpleUml editor = SimpleUmlUtil.createSimpleUml(entityStore, element);
            editor.remove();
        }
        // The namespace itself is removed last, once its contents are gone.
        super.remove();
    }
}
