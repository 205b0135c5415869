package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * UML の InteractionDiagram.
 */
public interface UInteractionDiagram extends UDiagram {
    /** the collaboration */
    UCollaboration getCollaboration();

    /** sets the collaboration */
    void setCollaboration(UCollaboration collaboration);

    /** whether message param visible */
    boolean isMessageParamVisible();

    /** sets whether message param visible */
    void setMessageParamVisible(boolean messageParamVisible);

    /** whether message param type visible */
    boolean isMessageParamTypeVisible();

    /** sets whether message param type visible */
    void setMessageParamTypeVisible(boolean messageParamTypeVisible);

    /** whether message param direction kind visible */
    boolean isMessageParamDirectionKindVisible();

    /** sets whether message param direction kind visible */
    void setMessageParamDirectionKindVisible(boolean messageParamDirectionKindVisible);

    /** whether message return value visible */
    boolean isMessageReturnValueVisible();

    /** sets whether message return value visible */
    void setMessageReturnValueVisible(boolean messageReturnValueVisible);

    /** whether message return value variable visible */
    boolean isMessageReturnValueVariableVisible();

    /** sets whether message return value variable visible */
    void setMessageReturnValueVariableVisible(boolean messageReturnValueVariableVisible);
}
