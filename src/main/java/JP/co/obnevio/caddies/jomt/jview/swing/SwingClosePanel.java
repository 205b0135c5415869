/*
 * Supplies the Swing dialog peer for a property view by putting a close button along the bottom of
 * the dialog; pressing it calls close on the owning PropertyView, so view must hold a PropertyView
 * and the dialog must exist before addCloseButton runs.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.jomt.jview.PropertyViewPeer;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * プロパティビュー用のViewです。
 *
 */
public class SwingClosePanel extends SwingDialogPeer
		implements PropertyViewPeer {

	/**
	 * コンストラクタ。
	 */
	public SwingClosePanel() {
	}

	/**
	 * 閉じるボタンをパネルに追加します。
	 */
	@Override
    public void addCloseButton() {
		buttonPanel = new JPanel(new GridLayout());
		JButton button =
			new JButton(((PropertyView) view).getString("projectview.button.close_property.label"));
		button.addActionListener(new CloseButtonAction(this));
		buttonPanel.add(button);
		dialog.getContentPane().add(BorderLayout.SOUTH, buttonPanel);
	}

	// ボタンコンテナー
	private JPanel buttonPanel;
}
