/*
 * Links a note to an annotated presentation with an anchor line. The setters map note, target and
 * anchor onto the generic relation slots. createModelElement then records the annotated element on
 * the anchor and adds it to the note's comment.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;

/**
 * ノートと注釈先のプレゼンテーションを注釈接続線で結ぶコマンド。接続線はモデル要素を持たず、
 * ノートのコメントが注釈先の要素 (定義要素を与えればその要素) を注釈します。
 */
public class CreateNoteAnchorCommand extends CreateRelationCommand {

    /** 注釈する要素。null なら注釈先のプレゼンテーションのモデル。 */
    private UModelElement definitionElement;

    /** @param anchor 作る注釈接続線 */
    public void setAnchorPresentation(INoteAnchorPresentation anchor) {
        setPresentation(anchor);
    }

    /** @param note 注釈元のノート */
    public void setNotePresentation(INotePresentation note) {
        // The note fills the generic source slot and the annotated presentation fills the target
        // slot, both of which createModelElement reads.
        setSourcePresentation(note);
    }

    /** @param anchored 注釈先のプレゼンテーション */
    public void setAnchoredPresentation(JomtPresentation anchored) {
        setTargetPresentation(anchored);
    }

    /** @param element 注釈する要素 (定義ノートの定義要素) */
    public void setDefinitionElement(UModelElement element) {
        definitionElement = element;
    }

    /** @param b 呼び出し側のトランザクション内で作るなら false */
    public void setUseAnchorTransaction(boolean b) {
        setTransactional(b);
    }

    /**
     * 接続線に注釈する要素を設定し、ノートのコメントがまだ注釈していなければ注釈させます。
     *
     * @return 接続線のモデル要素は無いので null
     */
    @Override
    protected UModelElement createModelElement(EntityStore es) {
        // An explicit definition element takes precedence over the target presentation's model.
        UModelElement annotated = definitionElement != null ? definitionElement : targetPresentation.getModel();
        ((INoteAnchorPresentation) presentation).setAnnotatedElement(annotated);
        // The note's model is taken to be a UComment.
        UComment comment = (UComment) sourcePresentation.getModel();
        // Skipped when nothing is annotated or the comment already lists the element, so repeated
        // anchors add no duplicates.
        if (annotated != null && !comment.getAnnotatedElement().contains(annotated)) {
            new SimpleComment(es, comment).addAnnotatedElement(annotated);
        }
        return null;
    }
}
