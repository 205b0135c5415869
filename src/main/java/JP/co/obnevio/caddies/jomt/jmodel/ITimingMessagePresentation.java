/*
 * Declares a smaller message presentation than IMessagePresentation: it has the same
 * super-interfaces but adds only getMessage and the visibility setters.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

/**
 * <p>Title: UTimingMessagePresentation</p>
 */
public interface ITimingMessagePresentation extends IRelatable, IEndpointOwner, IBinaryRelationPresentation, IDeletable {
    /**
     * Same getMessage signature as IMessagePresentation, though this interface does not extend it.
     */
    public UMessage getMessage();

    /**
     * These five setters match those of IMessagePresentation, which also has
     * setStereotypeVisibility; no stereotype setter is declared here.
     */
    public void setParameterVisibility(boolean visibility);
    public void setParameterTypeVisibility(boolean visibility);
    public void setParameterDirectionKindVisibility(boolean visibility);
    public void setReturnValueVisibility(boolean visibility);
    public void setReturnValueVariableVisibility(boolean visibility);
}
