/*
 * Applies a timing diagram's message display settings to its timing message presentations. Items
 * must be timing diagram items backed by a UTimingDiagram. Each timing message copies five flags
 * from its diagram: parameters, parameter types, direction kinds, return values and return value
 * variables. Other presentations are untouched.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ITimingMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.DiagramItem;
import unnamed.TimingDiagramItem;

/**
 * ApplyTimingDiagramInitVisibilitiesCommand.java
 *
 * タイミング図初期値を適用コマンド
 *
 */
public class ApplyTimingDiagramInitVisibilitiesCommand extends ApplyDiagramInitVisibilitiesCommand {

	/**
	 * 対象アイテムがタイミング図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedTarget(DiagramItem item) {
		if (item instanceof TimingDiagramItem) {
			return true;
		}
		return false;
	}

	/**
	 * ダイアグラムがタイミング図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedDiagram(UDiagram diagram) {
		return diagram instanceof UTimingDiagram;
	}

	/**
	 * タイミング図の初期値を適用します。
	 */
	@Override
	protected void applyInitVisibility(IUPresentation target, Map styleMap) {
		if (target instanceof ITimingMessagePresentation) {
			ITimingMessagePresentation msgPre = (ITimingMessagePresentation) target;
			// The style map passed in is not read here; the flags come from the message's own
			// diagram, cast to UTimingDiagram.
			UTimingDiagram diagram = (UTimingDiagram) msgPre.getDiagram();
			// メッセージ
			msgPre.setParameterVisibility(diagram.isMessageParamVisible());
			msgPre.setParameterTypeVisibility(diagram.isMessageParamTypeVisible());
			msgPre.setParameterDirectionKindVisibility(diagram.isMessageParamDirectionKindVisible());
			msgPre.setReturnValueVisibility(diagram.isMessageReturnValueVisible());
			msgPre.setReturnValueVariableVisibility(diagram.isMessageReturnValueVariableVisible());
		}
	}
}
