/*
 * Keeps a snapshot of a text component's text and selection and restores that selection after
 * edits or re-renders. install takes the initial snapshot and puts a SelectionTrackingFilter in
 * front of the document's existing filter. It also adds listeners, shortcut keys and select-all,
 * undo and redo actions, all sharing this object's package-private fields. syncText later
 * reapplies the saved selection on the event thread, or reloads the cell value into the component
 * when it is the editor of a JTable cell. The updating flag marks the handler's own writes so the
 * filter and capture methods skip them.
 */
package JP.co.obnevio.caddies.jomt.jview;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * テキストの同期に関する処理を担当するハンドラ.
 */
public final class TextSyncHandler {
	/** 対象のテキストコンポーネント */
	final JTextComponent textComponent;

	/** 最後に同期したテキスト */
	String lastText = "";

	/** 保留中のテキスト */
	String pendingText = null;

	/** 最後のオフセット */
	int lastOffset = 0;

	/** 最後の長さ */
	int lastLength = 0;

	/** 選択開始位置 */
	int selectionStart = 0;

	/** 選択終了位置 */
	int selectionEnd = 0;

	/** 更新中フラグ */
	boolean updating = false;

	/** 変更を無視するフラグ */
	volatile boolean ignoreChanges = false;

	/** 最後の編集時刻 */
	long lastEditTime = 0;

	/** 保留タイマー */
	Timer pendingTimer = null;

	/** ダーティフラグ */
	boolean dirty = false;

	/** 外部からの変更フラグ */
	boolean externalChange = false;

	/** タイムスタンプ */
	long lastTimestamp = 0;

	/** 選択タイマー */
	Timer selectionTimer = null;

	/** 同期タイマー */
	Timer syncTimer = null;

	/** 最後に同期したテキスト */
	String lastSyncedText = "";

	/** 元のフィルター */
	DocumentFilter originalFilter;

	/**
	 * コンストラクタ.
	 *
	 * @param textComponent 対象のテキストコンポーネント
	 */
	public TextSyncHandler(final JTextComponent textComponent) {
		this.textComponent = textComponent;
	}

	/**
	 * テキストを適用.
	 *
	 * @param newText 新しいテキスト
	 */
	public void applyText(final String newText) {
		applyText(newText, true);
	}

	/**
	 * テキストを適用.
	 *
	 * @param newText 新しいテキスト
	 * @param preserveCaret カーソル位置を保持するかどうか
	 */
	public void applyText(final String newText, final boolean preserveCaret) {
		// Returns at once while the handler is writing text itself. Otherwise only a call with
		// preserveCaret false changes state, by dropping pendingText.
		if (updating) {
			return;
		}
		if (!preserveCaret) {
			pendingText = null;
		}
	}

	/**
	 * テキストを同期.
	 */
	final void syncText() {
		// Check if we are editing a table cell
		final JTable table = findEditingTable();
		// The table path takes priority: when the component is the active cell editor, the cell
		// value rather than the component text is what gets synced.
		if (table != null) {
			scheduleTableSync(table);
			return;
		}

		// 通常のテキスト同期処理
		scheduleTextSync();
	}

	/**
	 * 編集中のテーブルを検索.
	 *
	 * @return テーブル
	 */
	private JTable findEditingTable() {
		final JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, textComponent);
		if (table == null || !table.isEditing()) {
			return null;
		}
		final Component editor = table.getEditorComponent();
		if (editor == null) {
			return null;
		}
		// Nested editors count too: the component may be the editor itself or sit anywhere inside
		// it.
		if (editor == textComponent || SwingUtilities.isDescendingFrom(textComponent, editor)) {
			return table;
		}
		return null;
	}

	/**
	 * テーブルの同期をスケジュール.
	 *
	 * @param table テーブル
	 */
	private void scheduleTableSync(final JTable table) {
		final Runnable syncTask = () -> {
			if (!table.isEditing()) {
				return;
			}
			final String tableValue = getEditingValue(table, table.getEditingRow(), table.getEditingColumn());
			if (tableValue == null) {
				return;
			}

			final boolean textMatches = tableValue.equals(textComponent.getText());
			final boolean tableMatchesLast = tableValue.equals(lastText);
			// Already in sync: only restore the saved selection, clamped to the text length, so a
			// saved 3..9 on a five-character value becomes 3..5.
			if (textMatches && tableMatchesLast) {
				final int length = tableValue.length();
				final int start = Math.min(selectionStart, length);
				final int end = Math.min(selectionEnd, length);
				textComponent.setSelectionStart(start);
				textComponent.setSelectionEnd(end);
				return;
			}

			// The write is wrapped in updating so the filter does not record it as a user edit.
			// The caret then goes to the end and the saved selection collapses there.
			updating = true;
			externalChange = true;
			applyText(tableValue, false);
			textComponent.setText(tableValue);
			lastText = tableValue;
			lastSyncedText = tableValue;
			ignoreChanges = false;
			pendingText = null;

			final int caret = tableValue.length();
			textComponent.setCaretPosition(caret);
			selectionStart = caret;
			selectionEnd = caret;

			externalChange = false;
			updating = false;
		};
		// The task runs up to three times: from this queued call, again from the next queued
		// runnable, and once more 50 ms later through a one-shot Timer. Each run re-reads the
		// table, so later runs see the state left by earlier ones.
		SwingUtilities.invokeLater(syncTask);

		// Also schedule for dispatch queue timing
		SwingUtilities.invokeLater(() -> {
			syncTask.run();
			final Timer timer = new Timer(50, e -> syncTask.run());
			timer.setRepeats(false);
			timer.start();
		});
	}

	/**
	 * 編集中の値を取得.
	 *
	 * @param table テーブル
	 * @param row 行
	 * @param column 列
	 * @return 編集中の値
	 */
	private String getEditingValue(final JTable table, final int row, final int column) {
		if (row < 0 || column < 0 || row >= table.getRowCount() || column >= table.getColumnCount()) {
			return null;
		}
		// For an AliasTreeTable, a row with no tree path yields null, so no value is read for it.
		if (table instanceof AliasTreeTable) {
			final JTree tree = ((AliasTreeTable) table).getTree();
			if (tree == null || tree.getPathForRow(row) == null) {
				return null;
			}
		}
		final Object value = table.getValueAt(row, column);
		// A null cell value becomes the empty string, while null from this method means there is
		// nothing to sync.
		return value != null ? value.toString() : "";
	}

	/**
	 * テキストの同期をスケジュール.
	 */
	private void scheduleTextSync() {
		final Runnable syncTask = () -> {
			final String currentText = textComponent.getText();
			// Unlike the table path, a changed text is adopted as the new snapshot without writing
			// to the component.
			if (!currentText.equals(lastText)) {
				updating = true;
				externalChange = true;
				lastText = currentText;
				lastSyncedText = currentText;
				ignoreChanges = false;
				pendingText = null;
				externalChange = false;
				updating = false;
			}

			final int length = lastText.length();
			final int start = Math.min(selectionStart, length);
			final int end = Math.min(selectionEnd, length);

			if (currentText.equals(lastText)) {
				textComponent.setSelectionStart(start);
				textComponent.setSelectionEnd(end);
			}

			// After reapplying, the actual selection is read back and clamped, so the saved fields
			// follow whatever the component accepted.
			final int currentLength = textComponent.getText().length();
			selectionStart = Math.min(textComponent.getSelectionStart(), currentLength);
			selectionEnd = Math.min(textComponent.getSelectionEnd(), currentLength);
		};
		SwingUtilities.invokeLater(syncTask);

		// Also schedule for dispatch queue timing
		SwingUtilities.invokeLater(() -> {
			syncTask.run();
			final Timer timer = new Timer(50, e -> syncTask.run());
			timer.setRepeats(false);
			timer.start();
		});
	}

	/**
	 * 選択範囲をキャプチャ.
	 */
	public void captureSelection() {
		if (updating || ignoreChanges) {
			return;
		}
		String currentText = textComponent.getText();
		boolean textMatchesLast = currentText.equals(lastText);
		boolean textMatchesSynced = currentText.equals(lastSyncedText);
		// The selection is saved only when the text matches both snapshots, so a selection taken
		// mid-edit, before a sync, is not kept.
		if (textMatchesLast && textMatchesSynced) {
			selectionStart = textComponent.getSelectionStart();
			selectionEnd = textComponent.getSelectionEnd();
			lastSyncedText = currentText;
		}
	}

	/**
	 * テキストのスナップショットを作成.
	 */
	public void snapshotText() {
		if (updating) {
			return;
		}
		pendingText = null;
		ignoreChanges = false;
		// Unlike captureSelection, this adopts the current text and selection unconditionally, and
		// a null text is stored as empty.
		lastText = Strings.nullToEmpty(textComponent.getText());
		selectionStart = textComponent.getSelectionStart();
		selectionEnd = textComponent.getSelectionEnd();
		lastSyncedText = lastText;
	}

	/**
	 * この同期ハンドラをインストール.
	 */
	public void install() {
		// In a headless environment nothing is installed and the snapshot stays empty.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		lastText = Strings.nullToEmpty(textComponent.getText());
		selectionStart = textComponent.getSelectionStart();
		selectionEnd = textComponent.getSelectionEnd();
		lastSyncedText = lastText;

		if (textComponent.getDocument() instanceof AbstractDocument) {
			// The previous filter is kept so SelectionTrackingFilter can delegate to it. A
			// document that is not an AbstractDocument gets no filter and so no edit recording.
			originalFilter = ((AbstractDocument) textComponent.getDocument()).getDocumentFilter();
			((AbstractDocument) textComponent.getDocument()).setDocumentFilter(new SelectionTrackingFilter(this));
		}

		textComponent.getDocument().addDocumentListener(new TextChangeTracker(this));
		textComponent.addFocusListener(new FocusStateTracker(this));
		textComponent.addCaretListener(new CaretTracker(this));
		textComponent.addKeyListener(new KeyStateTracker(this));
		textComponent.addMouseListener(new MouseSelectionTracker(this));

		// With the platform's menu shortcut modifier, Z triggers undoAll and Y or Shift+Z triggers
		// redoAll.
		final int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		final InputMap inputMap = textComponent.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask), "undoAll");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutMask), "redoAll");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask | InputEvent.SHIFT_DOWN_MASK), "redoAll");

		final ActionMap actionMap = textComponent.getActionMap();
		final Runnable selectAllAction = () -> {
			textComponent.selectAll();
			// The capture is deferred to a later event so it reads the selection that selectAll
			// produced, applying the same checks as captureSelection.
			SwingUtilities.invokeLater(() -> {
				if (updating || ignoreChanges) {
					return;
				}
				String currentText = textComponent.getText();
				boolean textMatchesLast = currentText.equals(lastText);
				boolean textMatchesSynced = currentText.equals(lastSyncedText);
				if (textMatchesLast && textMatchesSynced) {
					selectionStart = textComponent.getSelectionStart();
					selectionEnd = textComponent.getSelectionEnd();
					lastSyncedText = currentText;
				}
			});
		};
		actionMap.put("select-all", new RunnableAction(this, selectAllAction));
		actionMap.put("selectAll", new RunnableCommandAction(this, selectAllAction));
		actionMap.put("undoAll", new UndoAction(this));
		actionMap.put("redoAll", new RedoAction(this));
	}
}
