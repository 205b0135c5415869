/*
 * Extends the base entity store with project bookkeeping. Transactions are wrapped so that each
 * commit on a non-temporary store adds one to an operation counter, and so that with auto-update
 * off a commit puts back the modified flag seen at begin. Change events reach listeners only while
 * tracking is on. save stamps a management-info entry with the model version and the current time
 * before writing, and readManageInfo reads a file's entry, optionally replacing the store's
 * contents. The remaining methods scan every entity and filter by type to list elements of one
 * kind.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.jomt.jsystem.VersionInfo;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロジェクトのモデルを持つストア。UML/ER のモデル要素とプレゼンテーションを種類ごとに引く手段と、
 * 自動保存のための操作の数え上げ、プロジェクトファイルの管理情報を加える。
 */
public class JomtEntityStore extends EntityStore {

    /** 名前付きエントリ: プロジェクトファイルの管理情報. */
    public static final String MODEL_MANAGE_INFO = "ModelManageInfo";

    /**
     * Stereotype name that marks a class as an actor; getClassList and getActorList split UClass
     * entities on it, so each class lands in exactly one of the two lists.
     */
    private static final String ACTOR = "actor";

    /**
     * Set to false by close and never set back to true in this class.
     */
    private boolean open = true;

    /**
     * When true, commits are not counted in operationCount.
     */
    private boolean temporary = false;

    /**
     * When false, fireEntityStoreChanged drops events instead of passing them to the base class.
     */
    private boolean tracking = true;

    /**
     * When false, commitTransaction resets the modified flag to its value at beginTransaction, so
     * a commit on its own does not mark the store dirty.
     */
    private boolean autoUpdate = true;

    /**
     * Decides whether readManageInfo replaces this store's contents with the file it has read.
     */
    private boolean fullLoad = true;

    /**
     * Grows by one per commit on a non-temporary store; it is read only through getOperationCount.
     */
    private long operationCount = 0;

    /** トランザクションを始めたときに保存後の変更があったか. */
    private boolean modifiedAtBegin = false;

    public JomtEntityStore() {
        super();
    }

    // ---------------------------------------------------------------- transactions

    /**
     * トランザクションを開始し、そのときの保存後の変更の有無を覚える。
     */
    @Override
    public void beginTransaction() {
        super.beginTransaction();
        // Runs after super.beginTransaction so the flag records the state as the transaction
        // opens; commitTransaction reads it back when auto-update is off.
        modifiedAtBegin = isModified();
    }

    /**
     * トランザクションを確定する。一時的でないストアでは操作の数を一つ増やす。
     * 自動更新を止めている場合、確定しても変更ありにはしない。
     */
    @Override
    public void commitTransaction() {
        super.commitTransaction();
        // Example: a saved store (not modified) with auto-update off commits an edit that would
        // normally leave it modified; this puts back false, the value captured at begin.
        if (!autoUpdate) {
            setModified(modifiedAtBegin);
        }
        // Counted only after the base commit returns, so a commit that throws in super is not
        // counted.
        if (!temporary) {
            operationCount++;
        }
    }

    /**
     * 確定したトランザクションの数 (自動保存の間隔に使う)。
     */
    public long getOperationCount() {
        return operationCount;
    }

    /**
     * 確定したときに変更ありとするかどうか。補正だけの確定で保存を促さないときに false にする。
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * 一時的なストア (参照先プロジェクトの読み込みなど) かどうかを設定する。
     * 一時的なストアの操作は自動保存のために数えない。
     */
    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * 変更をリスナに知らせるかどうかを設定する。false のストアはリスナに知らせない。
     */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    @Override
    protected void fireEntityStoreChanged(EntityStoreEvent event) {
        // Events are discarded here rather than stored, so turning tracking back on does not
        // deliver the ones that were missed.
        if (!tracking) {
            return;
        }
        super.fireEntityStoreChanged(event);
    }

    // ---------------------------------------------------------------- open / close

    /**
     * 閉じられていなければ true。
     */
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() {
        // The store is marked closed before the base close runs, so isOpen already reports false
        // while that close is running.
        open = false;
        super.close();
    }

    /**
     * ストアを閉じ、内容を捨てる。
     */
    public void dispose() {
        // Any open transaction is aborted first, and only then is the store closed and its
        // contents replaced by an empty EntityRoot.
        if (isInTransaction()) {
            abortTransaction();
        }
        close();
        setContents(new EntityRoot());
    }

    // ---------------------------------------------------------------- model

    /**
     * プロジェクトのルートモデル ("ProjectModel")。なければ null。
     */
    public UModel getRootModel() {
        Object model = lookup(PROJECT_MODEL);
        // An entry under PROJECT_MODEL that is not a UModel also yields null.
        return model instanceof UModel ? (UModel) model : null;
    }

    /**
     * 読み込んだファイルの管理情報。古い形式のファイルなどで無ければ null。
     */
    public ModelManageInfo getModelManageInfo() {
        Object info = lookup(MODEL_MANAGE_INFO);
        return info instanceof ModelManageInfo ? (ModelManageInfo) info : null;
    }

    /**
     * 管理情報 (モデルのバージョンと保存時刻) を書き込んでから保存する。
     * トランザクション中なら BadTransactionException。
     */
    @Override
    public void save(String path) throws IOException {
        // Checked first because the branch below may open and commit a transaction of its own.
        if (isInTransaction()) {
            throw new BadTransactionException("transaction in progress");
        }
        ModelManageInfo info = getModelManageInfo();
        // On the first save the entry is missing, so it is added in a separate transaction, and
        // that commit counts toward operationCount on a non-temporary store. Later saves update
        // the existing object in place with no transaction.
        if (info == null) {
            beginTransaction();
            addModel(MODEL_MANAGE_INFO,
                    new ModelManageInfo(VersionInfo.getModelVersion(), System.currentTimeMillis()));
            commitTransaction();
        } else {
            info.update(VersionInfo.getModelVersion(), System.currentTimeMillis());
        }
        super.save(path);
    }

    /**
     * readManageInfo でモデル全体をこのストアに読み込むかどうか。false なら管理情報だけを返し、
     * ストアの内容は変えない。
     */
    public void setFullLoad(boolean fullLoad) {
        this.fullLoad = fullLoad;
    }

    /**
     * ファイルの管理情報 (ModelManageInfo) を読む。無ければ null。setFullLoad(true) (既定) なら
     * ファイルの内容をこのストアの内容にもする。
     */
    public Object readManageInfo(String path) throws IOException, ClassNotFoundException {
        // The file is read in full even when fullLoad is false; the flag only decides whether the
        // read contents replace this store's contents.
        EntityRoot contents = readFile(path);
        if (fullLoad) {
            setContents(contents);
        }
        // The lookup is made in the contents just read, not in the store, so the result is the
        // same with fullLoad on or off.
        return contents.lookup(MODEL_MANAGE_INFO);
    }

    /**
     * 読み取り専用の規則 (参照モデルの保護) が設定されているかどうか。
     */
    public boolean isReadOnlyEnabled() {
        // True exactly when a listener registry is set on the store, for example a
        // JomtReadOnlyElementRule.
        return getListenerRegistry() != null;
    }

    /**
     * 表示用の名前。モデル要素なら名前、それ以外は文字列表現。null なら ""。
     */
    public static String getDisplayName(Object element) {
        // Example: a model element gives its getNameString(), an Integer 5 gives "5", and null
        // gives "".
        if (element instanceof UModelElement) {
            return ((UModelElement) element).getNameString();
        }
        return element == null ? "" : element.toString();
    }

    // ---------------------------------------------------------------- lists by kind

    /**
     * ストアにある図 (UDiagram) の一覧。
     */
    public List getDiagrams() {
        return listOf(UDiagram.class);
    }

    /**
     * クラスの一覧 (アクターを除く)。
     */
    public List getClassList() {
        // Each call runs a fresh full scan and returns a new list, which the caller may change.
        List result = new ArrayList();
        for (Iterator it = listOf(UClass.class).iterator(); it.hasNext();) {
            UClass cls = (UClass) it.next();
            if (!cls.hasStereotype(ACTOR)) {
                result.add(cls);
            }
        }
        return result;
    }

    /**
     * アクター (ステレオタイプ "actor" のクラス) の一覧。
     */
    public List getActorList() {
        List result = new ArrayList();
        for (Iterator it = listOf(UClass.class).iterator(); it.hasNext();) {
            UClass cls = (UClass) it.next();
            if (cls.hasStereotype(ACTOR)) {
                result.add(cls);
            }
        }
        return result;
    }

    public List getPackageList() {
        return listOf(UPackage.class);
    }

    public List getUseCaseList() {
        return listOf(UUseCase.class);
    }

    public List getComponentList() {
        return listOf(UComponent.class);
    }

    public List getNodeList() {
        return listOf(UNode.class);
    }

    public List getObjectList() {
        return listOf(UObject.class);
    }

    public List getClassifierRoleList() {
        return listOf(UClassifierRole.class);
    }

    public List getNodeInstanceList() {
        return listOf(UNodeInstance.class);
    }

    public List getComponentInstanceList() {
        return listOf(UComponentInstance.class);
    }

    public List getSubsystemList() {
        return listOf(USubsystem.class);
    }

    public List getStateList() {
        return listOf(UState.class);
    }

    public List getActionStateList() {
        return listOf(UActionState.class);
    }

    public List getObjectFlowStateList() {
        return listOf(UObjectFlowState.class);
    }

    public List getPartitionList() {
        return listOf(UPartition.class);
    }

    /**
     * Walks every entity once and keeps instances of type, subclasses included, in iteration
     * order. Each call builds a new list, so every getXxxList call costs one full pass over the
     * store.
     */
    private List listOf(Class type) {
        List result = new ArrayList();
        for (Iterator it = entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (type.isInstance(entity)) {
                result.add(entity);
            }
        }
        return result;
    }
}
