/*
 * Picks the model element for a property view from whichever classifier-related peer is selected,
 * checking four peer kinds in turn and reading each through its own accessor; any other selection
 * yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ClassifierDetailPeer;
import unnamed.ClassifierListPeer;
import unnamed.ClassifierPeer;
import unnamed.ClassifierTreePeer;
import unnamed.PresentationPeer;

public class OpenClassifierPropertyViewCommand extends
        OpenNewPropertyViewCommand {
	@Override
	protected UModelElement getTargetElement() {
        UModelElement targetUml = null;
        PresentationPeer presentation = getSelectedPeer();
        // The checks run in this order and the first match wins, so a peer that is an instance of
        // several of these types is read through the earliest branch.
        if (presentation instanceof ClassifierPeer) {
            ClassifierPeer p = (ClassifierPeer) presentation;
            targetUml = p.getModelElement();
        } else if (presentation instanceof ClassifierListPeer) {
            ClassifierListPeer p = (ClassifierListPeer) presentation;
            targetUml = p.getClassifier();
        } else if (presentation instanceof ClassifierTreePeer) {
            ClassifierTreePeer p = (ClassifierTreePeer) presentation;
            targetUml = p.getTargetModel();
        } else if (presentation instanceof ClassifierDetailPeer) {
            ClassifierDetailPeer p = (ClassifierDetailPeer) presentation;
            targetUml = p.getModelElement();
        }
        return targetUml;
    }
}
