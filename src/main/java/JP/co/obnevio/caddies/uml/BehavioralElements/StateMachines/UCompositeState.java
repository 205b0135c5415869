package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;

import java.util.List;

/**
 * UML の CompositeState.
 */
public interface UCompositeState extends UState {
    /** the subvertexes (the list itself) */
    List getSubvertexes();

    /** adds to the subvertexes; the other end follows */
    void addSubvertex(UStateVertex element);

    /** removes from the subvertexes; the other end follows */
    void removeSubvertex(UStateVertex element);

    /** removes all the subvertexes */
    void removeAllSubvertexes();

    /** whether concurrent */
    boolean isConcurrent();

    /** sets whether concurrent */
    void setConcurrent(boolean concurrent);

    /** whether the state has regions */
    boolean isOrthogonal();

    /** whether this state is a region of an orthogonal state */
    boolean isRegion();

    /** the regions of an orthogonal state */
    List getRegions();

    /** a region by index */
    UCompositeState getRegion(int index);

    /** subvertexes, with those of nested states when deep */
    List getSubvertexes(boolean deep);

    /** この状態を描く最初の複合状態の図要素。無ければ null */
    ICompositeStatePresentation getPresentation();
}
