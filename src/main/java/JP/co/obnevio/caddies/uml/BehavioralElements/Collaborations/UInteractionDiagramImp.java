/*
 * Interaction diagram storing a collaboration link and five display flags for message parameters,
 * their types and direction kinds, return values and return-value variables. Each setter compares
 * with the current value and returns without recording when nothing changes; otherwise it records
 * the change, marks the element changed, then stores the value. The collaboration link is one-way,
 * and all flags start false.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

/**
 * {@link UInteractionDiagram} の実装.
 */
public class UInteractionDiagramImp extends UDiagramImp implements UInteractionDiagram {
    private static final long serialVersionUID = 1L;

    /**
     * Plain reference with no back-link upkeep, unlike the represented classifier on a
     * collaboration.
     */
    private UCollaboration collaboration;
    private boolean messageParamVisible;
    private boolean messageParamTypeVisible;
    private boolean messageParamDirectionKindVisible;
    private boolean messageReturnValueVisible;
    private boolean messageReturnValueVariableVisible;

    /** 空の要素を作る. */
    public UInteractionDiagramImp() {
    }

    public UCollaboration getCollaboration() {
        return collaboration;
    }

    /**
     * Only this field changes; the collaboration's own diagram reference is left as it is.
     */
    public void setCollaboration(UCollaboration collaboration) {
        if (this.collaboration == collaboration) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.collaboration = collaboration;
    }

    public boolean isMessageParamVisible() {
        return messageParamVisible;
    }

    /**
     * Repeated calls with the same value are no-ops; for example, setting true twice records one
     * change, not two.
     */
    public void setMessageParamVisible(boolean messageParamVisible) {
        if (this.messageParamVisible == messageParamVisible) {
            return;
        }
        // Recording comes before the assignment, so it runs while the old flag value is still in
        // place.
        EntityStore.recordChange(this);
        setChanged();
        this.messageParamVisible = messageParamVisible;
    }

    public boolean isMessageParamTypeVisible() {
        return messageParamTypeVisible;
    }

    public void setMessageParamTypeVisible(boolean messageParamTypeVisible) {
        if (this.messageParamTypeVisible == messageParamTypeVisible) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.messageParamTypeVisible = messageParamTypeVisible;
    }

    public boolean isMessageParamDirectionKindVisible() {
        return messageParamDirectionKindVisible;
    }

    public void setMessageParamDirectionKindVisible(boolean messageParamDirectionKindVisible) {
        if (this.messageParamDirectionKindVisible == messageParamDirectionKindVisible) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.messageParamDirectionKindVisible = messageParamDirectionKindVisible;
    }

    public boolean isMessageReturnValueVisible() {
        return messageReturnValueVisible;
    }

    public void setMessageReturnValueVisible(boolean messageReturnValueVisible) {
        if (this.messageReturnValueVisible == messageReturnValueVisible) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.messageReturnValueVisible = messageReturnValueVisible;
    }

    public boolean isMessageReturnValueVariableVisible() {
        return messageReturnValueVariableVisible;
    }

    public void setMessageReturnValueVariableVisible(boolean messageReturnValueVariableVisible) {
        if (this.messageReturnValueVariableVisible == messageReturnValueVariableVisible) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.messageReturnValueVariableVisible = messageReturnValueVariableVisible;
    }
}
