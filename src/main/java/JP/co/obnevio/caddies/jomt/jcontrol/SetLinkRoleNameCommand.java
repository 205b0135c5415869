/*
 * Names the end of a link that lies near the mouse. Exactly one binary-relation presentation with
 * a ULink model must be selected. The mouse point is converted to model coordinates, and
 * JomtUtilities.getLinkEnd picks the link end from it and the presentation's outer points. Inside
 * a store transaction, SimpleLinkEnd gives that end its own name or a name derived from its
 * instance. After the commit, the matching role-name label in the view is selected and put into
 * editing mode. Failures abort the transaction and are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;
import unnamed.DiagramElement;

import java.awt.Point;
import java.util.List;

/**
 * リンクのロール名を修正するコマンドです。
 */
public class SetLinkRoleNameCommand extends BaseCommand {

	/**
	 * ロール名を修正します。
	 */
	@Override
	public void execute() {
		try {
			DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
			if (view == null) {
				return;
			}

			Object[] selected = view.getSelectedHolders();
			if (selected.length != 1) {
				return;
			}

			PresentationHolder holder = (PresentationHolder) selected[0];
			ULink link = null;
			ULinkEnd linkEnd = null;
			IUPresentation presentation = holder.getPresentation();

			if (!(presentation instanceof IBinaryRelationPresentation)) {
				return;
			}

			IBinaryRelationPresentation linkPresentation =
				(IBinaryRelationPresentation) presentation;
			UModelElement me = linkPresentation.getModel();

			if (!(me instanceof ULink)) {
				return;
			}

			link = (ULink) me;

			// getMousePoint is in view coordinates. It is converted to model coordinates so it can
			// be compared with the presentation's outer points.
			Point cursor = getMousePoint();
			CoordinateConverter conv = view.getCoordinateConverter();
			double x = conv.toModelX(cursor.x);
			double y = conv.toModelY(cursor.y);
			linkEnd = JomtUtilities.getLinkEnd(
					link,
					new Pnt2d(x, y),
					linkPresentation.getOuterPoints());

			// Obtains Store
			EntityStore store =
				AppContext.projectManager.getCurrentProject().doc;

			SimpleLinkEnd simpleEnd = new SimpleLinkEnd(store, linkEnd);
			// getLinkEndName turns a null end into an empty name.
			String name = getLinkEndName(linkEnd);

			try {
				store.beginTransaction();

				// SimpleLinkEnd を使って、ロール名を設定します。
				simpleEnd.setName(name);

				store.commitTransaction();

				// The label is selected for editing only after a successful commit.
				refreshLinkEndView(linkEnd);

			} catch (BadTransactionException ex) {
				ErrorReporter.showException(ex);
				store.abortTransaction();

			} catch (Exception ex) {
				store.abortTransaction();
				throw ex;
			}

		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * Returns the end's own name when it is non-empty. Otherwise it returns the instance name with
	 * its first letter lower-cased, so an instance named "Customer" gives "customer". A null end,
	 * a null instance or an empty instance name gives "".
	 */
	private String getLinkEndName(ULinkEnd value) {
		if (value == null) {
			return "";
		}

		String end = value.getNameString();

		if ("".equals(end)) {
			UInstance instance = value.getInstance();
			if (instance == null) {
				return "";
			}
			String clsName = instance.getNameString();
			if ("".equals(clsName)) {
				return "";
			}
			end = Character.toString(Character.toLowerCase(clsName.charAt(0)))
				.concat(clsName.substring(1));
		}

		return end;
	}


	/**
	 * 選択されている先頭の要素を返します。
	 * @return 選択されている先頭の要素です。該当しない場合はnullを返します。
	 */
	protected Object getSelectedPresentation() {

		// Unlike execute, this accepts a null selection array and rejects a first element that is
		// not a PresentationHolder, returning null in both cases.
		Object[] selected = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
		if (selected == null || selected.length == 0
				|| !(selected[0] instanceof PresentationHolder)) {
			return null;
		}
		return selected[0];
	}

	/**
	 * 指定されたリンク端のロール名の表示要素を選択状態にし、ビューを更新します。
	 *
	 * @param selectedEnd 対象のリンク端です。
	 */
	private void refreshLinkEndView(final ULinkEnd selectedEnd) {

		// The selection is read again after the commit. Its first holder is compared by identity
		// with each label's parent holder.
		Object selectedPred = getSelectedPresentation();
		DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

		List figs = view.getElementViews();

		for (int i = 0; i < figs.size(); i++) {

			// Elements without flag 64 set, and elements that are not SelectableElement, are
			// skipped.
			if (!((DiagramElement) figs.get(i)).hasFlag(64)) {
				continue;
			}
			if (!(figs.get(i) instanceof SelectableElement)) {
				continue;
			}

			SelectableElement se = (SelectableElement) figs.get(i);
			PresentationHolder presentationHolder = (PresentationHolder) se.getParentElement().getHolder();
			if (((DiagramElement) figs.get(i)).getHolder() == null) {
				continue;
			}

			// The element's own holder supplies its model element. A label matches only when its
			// parent holder is the selected holder and its model element is the very ULinkEnd that
			// was just named.
			UElement modelElem = ((PresentationHolder) ((DiagramElement) figs.get(i))
					.getHolder()).getElement();

			if (figs.get(i) instanceof SelectableElement) {
				PresentationHolder presentationPred = (PresentationHolder) selectedPred;
				if (presentationHolder == presentationPred) {
					if (modelElem instanceof ULinkEnd) {
						if ((ULinkEnd) modelElem == selectedEnd) {
							SelectableElement se2 = (SelectableElement) figs
							.get(i);
							// Only an editable match is selected and put into editing mode. The
							// loop stops at the first one, and non-editable matches are passed
							// over.
							if (se2.isEditable()) {
								se2.setSelected(true);
								se2.setEditing(true);
								break;
							}
						}
					}
				}
			}
		}
		// The view refreshes whether or not a label matched.
		view.refresh();
	}
}
