/*
 * Edits a link end by moving it between instances, keeping each instance's link-end list in step,
 * and finds the association end that the link end corresponds to. That lookup works only from the
 * instances at the ends of the link and the association ends of their classifiers, and
 * getNavigableType reads its answer from the end it finds.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.ArrayList;
import java.util.List;

/**
 * リンク端のエディタ。端のインスタンスとリンク端を両側から結ぶ。
 */
public class SimpleLinkEnd extends SimpleModelElement {

    public SimpleLinkEnd() {
    }

    public SimpleLinkEnd(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleLinkEnd(EntityStore entityStore, ULinkEnd end) {
        super(entityStore, end);
    }

    /**
     * 端のインスタンスを変える (前のインスタンスのリンク端の一覧から外し、新しい一覧に加える)。
     */
    public void setInstance(UInstance instance) {
        ULinkEnd end = (ULinkEnd) uElement;
        UInstance old = end.getInstance();
        // Returning early for the same instance avoids removing the end from a list and adding it
        // back.
        if (old == instance) {
            return;
        }
        // The end's own field is set first, then the old list loses the end and the new list gains
        // it; a null instance only detaches the end.
        end.setInstance(instance);
        if (old != null) {
            old.removeLinkEnd(end);
        }
        if (instance != null) {
            instance.addLinkEnd(end);
        }
    }

    /**
     * 端の向きの種類 ({@link SimpleAssociationEnd#NAVIGABLE} など)。リンク端は自分では向きを持たないので、
     * {@link #getAssociationEnd()} の関連端から読む。そのような関連が無ければ null。
     */
    public String getNavigableType() {
        UAssociationEnd ae = getAssociationEnd();
        return ae == null ? null : ae.getNavigableType();
    }

    /**
     * このリンク端に当たる関連端。端のインスタンスの分類子の関連端のうち、リンクの他の端のインスタンスの
     * 分類子と結ぶ関連のもの。そのような関連が無ければ null。
     */
    public UAssociationEnd getAssociationEnd() {
        ULinkEnd end = (ULinkEnd) uElement;
        // Both the instance and the link are needed, because the match compares this end's
        // classifiers with the classifiers of the other ends.
        if (end.getInstance() == null || end.getLink() == null) {
            return null;
        }
        // Collects every classifier of every other end's instance; ends without an instance add
        // nothing.
        List others = new ArrayList();
        for (Object o : end.getLink().getConnections()) {
            UInstance other = ((ULinkEnd) o).getInstance();
            if (o != end && other != null) {
                others.addAll(other.getClassifiers());
            }
        }
        // The first match wins. For an end on a Person instance linked to a Company instance, each
        // Person association end is checked, and the first one whose association has another end
        // typed Company is returned.
        for (Object c : end.getInstance().getClassifiers()) {
            for (Object o : ((UClassifier) c).getAssociationEnds()) {
                UAssociationEnd ae = (UAssociationEnd) o;
                UAssociation association = ae.getAssociation();
                // An association end with no association is treated as having no connections and
                // is skipped.
                for (Object p : association == null ? new ArrayList() : association.getConnections()) {
                    // p != ae skips the end itself, so a self-association matches only when
                    // another of its ends is typed with one of the other classifiers.
                    if (p != ae && others.contains(((UAssociationEnd) p).getType())) {
                        return ae;
                    }
                }
            }
        }
        return null;
    }
}
