/*
 * Creates and edits dependencies whose client and supplier lists sit on the UDependency.
 * createDependency passes a new UDependencyImp to initDependency. initDependency stores and binds
 * it, adds one client and one supplier, and places it in the client's namespace. setClient and
 * setSupplier keep only the given element on their side, and remove clears both sides before the
 * inherited removal. isHideDependency recognises a dependency whose single client is also its
 * single supplier.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependencyImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 依存関係のエディタ。クライアントとサプライヤの両端を、相手側の逆参照とともに保つ。
 */
public class SimpleDependency extends SimpleModelElement {

    public SimpleDependency() {
    }

    public SimpleDependency(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleDependency(EntityStore entityStore, UDependency dependency) {
        super(entityStore, dependency);
    }

    /**
     * client から supplier への依存関係を作り、client の名前空間に置く。
     */
    public UDependency createDependency(UModelElement client, UModelElement supplier) {
        return initDependency(new UDependencyImp(), client, supplier);
    }

    /**
     * 作った依存関係 dependency をストアに登録し、両端を結んで client の名前空間に置く。
     */
    protected UDependency initDependency(UDependency dependency, UModelElement client,
            UModelElement supplier) {
        addToStore(dependency);
        setElement(dependency);
        dependency.addClient(client);
        dependency.addSupplier(supplier);
        // A client without a namespace leaves the dependency unowned.
        if (client.getNamespace() != null) {
            setNamespace(client.getNamespace(), dependency);
        }
        return dependency;
    }

    /**
     * 隠蔽された依存関係なら true。同じモデル要素の二つの図要素 (パートナー) を結ぶ依存関係で、
     * クライアントとサプライヤがどちらも同じ一つの要素であるもの。
     */
    public static boolean isHideDependency(UDependency dependency) {
        if (dependency == null) {
            return false;
        }
        List clients = dependency.getClient();
        List suppliers = dependency.getSupplier();
        // Compared by identity: exactly one client and one supplier, and they are the same object.
        // A to A qualifies; A to B, or two clients, do not.
        return clients.size() == 1 && suppliers.size() == 1 && clients.get(0) == suppliers.get(0);
    }

    public UDependency getDependency() {
        return (UDependency) uElement;
    }

    /**
     * 最初のクライアント。無ければ null。
     */
    public UModelElement getClient() {
        List clients = getDependency().getClient();
        // Clients after the first are ignored.
        return clients.isEmpty() ? null : (UModelElement) clients.get(0);
    }

    /**
     * 最初のサプライヤ。無ければ null。
     */
    public UModelElement getSupplier() {
        List suppliers = getDependency().getSupplier();
        return suppliers.isEmpty() ? null : (UModelElement) suppliers.get(0);
    }

    /**
     * クライアントを client ひとつに置き換える。
     */
    public void setClient(UModelElement client) {
        UDependency dependency = getDependency();
        // Iterates a copy because removeClient changes the list.
        for (Iterator it = new ArrayList(dependency.getClient()).iterator(); it.hasNext();) {
            UModelElement old = (UModelElement) it.next();
            // Every client other than the new one is removed. If the new one was already listed it
            // is left in place before addClient.
            if (old != client) {
                dependency.removeClient(old);
            }
        }
        dependency.addClient(client);
    }

    /**
     * サプライヤを supplier ひとつに置き換える。
     */
    public void setSupplier(UModelElement supplier) {
        UDependency dependency = getDependency();
        for (Iterator it = new ArrayList(dependency.getSupplier()).iterator(); it.hasNext();) {
            UModelElement old = (UModelElement) it.next();
            // Every supplier other than the new one is removed, as in setClient.
            if (old != supplier) {
                dependency.removeSupplier(old);
            }
        }
        dependency.addSupplier(supplier);
    }

    /**
     * 依存関係を取り除く。両端の逆参照を外してからモデルとストアから外す。
     */
    public void remove() {
        UDependency dependency = getDependency();
        // Both sides are cleared before super.remove, so neither end keeps a reference to the
        // removed dependency.
        dependency.removeAllClient();
        dependency.removeAllSupplier();
        super.remove();
    }
}
