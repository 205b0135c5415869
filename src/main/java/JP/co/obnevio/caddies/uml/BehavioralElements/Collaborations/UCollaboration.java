package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.List;

/**
 * UML の Collaboration.
 */
public interface UCollaboration extends UClassifier {
    /** the represented classifier */
    UClassifier getRepresentedClassifier();

    /** sets the represented classifier; the other end follows */
    void setRepresentedClassifier(UClassifier representedClassifier);

    /** the represented operation */
    UOperation getRepresentedOperation();

    /** sets the represented operation; the other end follows */
    void setRepresentedOperation(UOperation representedOperation);

    /** the diagram */
    UInteractionDiagram getDiagram();

    /** sets the diagram */
    void setDiagram(UInteractionDiagram diagram);

    /** the interactions (the list itself) */
    List getInteractions();

    /** adds to the interactions; the other end follows */
    void addInteraction(UInteraction element);

    /** removes from the interactions; the other end follows */
    void removeInteraction(UInteraction element);

    /** removes all the interactions */
    void removeAllInteractions();
}
