/*
 * Template for commands that reset each presentation of the diagram shown in the property view to
 * that diagram's defaults. execute gets the property view's target item and asks the subclass
 * whether the item, then its diagram, is supported. It then passes every presentation, with the
 * diagram's style map, to applyInitVisibility. When useTransaction is set the whole pass runs in
 * one document transaction, which is aborted on failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.DiagramItem;

/**
 * ApplyDiagramInitVisibilitiesCommand.java
 *
 * ダイアグラム初期値を適用コマンド
 *
 */
public abstract class ApplyDiagramInitVisibilitiesCommand extends BaseCommand {
	/**
	 * ダイアグラム初期値を適用
	 */
	@Override
	public void execute() {
		EntityStore docStore = AppContext.projectManager.getCurrentProject().doc;
		if (docStore == null) return;

		// A null here covers both a missing property view and an unsupported item, since
		// getDiagram returns null in either case.
		UModelElement umodeldiagram = getDiagram();
		if (umodeldiagram == null) return;
		if (!(umodeldiagram instanceof UDiagram)) return;

		UDiagram target = (UDiagram) umodeldiagram;

		Map styleMap = target.getStyleMap();
		List children = target.getPresentations();

		if (!isSupportedDiagram(target)) return;

		try {
			// When useTransaction is set, all presentations are updated inside one transaction
			// and committed together.
			if (useTransaction) {
				docStore.beginTransaction();
			}
			for (Iterator i = children.iterator(); i.hasNext();) {
				IUPresentation child = (IUPresentation) i.next();
				applyInitVisibility(child, styleMap);
			}
			if (useTransaction) {
				docStore.commitTransaction();
			}
		} catch (BadTransactionException be) {
			// A transaction error is shown before the abort, and any other error is aborted first
			// and then shown. In both cases the exception does not leave execute.
			ErrorReporter.showException(be);
			if (useTransaction) {
				docStore.abortTransaction();
			}
		} catch (Exception ex) {
			if (useTransaction) {
				docStore.abortTransaction();
			}
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * コマンドを適用できる対象アイテムの場合 true を返す。
	 *
	 * @param item アイテム
	 * @return true if supported.
	 */
	protected abstract boolean isSupportedTarget(DiagramItem item);

	/**
	 * 対象のダイアグラムに対してこの機能が有効な場合 true を返す。
	 *
	 * @param diagram ダイアグラム
	 * @return true if supported.
	 */
	protected abstract boolean isSupportedDiagram(UDiagram diagram);

	/**
	 * ダイアグラムの初期値を適用します。
	 *
	 * @param target 対象プレゼンテーション
	 * @param styleMap ダイアグラムのスタイルマップ
	 */
	protected abstract void applyInitVisibility(IUPresentation target, Map styleMap);

	/**
	 * 現在の対象アイテムがサポートされている場合、そのモデル要素を返す。
	 */
	protected UModelElement getDiagram() {
		DiagramItem item = getCurrentTarget();
		// With no property view the item is null, and each subclass's instanceof test rejects
		// null, so this returns null.
		if (isSupportedTarget(item)) {
			return item.getModelElement();
		}
		return null;
	}

	/**
	 * 現在のアイテムを返します。
	 * @return current item
	 */
	protected DiagramItem getCurrentTarget() {
		PropertyView property = AppContext.applicationContext.getPropertyView();
		if (property == null) return null;

		return DiagramItem.of(property.getTargetElement());
	}
}
