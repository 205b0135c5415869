/*
 * Fills SetVisibleCommand's hooks to toggle the continuous flag of state lines: targets are
 * IStateLinePresentation elements, the current flag is read from the presentation, and the new
 * flag is written to the model element's SimpleStateInvariant wrapper.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

public class SetContinuousCommand extends SetVisibleCommand {

    @Override
    protected boolean isTarget(IUPresentation element) {
        return (element instanceof IStateLinePresentation);
    }

    @Override
    protected boolean getVisibility(IUPresentation element) {
        // The cast throws for anything other than an IStateLinePresentation.
        return ((IStateLinePresentation) element).isContinuous();
    }

    @Override
    protected void applyVisibility(IUPresentation element, boolean isCont) {
        // The flag is written on the model's state invariant, not on the presentation, through its
        // Simple wrapper.
        SimpleStateInvariant inv = (SimpleStateInvariant) SimpleUmlUtil.getSimpleUml(element.getModel());
        inv.setContinuous(isCont);
    }
}
