/*
 * Returns the model element behind the peer from getPeer as the target of a new property view.
 * Activity presentation peers and activity element peers are each read through their own accessor,
 * and any other peer gives null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ActivityElementPeer;
import unnamed.ActivityPresentationPeer;
import unnamed.PresentationPeer;

public class OpenActivityDiagramPropertyViewCommand extends OpenNewPropertyViewCommand {
	@Override
	protected UModelElement getTargetElement() {
        UModelElement targetUml = null;
        PresentationPeer presentation = getPeer();
        if (presentation instanceof ActivityPresentationPeer) {
            ActivityPresentationPeer p = (ActivityPresentationPeer) presentation;
            targetUml = p.getModelElement();
        } else if (presentation instanceof ActivityElementPeer) {
            ActivityElementPeer p = (ActivityElementPeer) presentation;
            targetUml = p.getElement();
        }
        return targetUml;
    }
}
