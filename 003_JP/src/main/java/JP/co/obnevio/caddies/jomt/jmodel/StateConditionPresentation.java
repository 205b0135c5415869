package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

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

}
