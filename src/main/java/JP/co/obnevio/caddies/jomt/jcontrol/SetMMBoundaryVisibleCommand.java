/*
 * Adds or removes boundaries around non-root mind-map topics. execute takes the preset
 * presentations or, if there are none, the current view's selection, and keeps only non-root
 * topics. isTopicEligible decides each topic's visibility: the explicit flag forces the inherited
 * visible value, otherwise the topic's current boundary state is flipped. applyBoundaryVisibility
 * creates, persists and attaches a new boundary, or detaches an existing one, and records the
 * state through MMStyleUtil. The transaction is optional through useTransaction, and the layout
 * restarts once after all topics are processed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * マインドマップの境界線の有無を変更するコマンドです。
 */
public class SetMMBoundaryVisibleCommand extends SetVisibleCommand {

	/**
	 * 対象のトピックに境界線の有無を設定します。
	 */
	@Override
	public void execute() {
		EntityStore store =
			AppContext.projectManager.getCurrentProject().doc;

		try {
			// SimpleUmlUtil is bound to this store before applyBoundaryVisibility obtains any
			// SimpleDiagram wrapper.
			SimpleUmlUtil.setEntityStore(store);
			UDiagram diagram = null;
			// When presentations were supplied beforehand, the diagram is not looked up and stays
			// null when it reaches isMindMapDiagram below.
			if (presentations == null) {
				DiagramView diagView = AppContext.applicationContext.getCurrentDiagramView();
				if (diagView != null) {
					diagram = diagView.getDiagram();
					presentations = diagView.getSelectedPresentations();
				}
			}

			IMMTopicPresentation[] topics = filterTopics(presentations);
			if (topics == null || topics.length == 0) {
				return;
			}

			try {
				// Prepare Transaction
				if (useTransaction) {
					store.beginTransaction();
				}

				// Do Transaction
				IMMTopicPresentation each = null;
				for (int i = 0; i < topics.length; i++) {
					each = topics[i];
					boolean visible = isTopicEligible(each);
					// relayout is false, so the layout starts once after the loop instead of once
					// per topic.
					applyBoundaryVisibility(store, each, visible, false);
				}

				// レイアウト開始
				if (ModelKindUtil.isMindMapDiagram(diagram)) {
					UMindMapDiagram mmDgm = (UMindMapDiagram) diagram;
					mmDgm.startLayout();
				}

				// Close Transaction
				if (useTransaction) {
					store.commitTransaction();
				}

			} catch (BadTransactionException ex) {
				ErrorReporter.showException(ex);

				if (useTransaction) {
					store.abortTransaction();
				}

			} catch (Exception ex) {
				if (useTransaction) {
					store.abortTransaction();
				}
				throw ex;
			}

		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * 指定されたトピックに境界線の有無を設定します。
	 *
	 * @param store エンティティストアです。
	 * @param targetTopic 境界線を設定するトピックです。
	 * @param visible 設定を表示にする場合はtrue、
	 *				  非表示にする場合はfalseを指定します。
	 * @param relayout レイアウトを開始するかどうかです。
	 *				  trueならば開始します。
	 * @throws IllegalModelTypeException モデルの型が不正な場合に発生します。
	 */
	public void applyBoundaryVisibility(
			final EntityStore store,
			final IMMTopicPresentation targetTopic,
			final boolean visible,
			final boolean relayout) throws IllegalModelTypeException {

		IMMBoundaryPresentation boundary = targetTopic.getBoundary();

		// Showing acts only when no boundary exists, and hiding only when one exists, so a
		// repeated call with the same value changes nothing.
		if (visible) {
			if (boundary == null) {
				boundary = new MMBoundaryPresentation();
				// Example: a topic at depth 10 gets a boundary at depth 10 + 3 = 13.
				boundary.setDepth(targetTopic.getDepth() + 3);
				boundary.setTopic(targetTopic);
				// Topic and boundary are linked both ways before store.add persists the boundary
				// and the diagram receives it.
				targetTopic.setBoundary(boundary);

				// 永続化
				store.add(boundary);

				// 図にプレゼンテーションを追加します。
				((SimpleDiagram) SimpleUmlUtil.getSimpleUml(targetTopic.getDiagram()))
					.addPresentation(boundary, null);

				// スタイルの設定
				applyVisibility(boundary, visible);
			}
		} else {
			if (boundary != null) {
				// Hiding clears the topic's boundary style and takes the boundary presentation off
				// the topic, the diagram and the store.
				applyVisibility(boundary, visible);
				targetTopic.setBoundary(null);
				((SimpleDiagram) SimpleUmlUtil.getSimpleUml(targetTopic.getDiagram()))
					.removePresentation(boundary);
			}
		}

		// Callers that pass true get a layout restart only when the topic's diagram is a mind-map
		// diagram.
		if (relayout) {
			UDiagram diagram = targetTopic.getDiagram();
			if (ModelKindUtil.isMindMapDiagram(diagram)) {
				UMindMapDiagram mmDgm = (UMindMapDiagram) diagram;
				mmDgm.startLayout();
			}
		}
	}

	/**
	 * 引数のトピックに設定する境界線の有無を返します。
	 *
	 * @param topic 判定対象のトピックです。
	 * @return 境界線を表示する場合、trueを返します。
	 * @see #explicit
	 * @see #visible
	 */
	private boolean isTopicEligible(final IMMTopicPresentation topic) {
		// Example: with explicit false, a topic whose boundary is visible returns false (hide),
		// and one without a visible boundary returns true (show). With explicit true, every topic
		// gets the inherited visible value.
		boolean specified = MMStyleUtil.isBoundaryVisible(topic);
		if (explicit) {
			return visible;
		}
		return !specified;
	}

	/**
	 * 処理対象のトピックだけを取り出します。
	 *
	 * @param pres 対象のプレゼンテーションです。
	 * @return 処理対象のトピックの配列です。presがnullの場合、nullを返します。
	 */
	private IMMTopicPresentation[] filterTopics(final IUPresentation[] pres) {
		// A null input gives null, which execute treats as nothing to do. Input with no eligible
		// topics gives an empty array.
		if (pres == null) {
			return null;
		}

		List<IUPresentation> result = new ArrayList<IUPresentation>();
		for (int i = 0; i < pres.length; i++) {
			if (isTarget(pres[i])) {
				result.add(pres[i]);
			}
		}
		return result.toArray(new MMTopicPresentation[0]);
	}

	/**
	 * 対象プレゼンテーションがこのコマンドにて
	 * 処理が可能な要素かを判定します。
	 *
	 * @param pres 判定対象のプレゼンテーションです。
	 * @return 処理可能な場合、trueを返します。
	 */
	@Override
	protected boolean isTarget(final IUPresentation pres) {
		if (pres instanceof IMMTopicPresentation) {
			// Root topics are excluded, so the root never gets a boundary from this command.
			return !((IMMTopicPresentation) pres).isTop();
		}
		return false;
	}

	/**
	 * 境界線プレゼンテーションの有無を返します。
	 *
	 * @param pres 境界線プレゼンテーションです。
	 * @return プレゼンテーションの有無です。
	 */
	@Override
	protected boolean getVisibility(final IUPresentation pres) {
		return ((IMMBoundaryPresentation) pres).isVisible();
	}

	/**
	 * 境界線プレゼンテーションの表示・非表示を切り替えます。
	 * 注意) 外部からこのメソッド呼び出さないでください。
	 * 境界線の付与（execute）を使用してください。
	 */
	@Override
	protected void applyVisibility(final IUPresentation pres, final boolean v) {
		// Visibility is stored on the boundary's topic, not on the boundary itself.
		// isTopicEligible reads it back through MMStyleUtil.isBoundaryVisible.
		MMStyleUtil.setBoundaryVisible(((IMMBoundaryPresentation) pres).getTopic(), v);
	}
}
