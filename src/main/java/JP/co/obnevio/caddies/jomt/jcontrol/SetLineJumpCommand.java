/*
 * Turns line jumps on or off for path presentations through the "line.jump" style key, accepting
 * only "true" or "false" and defaulting to "true".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

public class SetLineJumpCommand extends SetStyleValueCommand {

    @Override
    protected String getStyleKey() {
        return "line.jump";
    }

    @Override
    protected String defaultValue() {
        return String.valueOf(true);
    }

    @Override
    protected boolean isAlreadySet(IStyleMapOwner mapOwner, String key, String value) {
        // A null value is never treated as already set.
        if (value == null) {
            return false;
        }
        return value.equals(StyleSupport.getLineJumpValue(mapOwner));
    }

    @Override
    public boolean isValidValue(String val) {
        return String.valueOf(true).equals(val) || String.valueOf(false).equals(val);
    }

    @Override
    public boolean isApplicable(IStyleMapOwner mapOwner, String key) {
        // Only IPathPresentation owners qualify; the key is not consulted.
        return mapOwner != null && mapOwner instanceof IPathPresentation;
    }

    @Override
    protected String getValue() {
        if (styleValue != null) {
            return styleValue;
        }
        // without an explicit value, the first owner's jump setting is toggled
        String value = StyleSupport.getLineJumpValue(owners[0]);
        if ((value == null) || Boolean.valueOf(value).booleanValue()) {
            return String.valueOf(false);
        } else {
            return String.valueOf(true);
        }
    }
}
