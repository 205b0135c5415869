/*
 * Base class for modal merge dialogs. Both constructors store the conflict list, the two roots and
 * the display flags, then call init. init has the subclass build its components, registers the
 * dialog as its own key listener, sizes it from getDefaultSize and centres it on the owner.
 * Subclasses call applyMerge, which hands the items to ImportModelByUUIDCommand.merge against the
 * current project's document, but only if that document still holds baseRoot. The processing flag
 * is set only while that merge runs, and keyPressed ignores Escape while it is set. In this class
 * only keyPressed writes confirmed, and it writes false.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jcontrol.ImportModelByUUIDCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 作業側 (base) とインポート側 (reference) の違い ({@link ConflictItem} のリスト) を見せ、利用者の選んだ項目を
 * 作業側に取り込むダイアログの基底クラスです。モーダルです。画面部品はサブクラスが {@link #initComponents()} で作ります。
 */
public abstract class MergeDialog extends JDialog implements ActionListener, KeyListener {

    /** 違いの一覧 */
    protected final List items;

    /** 作業側の内容 */
    protected final EntityRoot baseRoot;

    /** インポート側の内容 */
    protected final EntityRoot referenceRoot;

    /** 違いのある項目で作業側を残すのが既定かどうか */
    protected final boolean keepBase;

    /** 簡易表示かどうか */
    protected final boolean compact;

    /** OK で閉じられたとき true */
    protected boolean confirmed;

    /** 取り込みの処理中は true (その間は閉じられない) */
    protected boolean processing;

    protected MergeDialog(JFrame frame, List items, EntityRoot base, EntityRoot reference,
            boolean keepBase, boolean compact) {
        // The true argument makes the dialog modal, so setVisible(true) blocks the caller until
        // the dialog is hidden.
        super(frame, true);
        this.items = items;
        this.baseRoot = base;
        this.referenceRoot = reference;
        this.keepBase = keepBase;
        this.compact = compact;
        // init must come after the assignments above, because it runs the subclass's
        // initComponents, which may read these fields.
        init(frame);
    }

    /**
     * Same as the frame constructor, but the owner is another dialog.
     */
    protected MergeDialog(JDialog dialog, List items, EntityRoot base, EntityRoot reference,
            boolean keepBase, boolean compact) {
        super(dialog, true);
        this.items = items;
        this.baseRoot = base;
        this.referenceRoot = reference;
        this.keepBase = keepBase;
        this.compact = compact;
        init(dialog);
    }

    /**
     * The owner is typed as Component so that frame owners and dialog owners share this path.
     */
    private void init(java.awt.Component owner) {
        // This is reached from the superclass constructor, so it runs before any subclass
        // constructor body or field initializer. initComponents cannot rely on state that the
        // subclass sets there.
        initComponents();
        addKeyListener(this);
        // Sizing follows initComponents, and no pack is called, so the fixed size (700 x 450
        // unless overridden) wins over the components' preferred size.
        setSize(getDefaultSize());
        // Centring uses the current size, so it must follow setSize.
        setLocationRelativeTo(owner);
    }

    /**
     * 画面部品を作ります。コンストラクタから呼ばれます。
     */
    protected abstract void initComponents();

    /**
     * @return ダイアログの初めの大きさ
     */
    protected Dimension getDefaultSize() {
        return new Dimension(700, 450);
    }

    /**
     * 表示用リソースから文字列を引きます。無ければキーそのものを返します。
     */
    protected String localize(String key) {
        String value = SystemSettings.getProjectViewResource().getString(key);
        // If the key "merge.title" has no entry, the text shown is "merge.title" itself.
        return value != null ? value : key;
    }

    /**
     * @return OK で閉じられたとき true
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * 選ばれた (ignored でない) 項目を作業側のプロジェクトに取り込みます ({@link ImportModelByUUIDCommand#merge})。
     * 作業側は、内容が {@link #baseRoot} である現在のプロジェクトです。
     */
    protected void applyMerge() {
        Project project = AppContext.projectManager.getCurrentProject();
        // This is an identity check. If the open project was closed or replaced since the dialog
        // was built, the user gets an error message and nothing is merged.
        if (project == null || project.doc.getRoot() != baseRoot) {
            ErrorReporter.showError("app", "tell_open_fail.message");
            return;
        }
        // Set before the merge so that Escape presses during it are ignored.
        processing = true;
        try {
            // The whole items list is passed, with referenceRoot as the source and the project's
            // document as the target.
            ImportModelByUUIDCommand.merge(project.doc, referenceRoot, items);
        } catch (NonCompatibleException e) {
            // An incompatible model is reported and swallowed. Other exceptions propagate, and the
            // finally block still clears processing.
            ErrorReporter.showError("app", "noncompatible_model_error.message");
        } finally {
            processing = false;
        }
    }

    /**
     * Escape でキャンセルと同じく閉じます。
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Escape does nothing while processing is true, so the dialog cannot close partway through
        // a merge.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !processing) {
            confirmed = false;
            setVisible(false);
            // confirmed stays false, so a caller checking isConfirmed treats Escape like Cancel.
            dispose();
        }
    }

    /**
     * Only key presses are handled; release and typed events are ignored.
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
