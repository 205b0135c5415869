/*
 * Merges a source project's elements and presentations into a target store by matching their IDs
 * and copying state through the StateEditable state tables. prepare walks both object graphs and
 * maps each source part to its target counterpart, or to itself when none exists. checkConflicts
 * compares classes across that map. doMerge snapshots every source state, rewrites its references
 * through the map, and then either restores it into the new part or overlays it onto the matched
 * target. mapping, targetById and sourceIds are rebuilt by prepare and read by the later steps, so
 * prepare must run first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.golf.util.ProgressMonitor;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.StateEditable;

/**
 * 別のプロジェクトのエンティティを ID (UUID) で突き合わせて、対象のストアにマージするコマンド。
 * <p>
 * 対象に同じ ID の要素があればその内容をマージ元の内容で更新し、なければマージ元の要素を対象に加える。
 * マージ元のルートモデルは対象のルートモデルに対応させ、その直下の要素を対象のルートモデルに加える
 * (マージ元のルートモデル自身の名前とタグ付き値は取り込まない)。対象の要素が持つ、マージ元に由来しない
 * 関係 (対象のプロジェクトで加えた依存など) は残す。{@link #setIncludeModels(Collection)} で渡した ID の要素のうち
 * マージ元に無くなったものは対象から削除する。マージした要素は読み取り専用になる。
 * <p>
 * ID を持たない要素は突き合わせられないので、そのまま対象に加える。
 * <p>
 * 使い方: setTargetStore, setSourceEntities, setIncludeModels の後で prepare, checkConflicts, doMerge を
 * 対象のストアのトランザクションの中で呼ぶ ({@link #execute()} はこれをひとつのトランザクションで行う)。
 */
public class MergeByUUIDCommand extends BaseCommand {

    /** 状態の表から取り除く値の印 */
    private static final Object DROP = new Object();

    private EntityStore targetStore;

    private Collection sourceEntities;

    /**
     * Stays an empty set until setIncludeModels is called, so removeDropped deletes nothing by
     * default.
     */
    private Collection includeModels = new HashSet();

    /** マージ元の要素 (ルートモデルとそのタグ付き値を除く) -> 対象での要素。対象に無いものは自分自身 */
    private Map mapping = new IdentityHashMap();

    /** マージ元のルートモデル */
    private UModel sourceRoot;

    /** 対象のルートモデル */
    private UModel targetRoot;

    /** 対象の要素の ID -> 要素 (ストアから辿れるもの全部) */
    private Map targetById = new HashMap();

    /** マージ元の要素の ID */
    private Set sourceIds = new HashSet();

    /**
     * マージ先のストアを設定する。
     * @param store マージ先のストア
     */
    public void setTargetStore(EntityStore store) {
        this.targetStore = store;
    }

    /**
     * マージ元のエンティティ (マージ元のストアの全エンティティ) を設定する。
     * @param entities マージ元のエンティティ
     */
    public void setSourceEntities(Collection entities) {
        this.sourceEntities = entities;
    }

    /**
     * 前回のマージで取り込んだ要素の ID を設定する。そのうちマージ元に無くなったものは削除される。
     * @param ids 要素の ID
     */
    public void setIncludeModels(Collection ids) {
        // Passing null resets to an empty set rather than storing null, so removeDropped can
        // always iterate it.
        this.includeModels = ids != null ? ids : new HashSet();
    }

    /**
     * マージ元と対象の要素を ID で対応付ける。
     */
    public void prepare() {
        // The maps are recreated rather than cleared, so calling prepare again drops every match
        // made by an earlier call.
        mapping = new IdentityHashMap();
        targetById = new HashMap();
        sourceIds = new HashSet();
        targetRoot = ModelUtil.getModel(targetStore);
        sourceRoot = findRoot(sourceEntities);

        // With no stop set this reaches every part the target's entities refer to, including owned
        // parts not registered in the store. If two parts share an ID, the one reached later wins.
        for (Iterator it = collectParts(targetStore.getEntities(), null).iterator(); it.hasNext();) {
            Object part = it.next();
            if (idOf(part) != null) {
                targetById.put(idOf(part), part);
            }
        }

        // Exclusion is by identity, so only the root object itself and its own tagged values are
        // skipped. Distinct objects that happen to be equal are still collected.
        Set excluded = java.util.Collections.newSetFromMap(new IdentityHashMap());
        if (sourceRoot != null) {
            excluded.add(sourceRoot);
            // The root model's own tagged values (its name, the references it keeps) stay behind.
            excluded.addAll(sourceRoot.getTaggedValue());
        }
        for (Iterator it = collectParts(sourceEntities, excluded).iterator(); it.hasNext();) {
            Object part = it.next();
            // An element without an ID cannot be matched, so it is always added as it is.
            Object target = idOf(part) != null ? targetById.get(idOf(part)) : null;
            if (idOf(part) != null) {
                sourceIds.add(idOf(part));
            }
            // For example, a source class with ID "a" that is found in targetById maps to the
            // target class. A source class with an unknown ID maps to itself, and doMerge later
            // adds it to the store.
            mapping.put(part, target != null ? target : part);
        }
        // The root was excluded from collection, so its mapping is added here, and only when both
        // roots exist. Without it, remap would drop every reference to the source root.
        if (sourceRoot != null && targetRoot != null) {
            mapping.put(sourceRoot, targetRoot);
        }
    }

    /**
     * 同じ ID の要素がマージ元と対象とで別の種類なら、マージできないので例外を投げる。
     * @throws NonCompatibleException 種類の違う要素があるとき
     */
    public void checkConflicts() throws NonCompatibleException {
        // With no target root model there is nothing to attach the source's top-level elements to.
        if (targetRoot == null) {
            throw new NonCompatibleException();
        }
        for (Iterator it = mapping.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // Classes must match exactly, so a subclass on either side counts as a conflict. Parts
            // mapped to themselves always pass.
            if (e.getKey() != sourceRoot && e.getKey().getClass() != e.getValue().getClass()) {
                throw new NonCompatibleException();
            }
        }
    }

    /**
     * マージする。対象のストアのトランザクションの中で呼ぶ。
     * @param monitor 進捗の表示先 (null なら表示しない)
     * @param weight このマージに割り当てた進捗の量
     * @param showDetail 詳細を表示するかどうか (進捗の表示先があるときだけ意味を持つ)
     */
    public void doMerge(ProgressMonitor monitor, int weight, boolean showDetail) {
        // Holds every target-side object of this merge. mergeStates uses it to tell list members
        // that came from the source apart from ones added in the target project.
        Set merged = java.util.Collections.newSetFromMap(new IdentityHashMap());
        merged.addAll(mapping.values());

        // The states are read before any of them is changed, so that each one is remapped from the
        // source as it was loaded.
        Map states = new IdentityHashMap();
        for (Iterator it = mapping.keySet().iterator(); it.hasNext();) {
            StateEditable source = (StateEditable) it.next();
            Hashtable state = new Hashtable();
            source.storeState(state);
            states.put(source, state);
        }
        for (Iterator it = states.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            StateEditable source = (StateEditable) e.getKey();
            StateEditable target = (StateEditable) mapping.get(source);
            // After remap, references point at target counterparts, and references to parts
            // outside the mapping are gone.
            Hashtable state = remap((Hashtable) e.getValue());
            // A new part takes its own remapped state, so its links point into the target graph.
            if (target == source) {
                source.restoreState(state);
            } else {
                EntityStore.recordChange(target);
                Hashtable current = new Hashtable();
                target.storeState(current);
                // For the root, only list values are merged, so the target root keeps its own name
                // and other single values.
                target.restoreState(mergeStates(current, state, merged, source == sourceRoot));
            }
        }
        // Only parts that are top-level entities of the source store are added. Owned parts that
        // are not registered stay reachable through their owners.
        Set sourceStoreEntities = java.util.Collections.newSetFromMap(new IdentityHashMap());
        sourceStoreEntities.addAll(sourceEntities);
        for (Iterator it = mapping.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object target = e.getValue();
            // target == key means the part had no match in the target and is new.
            if (target == e.getKey() && sourceStoreEntities.contains(target)) {
                targetStore.add(target);
            }
            // The root is skipped, and other parts become read-only only where ReferModelUtil
            // allows it for this store.
            if (e.getKey() != sourceRoot && target instanceof UElement
                    && ReferModelUtil.canSetReadOnly(targetStore, (UElement) target)) {
                ((UElement) target).setReadOnly(true);
            }
        }
        // Runs after the new parts are added, and deletes only IDs that the source no longer
        // contains.
        removeDropped();

        if (monitor != null) {
            monitor.setProgress(monitor.getProgress() + weight);
        }
    }

    /**
     * 対象のストアのトランザクションの中でマージする。
     */
    @Override
    public void execute() {
        // Without a store or source entities nothing is attempted and no transaction is opened.
        if (targetStore == null || sourceEntities == null) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                targetStore.beginTransaction();
            }
            prepare();
            // Any exception, including a class conflict, reaches the catch below, which aborts the
            // whole transaction so the target is left unchanged.
            checkConflicts();
            doMerge(null, 0, false);
            if (useTransaction) {
                targetStore.commitTransaction();
            }
            setStatus(SUCCEEDED);
        } catch (Exception e) {
            if (useTransaction) {
                targetStore.abortTransaction();
            }
            ErrorReporter.showException(e);
            setStatus(FAILED);
        }
    }

    /**
     * 前回取り込んだ要素のうちマージ元に無くなったものを対象から削除する。
     */
    private void removeDropped() {
        // SimpleUmlUtil is pointed at the target store before any SimpleUml wrapper is built for
        // an element in it.
        SimpleUmlUtil.setEntityStore(targetStore);
        // For example, with includeModels {"a", "b"} and a source that still has "a", only "b" is
        // considered for removal.
        for (Iterator it = includeModels.iterator(); it.hasNext();) {
            String id = (String) it.next();
            if (sourceIds.contains(id)) {
                continue;
            }
            Object element = targetById.get(id);
            // IDs that were never found in the target, elements already removed from the store,
            // and the target root are all left alone.
            if (element == null || !targetStore.contains(element) || element == targetRoot) {
                continue;
            }
            if (element instanceof UModelElement) {
                UModelElement model = (UModelElement) element;
                // The list is copied because removePresentation detaches each presentation from
                // the model's own presentation list while this loop runs.
                for (Iterator pi = new ArrayList(model.getPresentations()).iterator(); pi.hasNext();) {
                    removePresentation((IUPresentation) pi.next());
                }
                SimpleUml simple = SimpleUmlUtil.getSimpleUml(model);
                // A SimpleModelElement wrapper is used when available to remove the element;
                // otherwise it is taken out of the store directly.
                if (simple instanceof SimpleModelElement) {
                    ((SimpleModelElement) simple).remove();
                } else {
                    targetStore.remove(model);
                }
            } else if (element instanceof IUPresentation) {
                removePresentation((IUPresentation) element);
            } else {
                targetStore.remove(element);
            }
        }
    }

    /**
     * The presentation is detached from its model and from its diagram, if it has them, before it
     * leaves the store, so neither keeps a reference to a removed presentation.
     */
    private void removePresentation(IUPresentation presentation) {
        if (presentation.getModel() != null) {
            presentation.getModel().removePresentation(presentation);
        }
        if (presentation.getDiagram() != null) {
            presentation.getDiagram().removePresentation(presentation);
        }
        targetStore.remove(presentation);
    }

    /**
     * 対象の状態にマージ元の状態を重ねる。ルートモデル以外はマージ元の値を取る。リストは、対象のリストのうち
     * マージ元に由来しない要素 (対象のプロジェクトで加えたもの) を元の順で残し、マージ元のリストの要素を加える。
     */
    private Hashtable mergeStates(Hashtable current, Hashtable source, Set merged, boolean root) {
        // Keys present only in the target state stay, because result starts as a copy of current.
        Hashtable result = new Hashtable(current);
        for (Iterator it = source.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object key = e.getKey();
            Object value = e.getValue();
            Object old = current.get(key);
            // Only a key that holds a List on both sides is merged member by member; when just one
            // side is a List it is treated as a single value.
            if (value instanceof List && old instanceof List) {
                List list = new ArrayList();
                for (Iterator oi = ((List) old).iterator(); oi.hasNext();) {
                    Object o = oi.next();
                    // For example, a current list [a, b, c] where b is in merged, with a source
                    // list [d], gives [a, c, d]: a and c were added in the target and stay, and b
                    // is dropped because the source no longer has it.
                    if (!merged.contains(o) || containsIdentical((List) value, o)) {
                        list.add(o);
                    }
                }
                for (Iterator vi = ((List) value).iterator(); vi.hasNext();) {
                    Object v = vi.next();
                    if (!containsIdentical(list, v)) {
                        list.add(v);
                    }
                }
                result.put(key, list);
            } else if (!root) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * 状態の表の参照をマージ元の要素から対象の要素に置き換える。取り込まない要素への参照は取り除く。
     */
    private Hashtable remap(Hashtable state) {
        // Null cannot occur as a value because Hashtable rejects nulls, so DROP marks references
        // that have no place in the target.
        Hashtable result = new Hashtable();
        for (Iterator it = state.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object value = remapValue(e.getValue());
            if (value != DROP) {
                result.put(e.getKey(), value);
            }
        }
        return result;
    }

    /**
     * Applied recursively, so references nested in lists and maps are rewritten as well.
     */
    private Object remapValue(Object value) {
        // A part with no mapping entry, such as one of the source root's tagged values, becomes
        // DROP.
        if (isPart(value)) {
            if (mapping.containsKey(value)) {
                return mapping.get(value);
            }
            return DROP;
        }
        // Only List and Map values are rebuilt; any other value, including other collection types,
        // passes through as it is.
        if (value instanceof List) {
            List list = new ArrayList();
            for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                Object v = remapValue(it.next());
                if (v != DROP) {
                    list.add(v);
                }
            }
            return list;
        }
        if (value instanceof Map) {
            Map map = new HashMap();
            for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Object k = remapValue(e.getKey());
                Object v = remapValue(e.getValue());
                // An entry is removed when either its key or its value cannot be mapped.
                if (k != DROP && v != DROP) {
                    map.put(k, v);
                }
            }
            return map;
        }
        return value;
    }

    /**
     * Uses == rather than equals, so two distinct but equal parts are both kept.
     */
    private static boolean containsIdentical(List list, Object o) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            if (it.next() == o) {
                return true;
            }
        }
        return false;
    }

    /**
     * roots から状態を辿って届く要素とプレゼンテーション (所有関係のようにストアに登録されないものも含む) を集める。
     * stop に含まれる要素は集めず、その先も辿らない。
     */
    private static List collectParts(Collection roots, Set stop) {
        // A breadth-first walk over the state tables. seen is identity-based, so cycles between
        // parts end, and each part appears once in the result.
        Set seen = java.util.Collections.newSetFromMap(new IdentityHashMap());
        List result = new ArrayList();
        LinkedList queue = new LinkedList();
        for (Iterator it = roots.iterator(); it.hasNext();) {
            queue.add(it.next());
        }
        while (!queue.isEmpty()) {
            Object o = queue.removeFirst();
            // Stop members are rejected before seen.add, so they are never marked as seen or
            // expanded. Queued non-part values are simply discarded.
            if (!isPart(o) || (stop != null && stop.contains(o)) || !seen.add(o)) {
                continue;
            }
            result.add(o);
            Hashtable state = new Hashtable();
            ((StateEditable) o).storeState(state);
            for (Iterator it = state.values().iterator(); it.hasNext();) {
                addValues(it.next(), queue);
            }
        }
        return result;
    }

    /**
     * Only one level is unpacked: a collection inside a collection reaches the queue as itself and
     * is then skipped because it is not a part.
     */
    private static void addValues(Object value, List queue) {
        if (value instanceof Collection) {
            queue.addAll((Collection) value);
        } else if (value instanceof Map) {
            queue.addAll(((Map) value).keySet());
            queue.addAll(((Map) value).values());
        } else if (isPart(value)) {
            queue.add(value);
        }
    }

    private static boolean isPart(Object o) {
        return o instanceof UElement || o instanceof IUPresentation;
    }

    /**
     * Returns null for anything that is neither a UElement nor an IUPresentation, so prepare
     * cannot match such objects by ID.
     */
    private static String idOf(Object o) {
        if (o instanceof UElement) {
            return ((UElement) o).getId();
        }
        if (o instanceof IUPresentation) {
            return ((IUPresentation) o).getId();
        }
        return null;
    }

    /**
     * Takes the first UModel with no namespace, or null if there is none; prepare then maps no
     * root, and checkConflicts passes unless the target has no root.
     */
    private static UModel findRoot(Collection entities) {
        for (Iterator it = entities.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UModel && ((UModel) o).getNamespace() == null) {
                return (UModel) o;
            }
        }
        return null;
    }
}
