package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;

import java.util.List;

/**
 * UML の Operation.
 */
public interface UOperation extends UBehavioralFeature {
    /** the pre conditions (the list itself) */
    List getPreConditions();

    /** adds to the pre conditions */
    void addPreCondition(UConstraint element);

    /** removes from the pre conditions */
    void removePreCondition(UConstraint element);

    /** removes all the pre conditions */
    void removeAllPreConditions();

    /** the post conditions (the list itself) */
    List getPostConditions();

    /** adds to the post conditions */
    void addPostCondition(UConstraint element);

    /** removes from the post conditions */
    void removePostCondition(UConstraint element);

    /** removes all the post conditions */
    void removeAllPostConditions();

    /** the body condition */
    UConstraint getBodyCondition();

    /** sets the body condition */
    void setBodyCondition(UConstraint bodyCondition);

    /** whether leaf */
    boolean isLeaf();

    /** sets whether leaf */
    void setLeaf(boolean leaf);

    /** whether abstract */
    boolean isAbstract();

    /** sets whether abstract */
    void setAbstract(boolean abstract_);

    /** the represented operation inv (the list itself) */
    List getRepresentedOperationInv();

    /** adds to the represented operation inv */
    void addRepresentedOperationInv(UCollaboration element);

    /** removes from the represented operation inv */
    void removeRepresentedOperationInv(UCollaboration element);

    /** removes all the represented operation inv */
    void removeAllRepresentedOperationInv();

    /** copies the operation settings (not name, parameters or owner) */
    void copyAttributes(UOperation source);
}
