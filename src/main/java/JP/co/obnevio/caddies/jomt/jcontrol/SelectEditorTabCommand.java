/*
 * Selects the main frame's editor at a tab index given as a text argument, then scrolls the tab
 * strip so that tab is shown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ViewportUtil;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.JViewport;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.TabbedFacade;

/**
 * クラス/モデルエディタのタブを選択するコマンド
 * 
 */
public class SelectEditorTabCommand extends BaseCommand {
	/**
	 * index を設定します。数値でない場合は -1 になります。
	 * 
	 * @param index
	 *            タブインデックス
	 */
	@Override
	public void setArgument(String index) {
		try {
			tabIndex = Integer.parseInt(index);
		} catch (Exception e) {
			// Any text that is not an integer becomes -1, which execute treats as no selection; an
			// argument of "-1" has the same effect.
			tabIndex = -1;
		}
	}

	/** クラス/モデルエディタのタブを選択します。 */
	@Override
	public void execute() {
		try {
			if (tabIndex == -1)
				return;
			EditableElement view = AppContext.applicationContext.getMainFrame()
					.getView(tabIndex);
			if (view == null)
				return;
			AppContext.applicationContext.getMainFrame().selectEditor(view, true);
			TabbedFacade tabholder = AppContext.applicationContext
					.getMainFrame().getEditorContainer();
			scrollTabIntoView((JTabbedPane) tabholder.getComponent(), tabIndex);
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	/**
	 * 指定されたタブが表示されるようにスクロールします。
	 * 
	 * @param tabPane
	 *            タブパネル
	 * @param index
	 *            タブインデックス
	 */
	private void scrollTabIntoView(JTabbedPane tabPane, int index) {
		JViewport port = ViewportUtil.getViewport(tabPane);
		// Without a viewport around the tab pane, no scrolling is done.
		if (port != null) {
			JViewport vport = port;
			Dimension vdim = tabPane.getSize();
			Rectangle bounds = tabPane.getBoundsAt(index);
			// Widens the tab bounds by half the free width on each side. A 100-wide tab in a
			// 400-wide pane grows by 150 each way into a 400-wide rectangle centred on the tab.
			bounds.grow((vdim.width - bounds.width) / 2, 0);
			vport.scrollRectToVisible(bounds);
		}
	}

	private int tabIndex;
}
