package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

/**
 * 状態条件プレゼンテーション
 */
public class StateConditionPresentation
    extends LabelPresentation implements IStateConditionPresentation {

    private static final long serialVersionUID = -647394604563494061L;

    /**
     * The label is the name of the constraint model, so the model must be a UConstraint.
     */
    public String getLabel() {
        return ((UConstraint) getModel()).getNameString();
    }

    /**
     * The label stands in its lifeline's state condition block, which spans the lifeline's
     * height: the block is shared out among the lifeline's state conditions from the top, in the
     * order of the role's constraints, and the label is centred in its share. So it follows its
     * lifeline, its height and the order of the conditions. Without a lifeline the label keeps its
     * own location.
     */
    @Override
    public Pnt2d getLocation() {
        if (!(getCompositeParent() instanceof ILifelinePresentation)) {
            return super.getLocation();
        }
        ILifelinePresentation lifeline = (ILifelinePresentation) getCompositeParent();
        List labels = lifeline.getStateConditionPresentations();
        double share = lifeline.getHeight() / Math.max(1, labels.size());
        double y = lifeline.getMinY() + share * labels.indexOf(this) + (share - getHeight()) / 2;
        return new Pnt2d(lifeline.getStateConditionBlockBoundsRect().getX() + LABEL_MARGIN, y);
    }

}
