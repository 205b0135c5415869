/*
 * Runs a long task either inline or on a worker thread behind a modal progress dialog, then
 * reports failure or calls postOperation on the calling thread. With progress shown, setVisible
 * blocks the caller until the dialog is disposed. The worker stores any RuntimeException or Error
 * in failure and sets finished, and the dialog then closes itself or waits for the user. The
 * volatile fields pass these results from the worker thread to the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.ProgressMonitor;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 時間のかかるコマンドの基底クラス。<br>
 * {@link #execute()} は進捗ダイアログを出して {@link #updateProject()} を別スレッドで実行し、
 * ダイアログが閉じた後に {@link #postOperation()} を実行します。
 * 進捗を表示しない場合や画面が無い場合は、その場で順に実行します。
 */
public abstract class JomtLongCommand extends BaseCommand {

    /** 進み具合と経過メッセージ */
    protected ProgressMonitor progressMonitor = new ProgressMonitor();

    /** 処理が終わったら true */
    protected volatile boolean finished = false;

    /**
     * Holds the RuntimeException or Error thrown by updateProject, or null on success; it is reset
     * at the start of every execute.
     */
    private volatile Throwable failure;

    /**
     * 進捗を表示しながら処理を行い、後処理を行います。処理が例外で終わった場合は
     * 状態を失敗にして知らせ、後処理は行いません。
     */
    @Override
    public void execute() {
        finished = false;
        failure = null;
        // Silent mode also runs inline, so nothing is shown; a failure still ends in FAILED status
        // through the same check below.
        if (!isProgressVisible() || ErrorReporter.isSilentMode()) {
            try {
                updateProject();
            } catch (RuntimeException | Error e) {
                failure = e;
            } finally {
                finished = true;
            }
        } else {
            runWithProgress();
        }
        // Both paths meet here. With the dialog, setVisible returns only after the dialog is
        // disposed, which happens only after the worker's finally block, so failure is already
        // stored.
        if (failure != null) {
            setStatus(FAILED);
            ErrorReporter.showException(failure);
            return;
        }
        postOperation();
    }

    private void runWithProgress() {
        final ProgressDialog dialog = new ProgressDialog();
        final Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    updateProject();
                } catch (RuntimeException | Error e) {
                    failure = e;
                } finally {
                    finished = true;
                    // The dialog is updated on the event thread. It closes itself only when the
                    // run succeeded and the subclass allows it, so after a failure the messages
                    // stay open until the user closes them.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            dialog.finish(failure == null
                                    && isAutoCloseProgressAfterFinishSucessfully());
                        }
                    });
                }
            }
        }, getClass().getSimpleName());
        // 表示されてから始めるので、終了の通知がダイアログの表示より先に来ることはない。
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                worker.start();
            }
        });
        dialog.setVisible(true);
    }

    /**
     * 時間のかかる処理を行います。進み具合は {@link #progressMonitor} に書きます。
     */
    public abstract void updateProject();

    /**
     * 処理の後に行う処理。既定では何もしません。
     */
    public void postOperation() {
    }

    /**
     * 進捗ダイアログを表示するかどうかを返します。
     *
     * @return 表示する場合 true
     */
    protected boolean isProgressVisible() {
        return true;
    }

    /**
     * 処理が正常に終わったときに進捗ダイアログを自動で閉じるかどうかを返します。
     *
     * @return 自動で閉じる場合 true
     */
    public boolean isAutoCloseProgressAfterFinishSucessfully() {
        return true;
    }

    /**
     * 進み具合と経過メッセージを表示するモーダルダイアログ。処理が終わるまで閉じられません。
     */
    private class ProgressDialog extends JDialog implements ChangeListener, ActionListener {

        private static final long serialVersionUID = 1L;

        private final JProgressBar bar = new JProgressBar(0, 100);

        private final JTextArea text = new JTextArea(10, 40);

        private final JButton closeButton = new JButton(ErrorReporter.getText("projectview.button.ok.label"));

        ProgressDialog() {
            // Owned by the currently active window, which can be null, and modal for the whole
            // application while the task runs.
            super(getOwnerWindow(), ModalityType.APPLICATION_MODAL);
            // The window's close button does nothing until finish adds a closing listener.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            text.setEditable(false);
            closeButton.setEnabled(false);
            closeButton.addActionListener(this);
            JPanel south = new JPanel();
            south.add(closeButton);
            getContentPane().add(bar, BorderLayout.NORTH);
            getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
            getContentPane().add(south, BorderLayout.SOUTH);
            setMinimumSize(new Dimension(400, 200));
            pack();
            setLocationRelativeTo(getOwner());
            // Registered once the dialog is built; actionPerformed unregisters it when the dialog
            // closes.
            progressMonitor.addChangeListener(this);
        }

        /** 進捗が変わったら表示を更新します。 */
        public void stateChanged(ChangeEvent e) {
            // Change events can arrive from the worker thread, so the Swing components are updated
            // on the event thread.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    bar.setValue(progressMonitor.getPercentage());
                    text.setText(progressMonitor.getMessages());
                }
            });
        }

        /** 処理が終わったら閉じるか、閉じるボタンを有効にします。 */
        void finish(boolean close) {
            bar.setValue(progressMonitor.getPercentage());
            text.setText(progressMonitor.getMessages());
            if (close) {
                // Reuses the close-button handler, which ignores its event argument.
                actionPerformed(null);
            } else {
                closeButton.setEnabled(true);
                addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        ProgressDialog.this.actionPerformed(null);
                    }
                });
            }
        }

        /** 閉じるボタン */
        public void actionPerformed(ActionEvent e) {
            progressMonitor.removeChangeListener(this);
            setVisible(false);
            dispose();
        }
    }

    private static Window getOwnerWindow() {
        // Returns the focused top-level window of this application, or null when none is active.
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
}
