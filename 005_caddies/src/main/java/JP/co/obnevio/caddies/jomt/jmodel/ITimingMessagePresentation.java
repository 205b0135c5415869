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
}
