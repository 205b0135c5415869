/*
 * Holds a comment's body text and the elements it annotates. Each link is kept two-way through
 * addAnnotatedElementInv and removeAnnotatedElementInv on the element. Every change calls
 * EntityStore.recordChange and setChanged before the state changes.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UComment} の実装.
 */
public class UCommentImp extends UModelElementImp implements UComment {
    private static final long serialVersionUID = 1L;

    private String body;
    /**
     * Never holds null or duplicates, because addAnnotatedElement rejects both.
     */
    private List annotatedElement = new ArrayList();

    /** 空の要素を作る. */
    public UCommentImp() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        // Compares by reference, so an equal string held in a different instance still counts as a
        // change and is recorded.
        if (this.body == body) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.body = body;
    }

    public List getAnnotatedElement() {
        return annotatedElement;
    }

    public void addAnnotatedElement(UModelElement element) {
        if (element == null || annotatedElement.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Works on a fresh copy, so a list handed out earlier by getAnnotatedElement keeps its old
        // contents.
        annotatedElement = new ArrayList(annotatedElement);
        annotatedElement.add(element);
        element.addAnnotatedElementInv(this);
    }

    public void removeAnnotatedElement(UModelElement element) {
        if (!annotatedElement.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        annotatedElement = new ArrayList(annotatedElement);
        annotatedElement.remove(element);
        element.removeAnnotatedElementInv(this);
    }

    public void removeAllAnnotatedElements() {
        // Walks a snapshot and sends each entry through removeAnnotatedElement, so each element's
        // reverse link is dropped too.
        for (Object o : new ArrayList(annotatedElement)) {
            removeAnnotatedElement((UModelElement) o);
        }
    }
}
