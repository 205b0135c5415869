/*
 * Edits composite states and their regions, where a region is itself a UCompositeState held as a
 * subvertex of its container. createFirstRegion turns the state orthogonal and moves its
 * non-connection-point contents into a new region. createBrotherRegion adds further regions beside
 * an existing one. removeRegion checks membership before deleting a region through a separate
 * editor. remove deletes nested vertices one by one, each through the editor SimpleUmlUtil returns
 * for it, before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 複合状態のエディタ。直交状態の領域 (region) を作り、取り除く。
 */
public class SimpleCompositeState extends SimpleState {

    /** 領域の既定の名前 (名前なし). */
    private static final String DEFAULT_REGION_NAME = "";

    public SimpleCompositeState() {
    }

    public SimpleCompositeState(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleCompositeState(EntityStore entityStore, UCompositeState state) {
        super(entityStore, state);
    }

    public UCompositeState getCompositeState() {
        return (UCompositeState) uElement;
    }

    /**
     * 新しい領域の既定の名前。
     */
    public static String getDefaultRegionName() {
        return DEFAULT_REGION_NAME;
    }

    /**
     * 直交状態 (領域を持つ状態) にするかどうかを設定する。
     */
    public void setOrthogonal(boolean orthogonal) {
        // Only sets the concurrent flag of the underlying state; no region is created or removed
        // here.
        getCompositeState().setConcurrent(orthogonal);
    }

    public void addSubvertex(UStateVertex vertex) {
        getCompositeState().addSubvertex(vertex);
    }

    public void removeSubvertex(UStateVertex vertex) {
        getCompositeState().removeSubvertex(vertex);
    }

    /**
     * parent に名前 name の領域を作る。
     */
    public UCompositeState createCompositeState(UCompositeState parent, String name) {
        // The region is registered in the store but not bound with setElement, so this editor
        // keeps editing its current state.
        UCompositeState region = new UCompositeStateImp();
        addToStore(region);
        // A null name becomes the empty name, the same value as DEFAULT_REGION_NAME.
        region.setNameString(name == null ? "" : name);
        parent.addSubvertex(region);
        return region;
    }

    /**
     * region と同じ直交状態に、名前 name の領域を作る。
     */
    public UCompositeState createBrotherRegion(UCompositeState region, String name) {
        // The new region goes into region's container, so it sits beside region. That container
        // must be non-null because addSubvertex is called on it.
        return createCompositeState(region.getContainer(), name);
    }

    /**
     * この状態を直交状態にし、最初の領域を作って、それまでの中身 (接続点を除く) を移す。
     */
    public UCompositeState createFirstRegion(String name) {
        UCompositeState state = getCompositeState();
        // Copies the subvertices before the region is created, so the new region is not in the
        // list and is never moved into itself. The copy also survives the removals in the loop.
        List vertices = new ArrayList(state.getSubvertexes());
        setOrthogonal(true);
        UCompositeState region = createCompositeState(state, name);
        for (Iterator it = vertices.iterator(); it.hasNext();) {
            UStateVertex vertex = (UStateVertex) it.next();
            // Connection points stay on this state, and every other vertex moves into the region.
            if (vertex instanceof UPseudostate && ((UPseudostate) vertex).isConnectionPoint()) {
                continue;
            }
            // Each moved vertex leaves the state before it is added to the region.
            state.removeSubvertex(vertex);
            region.addSubvertex(vertex);
        }
        return region;
    }

    /**
     * 領域 region を中身ごと取り除く。この状態の領域でなければ UMLSemanticsException。
     */
    public void removeRegion(UCompositeState region) {
        // Only a region listed by this state's getRegions may be removed. Otherwise the message
        // key not_a_region.message is thrown.
        if (!getCompositeState().getRegions().contains(region)) {
            throw new UMLSemanticsException("not_a_region.message");
        }
        // An editor bound to the region runs this class's remove, so the region's contents are
        // deleted before the region.
        new SimpleCompositeState(entityStore, region).remove();
    }

    /**
     * index 番目の領域を中身ごと取り除く。
     */
    public void removeRegion(int index) {
        List regions = getCompositeState().getRegions();
        // An out-of-range index, such as 2 with two regions, raises the same exception as an
        // unknown region.
        if (index < 0 || index >= regions.size()) {
            throw new UMLSemanticsException("not_a_region.message");
        }
        removeRegion((UCompositeState) regions.get(index));
    }

    /**
     * 複合状態を取り除く。中の頂点を取り除いてから、この状態を取り除く。
     */
    public void remove() {
        // Iterates a copy because removing a vertex can change the subvertex list.
        for (Iterator it = new ArrayList(getCompositeState().getSubvertexes()).iterator(); it.hasNext();) {
            UStateVertex vertex = (UStateVertex) it.next();
            // With no store every vertex is removed. With a store, vertices it does not contain
            // are skipped.
            if (entityStore == null || entityStore.contains(vertex)) {
                SimpleUmlUtil.createSimpleUml(entityStore, vertex).remove();
            }
        }
        super.remove();
    }
}
