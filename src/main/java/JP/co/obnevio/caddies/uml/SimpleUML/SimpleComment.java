/*
 * Edits comment (note) elements and the link between a comment and the elements it annotates, with
 * add and remove going through UComment. A comment is a definition note when it carries the tagged
 * value DEFINITION_COMMENT_TAG with body "true". isDefinitionComment tests for that tag, and
 * getDefinitionModel reads the last annotated element of such a note. remove detaches all
 * annotated elements before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UCommentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * コメント (ノート) のエディタ。注釈する要素とコメントを両側から結ぶ。
 */
public class SimpleComment extends SimpleModelElement {

    /** 定義ノート (要素の定義を表示するコメント) の印のタグ. */
    public static final String DEFINITION_COMMENT_TAG = "jude.definition_comment";

    public SimpleComment() {
    }

    public SimpleComment(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleComment(EntityStore entityStore, UComment comment) {
        super(entityStore, comment);
    }

    public UComment getComment() {
        return (UComment) uElement;
    }

    /**
     * コメントを作ってストアに登録する。namespace が null でなければその所有にする。
     */
    public UComment createComment(UNamespace namespace) {
        UComment comment = new UCommentImp();
        addToStore(comment);
        setElement(comment);
        // When namespace is null the comment is stored and bound but owned by no namespace.
        if (namespace != null) {
            setNamespace(namespace, comment);
        }
        return comment;
    }

    /**
     * 注釈する要素を加える (要素の側の注釈の一覧にも加える)。
     */
    public void addAnnotatedElement(UModelElement element) {
        // A null element is ignored here, while removeAnnotatedElement passes its argument
        // straight to the comment.
        if (element != null) {
            getComment().addAnnotatedElement(element);
        }
    }

    /**
     * 注釈する要素を外す (要素の側の一覧からも外す)。
     */
    public void removeAnnotatedElement(UModelElement element) {
        getComment().removeAnnotatedElement(element);
    }

    /**
     * 注釈する要素の一覧。
     */
    public List getAnnotatedElement() {
        return getComment().getAnnotatedElement();
    }

    /**
     * 最初に注釈していた要素 oldElement を newElement に置き換える。
     */
    public void replaceFirstAnnotatedElement(UModelElement oldElement, UModelElement newElement) {
        UComment comment = getComment();
        // Works on a copy because the comment's own list is cleared and rebuilt below.
        List elements = new ArrayList(comment.getAnnotatedElement());
        int index = oldElement == null ? -1 : elements.indexOf(oldElement);
        // When oldElement is present, the whole list is rebuilt so newElement takes its position.
        // For [A, B, C], replacing B with D gives [A, D, C].
        if (index >= 0 && newElement != null) {
            elements.set(index, newElement);
            // Clearing, then re-adding every element in list order, reproduces the order with the
            // replacement in place.
            comment.removeAllAnnotatedElements();
            for (int i = 0; i < elements.size(); i++) {
                comment.addAnnotatedElement((UModelElement) elements.get(i));
            }
            return;
        }
        // Reached when oldElement is null or not annotated, or when newElement is null. It removes
        // oldElement if given and adds newElement if given.
        if (oldElement != null) {
            comment.removeAnnotatedElement(oldElement);
        }
        if (newElement != null) {
            comment.addAnnotatedElement(newElement);
        }
    }

    /**
     * このコメントを element の定義ノートにする (印を付け、element を注釈する)。
     */
    public void setDefinitionCommentAttributes(UModelElement element) {
        // The tag marks the note. getDefinitionModel later reads the last entry of the annotated
        // list as the defined element.
        setTaggedValue(DEFINITION_COMMENT_TAG, "true");
        addAnnotatedElement(element);
    }

    /**
     * 定義ノートなら true。
     */
    public static boolean isDefinitionComment(UElement element) {
        if (!(element instanceof UComment)) {
            return false;
        }
        UTaggedValue tv = ((UComment) element).getTaggedValue(DEFINITION_COMMENT_TAG);
        // Counts only when the tag exists with a value whose body is exactly "true". A body such
        // as "false" or a missing value means not a definition note.
        return tv != null && tv.getValue() != null && "true".equals(tv.getValue().getBody());
    }

    /**
     * 定義ノート comment が定義を表示している要素 (setDefinitionCommentAttributes が最後に加えた、注釈する要素。
     * ノートは作られたときに図の親を注釈しています)。定義ノートでなければ null。
     */
    public static UModelElement getDefinitionModel(UModelElement comment) {
        if (!isDefinitionComment(comment)) {
            return null;
        }
        List annotated = ((UComment) comment).getAnnotatedElement();
        // Takes the last annotated element, so a note annotating [P, X] returns X. An empty list
        // gives null.
        return annotated.isEmpty() ? null : (UModelElement) annotated.get(annotated.size() - 1);
    }

    /**
     * コメントを取り除く。注釈する要素から外してから取り除く。
     */
    public void remove() {
        // Annotated elements are detached before the inherited removal, so they are no longer
        // linked to the removed comment.
        getComment().removeAllAnnotatedElements();
        super.remove();
    }
}
