/*
 * Moves a mind-map topic under a new parent, then puts the target topic into the place the moving
 * topic left. The moving topic is either the one that was set or the first selected topic, and it
 * must not be the root. A target must be set. In one transaction, diagram.move reparents the
 * moving topic, and MoveMMtopicCommand inserts the target at the saved child index under the old
 * parent. The target is then shifted so its reference x matches the saved one, and the moving
 * topic's edge line color is carried to the target's edge. After the commit, the view repaints and
 * scrolls to the selected topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorValue;
import unnamed.CoordinateConverter;

/**
 * マインドマップの親トピックを変更するコマンドです。
 */
public class SetMMParentTopicCommand extends BaseCommand {

	/**
	 * ビューです。
	 */
	private DiagramView view;

	/**
	 * 移動するトピックです。
	 */
	private IMMTopicPresentation movingTopic;

	/**
	 * 移動先のトピックです。
	 */
	private IMMTopicPresentation targetTopic;

	/**
	 * @param movingTopic 移動するトピック (null なら最初に選択されたトピック)
	 */
	public void setMovingTopic(IMMTopicPresentation movingTopic) {
		this.movingTopic = movingTopic;
	}

	/**
	 * @param targetTopic 移動先のトピック
	 */
	public void setTargetTopic(IMMTopicPresentation targetTopic) {
		this.targetTopic = targetTopic;
	}

	/**
	 * 移動するトピックを移動先のトピックの子にし、
	 * 移動先のトピックを移動するトピックの元の位置に移します。
	 */
	@Override
	public void execute() {
		try {
			EntityStore store =
				AppContext.projectManager.getCurrentProject().doc;

			view = AppContext.applicationContext.getCurrentDiagramView();

			// Diagrams that are not mind maps are ignored, and the cast below relies on this
			// check.
			if (!ModelKindUtil.isMindMapDiagram(view.getDiagram())) {
				return;
			}

			UMindMapDiagram diagram = (UMindMapDiagram) view.getDiagram();

			if (movingTopic == null) {
				movingTopic = findFirstTopic(view.getSelectedPresentations());
			}

			// targetTopic has no default, so setTargetTopic must be called before execute.
			if (movingTopic == null || targetTopic == null) {
				return;
			}

			// 対象がルートの場合、処理しない。
			if (movingTopic.isTop()) {
				return;
			}

			// Any editing in progress is stopped before the model changes.
			view.stopEditing();

			try {
				// Prepare Transaction
				store.beginTransaction();

				// トピックの移動
				IMMTopicPresentation movingTopicParent = movingTopic.getParent();

				// 現在のPOSを保存
				int pos = movingTopicParent.getChildren().indexOf(movingTopic);

				// 現在の座標を保存
				double primaryX = movingTopic.getMinX();
				// A topic positioned left uses its max X as the reference, and any other topic
				// uses its min X. The target's reference below is chosen the same way.
				if (movingTopic.isPositionLeft()) {
					primaryX = movingTopic.getMaxX();
				}

				// モデルを更新
				diagram.move(movingTopic, targetTopic, -1, movingTopic.isPositionLeft(), true);
				// レイアウト開始
				diagram.startLayout(movingTopic.getPosition());

				// 移動する要素の直線色を一時的に保存
				ColorValue lineColor = StyleSupport.getLineColor(movingTopic.getEdge());

				// 移動先のトピックを、移動したトピックの元の位置に移動します。
				MoveMMtopicCommand command = new MoveMMtopicCommand();
				command.setIndex(pos);
				command.setPositionLeft(movingTopic.isPositionLeft());
				command.moveTopic(diagram, targetTopic, movingTopicParent);

				// 移動先のトピックの座標
				double targetX = targetTopic.getMinX();
				if (targetTopic.isPositionLeft()) {
					targetX = targetTopic.getMaxX();
				}

				// 元の座標と移動先のトピックの座標から移動距離を算出
				Vec2d delta = new Vec2d(primaryX - targetX, 0);

				// 移動
				diagram.move(targetTopic, delta);

				// 再度レイアウト開始
				diagram.startLayout();


				// 保存した直線色を移動先のトピックのエッジに設定する。
				if (lineColor != null) {
					StyleSupport.setLineColor(targetTopic.getEdge(), lineColor);
				}

				ViewSettings viewSettings = AppContext
						.applicationContext.getCurrentDiagramView().getViewSettings();
				int m = viewSettings.getDrawMode();
				// Draw mode is set to 2 for the commit and restored in finally, even if the commit
				// throws.
				viewSettings.setDrawMode(2);

				// Close Transaction
				try {
					store.commitTransaction();
				} finally {
					viewSettings.setDrawMode(m);
				}


				// 画面を更新
				view.setRepaintRequired(true);
				recenterView(view);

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
	 * 最初に見つかったトピックを取得します。
	 *
	 * @param pres IUPresentationの配列です。
	 * @return 最初のトピックです。存在しない場合は、nullを返します。
	 */
	private IMMTopicPresentation findFirstTopic(final IUPresentation[] pres) {
		for (int i = 0; i < pres.length; i++) {
			if (pres[i] instanceof IMMTopicPresentation) {
				return (IMMTopicPresentation) pres[i];
			}
		}
		return null;
	}

	/**
	 * ビューの位置を再設定します。
	 *
	 * @param view 再設定を行うビューです。
	 */
	private void recenterView(final DiagramView view) {
		if (view == null) {
			return;
		}

		double x = 0.0;
		double y = 0.0;
		UPresentation[] pres = view.getSelectedPresentations();
		// When several topics are selected, the last one's center is used. With none selected, the
		// point stays at the model origin (0, 0).
		for (int i = 0; i < pres.length; i++) {
			if (pres[i] instanceof IMMTopicPresentation) {
				IMMTopicPresentation topic =
					(IMMTopicPresentation) pres[i];
				x = topic.getCenterX();
				y = topic.getCenterY();
			}
		}
		CoordinateConverter cc = view.getCoordinateConverter();
		// The center is converted to view coordinates before scrolling.
		x = cc.toViewX(x);
		y = cc.toViewY(y);
		new PresentationScroller(view).scrollTo(
				pres,
				x,
				y);
	}
}
