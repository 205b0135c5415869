package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Component.
 */
public interface UComponent extends UClassifier {
    /** the resident elements (the list itself) */
    List getResidentElements();

    /** adds to the resident elements */
    void addResidentElement(UElementOwnership element);

    /** removes from the resident elements */
    void removeResidentElement(UElementOwnership element);

    /** removes all the resident elements */
    void removeAllResidentElements();

    /** residences of the elements in this component */
    List getAllResidentElements();
}
