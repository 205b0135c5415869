/*
 * Static lookups over a project's entity store: the root model, diagrams, packages, elements by
 * ID, and elements by name or by a "::" path. The no-argument variants read the current store from
 * ProjectManager each time they are called. The list methods scan every entity in the store and
 * filter by type. The ID lookups get IDs from both elements and presentations through one shared
 * helper. The ER section picks the data-type model or the ER domain model from the store's
 * packages, preferring the data-type model. Many lookups return null or an empty list when the
 * store, root or match is missing.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * ストアの中のモデルを引くための関数。ルートモデル、図、パッケージ、ID による検索。
 */
public class ModelUtil {

    /**
     * The constructor is private, so code outside this class cannot create an instance; the class
     * only holds static functions.
     */
    private ModelUtil() {
    }

    // ---------------------------------------------------------------- root model

    /**
     * store のルートモデル ("ProjectModel")。store が null か、ルートモデルが無ければ null。
     */
    public static UModel getModel(EntityStore store) {
        // Delegates to the EntityRoot overload, so the null and type checks live in one place.
        return store == null ? null : getModel(store.getRoot());
    }

    /**
     * ストアの内容 root のルートモデル。無ければ null。
     */
    public static UModel getModel(EntityRoot root) {
        if (root == null) {
            return null;
        }
        // The entry is looked up by name and checked with instanceof, so a missing entry or one of
        // another type gives null rather than a ClassCastException.
        Object model = root.lookup(EntityStore.PROJECT_MODEL);
        return model instanceof UModel ? (UModel) model : null;
    }

    /**
     * 現在のプロジェクトのルートモデル。プロジェクトが無ければ null。
     */
    public static UModel getModel() {
        return getModel(getCurrentStore());
    }

    /**
     * Every no-argument lookup below goes through this call, so each one follows whichever project
     * is current at the moment it is called.
     */
    private static EntityStore getCurrentStore() {
        return ProjectManager.getInstance().getCurrentStore();
    }

    /**
     * ストアの内容 root の管理情報。無ければ null。
     */
    public static ModelManageInfo getModelInfo(EntityRoot root) {
        // Works the same way as getModel: a null root, a missing entry or an entry of the wrong
        // type all give null.
        Object info = root == null ? null : root.lookup(JomtEntityStore.MODEL_MANAGE_INFO);
        return info instanceof ModelManageInfo ? (ModelManageInfo) info : null;
    }

    // ---------------------------------------------------------------- lists

    /**
     * store にある図 (UDiagram)。
     */
    public static List getDiagrams(EntityStore store) {
        return entitiesOf(store, UDiagram.class);
    }

    /**
     * 現在のプロジェクトにある図。プロジェクトが無ければ空。
     */
    public static List getAllDiagrams() {
        return entitiesOf(getCurrentStore(), UDiagram.class);
    }

    /**
     * store にあるパッケージ (モデルを含む)。
     */
    public static List getPackages(EntityStore store) {
        return entitiesOf(store, UPackage.class);
    }

    /**
     * Scans all entities of the store once and keeps each one for which type.isInstance is true,
     * so instances of subclasses are included too. Each call builds a new list, and a null store
     * gives an empty one.
     */
    private static List entitiesOf(EntityStore store, Class type) {
        List result = new ArrayList();
        if (store == null) {
            return result;
        }
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (type.isInstance(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * root に登録されたすべての要素とプレゼンテーション。
     */
    public static Collection collectModelElements(EntityRoot root) {
        // A null root gives a fresh empty list instead of null, so callers can iterate without a
        // check.
        return root == null ? new ArrayList() : root.getEntities();
    }

    // ---------------------------------------------------------------- by id

    /**
     * 要素とプレゼンテーションの ID から要素への表。
     */
    public static HashMap createIdMap(EntityRoot root) {
        // Precondition: root must not be null, because it is dereferenced directly.
        return createIdMap(root.getEntities());
    }

    /**
     * elements のうち ID を持つもの (要素とプレゼンテーション) の ID からの表。
     */
    public static HashMap createIdMap(Collection elements) {
        HashMap result = new HashMap();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object element = it.next();
            // Entities that have no ID, or whose ID is null, are skipped. If two entities share an
            // ID, the later one in iteration order wins, because put replaces the earlier entry.
            String id = idOf(element);
            if (id != null) {
                result.put(id, element);
            }
        }
        return result;
    }

    /**
     * root の中で ID が id の要素かプレゼンテーション。無ければ null。
     */
    public static IExObservable findElementById(EntityRoot root, String id) {
        return root == null ? null : findElementById(root.getEntities(), id);
    }

    /**
     * elements の中で ID が id の要素かプレゼンテーション。無ければ null。
     */
    public static IExObservable findElementById(Collection elements, String id) {
        // This check comes first because the loop calls id.equals; without it, a null id would
        // throw.
        if (id == null) {
            return null;
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object element = it.next();
            // Returns the first match in iteration order. Only IExObservable entities can match,
            // because that is the return type.
            if (element instanceof IExObservable && id.equals(idOf(element))) {
                return (IExObservable) element;
            }
        }
        return null;
    }

    /**
     * store の中で ID が id の要素 (一つか無し) のリスト。
     */
    public static List findElements(EntityStore store, String id) {
        List result = new ArrayList();
        // Wraps the single lookup in a list, so its size is 0 or 1 even if several entities share
        // the ID. The store must not be null.
        IExObservable found = findElementById(store.getRoot(), id);
        if (found != null) {
            result.add(found);
        }
        return result;
    }

    /**
     * UElement is checked before IUPresentation, so an object that is both reports its UElement
     * ID. Any other object has no ID and gives null.
     */
    private static String idOf(Object element) {
        if (element instanceof UElement) {
            return ((UElement) element).getId();
        }
        if (element instanceof IUPresentation) {
            return ((IUPresentation) element).getId();
        }
        return null;
    }

    /**
     * element が root (ストアの内容、またはその要素の集まり) に含まれるかどうか。
     */
    public static boolean containsElement(Object root, Object element) {
        // Anything other than an EntityRoot or a Collection, including null, is reported as not
        // containing the element.
        if (root instanceof EntityRoot) {
            return ((EntityRoot) root).contains(element);
        }
        if (root instanceof Collection) {
            return ((Collection) root).contains(element);
        }
        return false;
    }

    // ---------------------------------------------------------------- by name

    /**
     * namespace が直接持つパッケージのうち name のもの。無ければ null。
     */
    public static UPackage findPackage(UNamespace namespace, String name) {
        if (namespace == null) {
            return null;
        }
        // Only the namespace's own elements are checked, not nested ones, and the first package
        // with an equal name wins.
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UPackage && ((UPackage) owned).getNameString().equals(name)) {
                return (UPackage) owned;
            }
        }
        return null;
    }

    /**
     * element を含むパッケージのうち、内側から見て最初に packages にあるもの。無ければ null。
     */
    public static UPackage findPackage(List packages, UModelElement element) {
        // Walks outward through getNamespace until it reaches null, so the innermost listed
        // package wins. For example, for an element in a::b where both a and b are listed, b is
        // returned. The element must not be null.
        for (UNamespace ns = element.getNamespace(); ns != null; ns = ns.getNamespace()) {
            if (ns instanceof UPackage && packages.contains(ns)) {
                return (UPackage) ns;
            }
        }
        return null;
    }

    /**
     * pkg が直接持つ分類子のうち name のもの。無ければ null。
     */
    public static UClassifier findClassifier(UNamespace pkg, String name) {
        if (pkg == null) {
            return null;
        }
        // Matches any classifier the namespace owns directly, in owned order, and takes the first
        // one with an equal name.
        for (Iterator it = pkg.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UClassifier && ((UClassifier) owned).getNameString().equals(name)) {
                return (UClassifier) owned;
            }
        }
        return null;
    }

    /**
     * 現在のプロジェクトで、完全名が packagePath ("ルート::java::util" など) のパッケージにある
     * name の分類子。無ければ null。
     */
    public static UClassifier findClassifier(String packagePath, String name) {
        // Full names are joined with "::", so packagePath must have the same form, including the
        // root's name. Packages are tried in store order, and a matching package that lacks the
        // classifier does not stop the search.
        for (Iterator it = getPackages(getCurrentStore()).iterator(); it.hasNext();) {
            UPackage pkg = (UPackage) it.next();
            if (pkg.getFullName("::").equals(packagePath)) {
                UClassifier found = findClassifier(pkg, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * root から、ルートを除く名前を "::" でつないだパス ("pkg::Class" など、エディタ履歴のキーの形)
     * にある要素。空のパスは root。見つからなければ null。
     */
    public static UModelElement findByPath(UNamespace root, String path) {
        if (root == null || path == null) {
            return null;
        }
        // An empty path means root itself. split with limit -1 keeps empty segments, so "a::"
        // gives ["a", ""], and the second step looks for a child with an empty name.
        if (path.isEmpty()) {
            return root;
        }
        UModelElement current = root;
        String[] names = path.split("::", -1);
        for (int i = 0; i < names.length; i++) {
            // Checked at the start of each step: if a segment remains but the current element is
            // not a namespace, the path cannot go further.
            if (!(current instanceof UNamespace)) {
                return null;
            }
            UModelElement next = null;
            for (Iterator it = ((UNamespace) current).getAllOwnedElements().iterator(); it.hasNext();) {
                UModelElement owned = (UModelElement) it.next();
                // A null name is treated as "", so it can match an empty segment. For example, the
                // path "::X" first finds a child of root with an empty name, then X inside it.
                String name = owned.getNameString() != null ? owned.getNameString() : "";
                if (name.equals(names[i])) {
                    next = owned;
                    break;
                }
            }
            // Any segment with no match ends the search with null. Among children with the same
            // name, the first in owned order is taken.
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    // ---------------------------------------------------------------- ER domains

    /**
     * 現在のプロジェクトの ER ドメインモデル (ER モデルの直下にあり、データ型モデルでないモデル)。
     * ドメインはこのモデルの下に置かれる。無ければ null。
     */
    public static UModel getDomainModel() {
        // Returns the first package, in store order, that is an ER domain model and not a
        // data-type model.
        for (Iterator it = getPackages(getCurrentStore()).iterator(); it.hasNext();) {
            Object pkg = it.next();
            if (SimpleModel.isERDomainModel(pkg) && !isDataTypeModel(pkg)) {
                return (UModel) pkg;
            }
        }
        return null;
    }

    /**
     * ドメインの型 (ER データ型) を置く名前空間: 現在のプロジェクトの ER データ型モデル。
     * データ型モデルがまだ無ければ ER ドメインモデル。どちらも無ければ null。
     */
    public static UNamespace getDomainNamespace() {
        // The data-type model is checked first; only when none exists does this fall back to
        // getDomainModel. So the result changes once a data-type model appears.
        for (Iterator it = getPackages(getCurrentStore()).iterator(); it.hasNext();) {
            Object pkg = it.next();
            if (isDataTypeModel(pkg)) {
                return (UModel) pkg;
            }
        }
        return getDomainModel();
    }

    /**
     * ER モデルの直下にあり、データ型を持ちドメインを持たないモデルなら true。
     */
    private static boolean isDataTypeModel(Object pkg) {
        // Any owned classifier that ModelKindUtil reports as a domain rules the model out at once.
        // Otherwise the model needs at least one UDataType, so an empty ER domain model gives
        // false.
        if (!SimpleModel.isERDomainModel(pkg)) {
            return false;
        }
        boolean hasDataType = false;
        for (Iterator it = ((UModel) pkg).getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UClassifier && ModelKindUtil.isDomain((UClassifier) owned)) {
                return false;
            }
            // |= keeps hasDataType true once any data type has been seen.
            hasDataType |= owned instanceof UDataType;
        }
        return hasDataType;
    }

    /**
     * ドメインの型のうち名前が name のもの (getDomainNamespace() が直接持つ、ドメインでない分類子)。
     * 無ければ null。
     */
    public static UClassifier findDomain(String name) {
        UNamespace namespace = getDomainNamespace();
        if (namespace == null) {
            return null;
        }
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            // Domains are skipped, so only a type can match, even if a domain in the same
            // namespace has that name.
            if (owned instanceof UClassifier && !ModelKindUtil.isDomain((UClassifier) owned)
                    && ((UClassifier) owned).getNameString().equals(name)) {
                return (UClassifier) owned;
            }
        }
        return null;
    }

    /**
     * ドメインの型が無いドメインに与える既定の型: getDomainNamespace() の最初の分類子。
     * 無ければ null。
     */
    public static UClassifier getDefaultDomain() {
        UNamespace namespace = getDomainNamespace();
        if (namespace == null) {
            return null;
        }
        // Takes the first classifier in owned order. Unlike findDomain, this loop does not skip
        // domains, so when the namespace is the ER domain model, a domain can be returned.
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            Object owned = it.next();
            if (owned instanceof UClassifier) {
                return (UClassifier) owned;
            }
        }
        return null;
    }
}
