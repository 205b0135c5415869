/*
 * Imports another project file into the current project by matching elements on their IDs. execute
 * loads the file once into importRoot and fills ID tables through addElements. Merger turns those
 * tables into ConflictItems. execute then either hands the list to a compare dialog or marks the
 * items by merge mode and calls the static merge. The instance fields carry state between these
 * steps. The finally block in execute calls cleanUp on every exit, which removes the registered
 * profile and points the global stores back at the target.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.golf.util.UtilSettings;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.CompareDialog;
import JP.co.obnevio.caddies.jomt.jview.ConflictItem;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.MergeDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.undo.StateEditable;

/**
 * 別のプロジェクトファイルのモデルを ID (UUID) で突き合わせて、現在のプロジェクトに取り込むコマンド。
 * <p>
 * インポートするファイルを読み込み ({@link #openImportFile()})、両方の要素を ID で対応付けて
 * ({@link #createElementMaps()})、違いの一覧 ({@link ConflictItem} のリスト) を作る。
 * マージモードが 0 なら、両方にあって内容の違う要素があるときは一覧をダイアログで見せて利用者の選んだ項目を
 * (無ければ追加をそのまま)、1 (プロジェクト優先) なら追加だけを、
 * 2 (インポート優先) なら追加と変更を、{@link MergeByUUIDCommand} で現在のプロジェクトにひとつのトランザクションで取り込む。
 */
public class ImportModelByUUIDCommand extends BaseCommand {

    /** マージモード: プロジェクトの内容を優先する (変更は取り込まない) */
    public static final int PROJECT_FIRST = 1;

    /** マージモード: インポートするファイルの内容を優先する */
    public static final int IMPORT_FIRST = 2;

    /** マージ先 (現在のプロジェクト) のストア */
    protected JomtEntityStore targetDoc;

    /** インポートするファイル */
    protected File importFile;

    /** インポートするファイルを読み込んだストア */
    protected JomtEntityStore importStore;

    /** インポートするファイルのプロジェクト */
    protected Project importProject;

    /** インポートするファイルの内容 */
    protected EntityRoot importRoot;

    /** 違いの一覧 ({@link ConflictItem} のリスト) */
    protected List mergeList;

    /** 違いを集めるもの */
    protected final Merger merger = new Merger();

    /**
     * 0 lets the user choose in a dialog. In the marking loop of execute, only PROJECT_FIRST marks
     * changed items as ignored, so IMPORT_FIRST, any other value and a mode-0 run that shows no
     * dialog all import changes.
     */
    private int mergeMode;

    /**
     * Set when there is no current project or when any exception other than CancelException
     * occurs; cleared at the start of every execute.
     */
    private boolean error;

    /**
     * True while importStore's profile is registered with UMLProfileManager. setMergeMode
     * registers it only once, and cleanUp removes it only if it was added.
     */
    private boolean profileSet;

    public ImportModelByUUIDCommand() {
    }

    /**
     * インポートするファイルを設定します。設定しなければ実行時にファイル選択ダイアログで選びます。
     * @param file プロジェクトファイル
     */
    public void setFile(File file) {
        importFile = file;
    }

    /**
     * マージモードを設定します。0 ならダイアログで選び、{@link #PROJECT_FIRST} ならプロジェクトの内容を、
     * {@link #IMPORT_FIRST} ならファイルの内容を優先します。
     * @param mode マージモード
     */
    public void setMergeMode(int mode) {
        mergeMode = mode;
    }

    /**
     * @return 実行中にエラーがあったとき true
     */
    public boolean hasError() {
        return error;
    }

    @Override
    public void execute() {
        error = false;
        try {
            Project prj = AppContext.projectManager.getCurrentProject();
            if (prj == null) {
                setStatus(FAILED);
                error = true;
                return;
            }
            targetDoc = prj.doc;
            // The file is read only when importRoot is still null, so a second execute on the same
            // command reuses the content already loaded.
            if (importRoot == null) {
                importRoot = openImportFile();
            }
            // null means no file could be chosen in a batch or non-interactive run; this counts as
            // canceled rather than failed, and error stays false.
            if (importRoot == null) {
                setStatus(CANCELED);
                return;
            }
            createElementMaps();
            // Calls the no-argument setMergeMode, which prepares importStore; the mode value set
            // by setMergeMode(int) is unchanged.
            setMergeMode();
            // With no differences the method returns before any merge and sets no status here.
            if (!hasDifference()) {
                return;
            }
            // The dialog appears only for mode 0 with at least one changed item in an interactive,
            // non-batch run. Otherwise mode 0 falls through to the loop below, where changed items
            // are imported as with IMPORT_FIRST.
            if (mergeMode == 0 && hasChangedItem() && isInteractive() && !AppContext.isBatchMode()) {
                Frame frame = findFrame();
                MergeDialog dialog = new CompareDialog(frame instanceof JFrame ? (JFrame) frame : null,
                    mergeList, targetDoc.getRoot(), importRoot, importFile != null ? importFile.getName() : "");
                dialog.setTitle(SystemSettings.getProjectViewResource().getString(
                    "ui.import_model_by_uuid_dialog.title"));
                dialog.setVisible(true);
                if (!dialog.isConfirmed()) {
                    setStatus(CANCELED);
                }
                // On this path the method never calls merge, and it sets no status when the dialog
                // is confirmed; only a refusal sets CANCELED.
                return;
            }
            // Additions keep the imported mark and removals keep the ignored mark that
            // createMergeList gave them. Only items present on both sides are re-marked: ignored
            // for PROJECT_FIRST, imported otherwise.
            for (Iterator it = mergeList.iterator(); it.hasNext();) {
                ConflictItem item = (ConflictItem) it.next();
                if (item.baseElement != null && item.referenceElement != null) {
                    item.setIgnored(mergeMode == PROJECT_FIRST);
                }
            }
            // A NonCompatibleException from merge falls to the generic catch below and is reported
            // as a failure.
            merge(targetDoc, importRoot, mergeList);
            setStatus(SUCCEEDED);
        } catch (CancelException e) {
            setStatus(CANCELED);
        } catch (Exception e) {
            error = true;
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } finally {
            cleanUp();
        }
    }

    /**
     * インポートするファイルを読み込みます。ファイルが設定されていなければファイル選択ダイアログで選ばせます
     * (バッチモードでは選ばせず null を返します)。
     * @return 読み込んだ内容。選ばれなかったときは null
     * @throws CancelException ファイル選択が取り消されたとき
     * @throws NonCompatibleException プロジェクトファイルとして読めないとき (知らない形式、ルートモデルが無い)
     */
    protected EntityRoot openImportFile() throws IOException, CancelException, NonCompatibleException {
        // A file set through setFile skips the chooser, even in batch mode.
        if (importFile == null) {
            // When there is no file and no way to ask the user, this returns null instead of
            // throwing; execute turns that null into CANCELED.
            if (AppContext.isBatchMode() || !isInteractive()) {
                return null;
            }
            JFileChooser chooser = new JFileChooser(AppContext.getCurrentDirectory());
            if (chooser.showOpenDialog(findFrame()) != JFileChooser.APPROVE_OPTION) {
                throw new CancelException();
            }
            importFile = chooser.getSelectedFile();
        }
        try {
            // A ClassNotFoundException while loading is reported as NonCompatibleException, the
            // same as a file whose store has no root model.
            importProject = ProjectLoader.load(importFile, true);
        } catch (ClassNotFoundException e) {
            throw new NonCompatibleException();
        }
        // importStore is assigned before the root-model check, so cleanUp still resets the global
        // stores when that check throws.
        importStore = importProject.doc;
        if (ModelUtil.getModel(importStore) == null) {
            throw new NonCompatibleException();
        }
        return importStore.getRoot();
    }

    /**
     * マージ先とインポートする内容の要素を ID で対応付け、違いの一覧 {@link #mergeList} を作ります。
     * 対応付けは種類ごとの 4 つの表 (ID -> [マージ先の要素, インポートする要素]) です:
     * UML の要素、マインドマップ図のプレゼンテーション、ER の要素、そのほかの図のプレゼンテーション
     * (図の ID ごとにまとめた表)。ルートモデルはルートモデル同士で対応するので表に入れません。
     */
    protected void createElementMaps() {
        // LinkedHashMap keeps first-seen order. Target IDs come first, followed by IDs found only
        // in the import, and this order becomes the order of the merge list.
        HashMap umlMap = new LinkedHashMap();
        HashMap mindMap = new LinkedHashMap();
        HashMap rdbMap = new LinkedHashMap();
        HashMap grouping = new LinkedHashMap();
        // Side 0 is the target and side 1 the import, so each pair array reads [target element,
        // import element].
        addElements(targetDoc.getRoot(), 0, umlMap, mindMap, rdbMap, grouping);
        addElements(importRoot, 1, umlMap, mindMap, rdbMap, grouping);
        mergeList = createMergeList(umlMap, mindMap, rdbMap, grouping);
    }

    private static void addElements(EntityRoot root, int side, Map umlMap, Map mindMap, Map rdbMap,
            Map grouping) {
        UModel rootModel = ModelUtil.getModel(root);
        for (Iterator it = root.entityIterator(); it.hasNext();) {
            Object o = it.next();
            // The root model is skipped because normalize maps both roots to one marker instead of
            // matching them by ID.
            if (o == rootModel) {
                continue;
            }
            if (o instanceof IUPresentation) {
                IUPresentation p = (IUPresentation) o;
                // Presentations without an ID or a diagram are never matched, so they never appear
                // in the merge list.
                if (p.getId() == null || p.getDiagram() == null) {
                    continue;
                }
                if ("MindMap".equals(p.getDiagram().getDiagramType())) {
                    put(mindMap, p.getId(), side, p);
                } else {
                    // Other presentations are grouped under their diagram's ID. This lets
                    // collectDifferences look up the diagram pair in umlMap with the same key.
                    Map group = (Map) grouping.get(p.getDiagram().getId());
                    if (group == null) {
                        group = new LinkedHashMap();
                        grouping.put(p.getDiagram().getId(), group);
                    }
                    put(group, p.getId(), side, p);
                }
            } else if (o instanceof UModelElement && ((UModelElement) o).getId() != null) {
                UModelElement e = (UModelElement) o;
                // ER elements are recognized by their class's package prefix. Every other model
                // element with an ID goes to umlMap, and elements with a null ID are skipped.
                boolean er = e.getClass().getName().startsWith("JP.co.obnevio.caddies.er.");
                put(er ? rdbMap : umlMap, e.getId(), side, e);
            }
        }
    }

    /**
     * The two-slot pair is created the first time an ID is seen. A slot stays null if the ID
     * appears on only one side: put(map, "a", 1, x) on an empty map gives a -> [null, x], which is
     * an addition. A second element with the same ID on the same side replaces the first.
     */
    private static void put(Map map, String id, int side, Object element) {
        Object[] pair = (Object[]) map.get(id);
        if (pair == null) {
            pair = new Object[2];
            map.put(id, pair);
        }
        pair[side] = element;
    }

    /**
     * 対応付けの表から違いの一覧を作ります。インポートでは、追加と変更は取り込み、マージ先にしかない要素は残す
     * (ignored) のが初期値です。
     * @return {@link ConflictItem} のリスト
     */
    public List createMergeList(HashMap umlMap, HashMap mindMap, HashMap rdbMap, HashMap grouping) {
        List list = merger.collectDifferences(targetDoc.getRoot(), importRoot, umlMap, mindMap, rdbMap,
            grouping, true);
        for (Iterator it = list.iterator(); it.hasNext();) {
            ConflictItem item = (ConflictItem) it.next();
            // Overrides the all-ignored marks from Merger. Items with no import element, which
            // exist only in the project, stay ignored so nothing is deleted by default; additions
            // and changes are marked to import.
            item.setIgnored(item.referenceElement == null);
        }
        return list;
    }

    /**
     * インポートする内容をマージモードにします: 変更を知らせない一時的なストアとし、そのプロファイルを登録して、
     * 比較と取り込みのあいだステレオタイプなどが引けるようにします。{@link #cleanUp()} で元に戻します。
     */
    protected void setMergeMode() {
        // When importRoot was supplied without loading a file, importStore is null and there is
        // nothing to prepare.
        if (importStore == null) {
            return;
        }
        importStore.setTemporary(true);
        importStore.setTracking(false);
        if (!profileSet) {
            UMLProfileManager.instance().setProjectProfile(importStore);
            profileSet = true;
        }
    }

    /**
     * @return 違いがひとつでもあれば true
     */
    protected boolean hasDifference() {
        return mergeList != null && !mergeList.isEmpty();
    }

    /**
     * @return 両方にあって内容の違う要素 (取り込むとプロジェクトの内容が変わるもの) があれば true
     */
    private boolean hasChangedItem() {
        for (Iterator it = mergeList.iterator(); it.hasNext();) {
            ConflictItem item = (ConflictItem) it.next();
            // Both sides present means a changed item, because Merger lists a two-sided pair only
            // when its states differ or one of its diagram's presentations differs.
            if (item.baseElement != null && item.referenceElement != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 読み込んだ内容を手放し、比較のために止めた整合性の検査を戻します。何度呼んでもかまいません。
     */
    protected void cleanUp() {
        UtilSettings.checkEnabled = true;
        // Runs only after a file was loaded. The profile is removed at most once, and the current
        // store and the SimpleUml store are set back to targetDoc.
        if (importStore != null) {
            if (profileSet) {
                UMLProfileManager.instance().removeProjectProfile(importStore);
                profileSet = false;
            }
            if (targetDoc != null) {
                EntityStore.setCurrentStore(targetDoc);
                SimpleUmlUtil.setEntityStore(targetDoc);
            }
        }
    }

    private static Frame findFrame() {
        // Without a main frame this returns null, and the chooser and dialog then open with no
        // owner.
        if (AppContext.applicationContext == null || AppContext.applicationContext.getMainFrame() == null) {
            return null;
        }
        return AppContext.applicationContext.getMainFrame().getFrame();
    }

    /**
     * 違いの一覧のうち選ばれた (ignored でない) 項目を、{@link MergeByUUIDCommand} でマージ先のストアに
     * ひとつのトランザクションで取り込みます。インポートする内容を丸ごとマージしたのち、同じトランザクションの中で、
     * 選ばれなかった追加を取り除き、選ばれなかった変更をマージ前の状態に戻します。選ばれた削除
     * (マージ先にしかない要素) は削除します。読み取り専用の印はマージ前のもの (新しい要素はインポート元のもの) に戻します。
     * @param targetStore マージ先のストア
     * @param source インポートする内容
     * @param items 違いの一覧
     * @throws NonCompatibleException 同じ ID で種類の違う要素があるとき (何も変わりません)
     */
    public static void merge(EntityStore targetStore, EntityRoot source, List items)
            throws NonCompatibleException {
        // For each changed item that was not chosen, the target element's state is saved before
        // merging, keyed by object identity, so it can be restored after doMerge overwrites it.
        // The IDs of chosen removals are collected for the command.
        Map savedStates = new IdentityHashMap();
        Set removedIds = new HashSet();
        for (Iterator it = items.iterator(); it.hasNext();) {
            ConflictItem item = (ConflictItem) it.next();
            if (item.isIgnored() && item.baseElement != null && item.referenceElement != null) {
                Hashtable state = new Hashtable();
                ((StateEditable) item.baseElement).storeState(state);
                savedStates.put(item.baseElement, state);
            } else if (!item.isIgnored() && item.referenceElement == null) {
                removedIds.add(idOf(item.baseElement));
            }
        }
        // An identity set of the entities present before the merge; any entity missing from it
        // afterwards was brought in by the merge.
        Set before = java.util.Collections.newSetFromMap(new IdentityHashMap());
        before.addAll(targetStore.getEntities());
        // Read-only marks are keyed by identity. Source is collected first and target second, so
        // an object seen in both keeps the target's value.
        Map readOnly = new IdentityHashMap();
        collectReadOnly(source.entityIterator(), readOnly);
        collectReadOnly(targetStore.entityIterator(), readOnly);

        MergeByUUIDCommand command = new MergeByUUIDCommand();
        command.setTargetStore(targetStore);
        command.setSourceEntities(source.getEntities());
        command.setIncludeModels(removedIds);
        command.setInteractive(false);
        // Both global current stores point at the target before the transaction begins.
        EntityStore.setCurrentStore(targetStore);
        SimpleUmlUtil.setEntityStore(targetStore);
        targetStore.beginTransaction();
        try {
            command.prepare();
            command.checkConflicts();
            command.doMerge(null, 0, false);
            // The SimpleUml store is set to the target again after doMerge, before
            // removeFromTarget looks up SimpleUml wrappers.
            SimpleUmlUtil.setEntityStore(targetStore);
            // Holds every element whose item was not chosen (the project element, or the import
            // element for an addition). keepNewLinks adds no links to these or to presentations on
            // their diagrams.
            Set reverted = java.util.Collections.newSetFromMap(new IdentityHashMap());
            for (Iterator it = items.iterator(); it.hasNext();) {
                ConflictItem item = (ConflictItem) it.next();
                if (item.isIgnored()) {
                    reverted.add(item.baseElement != null ? item.baseElement : item.referenceElement);
                }
            }
            for (Iterator it = items.iterator(); it.hasNext();) {
                ConflictItem item = (ConflictItem) it.next();
                if (!item.isIgnored()) {
                    continue;
                }
                // An unchosen addition is removed again, and an unchosen change is restored from
                // its saved state. An unchosen removal matches neither branch and needs no step.
                if (item.baseElement == null) {
                    removeFromTarget(targetStore, item.referenceElement);
                } else if (item.referenceElement != null) {
                    EntityStore.recordChange((StateEditable) item.baseElement);
                    ((StateEditable) item.baseElement).restoreState(keepNewLinks(
                        (StateEditable) item.baseElement, (Hashtable) savedStates.get(item.baseElement),
                        before, reverted));
                }
            }
            // A copy of the entity list is iterated because removeFromTarget removes entries from
            // the store during the loop.
            for (Iterator it = new ArrayList(targetStore.getEntities()).iterator(); it.hasNext();) {
                Object o = it.next();
                if (!before.contains(o) && o instanceof IUPresentation && !isOnDiagram((IUPresentation) o)) {
                    // A presentation the merge brought in whose diagram kept the project's version.
                    removeFromTarget(targetStore, o);
                    continue;
                }
                // Elements missing from readOnly count as false, so an element created during the
                // merge that was in neither source nor target before is made writable.
                if (o instanceof UElement) {
                    UElement e = (UElement) o;
                    boolean was = Boolean.TRUE.equals(readOnly.get(e));
                    if (e.isReadOnly() != was) {
                        e.setReadOnly(was);
                    }
                }
            }
            targetStore.commitTransaction();
        } catch (NonCompatibleException | RuntimeException e) {
            targetStore.abortTransaction();
            throw e;
        }
    }

    /**
     * マージ前の状態に、マージで加わった新しい要素へのリストの参照を足したもの。戻す要素 (reverted) と、
     * 戻す図の上のプレゼンテーションへの参照は足しません。
     */
    private static Hashtable keepNewLinks(StateEditable element, Hashtable saved, Set before, Set reverted) {
        // Starts from the saved state. For each key whose saved and current values are both lists,
        // it appends current entries that are elements or presentations not present before the
        // merge, skipping reverted ones, presentations on reverted diagrams and duplicates.
        // Example: saved [a] and current [a, n], with n new, give [a, n]; an older element b
        // linked in by the merge is not kept. Non-list values come back exactly as saved.
        Hashtable now = new Hashtable();
        element.storeState(now);
        Hashtable result = new Hashtable(saved);
        for (Iterator it = saved.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object current = now.get(e.getKey());
            if (e.getValue() instanceof List && current instanceof List) {
                List list = new ArrayList((List) e.getValue());
                for (Iterator ci = ((List) current).iterator(); ci.hasNext();) {
                    Object o = ci.next();
                    boolean onReverted = o instanceof IUPresentation
                        && reverted.contains(((IUPresentation) o).getDiagram());
                    if ((o instanceof UElement || o instanceof IUPresentation) && !before.contains(o)
                            && !reverted.contains(o) && !onReverted && !list.contains(o)) {
                        list.add(o);
                    }
                }
                result.put(e.getKey(), list);
            }
        }
        return result;
    }

    private static boolean isOnDiagram(IUPresentation p) {
        // A presentation counts as on its diagram only if the diagram lists it, not merely because
        // it points to the diagram.
        return p.getDiagram() != null && p.getDiagram().getPresentations().contains(p);
    }

    private static void collectReadOnly(Iterator entities, Map readOnly) {
        while (entities.hasNext()) {
            Object o = entities.next();
            if (o instanceof UElement) {
                readOnly.put(o, ((UElement) o).isReadOnly());
            }
        }
    }

    private static void removeFromTarget(EntityStore store, Object element) {
        // An element not in the store is ignored, so a second call for the same element does
        // nothing.
        if (!store.contains(element)) {
            return;
        }
        if (element instanceof IUPresentation) {
            IUPresentation p = (IUPresentation) element;
            // A presentation is unlinked from its model and from its diagram, each only where it
            // is actually listed, before it leaves the store.
            if (p.getModel() != null && p.getModel().getPresentations().contains(p)) {
                p.getModel().removePresentation(p);
            }
            if (isOnDiagram(p)) {
                p.getDiagram().removePresentation(p);
            }
            store.remove(p);
        } else if (element instanceof UModelElement) {
            // Model elements that have a SimpleModelElement wrapper are removed through it; all
            // other objects are removed from the store directly.
            SimpleUml simple = SimpleUmlUtil.getSimpleUml((UModelElement) element);
            if (simple instanceof SimpleModelElement) {
                ((SimpleModelElement) simple).remove();
            } else {
                store.remove(element);
            }
        } else {
            store.remove(element);
        }
    }

    /**
     * Returns null for objects that are neither elements nor presentations.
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
     * 対応付けの表から違いを集めます。
     */
    public static class Merger {

        /**
         * 違いの一覧を作ります。片方にしかない要素は追加または削除、両方にあって状態 (属性の値と、参照する要素の ID)
         * が違う要素は変更です。図のプレゼンテーションは detailDiagram が true なら一つずつ、false なら
         * その図の変更として数えます。マインドマップのトピックはいつも一つずつ数えます。
         * 項目はすべて ignored (何も取り込まない) で作ります。
         * @param base マージ先の内容
         * @param reference インポートする内容
         * @param detailDiagram 図のプレゼンテーションを一つずつ比べるとき true
         * @return {@link ConflictItem} のリスト
         */
        public List collectDifferences(EntityRoot base, EntityRoot reference, HashMap umlMap,
                HashMap mindMap, HashMap rdbMap, HashMap grouping, boolean detailDiagram) {
            // Both root models are compared by identity in normalize, so the two projects' roots
            // count as equal.
            UModel[] roots = { ModelUtil.getModel(base), ModelUtil.getModel(reference) };
            List list = new ArrayList();
            // Maps a diagram ID to the item already listed for that diagram, so a diagram with its
            // own changes is not listed again for its presentations.
            Map diagramItems = new HashMap();
            addDifferences(umlMap, roots, list, diagramItems);
            addDifferences(rdbMap, roots, list, diagramItems);
            addDifferences(mindMap, roots, list, null);
            for (Iterator it = grouping.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (detailDiagram) {
                    addDifferences((Map) e.getValue(), roots, list, null);
                    continue;
                }
                // Without detail, a diagram gets one item only when it exists on both sides, was
                // not already listed from umlMap, and at least one of its presentations differs.
                // Presentations of a diagram that exists on only one side are not listed at all.
                Object[] diagrams = (Object[]) umlMap.get(e.getKey());
                if (diagrams == null || diagrams[0] == null || diagrams[1] == null
                        || diagramItems.containsKey(e.getKey())) {
                    continue;
                }
                // This list is used only to test whether any presentation differs; its items are
                // dropped.
                List presentations = new ArrayList();
                addDifferences((Map) e.getValue(), roots, presentations, null);
                if (!presentations.isEmpty()) {
                    ConflictItem item = new ConflictItem(diagrams[0], diagrams[1], true);
                    diagramItems.put(e.getKey(), item);
                    list.add(item);
                }
            }
            return list;
        }

        private static void addDifferences(Map map, UModel[] roots, List list, Map diagramItems) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Object[] pair = (Object[]) e.getValue();
                // A pair is skipped only when both sides exist and their states match, so every
                // one-sided pair becomes an item.
                if (pair[0] != null && pair[1] != null && sameState(pair[0], pair[1], roots)) {
                    continue;
                }
                ConflictItem item = new ConflictItem(pair[0], pair[1], true);
                list.add(item);
                // The item is recorded under its map key, the diagram ID, which is the same key
                // grouping uses.
                if (diagramItems != null && pair[0] instanceof UDiagram) {
                    diagramItems.put(e.getKey(), item);
                }
            }
        }

        private static boolean sameState(Object base, Object reference, UModel[] roots) {
            // Each element dumps its state into a table, and the tables are compared after
            // normalize, so references compare by ID rather than by object identity across the two
            // loaded projects.
            Hashtable b = new Hashtable();
            Hashtable r = new Hashtable();
            ((StateEditable) base).storeState(b);
            ((StateEditable) reference).storeState(r);
            return Objects.equals(normalize(b, roots), normalize(r, roots));
        }

        /**
         * 状態の値のうち要素とプレゼンテーションをその ID に置き換えます (ルートモデルは同じ印)。
         * 配列 (線の点など) と移動量は、中身で比べられるようにリストにします。
         */
        private static Object normalize(Object value, UModel[] roots) {
            // This check comes first, so both roots map to "#root" whatever their IDs.
            if (value == roots[0] || value == roots[1]) {
                return "#root";
            }
            if (value instanceof UElement || value instanceof IUPresentation) {
                // An element with ID "x1" becomes "#x1", so two objects from different projects
                // with the same ID compare equal.
                return "#" + idOf(value);
            }
            if (value instanceof List) {
                List list = new ArrayList();
                for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                    list.add(normalize(it.next(), roots));
                }
                return list;
            }
            // Vec2d (1.0, 2.0) becomes [1.0, 2.0]; arrays become lists because array equals
            // compares identity, not contents.
            if (value instanceof Vec2d) {
                return Arrays.asList(((Vec2d) value).x, ((Vec2d) value).y);
            }
            if (value != null && value.getClass().isArray()) {
                List list = new ArrayList();
                for (int i = 0; i < Array.getLength(value); i++) {
                    list.add(normalize(Array.get(value, i), roots));
                }
                return list;
            }
            if (value instanceof Map) {
                Map map = new HashMap();
                for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    map.put(normalize(e.getKey(), roots), normalize(e.getValue(), roots));
                }
                return map;
            }
            // Any other value is returned unchanged and compared with its own equals.
            return value;
        }
    }
}
