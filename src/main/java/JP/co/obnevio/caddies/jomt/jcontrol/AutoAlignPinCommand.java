/*
 * Aligns pin presentations with the shared attachment logic and places them outside their owner's
 * edges. For vertical alignment input pins go on the left and output pins on the right; for
 * horizontal alignment input pins go on top and output pins at the bottom.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InputPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.OutputPinPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * ピンの自動整列。<br>
 *
 */
public class AutoAlignPinCommand extends AutoAlignAttachmentCommand {

    @Override
    protected boolean isAlignable(IUPresentation pre) {
        return pre instanceof IPinPresentation;
    }

    @Override
    protected boolean usesOuterOffset() {
        return true;
    }

    /**
     * Only reached for vertical or horizontal alignment. A pin that is neither input nor output
     * joins no list and stays where it is.
     */
    protected void classifyPin(IPinPresentation pin) {
        if (pin instanceof InputPinPresentation) {
            if (alignment == Alignment.vertical) {
                leftAttachments.add(pin);
            } else if (alignment == Alignment.horizontal) {
                topAttachments.add(pin);
            }
        } else if (pin instanceof OutputPinPresentation) {
            if (alignment == Alignment.vertical) {
                rightAttachments.add(pin);
            } else if (alignment == Alignment.horizontal) {
                bottomAttachments.add(pin);
            }
        }
    }

    @Override
    protected void alignPresentation(ILabelPresentation pre) {
        classifyPin((IPinPresentation) pre);
    }
}
