package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * UML の StateInvariant.
 */
public interface UStateInvariant extends UInteractionFragment {
    /** the invariant */
    UConstraint getInvariant();

    /** sets the invariant */
    void setInvariant(UConstraint invariant);

    /** タイミング図で、次の時間単位の同じ状態まで線を斜めにつなぐなら true */
    boolean isContinuous();

    /** 次の時間単位の同じ状態まで線を斜めにつなぐかを設定する */
    void setContinuous(boolean continuous);
}
