/*
 * Applies a requirement diagram's default style map to its requirement and test-case
 * presentations. The base command accepts only a requirement diagram item whose diagram type is
 * "Requirement Diagram". Both kinds of presentation receive the whole style map through
 * PresentationInitializer, and all others are skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITestCasePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.DiagramItem;
import unnamed.RequirementDiagramItem;

/**
 * ApplyRequirementDiagramInitVisibilitiesCommand.java
 *
 * 要求図初期値を適用コマンド
 *
 */
public class ApplyRequirementDiagramInitVisibilitiesCommand extends ApplyDiagramInitVisibilitiesCommand {

	/**
	 * 対象アイテムが要求図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedTarget(DiagramItem item) {
		if (item instanceof RequirementDiagramItem) {
			return true;
		}
		return false;
	}

	/**
	 * ダイアグラムが要求図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedDiagram(UDiagram diagram) {
		// The literal is the receiver of equals, so a null diagram type counts as unsupported
		// instead of raising an error.
		if ("Requirement Diagram".equals(diagram.getDiagramType())) {
			return true;
		}
		return false;
	}

	/**
	 * 要求図の初期値を適用します。
	 */
	@Override
	protected void applyInitVisibility(IUPresentation target, Map styleMap) {
		if (target instanceof IRequirementPresentation) {
			IRequirementPresentation presentation = (IRequirementPresentation) target;
			PresentationInitializer.applyStyleMap(presentation, styleMap);
		} else if (target instanceof ITestCasePresentation) {
			ITestCasePresentation tcPr = (ITestCasePresentation) target;
			PresentationInitializer.applyStyleMap(tcPr, styleMap);
		}
	}
}
