/*
 * Keeps a document's entities and turns each batch of edits into one transaction that can be
 * committed, aborted, undone and redone. Callers begin a transaction, call the static recordChange
 * before changing an entity, and add or remove entities through the store, which captures each
 * entity's state once and logs structural changes and EntityEditUnits. Commit marks the store
 * modified when anything changed, posts a TransactionEdit to undoable-edit listeners and notifies
 * store listeners; abort restores the captured states. Static fields share the recording target,
 * the current store and save options across all stores, and saving writes a temp file that is then
 * moved over the target.
 */
package JP.co.obnevio.caddies.golf.model;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoableEditSupport;

import unnamed.ComponentViewWrapper;

/**
 * エンティティを保持するストア.
 * <p>
 * 変更は一段のトランザクションの中で行う. エンティティは最初の変更の前に
 * {@link #recordChange(StateEditable)} で状態を記録し, トランザクションを中止すると記録した状態に戻る.
 * トランザクションを確定するとリスナに編集の一覧が通知され, 変更があれば取り消しの編集が
 * UndoableEditListener に渡される. ファイルへの保存と読み込みは
 * EntityStoreOutputStream / EntityStoreInputStream を通す.
 */
public class EntityStore {

	/** 未保存のストアのファイルパス. */
	public static final String NO_TITLE = "no_title";

	/** 名前付きエントリ: プロジェクトのモデル. */
	public static final String PROJECT_MODEL = "ProjectModel";

	/** 保存中に進捗を表示するか (EntityStoreOutputStream が読む). */
	boolean showProgress = false;

	/** 進捗表示の親 (EntityStoreOutputStream が読む). */
	Object owner = null;

	private EntityRoot root = new EntityRoot();

	private String filePath = NO_TITLE;

	/**
	 * Set by a commit that changed something, by undo and redo, and by adds or removes outside a
	 * transaction; cleared by a successful save and by setContents.
	 */
	private boolean modified = false;

	/**
	 * While true, add, remove and addModel log their changes for undo instead of only marking the
	 * store modified.
	 */
	private boolean inTransaction = false;

	/** このストアがトランザクションを始めたときに記録先だったストア. */
	private EntityStore outerTransactionStore = null;

	/** 記録した変更がなくても確定を変更として扱う (setChanged). */
	private boolean changedInTransaction = false;

	/** トランザクション中に記録した状態: エンティティ -> storeState の内容 (同一性で比較). */
	private Map recordedStates = new IdentityHashMap();

	/** 状態を記録した順のエンティティ. */
	private List recordedOrder = new ArrayList();

	/** structuralEdits での名前付きエントリの設定 (Object[] {種類, 名前, 前の値, 新しい値}). */
	private static final int NAMED_ENTRY = -1;

	/** トランザクション中の追加と削除 (Object[] {Integer 種類, エンティティ}). */
	private List structuralEdits = new ArrayList();

	/** トランザクション中の編集. */
	private List editUnits = new ArrayList();

	private final Vector storeListeners = new Vector();

	private final Vector editListeners = new Vector();

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Receives one TransactionEdit for each commit that recorded an entity state, an add, a remove
	 * or a named entry.
	 */
	private final UndoableEditSupport undoableEditSupport = new UndoableEditSupport(this);

	/** トランザクションを開いているストア. recordChange はここに記録する. */
	private static EntityStore transactionStore = null;

	/** 処理対象のストア. */
	private static EntityStore currentStore = null;

	/**
	 * Static, so isReadOnlyEnabled gives the same answer for every store.
	 */
	private static ListenerRegistry listenerRegistry = null;

	private static boolean compressSave = false;

	private static boolean createBackup = false;

	/**
	 * Read by setShowProgress at call time, so it must be set before that call to affect a store.
	 */
	private static boolean headless = false;

	private static Object readOnlyControl = null;

	private static final List referenceListeners = new ArrayList();

	private static StoreSnapshot snapshot = null;

	public EntityStore() {
	}

	// ---------------------------------------------------------------- transactions

	/**
	 * トランザクションを開始する. 既に開いていれば BadTransactionException.
	 */
	public void beginTransaction() {
		if (inTransaction) {
			throw new BadTransactionException("transaction already begun");
		}
		clearTransactionRecord();
		inTransaction = true;
		// 別のストアのトランザクション中なら, このトランザクションが終わるまで記録先をこちらにする.
		outerTransactionStore = transactionStore;
		transactionStore = this;
	}

	/**
	 * トランザクション中かどうか.
	 */
	public boolean isInTransaction() {
		return inTransaction;
	}

	/**
	 * トランザクションを確定し, リスナに編集の一覧を通知する. 編集があれば, その取り消しを
	 * UndoableEditListener に渡す. 開いていなければ BadTransactionException.
	 */
	public void commitTransaction() {
		if (!inTransaction) {
			throw new BadTransactionException("no transaction");
		}
		// The units are copied before endTransactionState replaces the list; the same array goes
		// to both the edit and the event.
		EntityEditUnit[] units = (EntityEditUnit[]) editUnits.toArray(new EntityEditUnit[editUnits.size()]);
		// A setChanged flag alone marks the store modified but builds no undo edit, because there
		// is nothing to restore.
		boolean changed = units.length > 0 || !structuralEdits.isEmpty() || changedInTransaction;
		TransactionEdit edit = units.length > 0 || !structuralEdits.isEmpty()
			? new TransactionEdit(recordedOrder, recordedStates, structuralEdits, units) : null;
		// Closing first means undo receivers and listeners run with the store out of its
		// transaction, so they may begin a new one.
		endTransactionState();
		if (changed) {
			modified = true;
		}
		if (edit != null) {
			undoableEditSupport.postEdit(edit);
		}
		// Listeners hear every commit, getting an empty unit array when nothing was recorded.
		fireEntityStoreChanged(new EntityStoreEvent(this, EntityStoreEvent.CHANGED, units));
	}

	/**
	 * トランザクションを中止する. 記録したエンティティの状態を戻し, 追加と削除を取り消す.
	 * トランザクションが開いていなければ何もしない.
	 */
	public void abortTransaction() {
		if (!inTransaction) {
			return;
		}
		// The current records are held here because endTransactionState swaps in empty
		// collections.
		List order = recordedOrder;
		Map states = recordedStates;
		List structural = structuralEdits;
		// 戻す処理での recordChange を記録しないよう, 先にトランザクションを閉じる.
		endTransactionState();
		// With undo set, each recorded entity returns to its before-state and adds, removes and
		// named entries are reversed; no event fires and modified is left as it was.
		restore(order, states, structural, true);
	}

	/**
	 * エンティティを states の状態にし, 追加と削除を逆順に取り消す (undo) か順にやり直す.
	 */
	private void restore(List order, Map states, List structural, boolean undo) {
		// When undoing, entities are restored from the last recorded to the first.
		for (int i = 0; i < order.size(); i++) {
			StateEditable entity = (StateEditable) order.get(undo ? order.size() - 1 - i : i);
			entity.restoreState((Hashtable) states.get(entity));
		}
		for (int i = 0; i < structural.size(); i++) {
			// Undo walks structural edits backward: add X then remove X is undone by first
			// re-adding X, then removing it.
			Object[] edit = (Object[]) structural.get(undo ? structural.size() - 1 - i : i);
			int type = ((Integer) edit[0]).intValue();
			if (type == NAMED_ENTRY) {
				// Each such entry is {NAMED_ENTRY, name, previous value, new value}.
				root.put((String) edit[1], undo ? edit[2] : edit[3]);
			} else if ((type == EntityEditUnit.ADD) == undo) {
				// Reached when undoing an add or redoing a remove; undoing a remove or redoing an
				// add falls to the add below.
				root.remove(edit[1]);
			} else {
				// Goes to root directly rather than this.add, so nothing is logged and modified is
				// not touched here.
				root.add(edit[1]);
			}
		}
	}

	/**
	 * 確定したトランザクション一つの取り消し. 変更前に記録した状態と確定時の状態, 追加と削除を持つ.
	 * 取り消しとやり直しはトランザクションの外でストアに適用し, 確定と同じようにリスナに通知する.
	 * 履歴 (UndoManager) にだけ置かれ, ストアとともに保存されることはない.
	 */
	private class TransactionEdit extends AbstractUndoableEdit {
		/**
		 * These are the collections that were live during the transaction; clearTransactionRecord
		 * replaces rather than clears them, so they stay intact here.
		 */
		private final List order;
		private final Map before;
		/**
		 * Holds each entity's state at commit time, so redo can bring it back after undo has
		 * restored the before-states.
		 */
		private final Map after = new IdentityHashMap();
		private final List structural;
		private final EntityEditUnit[] units;

		TransactionEdit(List order, Map before, List structural, EntityEditUnit[] units) {
			this.order = order;
			this.before = before;
			this.structural = structural;
			this.units = units;
			for (int i = 0; i < order.size(); i++) {
				Hashtable state = new Hashtable();
				((StateEditable) order.get(i)).storeState(state);
				after.put(order.get(i), state);
			}
		}

		@Override
		public void undo() {
			// super.undo throws CannotUndoException when this edit cannot be undone now, leaving
			// the store untouched.
			super.undo();
			restore(order, before, structural, true);
			EntityEditUnit[] undone = new EntityEditUnit[units.length];
			for (int i = 0; i < units.length; i++) {
				// Units are reversed and ADD and REMOVE swapped, so [ADD a, MODIFY b] is reported
				// as [MODIFY b, REMOVE a].
				EntityEditUnit unit = units[units.length - 1 - i];
				int type = unit.getEditType();
				undone[i] = new EntityEditUnit(unit.getTarget(), type == EntityEditUnit.ADD ? EntityEditUnit.REMOVE
					: type == EntityEditUnit.REMOVE ? EntityEditUnit.ADD : type);
			}
			// Undo and redo set modified even when they return the store to its saved state.
			modified = true;
			fireEntityStoreChanged(new EntityStoreEvent(EntityStore.this, EntityStoreEvent.CHANGED, undone));
		}

		@Override
		public void redo() {
			super.redo();
			// Redo replays structural edits in order, restores the commit-time states and reports
			// the units exactly as at commit.
			restore(order, after, structural, false);
			modified = true;
			fireEntityStoreChanged(new EntityStoreEvent(EntityStore.this, EntityStoreEvent.CHANGED, units));
		}
	}

	private void endTransactionState() {
		inTransaction = false;
		// Only the store holding the target hands it back: if A begins, then B begins, then B
		// commits, the target returns to A, or becomes null if A has already ended.
		if (transactionStore == this) {
			transactionStore = outerTransactionStore != null && outerTransactionStore.inTransaction
				? outerTransactionStore : null;
		}
		outerTransactionStore = null;
		clearTransactionRecord();
	}

	/**
	 * New collections are made instead of calling clear, because a posted TransactionEdit or an
	 * abort in progress still refers to the old ones.
	 */
	private void clearTransactionRecord() {
		changedInTransaction = false;
		recordedStates = new IdentityHashMap();
		recordedOrder = new ArrayList();
		structuralEdits = new ArrayList();
		editUnits = new ArrayList();
	}

	/**
	 * エンティティを変更する前に呼ぶ. トランザクション中なら, そのトランザクションで最初の呼び出しのときに
	 * エンティティの状態を記録する. トランザクションの外では何もしない.
	 */
	public static void recordChange(StateEditable entity) {
		EntityStore store = transactionStore;
		// Changes made with no open transaction leave no record and cannot be undone.
		if (entity == null || store == null || !store.inTransaction) {
			return;
		}
		store.record(entity);
	}

	private void record(StateEditable entity) {
		// Only the first call per entity, by identity, counts, so the saved state is the one
		// before any change in this transaction and no second MODIFY unit is added.
		if (recordedStates.containsKey(entity)) {
			return;
		}
		Hashtable state = new Hashtable();
		entity.storeState(state);
		if (snapshot != null) {
			snapshot.record(entity, state);
		}
		recordedStates.put(entity, state);
		recordedOrder.add(entity);
		// Each recorded entity yields one MODIFY unit in recording order, even if it is also added
		// or removed in the same transaction.
		editUnits.add(new EntityEditUnit(entity, EntityEditUnit.MODIFY));
	}

	// ---------------------------------------------------------------- content

	/**
	 * エンティティを登録する. トランザクションの外では取り消しの記録も通知もなく登録する.
	 */
	public void add(Object entity) {
		// Null, or an entity already registered by identity, is ignored and produces no unit.
		if (entity == null || !root.add(entity)) {
			return;
		}
		if (!inTransaction) {
			modified = true;
			return;
		}
		structuralEdits.add(new Object[] { Integer.valueOf(EntityEditUnit.ADD), entity });
		// Other entities are still undone through structuralEdits but appear in no EntityEditUnit,
		// so listeners are not told of them.
		if (entity instanceof StateEditable) {
			editUnits.add(new EntityEditUnit((StateEditable) entity, EntityEditUnit.ADD));
		}
	}

	/**
	 * エンティティの登録を外す. トランザクションの外では取り消しの記録も通知もなく外す.
	 */
	public void remove(Object entity) {
		// Removing an entity that is not registered is a silent no-op.
		if (entity == null || !root.remove(entity)) {
			return;
		}
		if (!inTransaction) {
			modified = true;
			return;
		}
		structuralEdits.add(new Object[] { Integer.valueOf(EntityEditUnit.REMOVE), entity });
		if (entity instanceof StateEditable) {
			editUnits.add(new EntityEditUnit((StateEditable) entity, EntityEditUnit.REMOVE));
		}
	}

	/**
	 * エンティティが登録されているか.
	 */
	public boolean contains(Object entity) {
		return root.contains(entity);
	}

	/**
	 * 登録されたエンティティの一覧 (登録順のコピー).
	 */
	public Collection getEntities() {
		return root.getEntities();
	}

	/**
	 * 登録されたエンティティを登録順にたどる.
	 */
	public Iterator entityIterator() {
		return root.entityIterator();
	}

	/**
	 * ストアの内容を返す.
	 */
	public EntityRoot getRoot() {
		return root;
	}

	/**
	 * 名前付きのエントリ ("ProjectModel" など) を返す. なければ null.
	 */
	public Object lookup(String name) {
		return root.lookup(name);
	}

	/**
	 * 名前付きのエントリを設定し, エンティティとしても登録する.
	 */
	public void addModel(String name, Object model) {
		if (inTransaction) {
			// The previous value is logged with the new one, so undo can put the old entry back,
			// or remove the entry if there was none.
			structuralEdits.add(new Object[] { Integer.valueOf(NAMED_ENTRY), name, root.lookup(name), model });
		}
		root.put(name, model);
		// If the model is null or already registered, add does nothing.
		add(model);
	}

	/**
	 * 内容を置き換える (readFile の結果など). トランザクション中なら BadTransactionException.
	 */
	public void setContents(EntityRoot contents) {
		if (inTransaction) {
			throw new BadTransactionException("transaction in progress");
		}
		// The given root is adopted as is, not copied; null yields an empty root, and the file
		// path stays unchanged.
		root = contents != null ? contents : new EntityRoot();
		modified = false;
	}

	// ---------------------------------------------------------------- state

	/**
	 * 保存後に変更されたかどうか. 開いているトランザクションで記録した変更も変更として数える.
	 */
	public boolean isModified() {
		// A transaction that has recorded even one entity reports true while modified is still
		// false.
		return modified || (inTransaction
			&& (changedInTransaction || !editUnits.isEmpty() || !structuralEdits.isEmpty()));
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * ファイルパスを返す. 保存したことがなければ "no_title".
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * ファイルパスを設定し, "documentName" の変更を通知する.
	 */
	public void setFilePath(String path) {
		String old = filePath;
		// Null maps to "no_title", which makes save() refuse until a real path is set.
		filePath = path != null ? path : NO_TITLE;
		// PropertyChangeSupport fires nothing when the old and new paths are equal.
		propertyChangeSupport.firePropertyChange("documentName", old, filePath);
	}

	/**
	 * 保存中に進捗を表示するか. 表示するときは setProgressOwner に進捗の親を渡す.
	 */
	public void setShowProgress(boolean show) {
		// 画面のない実行では進捗を表示しない.
		this.showProgress = show && !headless;
	}

	/**
	 * 保存の進捗の親. 部品 (メインウィンドウのフレーム) は EntityStoreOutputStream が読む ComponentFacade に包む.
	 */
	public void setProgressOwner(Object owner) {
		this.owner = owner instanceof Component ? new ComponentViewWrapper((Component) owner) : owner;
	}

	/**
	 * ストアを閉じる. リスナにクローズ (種類 1) を通知し, 内容を捨てる.
	 */
	public void close() {
		// Any open transaction is rolled back first so its partial changes do not stay in the
		// entities.
		abortTransaction();
		// Listeners still see the old contents, since root is replaced only after the event.
		fireEntityStoreChanged(new EntityStoreEvent(this, EntityStoreEvent.CLOSED, null));
		root = new EntityRoot();
		if (currentStore == this) {
			currentStore = null;
		}
	}

	// ---------------------------------------------------------------- listeners

	public void addEntityStoreListener(EntityStoreListener l) {
		// Registering the same listener twice, by equals, keeps one entry.
		if (!storeListeners.contains(l)) {
			storeListeners.add(l);
		}
	}

	public void removeEntityStoreListener(EntityStoreListener l) {
		storeListeners.remove(l);
	}

	public void addEntityStoreEditListener(EntityStoreEditListener l) {
		if (!editListeners.contains(l)) {
			editListeners.add(l);
		}
	}

	public void removeEntityStoreEditListener(EntityStoreEditListener l) {
		editListeners.remove(l);
	}

	/**
	 * 確定したトランザクションの取り消し (UndoableEdit) を受け取るリスナを登録する.
	 */
	public void addUndoableEditListener(UndoableEditListener l) {
		undoableEditSupport.addUndoableEditListener(l);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, l);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, l);
	}

	/**
	 * ストアのリスナ (後に登録したものから) に, 続いて編集リスナに通知する.
	 */
	protected void fireEntityStoreChanged(EntityStoreEvent event) {
		EntityStoreListener[] listeners =
			(EntityStoreListener[]) storeListeners.toArray(new EntityStoreListener[storeListeners.size()]);
		// Copying listeners to arrays first lets a listener register or remove listeners during
		// notification without disturbing this pass.
		new ListenerNotifier(this, listeners, event).run();
		Object[] edits = editListeners.toArray();
		for (int i = edits.length - 1; i >= 0; i--) {
			((EntityStoreEditListener) edits[i]).entityStoreEdited(event);
		}
	}

	// ---------------------------------------------------------------- save / load

	/**
	 * 現在のファイルパスに保存する.
	 */
	public void save() throws IOException {
		// Stops an unnamed store from being written to a file literally called "no_title".
		if (filePath == null || NO_TITLE.equals(filePath)) {
			throw new SaveFailedException("no file path");
		}
		save(filePath);
	}

	/**
	 * 指定したファイルに保存し, そのパスをファイルパスにする. トランザクション中なら
	 * BadTransactionException. 一時ファイルに書いてから置き換えるので, 失敗しても元のファイルは残る.
	 */
	public void save(String path) throws IOException {
		if (inTransaction) {
			throw new BadTransactionException("transaction in progress");
		}
		// The absolute form lets getParentFile name the target's directory, so the temp file is
		// created beside the target.
		File file = new File(path).getAbsoluteFile();
		File dir = file.getParentFile();
		File tmp = File.createTempFile(file.getName(), ".tmp", dir);
		// Stays false until the move succeeds; any exception before that deletes the temp file and
		// leaves the target as it was.
		boolean done = false;
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
			if (compressSave) {
				// Compressed files start with the gzip header that readFile checks, so both forms
				// load without a setting.
				out = new GZIPOutputStream(out);
			}
			EntityStoreOutputStream eos = new EntityStoreOutputStream(this, out);
			try {
				writeContents(eos);
			} finally {
				// Closing the chain also writes the gzip trailer before the file is moved.
				eos.close();
			}
			// The backup is copied from the previous file before it is replaced, and a failed copy
			// stops the save.
			if (createBackup && file.exists()) {
				File backup = new File(file.getPath() + ".bak");
				try {
					Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new SaveFailedException("cannot write backup " + backup, e);
				}
			}
			try {
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new SaveFailedException("cannot replace " + file, e);
			}
			done = true;
		} finally {
			if (!done) {
				tmp.delete();
			}
		}
		// Reached only after a successful move; the path stored is the one the caller passed, not
		// its absolute form.
		modified = false;
		setFilePath(path);
	}

	private void writeContents(EntityStoreOutputStream eos) throws IOException {
		// File layout is the named-entry table, then the entity count, then each entity in
		// registration order; readContents reads in the same order.
		eos.writeObject(root.getNamed());
		Object[] entities = root.getStoreArray();
		eos.writeInt(entities.length);
		for (int i = 0; i < entities.length; i++) {
			eos.writeObject(entities[i]);
			eos.updateProgress();
		}
	}

	/**
	 * ファイルを読み, その内容を返す (このストアは変えない). setContents に渡す.
	 * ヘッダが EntityStore のものでなければ StreamCorruptedException.
	 */
	public EntityRoot readFile(String path) throws IOException, ClassNotFoundException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			// mark(2) and reset let the first two bytes be checked and then read again by the real
			// decoder.
			in.mark(2);
			int b1 = in.read();
			int b2 = in.read();
			in.reset();
			// 0x1f 0x8b is the standard gzip magic number, so compressed and plain saves are told
			// apart by content.
			if (b1 == 0x1f && b2 == 0x8b) {
				in = new GZIPInputStream(in);
			}
			// Reassigning in to this stream lets the finally block close the outermost stream and
			// with it the whole chain.
			EntityStoreInputStream eis = new EntityStoreInputStream(this, in);
			in = eis;
			return readContents(eis);
		} finally {
			in.close();
		}
	}

	private EntityRoot readContents(EntityStoreInputStream eis) throws IOException, ClassNotFoundException {
		EntityRoot contents = new EntityRoot();
		// The named table is read first but merged only after the entities are registered.
		Hashtable named = (Hashtable) eis.readObject();
		int n = eis.readInt();
		for (int i = 0; i < n; i++) {
			contents.add(eis.readObject());
		}
		contents.getNamed().putAll(named);
		return contents;
	}

	// ---------------------------------------------------------------- static settings

	/**
	 * 処理対象のストアを設定する.
	 */
	public static void setCurrentStore(EntityStore store) {
		currentStore = store;
	}

	/**
	 * 処理対象のストアを返す.
	 */
	public static EntityStore getCurrentStore() {
		return currentStore;
	}

	public static ListenerRegistry getListenerRegistry() {
		return listenerRegistry;
	}

	public static void setListenerRegistry(ListenerRegistry registry) {
		listenerRegistry = registry;
	}

	/**
	 * 保存時に圧縮するか.
	 */
	public static void setCompressSave(boolean b) {
		compressSave = b;
	}

	/**
	 * 保存時に元のファイルを ".bak" として残すか.
	 */
	public static void setCreateBackup(boolean b) {
		createBackup = b;
	}

	/**
	 * 読み取り専用の規則 (ListenerRegistry) が設定されているか.
	 */
	public boolean isReadOnlyEnabled() {
		return listenerRegistry != null;
	}

	/**
	 * 開いているトランザクションを, 記録した変更がなくても変更として確定させる.
	 */
	public static void setChanged(boolean changed) {
		EntityStore store = transactionStore;
		// Without an open transaction the flag is dropped, and beginTransaction clears it, so it
		// must be set after the transaction begins.
		if (store != null) {
			store.changedInTransaction = changed;
		}
	}

	/**
	 * トランザクション中 (なければ処理対象) のストアを保存が必要かどうかにする.
	 */
	public static void setSaveNeeded(boolean needed) {
		// Inside a transaction, commit may set modified to true again if anything was recorded.
		EntityStore store = transactionStore != null ? transactionStore : currentStore;
		if (store != null) {
			store.modified = needed;
		}
	}

	/**
	 * 画面のない実行 (API など) かどうかを設定する. 画面がなければ保存の進捗を表示しない.
	 */
	public static void setHeadless(boolean b) {
		headless = b;
	}

	/**
	 * 読み取り専用の制御を設定する.
	 */
	public static void setReadOnlyControl(Object control) {
		readOnlyControl = control;
	}

	public static Object getReadOnlyControl() {
		return readOnlyControl;
	}

	/**
	 * 参照モデルのリスナを登録する.
	 */
	public static void addReferenceListener(Object listener) {
		// Null and duplicates by equals are ignored, so getReferenceListener keeps returning the
		// first one added.
		if (listener != null && !referenceListeners.contains(listener)) {
			referenceListeners.add(listener);
		}
	}

	/**
	 * 最初に登録された参照モデルのリスナを返す. なければ null.
	 */
	public static Object getReferenceListener() {
		return referenceListeners.isEmpty() ? null : referenceListeners.get(0);
	}

	/**
	 * 設定されているスナップショットを返す (なければ null).
	 */
	public static StoreSnapshot takeSnapshot() {
		return snapshot;
	}

	/**
	 * スナップショットを設定する. 設定している間, recordChange で記録した状態はスナップショットにも残る.
	 * null で外す.
	 */
	public static void setSnapshot(StoreSnapshot s) {
		snapshot = s;
	}
}
