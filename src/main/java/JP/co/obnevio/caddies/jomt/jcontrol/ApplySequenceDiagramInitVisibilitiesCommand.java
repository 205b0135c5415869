/*
 * Applies a sequence diagram's message display settings to its message presentations. Items must
 * be sequence diagram items backed by a USequenceDiagram. Each message presentation copies five
 * flags from its diagram: parameters, parameter types, direction kinds, return values and return
 * value variables. Other presentations are untouched.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.DiagramItem;
import unnamed.SequenceDiagramItem;

/**
 * ApplySequenceDiagramInitVisibilitiesCommand.java
 *
 * シーケンス図初期値を適用コマンド
 *
 */
public class ApplySequenceDiagramInitVisibilitiesCommand extends ApplyDiagramInitVisibilitiesCommand {

	/**
	 * 対象アイテムがシーケンス図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedTarget(DiagramItem item) {
		if (item instanceof SequenceDiagramItem) {
			return true;
		}
		return false;
	}

	/**
	 * ダイアグラムがシーケンス図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedDiagram(UDiagram diagram) {
		return diagram instanceof USequenceDiagram;
	}

	/**
	 * シーケンス図の初期値を適用します。
	 */
	@Override
	protected void applyInitVisibility(IUPresentation target, Map styleMap) {
		if (target instanceof IMessagePresentation) {
			IMessagePresentation msgPre = (IMessagePresentation) target;
			// The style map passed in is not read here; the flags come from the message's own
			// diagram, cast to USequenceDiagram.
			USequenceDiagram diagram = (USequenceDiagram) msgPre.getDiagram();
			// メッセージ
			msgPre.setParameterVisibility(diagram.isMessageParamVisible());
			msgPre.setParameterTypeVisibility(diagram.isMessageParamTypeVisible());
			msgPre.setParameterDirectionKindVisibility(diagram.isMessageParamDirectionKindVisible());
			msgPre.setReturnValueVisibility(diagram.isMessageReturnValueVisible());
			msgPre.setReturnValueVariableVisibility(diagram.isMessageReturnValueVariableVisible());
		}
	}
}
