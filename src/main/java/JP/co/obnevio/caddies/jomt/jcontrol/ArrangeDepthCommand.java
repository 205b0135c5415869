/*
 * Reorders the depth of selected presentations on a diagram. execute uses presentations set
 * beforehand or else the current view's selection. It stops after refreshing the menus when the
 * view's diagram is read-only or nothing is selected. Otherwise it hands the non-null entries, the
 * depth kind from setArgument and the diagram to a DepthCommand inside one transaction. On success
 * the menus and the current editor are refreshed, and errors are shown to the user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ArrangeDepthCommand.java
 *
 * 選択している図オブジェクトの並び替えを行う。
 *
 */
public class ArrangeDepthCommand extends BaseCommand {

	// 選択された図オブジェクト.
	protected IUPresentation[] presentations;

	// 型.
	protected String depth;

	/**
	 * コンストラクタです。
	 */
	public ArrangeDepthCommand() {
		super();
	}

	/**
	 * 要素の並び替えを行う
	 */
	@Override
	public void execute() {
		List list = new ArrayList();
		UDiagram diagram = null;

		try {
			IUPresentation[] tmpPres = null;
			if (presentations == null) {
				DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
				if (view != null) {
					tmpPres = view.getSelectedPresentations();
					// The selection is kept in the field, so running the same instance again
					// reorders the same presentations.
					presentations = tmpPres;
					diagram = view.getDiagram();
					if (diagram.isReadOnly()) {
						AppContext.applicationContext.getMenuManager().update();
						return; // read only mode.
					}
				}
			}
			if (presentations == null
					|| presentations.length == 0) {
				// Menus are refreshed even when there is nothing to reorder.
				AppContext.applicationContext.getMenuManager().update();
				return;
			}

			if (presentations.length > 0) {
				// The array goes through JomtUtilities.setAssociationClassAnchor before copying,
				// and null entries are left out of the list.
				presentations = JomtUtilities
						.setAssociationClassAnchor(presentations);

				for (int i = 0; i < presentations.length; i++) {
					IUPresentation element = presentations[i];
					if (element != null)
						list.add(element);
				}
			}

			EntityStore docStore = AppContext.projectManager.getCurrentProject().doc;
			try {
				// Reordering always runs in its own transaction, whatever useTransaction says.
				// A transaction error is reported and rolled back; any other is rolled back and
				// rethrown to the outer handler.
				docStore.beginTransaction();
				arrangeDepth(diagram, list);
				docStore.commitTransaction();

				// メニュー・アイテムの使用可否を更新
				AppContext.applicationContext.getMenuManager().update();
				// The menu update and editor refresh happen only after a successful commit.
				DiagramView vw = AppContext.applicationContext.getCurrentDiagramView();
				if (vw != null) {
					vw.getEditor().refresh();
				}
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				docStore.abortTransaction();
			} catch (Exception ex) {
				docStore.abortTransaction();
				throw ex;
			}
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * 深さの種類を設定する。
	 *
	 * @param depth
	 *            種類.
	 */
	@Override
	public void setArgument(String depth) {
		this.depth = depth;
	}

	/**
	 * 図オブジェクトの並び替えを行う。
	 *
	 * @param umlDiagram
	 *            図
	 * @param list
	 *            要素
	 */
	protected void arrangeDepth(UDiagram umlDiagram, List list) {
		// The depth string from setArgument is passed to DepthCommand as given and run through the
		// base class's executeCommand.
		DepthCommand command = new DepthCommand();
		command.setArgument(depth);
		command.setPresentations(list);
		command.setDiagram(umlDiagram);
		executeCommand(command);
	}
}
