/*
 * Shows or hides the diagram name of a frame by storing "true" or "false" in the presentation's
 * style map under "frame.diagram_name_visibility", and reads it back with
 * StyleSupport.getValueBoolean.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetFrameDiagramNameVisibleCommand extends SetVisibleCommand {

    @Override
    protected boolean getVisibility(IUPresentation biPresentation) {
        return StyleSupport.getValueBoolean(biPresentation, "frame.diagram_name_visibility");
    }

    @Override
    protected void applyVisibility(IUPresentation biPresentation, boolean flag) {
        // Writes "true" or "false" under the same key that getVisibility reads back.
        biPresentation.addStyleMap("frame.diagram_name_visibility", String.valueOf(flag));
        // After the style entry is written, the change is recorded on the presentation's diagram.
        EntityStore.recordChange(biPresentation.getDiagram());
    }

}
