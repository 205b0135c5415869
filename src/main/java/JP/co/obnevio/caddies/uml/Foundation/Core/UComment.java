package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Comment.
 */
public interface UComment extends UModelElement {
    /** the body */
    String getBody();

    /** sets the body */
    void setBody(String body);

    /** the annotated element (the list itself) */
    List getAnnotatedElement();

    /** adds to the annotated element; the other end follows */
    void addAnnotatedElement(UModelElement element);

    /** removes from the annotated element; the other end follows */
    void removeAnnotatedElement(UModelElement element);

    /** removes all the annotated element */
    void removeAllAnnotatedElements();
}
