/*
 * Sets the "line.width" style as a non-negative integer string with default "1", counting a value
 * as already set when it equals StyleSupport.getLineWidthWithAuto for the owner.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

public class SetMMLineWidthCommand extends SetStyleValueCommand {

  @Override
protected boolean isAlreadySet(IStyleMapOwner owner, String presentationId, String value) {
    // Parsed with no guard here, so a non-numeric value throws NumberFormatException; "2" counts
    // as set when the current width is 2.
    Integer intValue = Integer.valueOf(value);
    if (StyleSupport.getLineWidthWithAuto(owner) == intValue
            .intValue()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
protected String getStyleKey() {
    return "line.width";
  }

  @Override
protected String defaultValue() {
    return "1";
  }

  @Override
public boolean isValidValue(String value) {
    try {
      int i = Integer.valueOf(value).intValue();

      // Zero is accepted: "0" passes, while "-1" and "abc" fail.
      if (i < 0) {
        return false;
      }

      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

}
