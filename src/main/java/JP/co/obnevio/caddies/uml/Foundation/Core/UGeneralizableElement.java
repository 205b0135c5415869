package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の GeneralizableElement.
 */
public interface UGeneralizableElement extends UModelElement {
    /** whether abstract */
    boolean isAbstract();

    /** sets whether abstract */
    void setAbstract(boolean abstract_);

    /** whether leaf */
    boolean isLeaf();

    /** sets whether leaf */
    void setLeaf(boolean leaf);

    /** whether root */
    boolean isRoot();

    /** sets whether root */
    void setRoot(boolean root);

    /** the generalizations (the list itself) */
    List getGeneralizations();

    /** adds to the generalizations; the other end follows */
    void addGeneralization(UGeneralization element);

    /** removes from the generalizations; the other end follows */
    void removeGeneralization(UGeneralization element);

    /** removes all the generalizations */
    void removeAllGeneralizations();

    /** the specializations (the list itself) */
    List getSpecializations();

    /** adds to the specializations; the other end follows */
    void addSpecialization(UGeneralization element);

    /** removes from the specializations; the other end follows */
    void removeSpecialization(UGeneralization element);

    /** removes all the specializations */
    void removeAllSpecializations();
}
