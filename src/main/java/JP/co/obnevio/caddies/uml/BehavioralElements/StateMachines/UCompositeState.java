package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import java.util.List;

/**
 * UML の CompositeState.
 */
public interface UCompositeState extends UState {
    /** Subvertexes の一覧 */
    List getSubvertexes();

    /** Subvertexes に加える */
    void addSubvertex(UStateVertex element);

    /** Subvertexes から除く */
    void removeSubvertex(UStateVertex element);

    /** Subvertexes を全て除く */
    void removeAllSubvertexes();

    /** concurrent */
    boolean isConcurrent();

    /** concurrent を設定する */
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
}
