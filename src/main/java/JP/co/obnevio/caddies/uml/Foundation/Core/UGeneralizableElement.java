package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の GeneralizableElement.
 */
public interface UGeneralizableElement extends UModelElement {
    /** abstract */
    boolean isAbstract();

    /** abstract を設定する */
    void setAbstract(boolean abstract_);

    /** leaf */
    boolean isLeaf();

    /** leaf を設定する */
    void setLeaf(boolean leaf);

    /** root */
    boolean isRoot();

    /** root を設定する */
    void setRoot(boolean root);

    /** Generalizations の一覧 */
    List getGeneralizations();

    /** Generalizations に加える */
    void addGeneralization(UGeneralization element);

    /** Generalizations から除く */
    void removeGeneralization(UGeneralization element);

    /** Generalizations を全て除く */
    void removeAllGeneralizations();

    /** Specializations の一覧 */
    List getSpecializations();

    /** Specializations に加える */
    void addSpecialization(UGeneralization element);

    /** Specializations から除く */
    void removeSpecialization(UGeneralization element);

    /** Specializations を全て除く */
    void removeAllSpecializations();
}
