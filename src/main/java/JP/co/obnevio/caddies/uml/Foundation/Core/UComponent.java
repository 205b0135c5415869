package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Component.
 */
public interface UComponent extends UClassifier {
    /** ResidentElements の一覧 */
    List getResidentElements();

    /** ResidentElements に加える */
    void addResidentElement(UElementOwnership element);

    /** ResidentElements から除く */
    void removeResidentElement(UElementOwnership element);

    /** ResidentElements を全て除く */
    void removeAllResidentElements();

    /** residences of the elements in this component */
    List getAllResidentElements();
}
