/*
 * Modal dialog showing a progress bar that is indeterminate when waiting is true, with an optional
 * Cancel button. That button disables itself and notifies the ProgressCallback. Both constructors
 * store the callback and then run init, which builds the layout, packs the dialog and centers it
 * on its owner. The title and button text come from getDialogText.
 */
package JP.co.obnevio.caddies.golf.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * 時間のかかる処理の進み具合を見せるダイアログ. waiting なら終わりの見えない待ちとして表示する.
 * cancelable なら取消しボタンを置き, 押されると ProgressCallback.cancel を呼ぶ.
 */
public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * May be null; a pressed Cancel button then only disables itself.
	 */
	private final ProgressCallback callback;

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressDialog(Frame owner, boolean waiting, ProgressCallback callback, boolean cancelable)
			throws HeadlessException {
		super(owner, true);
		this.callback = callback;
		init(waiting, cancelable);
	}

	public ProgressDialog(JDialog owner, boolean waiting, ProgressCallback callback, boolean cancelable)
			throws HeadlessException {
		super(owner, true);
		this.callback = callback;
		init(waiting, cancelable);
	}

	private void init(boolean waiting, boolean cancelable) {
		// getDialogText runs inside the superclass constructor, so an override runs before the
		// subclass's own fields are initialized.
		setTitle(getDialogText("progress.title", "Progress"));
		// The title-bar close is ignored; the dialog stays until code hides or disposes it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		progressBar.setIndeterminate(waiting);
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		center.add(progressBar, BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		if (cancelable) {
			JButton cancel = new JButton(getDialogText("progress.cancel", "Cancel"));
			cancel.addActionListener(e -> {
				// The button is disabled first so repeated clicks cannot call cancel more than
				// once.
				cancel.setEnabled(false);
				if (callback != null) {
					callback.cancel();
				}
			});
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(cancel);
			getContentPane().add(buttons, BorderLayout.SOUTH);
		}
		// pack comes after all components are added so the size fits them, and centering follows
		// because it needs the final size.
		pack();
		Window owner = getOwner();
		setLocationRelativeTo(owner);
	}

	/**
	 * 表示する文字列を引く. サブクラスがリソースから引くように上書きする.
	 *
	 * @param key キー
	 * @param defaultValue 見つからないときの文字列
	 */
	protected String getDialogText(String key, String defaultValue) {
		return defaultValue;
	}
}
