package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

/**
 *
 * Applies a style template to the current MindMap Diagram.
 *
 */
public class ApplyTemplateFromPrjCommand extends ApplyMindmapTemplateCommand {

	/**
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.ApplyMindmapTemplateCommand#findDiagram()
	 */
	@Override
	protected UMindMapDiagram findDiagram() {
		// Cast without a check: a current diagram of any other type throws ClassCastException,
		// which execute reports.
		return (UMindMapDiagram) SelectionManager.getInstance().getCurrentDiagram();
	}
}
