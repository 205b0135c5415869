/*
 * Changes the level of a selected mind map topic by a count given as a string argument, then
 * relayouts the diagram. setArgument must supply a non-negative number first, since execute
 * returns at once while the level is still -1. execute then requires a project with a store, a
 * view showing a mind map diagram and a selected top topic that is not the root. It wraps
 * changeLevel and startLayout in a transaction only when useTransaction is set, and any exception
 * is shown after an optional rollback.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * マインドマップトピックのレベルを一括して設定するコマンドです。
 *
 */
public class SetMMTopicLevelCommand extends BaseCommand {

    /**
     * @param args 変更するトピックをいくつレベルを上げ(下げ)するか。
     * 数値で文字列で与えること。
     */
    @Override
public void setArgument(String args) {
        // Null, non-numeric and negative arguments are ignored and keep the previous level: "2"
        // sets level 2, while "-3" changes nothing.
        if (args != null) {
            int i;
            try {
                i = Integer.parseInt(args);
                if (i >= 0) {
                    level = i;
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /** 変更するトピックをいくつレベルを上げ(下げ)するか */
    private int level = -1;

    @Override
public void execute() {
        // -1 is the initial level, and setArgument never stores a negative value, so this value
        // means no argument was accepted.
        if (level == -1) {
            return;
        }
        Project project = AppContext.projectManager
                .getCurrentProject();
        if (project == null || project.doc == null) {
            return;
        }
        EntityStore em = project.doc;

        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            // ViewManager返してこない場合
            return;
        }
        if (!(view.getDiagram() instanceof UMindMapDiagram)) {
            return;
        }

        IMMTopicPresentation topic = findTopTopic(view.getSelectedPresentations());
        if (topic == null) {
            return;
        }

        try {
            // useTransaction is inherited; when it is false no transaction is begun, committed or
            // aborted here.
            if (useTransaction) {
                em.beginTransaction();
            }
            UMindMapDiagram diagram = (UMindMapDiagram) view.getDiagram();

            // Layout is restarted after the level change, inside the same transaction.
            diagram.changeLevel(topic, level);
            // レイアウトを更新する
            diagram.startLayout();

          if (useTransaction) {
            em.commitTransaction();
          }
        } catch (BadTransactionException exc) {
          if (useTransaction) {
            em.abortTransaction();
          }
            ErrorReporter.showException(exc);
        } catch (Exception exc) {
          if (useTransaction) {
            em.abortTransaction();
          }
            // Other exceptions are shown here instead of being rethrown, the same as transaction
            // errors.
            ErrorReporter.showException(exc);
        }
    }

    /**
     * プレゼンテーションから、ルート以外の最上位トピックを取得する。なければnull。
     * 
     * @param presen プレゼンテーション
     * @return ルート以外の最上位トピック、なければnull
     */
    private IMMTopicPresentation findTopTopic(IUPresentation[] presen) {
        // The first presentation that is a topic, not the root and a top topic is chosen; later
        // ones are ignored.
        for (IUPresentation per : presen) {
            if (per instanceof IMMTopicPresentation
                    && !((IMMTopicPresentation) per).isRoot() && ((IMMTopicPresentation) per).isTop()) {
                return (IMMTopicPresentation) per;
            }
        }
        return null;
    }
}
