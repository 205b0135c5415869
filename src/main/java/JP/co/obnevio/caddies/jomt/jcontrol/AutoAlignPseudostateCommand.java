/*
 * Aligns entry and exit point presentations with the shared attachment logic. For vertical
 * alignment entry points go on the left and exit points on the right; for horizontal alignment
 * entry points go on top and exit points at the bottom. usesOuterOffset is not overridden, so each
 * one is centred on the owner's edge rather than placed outside it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IEntryPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExitPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

/**
 * EntryPoint, ExitPoint の自動整列。<br>
 * 
 */
public class AutoAlignPseudostateCommand extends AutoAlignAttachmentCommand {

    /**
     * {@inheritDoc}
     * 
     * <p>
     * EntryPoint, ExitPoint は、対象のプレゼンテーションが一つも無い場合に、 整列対象のEntryPoint, ExitPoint
     * を探す対象として
     * ステートマシン フレームを用いる.
     * </p>
     */
    @Override
    protected IUPresentation[] getTargetPresentations(DiagramView v) {
        // With an empty selection the diagram's frame becomes the target. The frame is not
        // alignable, so its clients are then searched for entry and exit points. Without a frame
        // the empty array is returned and execute stops.
        IUPresentation[] pres = super.getTargetPresentations(v);
        if (pres.length == 0) {
            IFramePresentation frame = SimpleDiagram
                .getFramePresentation(v.getDiagram());
            if (frame != null) {
                return new IUPresentation[] { frame };
            }
        }
        return pres;
    }

    @Override
    protected boolean isAlignable(IUPresentation o) {
        return o instanceof IEntryPointPresentation
            || o instanceof IExitPointPresentation;
    }

    /**
     * Only reached for vertical or horizontal alignment, and other kinds of pseudostate join no
     * list. Their order within each side comes from the sort in collectAttachments.
     */
    protected void classifyPseudostate(IPseudoStatePresentation p) {
        if (p instanceof IEntryPointPresentation) {
            if (alignment == Alignment.vertical) {
                leftAttachments.add(p);
            } else if (alignment == Alignment.horizontal) {
                topAttachments.add(p);
            }
        } else if (p instanceof IExitPointPresentation) {
            if (alignment == Alignment.vertical) {
                rightAttachments.add(p);
            } else if (alignment == Alignment.horizontal) {
                bottomAttachments.add(p);
            }
        }
    }

    @Override
    protected void alignPresentation(ILabelPresentation p) {
        classifyPseudostate((IPseudoStatePresentation) p);
    }
}
