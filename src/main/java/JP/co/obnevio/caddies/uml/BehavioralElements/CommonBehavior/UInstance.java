package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Instance.
 */
public interface UInstance extends UModelElement {
    /** the classifiers (the list itself) */
    List getClassifiers();

    /** adds to the classifiers; the other end follows */
    void addClassifier(UClassifier element);

    /** removes from the classifiers; the other end follows */
    void removeClassifier(UClassifier element);

    /** removes all the classifiers */
    void removeAllClassifiers();

    /** the classifiers of this instance */
    List getAllClassifiers();

    /** the all link ends (the list itself) */
    List getAllLinkEnds();

    /** adds to the all link ends; the other end follows */
    void addLinkEnd(ULinkEnd element);

    /** removes from the all link ends; the other end follows */
    void removeLinkEnd(ULinkEnd element);

    /** removes all the all link ends */
    void removeAllAllLinkEnds();

    /** the all slots (the list itself) */
    List<UAttributeLink> getAllSlots();

    /** adds to the all slots; the other end follows */
    void addSlot(UAttributeLink element);

    /** removes from the all slots; the other end follows */
    void removeSlot(UAttributeLink element);

    /** removes all the all slots */
    void removeAllAllSlots();
}
