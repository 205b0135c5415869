/*
 * Modal administrator dialog over a server's projects, groups and users, each on its own tab. The
 * constructor turns the given arrays into lists whose row index matches the array index, so
 * getSelectedGroup and getSelectedUser map a selection straight back to its entry. Every button
 * except browse records one of the action constants, then hides and disposes the dialog; the
 * caller, blocked in setVisible(true) until then, reads getAction, the selection and projectInfo
 * afterwards. Passing getLastSelection as the next dialog's previous argument reopens the same
 * tab.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.ServerEntry;
import unnamed.ServerMember;

/**
 * システム管理 (管理者接続) のダイアログ。サーバのプロジェクト、グループ、利用者をタブで見せ、
 * プロジェクトの追加、グループと利用者の削除、バックアップのどれかを選んで閉じる。
 * 選んだ操作は {@link #getAction()} で返し、呼び出し側が行う。
 */
@SuppressWarnings("serial")
public class AdminDialog extends BaseDialog implements ActionListener, ListSelectionListener {

    /** 閉じる */
    public static final int CLOSE = 1;

    /** プロジェクトを加える ({@link #projectInfo}) */
    public static final int ADD_PROJECT = 3;

    /** 選んだ利用者を削除する */
    public static final int DELETE_USER = 6;

    /** 選んだグループを削除する */
    public static final int DELETE_GROUP = 9;

    /** サーバをバックアップする */
    public static final int BACKUP = 11;

    /** 加えるプロジェクト。プロジェクトの名前かファイルが入力されていなければ null */
    public ProjectInfo projectInfo = null;

    /**
     * Stays CLOSE when the dialog is closed by the window or by Esc, since only actionPerformed
     * changes it.
     */
    private int action = CLOSE;

    /**
     * Never null after construction; row i of groupList is groups[i].
     */
    private final ServerEntry[] groups;

    /**
     * Never null after construction; row i of userList and item i of userBox are users[i].
     */
    private final ServerMember[] users;

    private final JTabbedPane tabs = new JTabbedPane();

    private final JList groupList;

    private final JList userList;

    private final JTextField projectNameField = new JTextField(20);

    private final JComboBox userBox = new JComboBox();

    private final JTextField fileField = new JTextField(20);

    private final JButton browseButton = new JButton(getText("projectview.button.three_dot_leader.label"));

    private final JButton addButton = new JButton(getText("projectview.button.add.label"));

    private final JButton deleteGroupButton = new JButton(getText("projectview.button.delete.label"));

    private final JButton deleteUserButton = new JButton(getText("projectview.button.delete.label"));

    private final JButton backupButton = new JButton(getText("ui.admin_dialog.backup.label"));

    private final JButton closeButton = new JButton(getText("projectview.button.close.label"));

    /**
     * @param owner 親フレーム
     * @param names サーバのプロジェクトの名前 (null 可)
     * @param groups サーバのグループ (null 可)
     * @param users サーバの利用者 (null 可)
     * @param previous 前に開いていたタブ ({@link #getLastSelection()})。null なら最初のタブ
     */
    public AdminDialog(Frame owner, String[] names, ServerEntry[] groups, ServerMember[] users, String previous) {
        super(owner, true);
        setTitle(getText("ui.admin_dialog.title"));
        // Null arrays become empty ones, so the loops below and the index lookups need no null
        // checks.
        this.groups = groups != null ? groups : new ServerEntry[0];
        this.users = users != null ? users : new ServerMember[0];
        String[] groupNames = new String[this.groups.length];
        for (int i = 0; i < groupNames.length; i++) {
            groupNames[i] = this.groups[i].getName();
        }
        String[] userNames = new String[this.users.length];
        for (int i = 0; i < userNames.length; i++) {
            userNames[i] = this.users[i].getUserName();
            // The combo box lists the same users in the same order, so a new project's member is
            // picked by user name.
            userBox.addItem(userNames[i]);
        }
        groupList = new JList(groupNames);
        userList = new JList(userNames);

        // Three rows of label and editor: project name, user, and the file field with its browse
        // button.
        JPanel fields = new JPanel(new GridLayout(3, 2));
        fields.add(new JLabel(getText("ui.admin_dialog.project_name.label")));
        fields.add(projectNameField);
        fields.add(new JLabel(getText("ui.admin_dialog.user_name.label")));
        fields.add(userBox);
        fields.add(new JLabel(getText("ui.admin_dialog.project_file.label")));
        JPanel file = new JPanel(new BorderLayout());
        file.add(fileField, BorderLayout.CENTER);
        file.add(browseButton, BorderLayout.EAST);
        fields.add(file);
        JPanel add = new JPanel(new BorderLayout());
        add.add(fields, BorderLayout.CENTER);
        add.add(buttons(addButton), BorderLayout.SOUTH);
        JPanel projects = new JPanel(new BorderLayout());
        // The project names are only shown; this list is not kept, so no project selection reaches
        // the caller.
        projects.add(new JScrollPane(new JList(names != null ? names : new String[0])), BorderLayout.CENTER);
        projects.add(add, BorderLayout.SOUTH);

        tabs.addTab(getText("ui.admin_dialog.projects.label"), projects);
        tabs.addTab(getText("ui.admin_dialog.groups.label"), listPanel(groupList, deleteGroupButton));
        tabs.addTab(getText("ui.admin_dialog.users.label"), listPanel(userList, deleteUserButton));
        // The earlier tab is found by its title; an unknown or null title leaves the first tab
        // selected.
        if (previous != null && tabs.indexOfTab(previous) >= 0) {
            tabs.setSelectedIndex(tabs.indexOfTab(previous));
        }

        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons(backupButton, closeButton), BorderLayout.SOUTH);
        browseButton.addActionListener(this);
        addButton.addActionListener(this);
        deleteGroupButton.addActionListener(this);
        deleteUserButton.addActionListener(this);
        backupButton.addActionListener(this);
        closeButton.addActionListener(this);
        // Delete stays off until valueChanged sees a selected row, so DELETE_GROUP and DELETE_USER
        // normally come with a selection.
        deleteGroupButton.setEnabled(false);
        deleteUserButton.setEnabled(false);
    }

    private JPanel listPanel(JList list, JButton button) {
        // Single selection makes getSelectedIndex the one chosen row.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons(button), BorderLayout.SOUTH);
        return panel;
    }

    private static JPanel buttons(JButton... buttons) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (int i = 0; i < buttons.length; i++) {
            panel.add(buttons[i]);
        }
        return panel;
    }

    private static String getText(String key) {
        return ErrorReporter.getText(key);
    }

    /**
     * @return 選んだ操作 ({@link #CLOSE}, {@link #ADD_PROJECT}, {@link #DELETE_USER}, {@link #DELETE_GROUP},
     *     {@link #BACKUP})。ウィンドウを閉じたときは CLOSE
     */
    public int getAction() {
        return action;
    }

    /**
     * @return 選んだグループ。無ければ null
     */
    public ServerEntry getSelectedGroup() {
        int index = groupList.getSelectedIndex();
        // groupList was built from groups in the same order, so the row index is the array index.
        return index >= 0 ? groups[index] : null;
    }

    /**
     * @return 選んだ利用者。無ければ null
     */
    public ServerMember getSelectedUser() {
        int index = userList.getSelectedIndex();
        return index >= 0 ? users[index] : null;
    }

    /**
     * @return 開いていたタブの見出し。次のダイアログに渡すとそのタブを開く
     */
    public String getLastSelection() {
        // Three tabs are always added, so a tab is selected here.
        return tabs.getTitleAt(tabs.getSelectedIndex());
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Both lists share this listener, so both buttons are recomputed on any selection change
        // in either list.
        deleteGroupButton.setEnabled(groupList.getSelectedIndex() >= 0);
        deleteUserButton.setEnabled(userList.getSelectedIndex() >= 0);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Browse only fills the file field and keeps the dialog open.
        if (source == browseButton) {
            JFileChooser chooser = new JFileChooser(AppContext.getCurrentDirectory());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                fileField.setText(chooser.getSelectedFile().getPath());
            }
            return;
        }
        if (source == addButton) {
            String name = projectNameField.getText().trim();
            String path = fileField.getText().trim();
            // An empty name or path after trimming leaves projectInfo null while the action is
            // still ADD_PROJECT, so the caller must check projectInfo. With no users the combo box
            // has no selection and the user name is null.
            projectInfo = name.length() == 0 || path.length() == 0 ? null
                : new ProjectInfo(name, (String) userBox.getSelectedItem(), path);
            action = ADD_PROJECT;
        } else if (source == deleteGroupButton) {
            action = DELETE_GROUP;
        } else if (source == deleteUserButton) {
            action = DELETE_USER;
        } else if (source == backupButton) {
            action = BACKUP;
        } else {
            // Only closeButton is left among the registered sources, so it ends here as CLOSE.
            action = CLOSE;
        }
        // Hiding ends the modal wait in the caller; dispose frees the window, while the fields
        // read afterwards stay set.
        setVisible(false);
        dispose();
    }

    /**
     * サーバに加えるプロジェクト: サーバ上の名前、参加させる利用者、プロジェクトファイル。
     */
    public static class ProjectInfo {

        private final String projectName;

        private final String userName;

        private final String filePath;

        /**
         * Values are kept as given; the user name may be null, as noted at the add button.
         */
        public ProjectInfo(String projectName, String userName, String filePath) {
            this.projectName = projectName;
            this.userName = userName;
            this.filePath = filePath;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getUserName() {
            return userName;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
