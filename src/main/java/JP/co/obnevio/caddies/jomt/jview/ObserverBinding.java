/*
 * Ties a PresentationEditor to an observable subject. Every notification from a subject this
 * binding observes calls the editor's refresh, whatever changed.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.Observable;
import java.util.Observer;

final class ObserverBinding implements Observer {
    private IExObservable observable;

    final PresentationEditor owner;
    
    ObserverBinding(PresentationEditor owner) {
        this.owner = owner;
        observable = null;
    }

    /**
     * A subject attached earlier stays registered. Only the latest one is remembered, so only that
     * one can be removed by detach.
     */
    public void attach(IExObservable target) {
        target.addObserver(this);
        observable = target;
    }

    public void detach() {
        // Calling detach again, or before any attach, does nothing.
        if (observable != null) {
            observable.deleteObserver(this);
            observable = null;
        }
    }

    public void update(Observable subj, Object field) {
        owner.refresh();
    }
}
