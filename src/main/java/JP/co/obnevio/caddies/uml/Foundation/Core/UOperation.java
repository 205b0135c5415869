package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;

import java.util.List;

/**
 * UML の Operation.
 */
public interface UOperation extends UBehavioralFeature {
    /** PreConditions の一覧 */
    List getPreConditions();

    /** PreConditions に加える */
    void addPreCondition(UConstraint element);

    /** PreConditions から除く */
    void removePreCondition(UConstraint element);

    /** PreConditions を全て除く */
    void removeAllPreConditions();

    /** PostConditions の一覧 */
    List getPostConditions();

    /** PostConditions に加える */
    void addPostCondition(UConstraint element);

    /** PostConditions から除く */
    void removePostCondition(UConstraint element);

    /** PostConditions を全て除く */
    void removeAllPostConditions();

    /** bodyCondition */
    UConstraint getBodyCondition();

    /** bodyCondition を設定する */
    void setBodyCondition(UConstraint bodyCondition);

    /** leaf */
    boolean isLeaf();

    /** leaf を設定する */
    void setLeaf(boolean leaf);

    /** abstract */
    boolean isAbstract();

    /** abstract を設定する */
    void setAbstract(boolean abstract_);

    /** RepresentedOperationInv の一覧 */
    List getRepresentedOperationInv();

    /** RepresentedOperationInv に加える */
    void addRepresentedOperationInv(UCollaboration element);

    /** RepresentedOperationInv から除く */
    void removeRepresentedOperationInv(UCollaboration element);

    /** RepresentedOperationInv を全て除く */
    void removeAllRepresentedOperationInv();

    /** copies the operation settings (not name, parameters or owner) */
    void copyAttributes(UOperation source);
}
