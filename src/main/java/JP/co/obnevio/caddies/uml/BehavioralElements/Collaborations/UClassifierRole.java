package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * UML の ClassifierRole.
 */
public interface UClassifierRole extends UClassifier, UMessageEnd {
    /** the base */
    UClassifier getBase();

    /** sets the base; the other end follows */
    void setBase(UClassifier base);

    /** the convered by (the list itself) */
    List getConveredBy();

    /** adds to the convered by; the other end follows */
    void addCoveredBy(UInteractionFragment element);

    /** removes from the convered by; the other end follows */
    void removeCoveredBy(UInteractionFragment element);

    /** removes all the convered by */
    void removeAllConveredBy();
}
