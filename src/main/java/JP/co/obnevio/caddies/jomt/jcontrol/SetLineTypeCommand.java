/*
 * Sets a line's dash pattern through the "line.type" style key, accepting "line", "dash1", "dash2"
 * or "dash3", with "line" as the default.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

public class SetLineTypeCommand extends SetStyleValueCommand {

    @Override
    protected boolean isAlreadySet(IStyleMapOwner biPresentation, String key, String value) {
        String styleValueWithAuto = StyleSupport.getLineTypeWithAuto(biPresentation);
        if (value != null && value.equals(styleValueWithAuto)) {
            return true;
        }
        if (value == null && styleValueWithAuto == null) {
            return true;
        }
        return false;
    }

    @Override
    protected String getStyleKey() {
        return "line.type";
    }

    @Override
    protected String defaultValue() {
        return "line";
    }

    @Override
    public boolean isValidValue(String val) {
        return "line".equals(val)
                || "dash1".equals(val)
                || "dash2".equals(val)
                || "dash3".equals(val);
    }
}
