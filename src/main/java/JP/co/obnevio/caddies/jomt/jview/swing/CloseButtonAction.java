package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.PropertyView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 閉じるボタンを押したときのアクション。
 */
class CloseButtonAction extends AbstractAction {
	
	/**
	 * The owner's view must be a PropertyView; pressing the button closes that
	 * controller.
	 */
	final SwingClosePanel owner;

	/**
	 * アクションを生成。
	 *
	 * @param panel 親パネル
	 */
	CloseButtonAction(SwingClosePanel panel) {
		this.owner = panel;
	}

	/**
	 * 閉じる。
	 *
     * @param event イベント
	 */
	@Override
    public void actionPerformed(ActionEvent event) {
		((PropertyView) owner.view)
			.close();
	}
}
