/*
 * Makes the annotated elements of each note comment agree with what its first presentation shows.
 * For each comment that has presentations, the parent of the diagram holding that presentation is
 * added as an annotated element. Every other annotated element not reached by one of the note's
 * anchors is then removed. Anchors are matched by target presentation, or by definition model for
 * definition comments, and attributes and operations are matched through their owner.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * モデル要素への注解付き（または定義）の関連についてモデルの整合性を回復するコマンドです。
 */
public class CorrectModelForCommentAnnotatedElementCommand extends CorrectModelCommand {


    /**
     * モデルを補正します。
     */
    @Override
    protected void correct() throws IllegalModelTypeException {

        if (project == null) {
            return;
        }
        JomtEntityStore doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        // Comments are gathered into a list first, so the store's iterator is not in use while
        // annotations change.
        List comments = new ArrayList();
        for (Iterator it = doc.entityIterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof UComment) {
                comments.add( (UComment) o);
            }
        }

        final Iterator it = comments.iterator();
        while (it.hasNext()) {
            final UComment comment = (UComment) it.next();
            // Comments without any presentation are left unchanged.
            if (comment.getPresentations().isEmpty()) {
                continue;
            }
            // Only the first presentation is used; its diagram's parent becomes the element that
            // is always kept.
            IUPresentation presentation2 = (IUPresentation) comment.getPresentations().get(0);
            UDiagram d = presentation2.getDiagram();
            UModelElement parent = ( (SimpleDiagram) SimpleUmlUtil.getSimpleUml(d)).getParent();
            if (parent != null && !comment.getAnnotatedElement().contains(parent)) {
                ( (SimpleComment) SimpleUmlUtil.getSimpleUml(comment)).addAnnotatedElement(parent);
            }
            List list = JomtUtilities.cast(UModelElement.class, comment.getAnnotatedElement());
            for (Iterator it2 = list.iterator(); it2.hasNext(); ) {
                UModelElement annotatedElement = (UModelElement) it2.next();
                // The diagram's parent is kept even when no anchor points to it.
                if (annotatedElement == parent) {
                    continue;
                }
                if (!isAnnotatedTo(comment, annotatedElement)) {
                    ( (SimpleComment) SimpleUmlUtil.getSimpleUml(comment)).removeAnnotatedElement(annotatedElement);
                }
            }
        }
    }

    /**
     * 模型注釈がモデル要素に付与されているか否かを返します。
     * @param comment 模型注釈
     * @param elem モデル要素
     * @return 模型注釈がモデル要素に付与されているときtrue
     */
    private boolean isAnnotatedTo(UComment comment, UModelElement elem) {
        // Only anchor clients of the first note presentation count; other clients are ignored, and
        // with no anchors the result is false.
        for (Iterator it = ( (INotePresentation) comment.getPresentations().get(0)).getClients().iterator();
                it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation noteAnchor = (INoteAnchorPresentation) o;
                UModelElement m = elem;
                // An attribute or operation is matched through its owner, so an anchor on the
                // owner also counts for the feature.
                if (elem instanceof UAttribute || elem instanceof UOperation) {
                    m = ( (UFeature) elem).getOwner();
                }
                // For a definition comment the first anchor found decides the answer; for other
                // comments the loop continues until some anchor targets one of m's presentations.
                if (SimpleComment.isDefinitionComment(comment)) {
                    return isDefinedBy(noteAnchor, m);
                } else {
                    if (m.getPresentations().contains(noteAnchor.getTargetPresentation())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the anchor's target is an IJomtPresentation whose definition model is m
     * itself.
     */
    private boolean isDefinedBy(INoteAnchorPresentation anchorPresentation, UModelElement m) {
        IUPresentation presentation = anchorPresentation.getTargetPresentation();
        if (!( presentation instanceof IJomtPresentation )) {
            return false;
        }
        return ( (IJomtPresentation) presentation).getDefinitionModel() == m;
    }
}
