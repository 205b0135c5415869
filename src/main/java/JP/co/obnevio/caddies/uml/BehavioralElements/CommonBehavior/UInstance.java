package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Instance.
 */
public interface UInstance extends UModelElement {
    /** Classifiers の一覧 */
    List getClassifiers();

    /** Classifiers に加える */
    void addClassifier(UClassifier element);

    /** Classifiers から除く */
    void removeClassifier(UClassifier element);

    /** Classifiers を全て除く */
    void removeAllClassifiers();

    /** the classifiers of this instance */
    List getAllClassifiers();

    /** AllLinkEnds の一覧 */
    List getAllLinkEnds();

    /** AllLinkEnds に加える */
    void addLinkEnd(ULinkEnd element);

    /** AllLinkEnds から除く */
    void removeLinkEnd(ULinkEnd element);

    /** AllLinkEnds を全て除く */
    void removeAllAllLinkEnds();

    /** AllSlots の一覧 */
    List<UAttributeLink> getAllSlots();

    /** AllSlots に加える */
    void addSlot(UAttributeLink element);

    /** AllSlots から除く */
    void removeSlot(UAttributeLink element);

    /** AllSlots を全て除く */
    void removeAllAllSlots();
}
