package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UCommentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.List;

/**
 * コメント (ノート) のエディタ。注釈する要素とコメントを両側から結ぶ。
 */
public class SimpleComment extends SimpleModelElement {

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
        if (namespace != null) {
            setNamespace(namespace, comment);
        }
        return comment;
    }

    /**
     * 注釈する要素を加える (要素の側の注釈の一覧にも加える)。
     */
    public void addAnnotatedElement(UModelElement element) {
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
        if (oldElement != null) {
            comment.removeAnnotatedElement(oldElement);
        }
        if (newElement != null) {
            comment.addAnnotatedElement(newElement);
        }
    }

    /**
     * コメントを取り除く。注釈する要素から外してから取り除く。
     */
    public void remove() {
        getComment().removeAllAnnotatedElements();
        super.remove();
    }
}
