/*
 * Extends the interaction diagram properties panel for timing diagrams. After the base visibility
 * setup, the return-value and return-value-variable checkboxes are set from the flags stored on
 * the selected UTimingDiagram.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;

public class ApplyTimingDiagramInitVisibilities extends InteractionDiagramPropertiesPanel {
    @Override
	protected void initVisibilities() {
        super.initVisibilities();
        // element must be a UTimingDiagram here, or the cast fails.
        UTimingDiagram timingDiagram = (UTimingDiagram) element;
        returnValueVisibleCheck.setSelected(timingDiagram.isMessageReturnValueVisible());
        returnValueVariableVisibleCheck.setSelected(timingDiagram.isMessageReturnValueVariableVisible());
    }
    @Override
	protected String getActionName() {
        return "ApplyTimingDiagramInitVisibilities";
    }
}
