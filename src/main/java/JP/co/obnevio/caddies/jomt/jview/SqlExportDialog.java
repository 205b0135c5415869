/*
 * Modal dialog that collects an output path and a set of ER entities for SQL export. The
 * constructor gathers the current project's entities sorted by name, lists their names in the same
 * order, and selects them all. After OK or Cancel closes the dialog, the caller reads getResult,
 * getFilePath and getSelectedEntities. The list row at index i is always entities.get(i), and
 * getSelectedEntities relies on that.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * SQL の書き出しで、出力先のファイルと書き出すエンティティを選ぶダイアログです。<br>
 * 現在のプロジェクトの ER エンティティを名前順に並べ、はじめはすべて選んだ状態にします。
 */
public class SqlExportDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** OK で閉じた場合の結果. */
    public static final int OK = 1;

    /** 取り消した場合の結果. */
    public static final int CANCEL = 0;

    private final JTextField pathField = new JTextField(30);

    private final JList entityList;

    /**
     * Sorted EREntity objects, in the same order as the rows of entityList.
     */
    private final List entities;

    /**
     * Stays CANCEL unless OK is pressed, so closing the window counts as cancel.
     */
    private int result = CANCEL;

    /**
     * @param owner 親フレーム
     * @param filePath 出力先の初期値 (null 可)
     */
    public SqlExportDialog(Frame owner, String filePath) {
        super(owner, true);
        setTitle(label("sql_export.dialog.title"));
        entities = collectEntities();
        DefaultListModel model = new DefaultListModel();
        for (Iterator it = entities.iterator(); it.hasNext();) {
            model.addElement(((EREntity) it.next()).getNameString());
        }
        entityList = new JList(model);
        // The guard skips setSelectionInterval(0, -1) when the project has no entities.
        if (!entities.isEmpty()) {
            entityList.setSelectionInterval(0, entities.size() - 1);
        }
        // A null path falls back to the project name plus .sql in the current directory.
        pathField.setText(filePath == null ? defaultPath() : filePath);

        JPanel filePanel = new JPanel(new BorderLayout(5, 0));
        filePanel.add(new JLabel(label("sql_export.dialog.file.label")), BorderLayout.WEST);
        filePanel.add(pathField, BorderLayout.CENTER);
        JButton browse = new JButton(label("sql_export.dialog.browse.label"));
        browse.addActionListener(e -> browse());
        filePanel.add(browse, BorderLayout.EAST);

        JPanel entityPanel = new JPanel(new BorderLayout());
        entityPanel.setBorder(BorderFactory.createTitledBorder(
                label("sql_export.dialog.entities.label")));
        entityPanel.add(new JScrollPane(entityList), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(label("projectview.button.ok.label"));
        ok.addActionListener(e -> close(OK));
        JButton cancel = new JButton(label("projectview.button.cancel.label"));
        cancel.addActionListener(e -> close(CANCEL));
        buttons.add(ok);
        buttons.add(cancel);
        // Enter presses OK.
        getRootPane().setDefaultButton(ok);

        JPanel content = new JPanel(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(filePanel, BorderLayout.NORTH);
        content.add(entityPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /**
     * @return OK で閉じた場合 {@link #OK}、それ以外は {@link #CANCEL}
     */
    public int getResult() {
        return result;
    }

    /**
     * @return 入力された出力先のパス
     */
    public String getFilePath() {
        // Trims the text, so a path of only spaces comes back empty.
        return pathField.getText().trim();
    }

    /**
     * @return 選ばれたエンティティ (EREntity) の一覧 (表示順)
     */
    public List getSelectedEntities() {
        List selected = new ArrayList();
        // getSelectedIndices is ascending, so the result follows display order. For example, with
        // rows Customer and Order, selecting row 1 gives the Order entity.
        int[] indices = entityList.getSelectedIndices();
        for (int i = 0; i < indices.length; i++) {
            selected.add(entities.get(indices[i]));
        }
        return selected;
    }

    private void close(int value) {
        // The result is stored before hiding, so the caller blocked on the modal dialog sees it
        // when it resumes.
        result = value;
        setVisible(false);
        dispose();
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser(AppContext.getCurrentDirectory());
        // An empty field opens the chooser without a preselected file.
        if (getFilePath().length() > 0) {
            chooser.setSelectedFile(new File(getFilePath()));
        }
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // Remembers the chosen folder as the current directory for later choosers.
            AppContext.setCurrentDirectory(file.getParent());
            pathField.setText(file.getPath());
        }
    }

    private static String defaultPath() {
        // A missing context or an empty name gives "project". For example, a project named Shop
        // gives Shop.sql in the current directory.
        String name = AppContext.applicationContext != null
                ? AppContext.applicationContext.getProjectName() : null;
        String base = name == null || name.length() == 0 ? "project" : name;
        return new File(AppContext.getCurrentDirectory(), base + ".sql").getPath();
    }

    /**
     * 現在のプロジェクトの ER エンティティを名前順に返します。
     */
    private static List collectEntities() {
        List result = new ArrayList();
        // A missing project manager, project or document gives an empty list.
        Project project = AppContext.projectManager == null ? null
                : AppContext.projectManager.getCurrentProject();
        EntityStore store = project == null ? null : project.doc;
        if (store == null) {
            return result;
        }
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof EREntity) {
                result.add(entity);
            }
        }
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // String.valueOf turns a null name into "null", so sorting does not throw on it.
                return String.valueOf(((EREntity) o1).getNameString())
                        .compareTo(String.valueOf(((EREntity) o2).getNameString()));
            }
        });
        return result;
    }

    private static String label(String key) {
        // Returns the lookup result as it is, with no fallback text.
        return SystemSettings.getInstance().getString(key);
    }
}
