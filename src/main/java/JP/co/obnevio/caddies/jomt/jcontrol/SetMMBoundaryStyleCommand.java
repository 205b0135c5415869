/*
 * Sets the outline style of a mind-map boundary to "cloud", "straightLine" or "roundedLine", with
 * "cloud" as the default, using the style key inherited from its parent class.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;

public class SetMMBoundaryStyleCommand extends SetMMStyleCommand {

    @Override
    protected String defaultValue() {
        return "cloud";
    }

    @Override
    public boolean isValidValue(String val) {
        return "cloud".equals(val)
            || "straightLine".equals(val)
            || "roundedLine".equals(val);
    }

    @Override
    public boolean isApplicable(IStyleMapOwner biPresentation, String key) {
        // Any IMMBoundaryPresentation qualifies; the key is ignored and no superclass check is
        // made.
        if (biPresentation instanceof IMMBoundaryPresentation) {
            return true;
        }
        return false;
    }
}
