/*
 * Sets a line's arrow through the "line.arrow.type" style key, accepting only "noarrow",
 * "endarrow", "startarrow" and "botharrow", with "noarrow" as the default.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

public class SetLineArrowCommand extends SetStyleValueCommand {

    @Override
    protected boolean isAlreadySet(IStyleMapOwner biPresentation, String key, String value) {
        String styleValueWithAuto = StyleSupport.getLineArrowTypeWithAuto(biPresentation);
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
        return "line.arrow.type";
    }

    @Override
    protected String defaultValue() {
        return "noarrow";
    }

    @Override
    public boolean isValidValue(String val) {
        return "noarrow".equals(val)
                || "endarrow".equals(val)
                || "startarrow".equals(val)
                || "botharrow".equals(val);
    }
}
