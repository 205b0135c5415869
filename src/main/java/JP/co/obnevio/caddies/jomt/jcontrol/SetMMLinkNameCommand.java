/*
 * Gives a mind-map link's name label a default text and opens it for editing. execute uses
 * namePresentation if it was set beforehand, and otherwise takes the name label of the first
 * selected path presentation. In one transaction it records the label for change tracking and sets
 * it to its current text, or to "Name" when that text is empty. After the commit, the matching
 * label element in the view is selected and put into editing mode. The view settings' lock is set
 * from locked during this and cleared afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.DiagramElement;

import java.util.List;

/**
 * マインドマップのリンク名を設定するコマンドです。
 */
public class SetMMLinkNameCommand extends BaseCommand {

	/**
	 * 編集後の名前です。
	 */
	String editedName = "";

	/**
	 * リンク名のラベルプレゼンテーションです。
	 */
	ILabelPresentation namePresentation;

	/**
	 * 名前の設定中にビュー設定へ渡すロック状態です。
	 */
	private boolean locked = false;

	/**
	 * マインドマップのリンク名を設定します。
	 */
	@Override
	public void execute() {
		EntityStore store =
			AppContext.projectManager.getCurrentProject().doc;

		try {
			// A UMLSemanticsException aborts the transaction and is reported. Every outcome
			// breaks, returns or rethrows.
			while (true) {
				// A preset label is kept. Otherwise it comes from the selection, and with no
				// usable selection execute returns before any transaction begins.
				if (namePresentation == null) {
					namePresentation = getLinkNamePresentation();
				}

				if (namePresentation == null) {
					return;
				}

				try {
					store.beginTransaction();

					editedName = prepareLabel(namePresentation);

					ViewSettings viewSettings =
						AppContext.applicationContext.getCurrentDiagramView().getViewSettings();
					// The lock value is applied before the commit and reset to false only after
					// refreshLinkView returns.
					viewSettings.setLocked(locked);

					store.commitTransaction();

					// The label element is selected for editing only after the commit succeeds.
					refreshLinkView();

					viewSettings.setLocked(false);
					break;

				} catch (UMLSemanticsException ex) {
					ErrorReporter.showException(ex);
					store.abortTransaction();
					break;

				} catch (BadTransactionException ex) {
					ErrorReporter.showException(ex);
					store.abortTransaction();
					break;

				} catch (Exception ex) {
					store.abortTransaction();
					throw ex;
				}
			}

		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * リンク名表示更新
	 */
	private void refreshLinkView() {

		Object pre = getSelectedObject();

		DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

		List<DiagramElement> figs = view.getElementViews();
		
		// Refresh Link Name.

		for (int i = 0; i < figs.size(); i++) {

			// Only selectable elements with flag 64 set and with both their own and a parent
			// holder are considered.
			if (!figs.get(i).hasFlag(64)) {
				continue;
			}
			if (!(figs.get(i) instanceof SelectableElement)) {
				continue;
			}
			SelectableElement se = (SelectableElement) figs.get(i);
			PresentationHolder h2 = (PresentationHolder) se.getParentElement().getHolder();
			if (figs.get(i).getHolder() == null || h2 == null) {
				continue;
			}

			// A label matches when its parent's presentation is the first selected presentation.
			// The first editable match is selected, put into editing mode and ends the search.
			if (pre != null && h2.getPresentation() == ((PresentationHolder) pre).getPresentation()) {
				if (figs.get(i) instanceof SelectableElement) {
					SelectableElement se2 = (SelectableElement) figs.get(i);
					if (se2.isEditable()) {
						se2.setSelected(true);
						se2.setEditing(true);
						break;
					}
				}
			}
		}
		// The view refreshes even when no label matched.
		view.refresh();
	}

	/**
	 * 選択されたオブジェクトを取得します。
	 *
	 * @return 選択されたオブジェクトです。選択オブジェクトが存在しない場合は、
	 * 		   nullを返します。
	 */
	private Object getSelectedObject() {

		Object[] selected = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
		if (selected == null || selected.length == 0
				|| !(selected[0] instanceof PresentationHolder)) {
			return null;
		}
		return selected[0];
	}

	/**
	 * 選択されたリンクの名前ラベルのプレゼンテーションを取得します。
	 *
	 * @return リンク名のラベルプレゼンテーションです。
	 */
	private ILabelPresentation getLinkNamePresentation() {

		Object obj = getSelectedObject();
		if (obj == null) {
			return null;
		}

		PresentationHolder holder =
			(PresentationHolder) obj;

		// The cast assumes the selected presentation is a path. Any other kind throws
		// ClassCastException, which execute's outer catch reports.
		return ((IPathPresentation) holder.getPresentation())
		.getNamePresentation();
	}

	/**
	 * ラベルを準備します。
	 *
	 * @param presentation 名前を付けるプレゼンテーションです。
	 * @return 設定された名前です。
	 */
	protected String prepareLabel(final ILabelPresentation presentation) {
		String label = null;

		// The label is recorded with the store before setLabel changes it.
		EntityStore.recordChange(presentation);
		label = presentation.getLabel();
		// Example: an empty label becomes "Name", and a non-empty label such as "depends" is
		// written back unchanged.
		if (label.equals("")) {
			label = "Name";
		}
		presentation.setLabel(label);
		return label;
	}
}
