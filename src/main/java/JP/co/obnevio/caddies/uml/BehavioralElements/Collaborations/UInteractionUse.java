package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * UML の InteractionUse.
 */
public interface UInteractionUse extends UInteractionFragment {
    /** refersTo */
    UInteraction getRefersTo();

    /** refersTo を設定する */
    void setRefersTo(UInteraction refersTo);

    /** ActualGates の一覧 */
    List getActualGates();

    /** ActualGates に加える */
    void addActualGate(UGate element);

    /** ActualGates から除く */
    void removeActualGate(UGate element);

    /** ActualGates を全て除く */
    void removeAllActualGates();
}
