/*
 * Applies a collaboration diagram's message display settings to its message presentations. The
 * base command accepts only a collaboration diagram item whose model is a UCollaborationDiagram,
 * then hands each presentation here. A message presentation copies five flags from its diagram:
 * parameters, parameter types, parameter direction kinds, return values and return value
 * variables. Every other presentation is left unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.CollaborationDiagramItem;
import unnamed.DiagramItem;

/**
 * ApplyCollaborationDiagramInitVisibilitiesCommand.java
 *
 * コラボレーション図初期値を適用コマンド
 *
 */
public class ApplyCollaborationDiagramInitVisibilitiesCommand extends ApplyDiagramInitVisibilitiesCommand {

	/**
	 * 対象アイテムがコラボレーション図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedTarget(DiagramItem item) {
		if (item instanceof CollaborationDiagramItem) {
			return true;
		}
		return false;
	}

	/**
	 * ダイアグラムがコラボレーション図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedDiagram(UDiagram diagram) {
		return diagram instanceof UCollaborationDiagram;
	}

	/**
	 * コラボレーション図の初期値を適用します。
	 */
	@Override
	protected void applyInitVisibility(IUPresentation target, Map styleMap) {
		if (target instanceof IMessageCLPresentation) {
			IMessageCLPresentation msgPre = (IMessageCLPresentation) target;
			// The flags are read from the message's own diagram via getDiagram, not from the style
			// map, which this subclass never reads.
			UCollaborationDiagram diagram = (UCollaborationDiagram) msgPre.getDiagram();
			// メッセージ
			msgPre.setParameterVisibility(diagram.isMessageParamVisible());
			msgPre.setParameterTypeVisibility(diagram.isMessageParamTypeVisible());
			msgPre.setParameterDirectionKindVisibility(diagram.isMessageParamDirectionKindVisible());
			msgPre.setReturnValueVisibility(diagram.isMessageReturnValueVisible());
			msgPre.setReturnValueVariableVisibility(diagram.isMessageReturnValueVariableVisible());
		}
	}
}
