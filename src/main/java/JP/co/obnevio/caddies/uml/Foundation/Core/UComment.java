package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の Comment.
 */
public interface UComment extends UModelElement {
    /** body */
    String getBody();

    /** body を設定する */
    void setBody(String body);

    /** AnnotatedElement の一覧 */
    List getAnnotatedElement();

    /** AnnotatedElement に加える */
    void addAnnotatedElement(UModelElement element);

    /** AnnotatedElement から除く */
    void removeAnnotatedElement(UModelElement element);

    /** AnnotatedElement を全て除く */
    void removeAllAnnotatedElements();
}
