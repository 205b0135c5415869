/*
 * Unfolds a mind-map topic and every folded ancestor, so that the topic's children appear. The
 * folded topics are collected first, walking parents from the topic up to the root. If none is
 * folded, it returns before any transaction starts. Folding is then cleared inside a transaction,
 * opened only when useTransaction is set and none is already open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * マインドマップのトピックを開き、その子トピックを表示するコマンド。
 * 閉じている祖先のトピックも開くので、トピックの子が図に現れます。
 * 呼び出し側のトランザクションの中で実行されたときは、新たにトランザクションを開始しない。
 */
public class UnfoldMMTopicCommand extends BaseCommand {

    /** 開くトピック */
    private IMMTopicPresentation topic;

    /**
     * 開くトピックを設定します。
     *
     * @param topic トピック
     */
    public void setTopic(IMMTopicPresentation topic) {
        this.topic = topic;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        if (store == null || topic == null) {
            return;
        }
        List folded = new ArrayList();
        // The walk starts at the topic itself, so a folded topic is unfolded too, and ends when
        // getParent returns null.
        for (IMMTopicPresentation t = topic; t != null; t = t.getParent()) {
            if (t.isFolded()) {
                folded.add(t);
            }
        }
        if (folded.isEmpty()) {
            return;
        }
        // begin records whether this command opened the transaction, so commit and abort touch
        // only that one; a caller's open transaction is neither committed nor aborted here.
        boolean begin = useTransaction && !store.isInTransaction();
        try {
            if (begin) {
                store.beginTransaction();
            }
            for (Object t : folded) {
                ((IMMTopicPresentation) t).setFolded(false);
            }
            if (begin) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (begin) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            if (begin) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
    }
}
