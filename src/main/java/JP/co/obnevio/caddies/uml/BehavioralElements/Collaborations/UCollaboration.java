package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.List;

/**
 * UML の Collaboration.
 */
public interface UCollaboration extends UClassifier {
    /** representedClassifier */
    UClassifier getRepresentedClassifier();

    /** representedClassifier を設定する */
    void setRepresentedClassifier(UClassifier representedClassifier);

    /** representedOperation */
    UOperation getRepresentedOperation();

    /** representedOperation を設定する */
    void setRepresentedOperation(UOperation representedOperation);

    /** diagram */
    UInteractionDiagram getDiagram();

    /** diagram を設定する */
    void setDiagram(UInteractionDiagram diagram);

    /** Interactions の一覧 */
    List getInteractions();

    /** Interactions に加える */
    void addInteraction(UInteraction element);

    /** Interactions から除く */
    void removeInteraction(UInteraction element);

    /** Interactions を全て除く */
    void removeAllInteractions();
}
