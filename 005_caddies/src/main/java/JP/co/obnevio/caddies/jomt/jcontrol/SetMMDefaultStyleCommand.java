/*
 * Resets the mind-map elements in the current diagram view's selection to their default style,
 * inside one store transaction. Topics, edges, links and boundaries have their style maps cleared,
 * and topics are also resized and set to auto-resize. If at least one element was reset, the
 * mind-map layout restarts before the commit. A failure aborts the transaction and is reported
 * through ErrorReporter instead of propagating.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * マインドマップの要素の色、スタイルをデフォルトに変更するコマンドです。
 */
public class SetMMDefaultStyleCommand extends BaseCommand {

	/**
	 * 選択された要素のスタイルをデフォルトに戻します。
	 * 対象がトピックの場合は自動リサイズを設定します。
	 */
	@Override
	public void execute() {
		try {
			// エンティティストア取得
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;

			// ビュー取得
			DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

			// プレゼンテーション取得
			Object[] pres = view.getSelection();
			if (pres == null || pres.length == 0) {
				return;
			}

			try {
				store.beginTransaction();

				IUPresentation each = null;
				int count = 0;

				for (int i = 0; i < pres.length; i++) {
					// Each selected object is cast to PresentationHolder. Any other type throws
					// ClassCastException, which aborts the transaction and is reported by the
					// outer catch.
					each = ((PresentationHolder) pres[i]).getPresentation();

					if (each instanceof IMMTopicPresentation) {
						IMMTopicPresentation topic = (IMMTopicPresentation) each;
						// Clearing runs before resize, so the resize sees the topic with an empty
						// style map.
						topic.clearStyleMap();
						topic.resize();
						topic.setAutoResize(true);// リサイズ可に
						count++;

					} else if (each instanceof IMMEdgePresentation) {
						((IMMEdgePresentation) each).clearStyleMap();
						count++;

					} else if (each instanceof IMMLinkPresentation) {
						((IMMLinkPresentation) each).clearStyleMap();
						count++;

					} else if (each instanceof IMMBoundaryPresentation) {
						((IMMBoundaryPresentation) each).clearStyleMap();
						count++;
					}
				}

				// レイアウト開始
				if (count > 0) {
					UMindMapDiagram diagram =
						(UMindMapDiagram) view.getDiagram();
					diagram.startLayout();
				}

				store.commitTransaction();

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
}
