package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * UML の InteractionDiagram.
 */
public interface UInteractionDiagram extends UDiagram {
    /** collaboration */
    UCollaboration getCollaboration();

    /** collaboration を設定する */
    void setCollaboration(UCollaboration collaboration);

    /** messageParamVisible */
    boolean isMessageParamVisible();

    /** messageParamVisible を設定する */
    void setMessageParamVisible(boolean messageParamVisible);

    /** messageParamTypeVisible */
    boolean isMessageParamTypeVisible();

    /** messageParamTypeVisible を設定する */
    void setMessageParamTypeVisible(boolean messageParamTypeVisible);

    /** messageParamDirectionKindVisible */
    boolean isMessageParamDirectionKindVisible();

    /** messageParamDirectionKindVisible を設定する */
    void setMessageParamDirectionKindVisible(boolean messageParamDirectionKindVisible);

    /** messageReturnValueVisible */
    boolean isMessageReturnValueVisible();

    /** messageReturnValueVisible を設定する */
    void setMessageReturnValueVisible(boolean messageReturnValueVisible);

    /** messageReturnValueVariableVisible */
    boolean isMessageReturnValueVariableVisible();

    /** messageReturnValueVariableVisible を設定する */
    void setMessageReturnValueVariableVisible(boolean messageReturnValueVariableVisible);
}
