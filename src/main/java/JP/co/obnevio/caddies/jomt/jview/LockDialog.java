/*
 * Shows a modal dialog in which the user picks a lockable item from a project tree, sees its
 * current lock, and chooses read lock, full lock or unlock for it. Choices are not sent at once.
 * updateLock keeps an entry in lockMap only for items whose chosen lock differs from their stored
 * lock. applyPendingChange copies the selected item's choice into the map before the selection
 * moves or the dialog saves. On OK, saveLocks passes the collected items and locks to the session
 * as two parallel arrays. The lock type ids are loaded once in a static initializer and shared by
 * all instances.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.server.LocalServer;
import JP.co.obnevio.caddies.jomt.server.RemoteServer;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import unnamed.Lock;
import unnamed.LockTextArea;
import unnamed.LockType;
import unnamed.LockableItem;
import unnamed.PackageNode;

public class LockDialog extends BaseDialog implements ActionListener {
	private PackageNode packageNode;
	/**
	 * The current selection: the root PackageNode, a LockableItem, or null when findItemByName
	 * finds no match; selectItem replaces it.
	 */
	Object target;
	private LockableItem[] lockItems;
	//Lock に対して行われた変更を保持する
	private Map lockMap = new HashMap();

	private JButton subPackageButton;
	private JRadioButton lockRadio;
	private JRadioButton fullLockRadio;
	private JRadioButton unlockRadio;
	boolean changed;
	private JTextArea infoTextArea;
	private LockSession session;
	/**
	 * When true, applyPendingChange copies the radio choice for target into lockMap and then
	 * clears the flag; nothing in this class sets it to true.
	 */
	boolean pendingChanges;
	/**
	 * Filled once by loadLockTypes and shared by all dialogs; it stays null if the server returns
	 * no type with the matching name.
	 */
	private static LockType fullLockType;
	private static LockType readLockType;
	/**
	 * Set to 1 after a successful OK and to JOptionPane.CANCEL_OPTION (2) otherwise; callers read
	 * it through getResult.
	 */
	private int result;

	public LockDialog(Frame owner, LockSession session, Object target) {
		super(owner, true);
		//result の初期値を2(キャンセル)にする。
		this.result = 2;

		this.session = session;
		this.lockItems = session.getLockItems();
		this.packageNode = session.getRootPackage();
		// This must run after lockItems and packageNode are set, because findMatchingItem reads
		// both; the panel builders below then read target.
		this.target = findMatchingItem(target);

		JPanel mainPanel = createMainPanel();
		JPanel buttonPanel = createButtonPanel();

		Container contentPane = this.getContentPane();
		setTitle(localize("ui.lock_dialog.title"));
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// refresh uses the radios, button and text area that the panel builders create, so it has
		// to come after them.
		refresh();

		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Falls back to the root package node when target is neither type or nothing matches; the
	 * first match wins, by name for a LockableItem and by full name against path for a UPackage.
	 */
	private Object findMatchingItem(Object target) {
		Object ret = packageNode;
		if (target instanceof LockableItem) {
			String name = ((LockableItem) target).getName();
			for (int i = 0; i < lockItems.length; i++) {
				if (name.equals(lockItems[i].getName())) {
					ret = lockItems[i];
					break;
				}
			}
		} else if (target instanceof UPackage) {
			String fullName = ((UPackage) target).getFullName();
			for (int i = 0; i < lockItems.length; i++) {
				if (fullName.equals(lockItems[i].getPath())) {
					ret = lockItems[i];
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The remote server is preferred over the local one; with neither set, types stays empty and
	 * both lock type fields keep their previous values.
	 */
	private static void loadLockTypes() {
		LockType[] types = new LockType[0];
		do {
			boolean retry = false;
			try {
				if (AppContext.serverManager.remote != null) {
					types = AppContext.serverManager.remote.getLockTypes();
				} else if (AppContext.serverManager.local != null) {
					types = AppContext.serverManager.local.getLockTypes();
				}
			} catch (RemoteException e) {
				// The message is cut after its first space and the rest is compared with
				// NO_SESSION, so a message "xyz NO_SESSION" yields "NO_SESSION"; other text, or
				// text without a space, only reports a failed connection.
				String s = e.getMessage();
				if (s.indexOf(" ") != -1) {
					s = s.substring(s.indexOf(" ") + 1, s.length());

					// A lost session logs the client out: the user and the connection info are
					// cleared and the server reference is dropped.
					if (s.equals("NO_SESSION")) {
						ErrorReporter.showMessage("app", "cannot_connect.message");
						//クライアント側の接続情報をクリアしておく。
						if (AppContext.serverManager.remote != null) {
							//ログインユーザ
							AppContext.serverManager.remote.setUser(null);
							//接続情報をクリア
							AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
							AppContext.serverManager.setRemote((RemoteServer) null);
						} else {
							AppContext.serverManager.local.setUserName((String) null);
							AppContext.serverManager.local.setPassword((String) null);
							AppContext.applicationContext.setConnectionInfo(false, "", "", "", false);
							AppContext.serverManager.setLocal((LocalServer) null);
							AppContext.serverManager.loggedIn = false;
						}
					} else {
						ErrorReporter.showMessage("app", "fail_to_connect.message");
					}
				} else {
					ErrorReporter.showMessage("app", "fail_to_connect.message");
				}
			}
			if (retry == false) {
				break;
			}
		} while (true);
		// Types are matched by exact name; if a name appears twice, the later type overwrites the
		// earlier one.
		for (int i = 0; i < types.length; ++i) {
			if (types[i].getName().equals("Full Lock")) {
				fullLockType = types[i];
			} else if (types[i].getName().equals("Read Lock")) {
				readLockType = types[i];
			}
		}
	}

	private JPanel createMainPanel() {
		JPanel mainPanel = new JPanel(new GridLayout(0, 2));
		mainPanel.add(createTreePanel());
		mainPanel.add(createLockPanel());
		return mainPanel;
	}

	private JPanel createLockPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel lockTypePanel = createLockTypePanel();
		JPanel descriptionPanel = createInfoPanel();
		// Clicking this button applies the current radio choice to every sub-package item, as
		// handled under the SUB command in actionPerformed.
		subPackageButton = new JButton("O");
		subPackageButton.setToolTipText(localize("ui.lock_dialog.button.set_same_lock_to_sub_package.label"));
		subPackageButton.setActionCommand("SUB");
		subPackageButton.addActionListener(this);
		JLabel label = new JLabel(localize("ui.lock_dialog.button.set_same_lock_to_sub_package.label"));
		JPanel subPackagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subPackagePanel.add(subPackageButton);
		subPackagePanel.add(label);
		panel.add(subPackagePanel, BorderLayout.SOUTH);
		panel.add(lockTypePanel, BorderLayout.NORTH);
		panel.add(descriptionPanel, BorderLayout.CENTER);
		return panel;
	}

	private JPanel createInfoPanel() {
		JPanel infoPanel = new JPanel(new BorderLayout());
		infoPanel.add(new JLabel(localize("ui.lock_dialog.button.lock_information.label")), BorderLayout.NORTH);
		// The area is read-only; showLockStatus and appendLockChangeNote rebuild its text on each
		// refresh.
		infoTextArea = new LockTextArea();
		infoTextArea.setEditable(false);
		infoPanel.add(new JScrollPane(infoTextArea), BorderLayout.CENTER);
		return infoPanel;
	}

	private JPanel createLockTypePanel() {
		JPanel lockTypePanel = new JPanel(new GridLayout(2, 0));
		lockTypePanel.add(new JLabel(localize("ui.lock_dialog.button.lock_type.label")));

		JPanel buttonPanel = new JPanel(new GridLayout(0, 2));
		ButtonGroup lockGroup = new ButtonGroup();

		// One listener instance, holding this dialog, is shared by all three radios.
		RadioMouseListener radioListener = new RadioMouseListener(this);

		// ロックラジオボタン
		lockRadio = new JRadioButton(localize("ui.lock_dialog.button.lock.label"));
		lockRadio.setToolTipText(localize("ui.lock_dialog.button.lock.label"));
		lockRadio.addMouseListener(radioListener);
		lockGroup.add(lockRadio);
		buttonPanel.add(lockRadio);

		// フルロックラジオボタン
		fullLockRadio = new JRadioButton("Full Lock");
		fullLockRadio.addMouseListener(radioListener);
		lockGroup.add(fullLockRadio);

		// ロック解除ラジオボタン
		unlockRadio = new JRadioButton(localize("ui.lock_dialog.button.unlock.label"));
		unlockRadio.setToolTipText(localize("ui.lock_dialog.button.unlock.label"));
		unlockRadio.addMouseListener(radioListener);
		lockGroup.add(unlockRadio);
		buttonPanel.add(unlockRadio);

		lockTypePanel.add(buttonPanel);

		return lockTypePanel;
	}

	private JPanel createTreePanel() {
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.add(new JLabel(localize("projectview.item.project_tree.label")), BorderLayout.NORTH);
		String[] moduleNames = new String[lockItems.length];
		for (int i = 0; i < lockItems.length; i++) {
			moduleNames[i] = lockItems[i].getPath();
		}
		// The default target from findMatchingItem is the root node itself, so it is swapped for
		// the lock item with the same path, or null if none matches.
		if (target instanceof PackageNode) {
			target = findItemByName(((PackageNode) target).getPath());
		}
		ProjectTree tree = new ProjectTree(packageNode.getPath(), moduleNames, this, target);
		treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);

		return treePanel;
	}

	//ダイアログのボタン部分を作成する
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// ok button
		JButton okButton =
			new JButton(SystemSettings.getInstance().getString("projectview.button.ok.label"));
		okButton.setToolTipText(
			SystemSettings.getInstance().getString("projectview.button.ok.tooltip"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);

		// cancel button
		JButton cancelButton =
			new JButton(SystemSettings.getInstance().getString("projectview.button.cancel.label"));
		cancelButton.setToolTipText(
			SystemSettings.getInstance().getString("projectview.button.cancel.tooltip"));
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(this);

		// The button order follows the system setting; both buttons send their command to
		// actionPerformed.
		if (SystemSettings.isCancelButtonFirst()) {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		} else {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		}
		JPanel disposePanel = new JPanel(new BorderLayout());
		disposePanel.add(new JSeparator(), BorderLayout.NORTH);
		disposePanel.add(buttonPanel, BorderLayout.SOUTH);
		return disposePanel;
	}

	/**
	 * Order matters: the pending choice must be stored against the old target before target is
	 * replaced, or it would be recorded on the new item instead.
	 */
	public void selectItem(String path) {
		applyPendingChange();
		target = findItemByName(path);
		refresh();
	}

	private void applyPendingChange() {
		if (pendingChanges) {
			updateLock(target);
		}
		pendingChanges = false;
	}

	/**
	 * ロックテーブルを処理する。
	 * 現在の選択に応じてロックテーブルから要素を取り除くかロックを変更する。
	 */
	private void updateLock(Object item) {
		// Non-lockable objects, unnamed items, and items locked by another user in a non-editable
		// session are ignored. Otherwise the map holds an entry only while the radio choice
		// differs from the stored lock, so choosing the original lock again drops the edit.
		if (item instanceof LockableItem) {
			LockableItem lockItem = (LockableItem) item;
			if (isUnnamed(lockItem)) {
				return;
			}
			if (!canEditLock(lockItem)) {
				return;
			}

			if (isLockChanged(lockItem)) {
				lockMap.put(item, buildCurrentLock());
			} else {
				lockMap.remove(item);
			}
		}
	}

	/**
	 * ロックが変更されたかを返す。
	 */
	private boolean isLockChanged(LockableItem lockItem) {
		// The radio choice is rebuilt on each call, so the result reflects the radios as they are
		// at that moment.
		return !isSameLock(lockItem.getLock(), buildCurrentLock());
	}

	/**
	 * 2つのロックが等しいかを返す。
	 */
	private boolean isSameLock(Lock l1, Lock l2) {
		if (l1 == null && l2 == null) {
			return true;
		}
		if (l1 == null || l2 == null) {
			return false;
		}
		// Types are compared by id and users by equals; for example, a read lock and a full lock
		// held by the same user count as different.
		if (l1.getType() == l2.getType() && l1.getUser().equals(l2.getUser())) {
			return true;
		}
		return false;
	}

	/**
	 * ロックが編集可能かを返す。
	 */
	private boolean canEditLock(LockableItem lockItem) {
		final Lock lock = lockItem.getLock();
		// Editing is refused only when all three hold: the item is locked, the session is not
		// editable, and the lock belongs to another user.
		if (lock != null && !session.isEditable() && !lock.getUser().equals(session.getUserName())) {
			return false;
		}
		return true;
	}

	private boolean isUnnamed(LockableItem lockItem) {
		return lockItem.getName() == null;
	}

	/**
	 * 現在UIで選定されているロックのオブジェクトを生成する
	 */
	final Lock buildCurrentLock() {
		//ロック情報生成
		Lock lock = null;
		// -1 stands for the unlock radio or no selection, which gives a null lock, meaning no lock
		// as in showLockStatus.
		int type = -1;
		if (lockRadio.isSelected()) {
			type = readLockType.getId();
		} else if (fullLockRadio.isSelected()) {
			type = fullLockType.getId();
		}
		if (type != -1) {
			lock = new Lock();
			lock.setType(type);
			// A new lock always carries the session user, so choosing the same type on another
			// user's lock still counts as a change.
			lock.setUser(session.getUserName());
		}
		return lock;
	}

	/**
	 * ロック設定部分と小画面情報を更新する。
	 */
	private void refresh() {
		// Unlock is preselected so that a null or non-lockable target shows no lock; in that case
		// the enabled state and info text keep their previous values.
		selectLockRadio(null);
		if (target instanceof LockableItem) {
			if (isUnnamed((LockableItem) target)) {
				setLockControlsEnabled(false);
				infoTextArea.setText(localize("ui.lock_dialog.text.no_need_to_lock.label"));
				infoTextArea.setToolTipText(infoTextArea.getText());
			} else {
				setLockControlsEnabled(true);
				// For an item the user may not edit, the radios are disabled but the sub-package
				// button stays enabled.
				if (!canEditLock((LockableItem) target)) {
					setLockRadiosEnabled(false);
				}
				showLock(((LockableItem) target).getLock());
			}
		}
	}

	/**
	 * ロック設定ボタンの有効無効を設定する。
	 */
	private void setLockControlsEnabled(boolean b) {
		setLockRadiosEnabled(b);
		subPackageButton.setEnabled(b);
	}

	/**
	 * 小画面情報を更新する。
	 */
	private void showLock(Lock old) {
		showLockStatus(old);
		Lock now = null;
		// containsKey is needed rather than a null check on get, because a stored null value
		// records a pending unlock.
		if (lockMap.containsKey(target)) {
			now = (Lock) lockMap.get(target);
			appendLockChangeNote(old, now);
			selectLockRadio(now);
		} else {
			selectLockRadio(old);
		}
	}

	/**
	 * 小画面にロックが変更された条件を説明する文字を追加する。
	 */
	final void appendLockChangeNote(Lock old, Lock now) {
		// A note is added only for a real difference. For example, an old read lock with a null
		// pending lock adds the released note, and a pending lock equal to the old one adds
		// nothing.
		if (now != null) {
			if (!isSameLock(old, now)) {
				infoTextArea.append(localize("ui.lock_dialog.text.separation.label") + "\n");
				infoTextArea.append(localize("ui.lock_dialog.text.lock_performed_condition.label") + "\n");
				infoTextArea.setToolTipText(infoTextArea.getText());
			}
		} else if (old != null) {
			infoTextArea.append(localize("ui.lock_dialog.text.separation.label") + "\n");
			infoTextArea.append(localize("ui.lock_dialog.text.lock_released_condition.label") + "\n");
			infoTextArea.setToolTipText(infoTextArea.getText());
		}
	}

	private void showLockStatus(Lock lock) {
		// This clears the area, so appendLockChangeNote has to run after it.
		infoTextArea.setText("");
		if (lock == null) {
			infoTextArea.append(localize("ui.lock_dialog.text.unlock_present_condition.label") + "\n");
		} else {
			infoTextArea.append(localize("ui.lock_dialog.text.lock_present_condition.label") + "\n");
			infoTextArea.append(localize("ui.lock_dialog.text.lock_user.label") + lock.getUser() + "\n");
		}
		infoTextArea.setToolTipText(infoTextArea.getText());
	}

	private void selectLockRadio(Lock lock) {
		if (lock == null) {
			unlockRadio.setSelected(true);
		} else {
			int type = lock.getType();
			// Type ids that match neither loaded type fall back to the unlock radio.
			if (type == readLockType.getId()) {
				lockRadio.setSelected(true);
			} else if (type == fullLockType.getId()) {
				fullLockRadio.setSelected(true);
			} else {
				unlockRadio.setSelected(true);
			}
		}
	}

	private void setLockRadiosEnabled(boolean b) {
		fullLockRadio.setEnabled(b);
		lockRadio.setEnabled(b);
		unlockRadio.setEnabled(b);
	}

	/**
	 * Compares each item's path with the argument and returns null when none matches.
	 */
	private Object findItemByName(String name) {
		for (int i = 0; i < lockItems.length; i++) {
			if (lockItems[i].getPath().equals(name)) {
				return lockItems[i];
			}
		}
		return null;
	}

	private boolean confirmSubPackageLock() {
		// Any answer other than OK_OPTION counts as declining.
		if (ErrorReporter.showConfirmDialog("app", "confirm_set_lock_to_sub.message") == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	private List getSubPackageItems(LockableItem target) {
		List ret = new ArrayList();
		String basePath = target.getPath();
		// For example, base path a::b collects a::b::c and a::b::c::d, so all descendants are
		// included, not only direct children.
		for (int i = 0; i < lockItems.length; ++i) {
			String path = lockItems[i].getPath();
			// Matches every item whose path begins with the target's path followed by the "::"
			// separator, so the target itself and siblings that share its prefix are left out.
			if (path.startsWith(basePath + "::")) {
				ret.add(lockItems[i]);
			}
		}
		return ret;
	}

	public int getResult() {
		return this.result;
	}

	static {
		// Runs once when the class is loaded, before any dialog is built, so the server is queried
		// at that point.
		loadLockTypes();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// OK stores 1 and falls back to CANCEL_OPTION if saveLocks reports failure; the dialog
		// closes in both cases.
		if (command.equals("OK")) {
			result = 1;
			if (!saveLocks()) {
				result = JOptionPane.CANCEL_OPTION;
			}
			dispose();
		} else if (command.equals("CANCEL")) {
			result = JOptionPane.CANCEL_OPTION;
			dispose();
		} else if (command.equals("SUB") && target instanceof LockableItem && confirmSubPackageLock()) {
			Iterator iter = getSubPackageItems((LockableItem) target).iterator();
			while (iter.hasNext()) {
				updateLock(iter.next());
			}
		}
	}

	private boolean saveLocks() {
		// The selected item's choice is flushed first, so an edit made without moving the
		// selection is also saved.
		applyPendingChange();
		Set keys = this.lockMap.keySet();
		// items[i] and locks[i] describe the same entry, and a null lock comes from the unlock
		// choice; with no changes, both arrays are empty.
		Object[] items = new Object[keys.size()];
		Lock[] locks = new Lock[keys.size()];
		int index = 0;
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			items[index] = item;
			locks[index] = (Lock) lockMap.get(item);
			++index;
		}
		return session.applyLocks(items, locks);
	}

	private String localize(String key) {
		String ret = SystemSettings.getInstance().getString(key);
		// A missing resource shows the key itself instead of null.
		if (ret == null) {
			return key;
		} else {
			return ret;
		}
	}

	/**
	 * ESCキーが押された場合、Cancelボタンを押した場合と同じ動作をする。
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Escape ends the dialog like Cancel, leaving result at CANCEL_OPTION and not saving
		// lockMap.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			result = JOptionPane.CANCEL_OPTION;
			dispose();
		}
	}
}
