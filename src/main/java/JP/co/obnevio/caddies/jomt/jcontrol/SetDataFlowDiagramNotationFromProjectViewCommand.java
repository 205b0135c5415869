/*
 * Changes a data-flow diagram's notation from the project view: the target is the element selected
 * through SelectionManager, and the notation is compared and written directly on the diagram.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;

/** プロジェクトビューからDFDの記法を変更するコマンド
 */
public class SetDataFlowDiagramNotationFromProjectViewCommand extends SetDataFlowDiagramPropertyCommand {


	@Override
	protected boolean isNotationDifferent(UActivityDiagram diagram) {
		return ! diagram.getDFDNotation().equals(this.getNotation());
	}
	
	@Override
	protected void applyNotation(SimpleActivityDiagram d) {
		d.setNotation(this.getNotation());
	}
	
	@Override
	protected UModelElement getTargetElement() {
		return SelectionManager.getInstance().getSelectedElement();
	}
}
