/*
 * Closes editor tabs in the main frame's tabbed editor container, chosen by the argument given to
 * setArgument: the tabs left of the selected one, the tabs right of it, or all of them. For left
 * and right, execute collects the views by tab index through getEditorsInRange and hands that list
 * to the application context to close. It then re-activates the diagram view that was current
 * before closing. Any exception is reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SwingTabbedFacade;
import unnamed.TabbedFacade;

/**
 * ダイアグラムエディタをまとめて閉じるコマンドクラス。
 * 
 */
public class CloseAllDiagramEditorCommand extends BaseCommand {
	/**
	 * Compared by reference with direction, so only a null argument selects closing all editors; a
	 * new command with no argument set also closes all.
	 */
	public static final String ALL_DIRECTION = null;

	protected String direction;

	/**
	 * コンストラクタ
	 * 
	 */
	public CloseAllDiagramEditorCommand() {}

	/**
	 * 指定された方向のダイアグラムエディタを閉じます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		try {
			// エディタコンテナ
			TabbedFacade container = AppContext.applicationContext.getMainFrame().getEditorContainer();
			if (container == null) {
				return;
			}

			DiagramView current = AppContext.applicationContext.getCurrentDiagramView();
			JTabbedPane tabbedPane = (JTabbedPane) ((SwingTabbedFacade) container).getComponent();
			if ("left".equals(direction)) {
				// Example: with tab 3 selected, views 0 to 2 are closed; with tab 0 selected the
				// end is -1 and the list stays empty.
				AppContext.applicationContext.closeEditors(getEditorsInRange(0, tabbedPane.getSelectedIndex() - 1));
				if (current != null) {
					AppContext.applicationContext.activateEditor(current);
				}
			} else if ("right".equals(direction)) {
				// Example: with tab 2 selected and 5 editors open, views 3 and 4 are closed.
				AppContext.applicationContext.closeEditors(getEditorsInRange(tabbedPane.getSelectedIndex() + 1,
						AppContext.applicationContext.getOpenEditors().size() - 1));
				if (current != null) {
					AppContext.applicationContext.activateEditor(current);
				}
			} else if (ALL_DIRECTION == direction) {
				AppContext.applicationContext.closeAllEditors();
			}
			tabbedPane.doLayout();
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * Both ends are inclusive and views are fetched by tab index from the main frame; when start
	 * is greater than end the list is empty.
	 */
	protected List getEditorsInRange(int start, int end) {
		List list = new ArrayList();
		for (int i = start; i <= end; i++) {
			list.add(AppContext.applicationContext.getMainFrame().getView(i));
		}
		return list;
	}

	/**
	 * 閉じる方向（"left"、"right"、または全て）を設定します。
	 */
	@Override
	public void setArgument(String str) {
		direction = str;
	}
}
