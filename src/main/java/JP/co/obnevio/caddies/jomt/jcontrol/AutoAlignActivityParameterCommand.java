/*
 * Aligns activity parameter node presentations with the shared attachment alignment, changing only
 * which presentations qualify and, when nothing is selected, searching from the diagram's frame.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IActivityParameterNodePresentaion;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

/**
 * アクティビティ パラメータ ノードの自動整列。<br>
 *
 */
public class AutoAlignActivityParameterCommand extends AutoAlignAttachmentCommand {

    /**
     * {@inheritDoc}
     *
     * <p>アクティビティ パラメータ ノードは、対象のプレゼンテーションが一つも無い場合に、
     * 整列対象のアクティビティ パラメータ ノードを探す対象として、
     * アクティビティ フレームを用いる。</p>
     */
    @Override
    protected IUPresentation[] getTargetPresentations(DiagramView view) {
        // With an empty selection the frame is returned instead. Since the frame itself is not
        // alignable, collectAlignables then falls back to the frame's clients and finds the
        // parameter nodes there. With no frame the empty array comes back and execute stops.
        IUPresentation[] pres = super.getTargetPresentations(view);
        if (pres.length == 0) {
            IFramePresentation frame = SimpleDiagram.getFramePresentation(view.getDiagram());
            if (frame != null) {
                return new IUPresentation[]{frame};
            }
        }
        return pres;
    }

    @Override
    protected boolean isAlignable(IUPresentation pre) {
        return pre instanceof IActivityParameterNodePresentaion;
    }

    protected void alignActivityParameter(IActivityParameterNodePresentaion pin) {
    }

    @Override
    protected void alignPresentation(ILabelPresentation pre) {
        alignActivityParameter((IActivityParameterNodePresentaion) pre);
    }

}
