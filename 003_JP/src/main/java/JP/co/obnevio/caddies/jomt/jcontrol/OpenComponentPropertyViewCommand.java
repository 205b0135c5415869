/*
 * Returns the model element of the selected component peer as the target of a new property view,
 * or null when the selection is not a ComponentPeer.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ComponentPeer;
import unnamed.PresentationPeer;

public class OpenComponentPropertyViewCommand extends
        OpenNewPropertyViewCommand {
	@Override
	protected UModelElement getTargetElement() {
        UModelElement targetUml = null;
        PresentationPeer presentation = getSelectedPeer();
        if (presentation instanceof ComponentPeer) {
            ComponentPeer p = (ComponentPeer) presentation;
            targetUml = p.getModelElement();
        }
        return targetUml;
    }
}
