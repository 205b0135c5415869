/*
 * Restricts the inherited mind map shape style to edge presentations, accepting only the four
 * named edge shapes and defaulting to "sharpBezier".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;

public class SetMMEdgeStyleCommand extends SetMMStyleCommand {

  @Override
protected String defaultValue() {
    return "sharpBezier";
  }

  @Override
public boolean isValidValue(String value) {
    // Exact, case-sensitive match; null is rejected.
    return "bezier".equals(value)
            || "linear".equals(value)
            || "sharpBezier".equals(value)
            || "sharpLinear".equals(value);
  }

  @Override
public boolean isApplicable(IStyleMapOwner owner, String presentationId) {
    return owner instanceof IMMEdgePresentation;
  }

}
